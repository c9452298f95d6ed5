package com.ixrizo.yoyostatusvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A trending hashtag with the posts that carry it (the "trending_tags" answer).
 */
public class TrendingTags {

    @SerializedName("tag_name")
    @Expose
    private String tagname;

    @SerializedName("posts")
    @Expose
    private List<Posts> posts;

    public String getTagname() {
        return tagname;
    }

    public List<Posts> getPosts() {
        return posts;
    }
}
