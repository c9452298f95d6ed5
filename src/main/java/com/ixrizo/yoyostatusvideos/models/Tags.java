package com.ixrizo.yoyostatusvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A hashtag known to the server (the "tags" answer), offered as a suggestion while typing.
 */
public class Tags {

    @SerializedName("tag_name")
    @Expose
    private String tagName;

    public String getTagName() {
        return tagName;
    }
}
