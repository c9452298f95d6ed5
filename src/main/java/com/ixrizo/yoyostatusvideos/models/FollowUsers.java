package com.ixrizo.yoyostatusvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a followers or following list: the pair follower -> following, follow_id (the
 * followed user's id), the name and picture of the listed user, and is_following, which says
 * whether the viewer follows the listed user ("1" or "0").
 */
public class FollowUsers {

    @SerializedName("follow_id")
    @Expose
    private String followId;

    @SerializedName("follower")
    @Expose
    private String follower;

    @SerializedName("following")
    @Expose
    private String following;

    @SerializedName("firstname")
    @Expose
    private String firstname;

    @SerializedName("lastname")
    @Expose
    private String lastname;

    @SerializedName("profile_pic")
    @Expose
    private String profilePic;

    @SerializedName("is_following")
    @Expose
    private String isFollowing;

    public String getFollowId() {
        return followId;
    }

    public String getFollower() {
        return follower;
    }

    public String getFollowing() {
        return following;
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

    public String getIsFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        this.isFollowing = isFollowing;
    }
}
