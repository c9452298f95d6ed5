package com.ixrizo.yoyostatusvideos.helper;

import com.ixrizo.yoyostatusvideos.models.FollowUsers;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.Sharemessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists shared between screens for the life of the process. The feed fragments keep every loaded
 * page here, and the adapters record which row was opened (-1 when none), so a feed can be
 * restored and scrolled back when its screen resumes.
 */
public class DataHolder {

    public static List<Posts> allEntries = new ArrayList<>();
    public static List<Posts> followingEntries = new ArrayList<>();
    public static List<FollowUsers> allFollowers = new ArrayList<>();
    public static List<Sharemessage> shareMessages = new ArrayList<>();

    public static int ALL_ENTRIES_SELECTED_POS = -1;
    public static int FOLLOWING_ENTRIES_SELECTED_POS = -1;
}
