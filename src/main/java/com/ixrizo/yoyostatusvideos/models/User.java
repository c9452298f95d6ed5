package com.ixrizo.yoyostatusvideos.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it under "user" (get_user, user_login, get_other_user_details). The
 * same object is kept as JSON for the signed-in user and handed between screens as the "USER"
 * extra, which may also hold a post's JSON: both use the same names for user_id, firstname,
 * lastname and profile_pic. Counts are strings, since the screens put them straight into text
 * views.
 */
public class User {

    @SerializedName("user_id")
    @Expose
    private String userId;

    @SerializedName("firstname")
    @Expose
    private String firstname;

    @SerializedName("lastname")
    @Expose
    private String lastname;

    @SerializedName("profile_pic")
    @Expose
    private String profilePic;

    @SerializedName("cover_photo")
    @Expose
    private String coverPhoto;

    @SerializedName("about")
    @Expose
    private String about;

    @SerializedName("location")
    @Expose
    private String location;

    @SerializedName("user_type")
    @Expose
    private String userType;

    @SerializedName("entriescount")
    @Expose
    private String entriescount;

    @SerializedName("followers")
    @Expose
    private String followers;

    @SerializedName("following")
    @Expose
    private String following;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }

    public void setCoverPhoto(String coverPhoto) {
        this.coverPhoto = coverPhoto;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getUserType() {
        return userType;
    }

    public String getEntriescount() {
        return entriescount;
    }

    public String getFollowers() {
        return followers;
    }

    public String getFollowing() {
        return following;
    }
}
