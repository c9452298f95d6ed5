package com.ixrizo.yoyostatusvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A news item of the "newsupdates" answer; added_on is "yyyy-MM-dd HH:mm:ss".
 */
public class Newsupdates {

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("added_on")
    @Expose
    private String addedOn;

    public String getMessage() {
        return message;
    }

    public String getAddedOn() {
        return addedOn;
    }
}
