package com.ixrizo.yoyostatusvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A post (post_type "video", "photo" or "text") with its author, as the viewer who asked for it
 * sees it: is_liked and is_following are "1" or "0". Counts are strings, and comments holds the
 * latest comments, newest first. filename and thumb_name are bare upload names; bgcolor is the
 * "0xffRRGGBB" colour of a text post.
 */
public class Posts {

    @SerializedName("post_id")
    @Expose
    private String postId;

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("post_type")
    @Expose
    private String postType;

    @SerializedName("filename")
    @Expose
    private String filename;

    @SerializedName("thumb_name")
    @Expose
    private String thumbFile;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("bgcolor")
    @Expose
    private String bgColor;

    @SerializedName("firstname")
    @Expose
    private String firstname;

    @SerializedName("lastname")
    @Expose
    private String lastname;

    @SerializedName("profile_pic")
    @Expose
    private String profilePic;

    @SerializedName("like_count")
    @Expose
    private String likecount;

    @SerializedName("comment_count")
    @Expose
    private String commentcount;

    @SerializedName("views")
    @Expose
    private String views;

    @SerializedName("is_liked")
    @Expose
    private String isLiked;

    @SerializedName("is_following")
    @Expose
    private String isFollowing;

    @SerializedName("comments")
    @Expose
    private List<Comment> comments;

    public String getPostId() {
        return postId;
    }

    public String getUserId() {
        return userId;
    }

    public String getPostType() {
        return postType;
    }

    public String getFilename() {
        return filename;
    }

    public String getThumbFile() {
        return thumbFile;
    }

    public String getDescription() {
        return description;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getLikecount() {
        return likecount;
    }

    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getViews() {
        return views;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }

    public String getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        this.isFollowing = isFollowing;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
