/*
 * Part of the stand-in for the app's backend (the real one cannot be had): the in-memory state
 * and every endpoint the app calls. Requests carry string params; answers are maps that
 * BackendServer writes as JSON, with "success" 1 or 0 and "response_message" on failure. Ids and
 * counts go out as strings, file names bare (the app puts its uploads URL in front).
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

class Backend {

    static final int PAGE_SIZE = 10;

    /** A file part of a multipart request. */
    static class Upload {
        final String filename;
        final byte[] data;

        Upload(String filename, byte[] data) {
            this.filename = filename;
            this.data = data;
        }
    }

    private static class UserRec {
        String id, firstname, lastname, email, password, ccode, mobile, refercode;
        String profilePic = "", coverPhoto = "", about = "", location = "";
        String userType = "user", verifyStatus = "0";
    }

    private static class PostRec {
        String id, userId, type, filename, thumbName, description, bgcolor, vidWidth, vidHeight;
        List<String> tags = new ArrayList<>();
        Set<String> likes = new LinkedHashSet<>();
        int views;
        long addedOn;
    }

    private static class CommentRec {
        String id, postId, userId, text;
        long addedOn;
    }

    private final Path uploads;
    private final Map<String, UserRec> users = new LinkedHashMap<>();
    private final Map<String, PostRec> posts = new LinkedHashMap<>();        // oldest first
    private final Map<String, CommentRec> comments = new LinkedHashMap<>();  // oldest first
    private final List<String[]> follows = new ArrayList<>();                // {follower, following}, oldest first
    private final List<String[]> activities = new ArrayList<>();             // {post_id, user_id, act_type}
    private final Map<String, String> tokens = new HashMap<>();              // token -> user_id ("" for a guest)
    private int nextUser = 1, nextPost = 1, nextComment = 1, nextFile = 1;

    Backend(Path uploads) {
        this.uploads = uploads;
    }

    /** Answers one request; null for an unknown endpoint. */
    synchronized Map<String, Object> call(String endpoint, Map<String, String> p, Upload upload) throws IOException {
        switch (endpoint) {
            case "user_login": return userLogin(p);
            case "register_user": return registerUser(p);
            case "get_user": return getUser(p);
            case "verify_otp": return verifyOtp(p);
            case "set_new_password": return setNewPassword(p);
            case "user_edit_profile": return editProfile(p);
            case "upload_image": return uploadImage(upload);
            case "upload_file":
            case "upload_file_admin": return uploadVideo(p, upload);
            case "add_entry":
            case "add_text_entry": return addEntry(p);
            case "all_posts": return postPage(p, allPosts(null, null, false), p.get("user_id"));
            case "following_posts": return postPage(p, allPosts(null, followedBy(p.get("user_id")), false), p.get("user_id"));
            case "user_posts": return postPage(p, allPosts(p.get("user_id"), null, false), p.get("user_id"));
            case "other_user_posts": return postPage(p, allPosts(p.get("other_user_id"), null, false), p.get("user_id"));
            case "fullscreen_videos": return postPage(p, allPosts(null, null, true), p.get("user_id"));
            case "get_other_user_details": return otherUserDetails(p);
            case "like_entry": return like(p, true);
            case "unlike_entry": return like(p, false);
            case "delete_post": return deletePost(p);
            case "comment_entry": return commentEntry(p);
            case "get_comments": return getComments(p);
            case "delete_comment": return deleteComment(p);
            case "add_activity": return addActivity(p);
            case "add_view": return addView(p);
            case "follow_user": return follow(p, true);
            case "unfollow_user": return follow(p, false);
            case "get_followers_new": return followList(p, true);
            case "get_following_new": return followList(p, false);
            case "tags": return tags();
            case "trending_tags": return trendingTags(p);
            case "save_noti_token": return saveToken(p);
            case "newsupdates": return ok("news", new ArrayList<>()); // no news is kept here
            default: return null;
        }
    }

    synchronized void setUserType(String userId, String userType) {
        UserRec u = users.get(userId);
        if (u != null) {
            u.userType = userType;
        }
    }

    /** The stored upload of that name, or null. */
    synchronized Path uploadedFile(String name) {
        Path file = uploads.resolve(name);
        return Files.isRegularFile(file) ? file : null;
    }

    // ---- users ----

    private Map<String, Object> userLogin(Map<String, String> p) {
        UserRec u = userByPhone(p.get("mobile"));
        if (u == null || !u.password.equals(p.get("password"))) {
            return fail("Invalid mobile number or password");
        }
        return ok("user", userJson(u, null), "response_message", "Login successful");
    }

    private Map<String, Object> registerUser(Map<String, String> p) {
        if (userByPhone(p.get("mobile")) != null) {
            return fail("Mobile number already registered");
        }
        UserRec u = new UserRec();
        u.id = String.valueOf(nextUser++);
        u.firstname = p.get("firstname");
        u.lastname = str(p.get("lastname"));
        u.email = str(p.get("email"));
        u.password = p.get("password");
        u.ccode = str(p.get("ccode"));
        u.mobile = p.get("mobile");
        u.refercode = str(p.get("refercode"));
        users.put(u.id, u);
        return ok("user_id", Integer.parseInt(u.id), "response_message", "Registration successful");
    }

    private Map<String, Object> getUser(Map<String, String> p) {
        UserRec u = users.get(p.get("user_id"));
        return u == null ? fail("User not found") : ok("user", userJson(u, null));
    }

    private Map<String, Object> otherUserDetails(Map<String, String> p) {
        UserRec u = users.get(p.get("other_user_id"));
        return u == null ? fail("User not found") : ok("user", userJson(u, str(p.get("user_id"))));
    }

    private Map<String, Object> verifyOtp(Map<String, String> p) {
        UserRec u = users.get(p.get("user_id"));
        if (u == null) {
            return fail("User not found");
        }
        u.verifyStatus = blank(p.get("verify_status")) ? "1" : p.get("verify_status");
        return ok("response_message", "Mobile number verified");
    }

    private Map<String, Object> setNewPassword(Map<String, String> p) {
        UserRec u = userByPhone(p.get("phone"));
        if (u == null) {
            return fail("No account with this mobile number");
        }
        if (blank(p.get("password"))) {
            return fail("Password is empty");
        }
        u.password = p.get("password");
        return ok("response_message", "Password updated");
    }

    private Map<String, Object> editProfile(Map<String, String> p) {
        UserRec u = users.get(p.get("user_id"));
        if (u == null) {
            return fail("User not found");
        }
        if (p.containsKey("firstname")) u.firstname = p.get("firstname");
        if (p.containsKey("lastname")) u.lastname = p.get("lastname");
        if (p.containsKey("about")) u.about = p.get("about");
        if (p.containsKey("location")) u.location = p.get("location");
        if (p.containsKey("profile_pic")) u.profilePic = p.get("profile_pic");
        return ok("user", userJson(u, null), "response_message", "Profile updated");
    }

    /** Finds a user by mobile number, with or without the country code in front. */
    private UserRec userByPhone(String phone) {
        String digits = digits(phone);
        if (digits.isEmpty()) {
            return null;
        }
        for (UserRec u : users.values()) {
            String mobile = digits(u.mobile);
            if (digits.equals(mobile) || digits.equals(digits(u.ccode) + mobile)) {
                return u;
            }
        }
        return null;
    }

    private Map<String, Object> userJson(UserRec u, String viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("user_id", u.id);
        m.put("firstname", u.firstname);
        m.put("lastname", u.lastname);
        m.put("email", u.email);
        m.put("mobile", u.mobile);
        m.put("ccode", u.ccode);
        m.put("profile_pic", u.profilePic);
        m.put("cover_photo", u.coverPhoto);
        m.put("about", u.about);
        m.put("location", u.location);
        m.put("user_type", u.userType);
        m.put("verify_status", u.verifyStatus);
        m.put("entriescount", String.valueOf(allPosts(u.id, null, false).size()));
        m.put("followers", String.valueOf(countFollows(1, u.id)));
        m.put("following", String.valueOf(countFollows(0, u.id)));
        if (viewer != null) {
            m.put("is_following", flag(isFollowing(viewer, u.id)));
        }
        return m;
    }

    // ---- uploads ----

    private Map<String, Object> uploadImage(Upload upload) throws IOException {
        if (upload == null || upload.data.length == 0) {
            return fail("No file in filedata");
        }
        return ok("filename", store("img", upload));
    }

    /**
     * Keeps the video and makes its thumb_name: this stand-in cannot decode video frames, so the
     * thumbnail is a plain placeholder picture in the video's proportions.
     */
    private Map<String, Object> uploadVideo(Map<String, String> p, Upload upload) throws IOException {
        if (upload == null || upload.data.length == 0) {
            return fail("No file in filedata");
        }
        String name = store("vid", upload);
        int width = parseInt(p.get("video_width"), 0);
        int height = parseInt(p.get("video_height"), 0);
        if (width <= 0 || height <= 0) {
            width = 16;
            height = 9;
        }
        double scale = 320.0 / Math.max(width, height);
        BufferedImage image = new BufferedImage(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x37474F));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        String thumb = name.substring(0, name.lastIndexOf('.')) + "_thumb.png";
        ImageIO.write(image, "png", uploads.resolve(thumb).toFile());
        return ok("filename", name, "thumb_name", thumb);
    }

    private String store(String prefix, Upload upload) throws IOException {
        String ext = "";
        int dot = upload.filename.lastIndexOf('.');
        if (dot >= 0 && upload.filename.substring(dot + 1).matches("[A-Za-z0-9]{1,5}")) {
            ext = upload.filename.substring(dot).toLowerCase(Locale.ROOT);
        } else {
            ext = prefix.equals("vid") ? ".mp4" : ".jpg";
        }
        String name = prefix + "_" + (nextFile++) + "_" + System.currentTimeMillis() + ext;
        Files.write(uploads.resolve(name), upload.data);
        return name;
    }

    // ---- posts ----

    private Map<String, Object> addEntry(Map<String, String> p) {
        UserRec u = users.get(p.get("user_id"));
        if (u == null) {
            return fail("User not found");
        }
        String type = str(p.get("post_type"));
        if (!type.equals("video") && !type.equals("photo") && !type.equals("text")) {
            return fail("Unknown post type");
        }
        PostRec post = new PostRec();
        post.userId = u.id;
        post.type = type;
        post.description = str(p.get("description"));
        post.bgcolor = str(p.get("bgcolor"));
        post.vidWidth = str(p.get("vid_width"));
        post.vidHeight = str(p.get("vid_height"));
        post.filename = str(p.get("filename"));
        post.thumbName = blank(p.get("thumb_name")) ? post.filename : p.get("thumb_name");
        if (!type.equals("text") && uploadedFile(post.filename) == null) {
            return fail("Unknown file: " + post.filename);
        }
        post.tags = parseTags(p.get("tags"));
        post.id = String.valueOf(nextPost++);
        post.addedOn = System.currentTimeMillis();
        posts.put(post.id, post);
        return ok("post_id", post.id, "response_message", "Post added");
    }

    /** Tags arrive as a JSON array string, e.g. ["dance","#fun"]; anything else means none. */
    private static List<String> parseTags(String json) {
        List<String> tags = new ArrayList<>();
        if (blank(json)) {
            return tags;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonArray()) {
                for (JsonElement item : element.getAsJsonArray()) {
                    String tag = item.isJsonPrimitive() ? item.getAsString().trim() : "";
                    while (tag.startsWith("#")) {
                        tag = tag.substring(1);
                    }
                    if (!tag.isEmpty() && !tags.contains(tag)) {
                        tags.add(tag);
                    }
                }
            }
        } catch (RuntimeException e) {
            // not JSON: no tags
        }
        return tags;
    }

    /** Posts newest first, of one author and/or of a set of authors, optionally videos only. */
    private List<PostRec> allPosts(String authorId, Set<String> authors, boolean videosOnly) {
        List<PostRec> list = new ArrayList<>();
        for (PostRec post : posts.values()) {
            if ((authorId == null || post.userId.equals(authorId))
                    && (authors == null || authors.contains(post.userId))
                    && (!videosOnly || post.type.equals("video"))) {
                list.add(post);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private Map<String, Object> postPage(Map<String, String> p, List<PostRec> list, String viewer) {
        List<PostRec> page = page(list, p);
        if (page.isEmpty() && parseInt(p.get("page"), 1) > 1) {
            return fail("No more entries");
        }
        List<Object> entries = new ArrayList<>();
        for (PostRec post : page) {
            entries.add(postJson(post, str(viewer)));
        }
        return ok("entries", entries);
    }

    private Map<String, Object> postJson(PostRec post, String viewer) {
        UserRec author = users.get(post.userId);
        List<CommentRec> postComments = commentsOf(post.id);
        List<Object> latest = new ArrayList<>();
        for (CommentRec c : postComments.subList(0, Math.min(2, postComments.size()))) {
            latest.add(commentJson(c));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("post_id", post.id);
        m.put("user_id", post.userId);
        m.put("post_type", post.type);
        m.put("filename", post.filename);
        m.put("thumb_name", post.thumbName);
        m.put("description", post.description);
        m.put("bgcolor", post.bgcolor);
        m.put("vid_width", post.vidWidth);
        m.put("vid_height", post.vidHeight);
        m.put("firstname", author.firstname);
        m.put("lastname", author.lastname);
        m.put("profile_pic", author.profilePic);
        m.put("like_count", String.valueOf(post.likes.size()));
        m.put("comment_count", String.valueOf(postComments.size()));
        m.put("views", String.valueOf(post.views));
        m.put("is_liked", flag(post.likes.contains(viewer)));
        m.put("is_following", flag(isFollowing(viewer, post.userId)));
        m.put("comments", latest);
        m.put("tags", post.tags);
        m.put("added_on", time(post.addedOn));
        return m;
    }

    private Map<String, Object> like(Map<String, String> p, boolean like) {
        PostRec post = posts.get(p.get("post_id"));
        if (post == null) {
            return fail("Post not found");
        }
        if (!users.containsKey(p.get("user_id"))) {
            return fail("User not found");
        }
        if (like) {
            post.likes.add(p.get("user_id"));
        } else {
            post.likes.remove(p.get("user_id"));
        }
        return ok("like_count", String.valueOf(post.likes.size()));
    }

    /** The app sends only post_id. */
    private Map<String, Object> deletePost(Map<String, String> p) {
        PostRec post = posts.get(p.get("post_id"));
        if (post == null) {
            return fail("Post not found");
        }
        posts.remove(post.id);
        comments.values().removeIf(c -> c.postId.equals(post.id));
        return ok("response_message", "Post deleted");
    }

    private Map<String, Object> addView(Map<String, String> p) {
        PostRec post = posts.get(p.get("post_id"));
        if (post == null) {
            return fail("Post not found");
        }
        post.views++;
        return ok("views", String.valueOf(post.views));
    }

    private Map<String, Object> addActivity(Map<String, String> p) {
        if (!posts.containsKey(p.get("post_id")) || !users.containsKey(p.get("user_id"))) {
            return fail("Post or user not found");
        }
        activities.add(new String[]{p.get("post_id"), p.get("user_id"), str(p.get("act_type"))});
        return ok();
    }

    // ---- comments ----

    private List<CommentRec> commentsOf(String postId) {
        List<CommentRec> list = new ArrayList<>();
        for (CommentRec c : comments.values()) {
            if (c.postId.equals(postId)) {
                list.add(c);
            }
        }
        Collections.reverse(list);
        return list;
    }

    private Map<String, Object> commentJson(CommentRec c) {
        UserRec u = users.get(c.userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment_id", c.id);
        m.put("post_id", c.postId);
        m.put("user_id", c.userId);
        m.put("firstname", u.firstname);
        m.put("lastname", u.lastname);
        m.put("profile_pic", u.profilePic);
        m.put("comment_text", c.text);
        m.put("added_on", time(c.addedOn));
        return m;
    }

    private Map<String, Object> commentEntry(Map<String, String> p) {
        if (!posts.containsKey(p.get("post_id")) || !users.containsKey(p.get("user_id"))) {
            return fail("Post or user not found");
        }
        CommentRec c = new CommentRec();
        c.id = String.valueOf(nextComment++);
        c.postId = p.get("post_id");
        c.userId = p.get("user_id");
        c.text = p.get("comment_text");
        c.addedOn = System.currentTimeMillis();
        comments.put(c.id, c);
        return ok("comment_id", c.id, "response_message", "Comment added");
    }

    /** Always success 1 for an existing post: the comments screen treats anything else as an error. */
    private Map<String, Object> getComments(Map<String, String> p) {
        if (!posts.containsKey(p.get("post_id"))) {
            return fail("Post not found");
        }
        List<Object> list = new ArrayList<>();
        for (CommentRec c : page(commentsOf(p.get("post_id")), p)) {
            list.add(commentJson(c));
        }
        return ok("comments", list);
    }

    private Map<String, Object> deleteComment(Map<String, String> p) {
        CommentRec c = comments.get(p.get("comment_id"));
        if (c == null) {
            return fail("Comment not found");
        }
        if (!c.userId.equals(p.get("user_id"))) {
            return fail("You can only delete your own comments");
        }
        comments.remove(c.id);
        return ok("response_message", "Comment deleted");
    }

    // ---- follows ----

    private boolean isFollowing(String follower, String following) {
        for (String[] f : follows) {
            if (f[0].equals(follower) && f[1].equals(following)) {
                return true;
            }
        }
        return false;
    }

    /** column 0 counts whom the user follows, column 1 who follows the user. */
    private int countFollows(int column, String userId) {
        int n = 0;
        for (String[] f : follows) {
            if (f[column].equals(userId)) {
                n++;
            }
        }
        return n;
    }

    private Set<String> followedBy(String userId) {
        Set<String> set = new LinkedHashSet<>();
        for (String[] f : follows) {
            if (f[0].equals(userId)) {
                set.add(f[1]);
            }
        }
        return set;
    }

    private Map<String, Object> follow(Map<String, String> p, boolean follow) {
        String follower = str(p.get("follower"));
        String following = str(p.get("following"));
        if (follow) {
            if (!users.containsKey(follower) || !users.containsKey(following) || follower.equals(following)) {
                return fail("Cannot follow this user");
            }
            if (!isFollowing(follower, following)) {
                follows.add(new String[]{follower, following});
            }
            return ok("response_message", "Following");
        }
        for (Iterator<String[]> it = follows.iterator(); it.hasNext(); ) {
            String[] f = it.next();
            if (f[0].equals(follower) && f[1].equals(following)) {
                it.remove();
                return ok("response_message", "Unfollowed");
            }
        }
        return fail("Not following");
    }

    /**
     * Followers (who follows other_user_id) or following (whom other_user_id follows), newest first,
     * both under "followers". follow_id is the followed user's id; the names are the listed user's.
     */
    private Map<String, Object> followList(Map<String, String> p, boolean followers) {
        String userId = str(p.get("other_user_id"));
        String viewer = str(p.get("my_user_id"));
        List<String[]> rows = new ArrayList<>();
        for (String[] f : follows) {
            if (f[followers ? 1 : 0].equals(userId)) {
                rows.add(f);
            }
        }
        Collections.reverse(rows);
        List<String[]> page = page(rows, p);
        if (page.isEmpty() && parseInt(p.get("page"), 1) > 1) {
            return fail("No more users");
        }
        List<Object> list = new ArrayList<>();
        for (String[] f : page) {
            UserRec listed = users.get(followers ? f[0] : f[1]);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("follow_id", f[1]);
            m.put("follower", f[0]);
            m.put("following", f[1]);
            m.put("firstname", listed.firstname);
            m.put("lastname", listed.lastname);
            m.put("profile_pic", listed.profilePic);
            m.put("is_following", flag(isFollowing(viewer, listed.id)));
            list.add(m);
        }
        return ok("followers", list);
    }

    // ---- tags, tokens ----

    /** Every tag used in a post, most used first. */
    private Map<String, Object> tags() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<PostRec>> e : postsByTag(false).entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tag_name", e.getKey());
            list.add(m);
        }
        return ok("tags", list);
    }

    /** Tags with their video posts (the search screen opens them in the video pager), most used first. */
    private Map<String, Object> trendingTags(Map<String, String> p) {
        List<Map.Entry<String, List<PostRec>>> tagged = new ArrayList<>(postsByTag(true).entrySet());
        List<Map.Entry<String, List<PostRec>>> page = page(tagged, p);
        if (page.isEmpty() && parseInt(p.get("page"), 1) > 1) {
            return fail("No more tags");
        }
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<PostRec>> e : page) {
            List<Object> tagPosts = new ArrayList<>();
            for (PostRec post : e.getValue().subList(0, Math.min(PAGE_SIZE, e.getValue().size()))) {
                tagPosts.add(postJson(post, str(p.get("user_id"))));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("tag_name", e.getKey());
            m.put("posts", tagPosts);
            list.add(m);
        }
        return ok("entries", list);
    }

    /** tag -> its posts newest first; tags ordered by number of posts, then by latest post. */
    private Map<String, List<PostRec>> postsByTag(boolean videosOnly) {
        Map<String, List<PostRec>> byTag = new LinkedHashMap<>();
        for (PostRec post : allPosts(null, null, videosOnly)) {
            for (String tag : post.tags) {
                byTag.computeIfAbsent(tag, k -> new ArrayList<>()).add(post);
            }
        }
        List<Map.Entry<String, List<PostRec>>> entries = new ArrayList<>(byTag.entrySet());
        entries.sort((a, b) -> b.getValue().size() - a.getValue().size()); // stable: newer tags stay first
        Map<String, List<PostRec>> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, List<PostRec>> e : entries) {
            sorted.put(e.getKey(), e.getValue());
        }
        return sorted;
    }

    private Map<String, Object> saveToken(Map<String, String> p) {
        if (blank(p.get("token"))) {
            return fail("No token");
        }
        tokens.put(p.get("token"), str(p.get("user_id")));
        return ok("response_message", "Token saved");
    }

    // ---- helpers ----

    private static <T> List<T> page(List<T> list, Map<String, String> p) {
        int page = Math.max(1, parseInt(p.get("page"), 1));
        int from = (page - 1) * PAGE_SIZE;
        if (from >= list.size()) {
            return new ArrayList<>();
        }
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", 1);
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", 0);
        m.put("response_message", message);
        return m;
    }

    private static String time(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        return format.format(new Date(millis));
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String str(String s) {
        return s == null ? "" : s;
    }

    private static String digits(String s) {
        return str(s).replaceAll("[^0-9]", "");
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(str(s).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
