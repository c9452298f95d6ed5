/*
 * Holds the server endpoints as string constants. Each one is formed by appending an endpoint name
 * to one private API base, plus a separate public root for uploaded files. Callers hand these
 * constants straight to network requests, so changing the base moves every API endpoint at once.
 */
package com.ixrizo.yoyostatusvideos.helper;

public class URLs {

    /**
     * Private, so callers see only full endpoint strings. Names are appended with no separator, so
     * the base must keep its trailing slash or every endpoint breaks.
     */
    private static final String BASE_URL = "https://app-server.example/api/";
    /**
     * Independent of the API base, so moving the API leaves upload locations where they are.
     */
    public static final String IMAGE_BASE_URL = "https://app-server.example/uploads/";

    /**
     * Each concatenation of a constant and a literal is itself a compile-time constant, inlined
     * into the classes that use it, so changing one requires those callers to be recompiled.
     */
    public static final String USER_LOGIN = BASE_URL + "user_login";

    public static final String APPSETTINGS = BASE_URL + "appsettings";

    public static final String UPLOAD_FILE = BASE_URL + "upload_file";

    public static final String UPLOAD_FILE_ADMIN = BASE_URL + "upload_file_admin";

    public static final String GET_TAGS = BASE_URL + "tags";

    public static final String TrendingTags = BASE_URL + "trending_tags";

    public static final String USER_REGISTER = BASE_URL + "register_user";

    public static final String UPLOAD = BASE_URL + "upload_image";

    public static final String USER_UPDATE_PROFILE = BASE_URL + "user_edit_profile";

    public static final String GET_USER = BASE_URL + "get_user";

    public static final String Get_Followers = BASE_URL + "get_followers_new";

    public static final String Get_Followings = BASE_URL + "get_following_new";

    public static final String OTHER_USER_DETAILS = BASE_URL + "get_other_user_details";

    public static final String ADD_ENTRY = BASE_URL + "add_entry";

    public static final String GET_NEWS = BASE_URL + "newsupdates";

    public static final String ADD_COMMENT = BASE_URL + "comment_entry";

    public static final String ADD_ACTIVITY = BASE_URL + "add_activity";

    public static final String GET_ACTIVITY_COUNT = BASE_URL + "total_activity";

    public static final String NETWORK_COUNT = BASE_URL + "get_user_network";

    //comment
    public static final String GET_COMMENTS = BASE_URL + "get_comments";

    public static final String Add_Text_Entry = BASE_URL + "add_text_entry";

    //entries
    public static final String ALL_ENTRIES = BASE_URL + "all_posts";

    public static final String Following_ENTRIES = BASE_URL + "following_posts";

    public static final String USER_ENTRIES = BASE_URL + "user_posts";

    public static final String LIKE_ENTRY = BASE_URL + "like_entry";

    public static final String UNLIKE_ENTRY = BASE_URL + "unlike_entry";

    public static final String DELETE_POST = BASE_URL + "delete_post";

    public static final String DELETE_COMMENT = BASE_URL + "delete_comment";

    public static final String SEND_OTP = BASE_URL + "send_otp_android";

    public static final String VERIFY_USER = BASE_URL + "verify_otp";

    public static final String SET_NEW_PASS = BASE_URL + "set_new_password";

    public static final String SOCIALLOGIN = BASE_URL + "social_login";

    public static final String OTHER_USER_ENTRIES = BASE_URL + "other_user_posts";

    public static final String FOLLOW_USER = BASE_URL + "follow_user";

    public static final String UNFOLLOW_USER = BASE_URL + "unfollow_user";

    public static final String SAVE_DEVICE = BASE_URL + "save_device";

    public static final String Fullscreen_Videos = BASE_URL + "fullscreen_videos";

    public static final String GETSHAREMESSAGES = BASE_URL + "sharemessages";

    /**
     * The endpoint that sendRegistrationToServer in the messaging service posts the token and user
     * id to.
     */
    public static final String URL_ADDNOTIID = BASE_URL + "save_noti_token";
    public static final String REFERNAME = BASE_URL + "get_refer_name";
    /**
     * Like every entry here, this is the base plus a literal name; adding an endpoint follows the
     * same pattern.
     */
    public static final String Add_View = BASE_URL + "add_view";
}
