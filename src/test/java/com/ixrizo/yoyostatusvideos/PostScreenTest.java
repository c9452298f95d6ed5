/*
 * Drives SingleEntryActivity against the test server for photo, text and video posts. Each test
 * seeds users, uploads and comments through direct API calls, then opens the screen with an ENTRY
 * extra built from the server's own listing for a chosen viewer. It then clicks views and checks
 * texts, visibilities and the intents the screen starts. The static helpers fetch a post from the
 * all_posts first page, round-trip it through Gson into Posts, upload files as multipart forms and
 * read private fields by reflection. Asynchronous work is awaited with waitUntil, and timed UI
 * updates by idling the main looper.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.activities.EntryCommentsActivity;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.MyProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryActivity;
import com.ixrizo.yoyostatusvideos.activities.UserProfileActivity;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** SingleEntryActivity (photo / text / video posts, profile links, likes, first comments, share, dynamic link). */
@Config(qualifiers = "w360dp-h640dp")
public class PostScreenTest extends AppTest {

    @Test
    public void photoPostOpensProfilesLikesOpensCommentsAndSharesTheDownloadedFile() throws Exception {
        User author = newUser("Pia", "9100300101");
        User friend = newUser("Quin", "9100300102");
        // Only the viewer is signed in; the author and the friend exist just on the server, so a
        // comment by the viewer can be told apart from the others by the profile screen its name
        // opens.
        User me = signIn("Mona", "9100300103");
        byte[] photo = "photo bytes".getBytes(StandardCharsets.UTF_8);
        // A null videoSize sends no width or height parts; only the filename from the reply is
        // passed on to add_entry.
        String postId = addPost(author.getUserId(), "photo", upload("upload_image", "a.jpg", photo, null), "", "");
        for (String text : new String[]{"first", "second", "third"}) {
            // The viewer writes the last of the three comments, so newest-first ordering puts it
            // in the first row, which the span click further down depends on.
            User by = text.equals("third") ? me : friend;
            call("comment_entry", "post_id", postId, "user_id", by.getUserId(), "other_user_id", author.getUserId(), "comment_text", text);
        }
        // The extra is built from the listing as this viewer sees it, so per-viewer fields such as
        // is_liked match what the feed would pass.
        SingleEntryActivity activity = open(me.getUserId(), postId);

        assertEquals("Pia Test", text(activity, R.id.text_person_name));
        assertEquals("0", text(activity, R.id.text_likes));
        // The two rows show the two newest of the three comments, each as the commenter's name
        // followed by the text; the third comment is reached only through the view-all row.
        assertEquals("Mona Test third", text(activity, R.id.text_comment1));
        assertEquals("Quin Test second", text(activity, R.id.text_comment2));
        assertEquals("View all 3 comments", text(activity, R.id.text_all_comments));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.but_view_comments).getVisibility());
        // The share link is produced asynchronously into the private referlink field, so the test
        // polls it by reflection until it carries the expected prefix.
        waitUntil("dynamic link", () -> field(activity, "referlink").startsWith("https://links.sample-app.example/"));

        activity.findViewById(R.id.but_profile).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The author travels as Gson JSON of a User in the USER extra; only the id is compared.
        assertEquals(author.getUserId(), new Gson().fromJson(profile.getStringExtra("USER"), User.class).getUserId());
        TextView myComment = activity.findViewById(R.id.text_comment1);
        ((Spanned) myComment.getText()).getSpans(0, 4, ClickableSpan.class)[0].onClick(myComment);
        assertEquals(MyProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.but_entry_like).performClick();
        // The count on screen is checked after advancing main-looper time by 300 ms, while the
        // server's is_liked is polled separately below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("1", text(activity, R.id.text_likes));
        waitUntil("like saved", () -> "1".equals(post(me.getUserId(), postId).optString("is_liked")));
        activity.findViewById(R.id.but_entry_like).performClick();
        // The unlike is confirmed on the server first (like_count back to 0), then the looper is
        // advanced so the screen's count can be read as 0.
        waitUntil("unlike saved", () -> "0".equals(post(me.getUserId(), postId).optString("like_count")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("0", text(activity, R.id.text_likes));

        activity.findViewById(R.id.but_entry_comment).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryCommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The post travels as Gson JSON of Posts in the ENTRY extra, and its id must match the one
        // the test created.
        assertEquals(postId, new Gson().fromJson(comments.getStringExtra("ENTRY"), Posts.class).getPostId());

        activity.findViewById(R.id.but_entry_share).performClick();
        // Sharing a photo first downloads the file, so the chooser arrives later; waitForChooser
        // polls for it and hands back the inner send intent.
        Intent shared = waitForChooser(activity);
        Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
        // The server-side filename is the suffix the saved file's name must end with.
        String filename = post(me.getUserId(), postId).getString("filename");
        // a content URI of the app's file provider, of any type
        assertEquals("content://com.ixrizo.yoyostatusvideos.fileprovider", stream.getScheme() + "://" + stream.getAuthority());
        // The last path segment is the local file name, an arbitrary prefix, an underscore and the
        // server filename, and it also names the file under YoYoVideos in external storage whose
        // bytes must equal the upload.
        assertTrue(stream.getLastPathSegment().endsWith("_" + filename));
        assertEquals("*/*", shared.getType());
        assertArrayEquals(photo, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "YoYoVideos/" + stream.getLastPathSegment()).toPath()));
    }

    @Test
    public void textPostSharesItsTextAndSendsGuestsToSignIn() throws Exception {
        // Nobody is signed in for this test; the post is opened with viewer id "0".
        User author = newUser("Tara", "9100300111");
        // The colour goes in the 0xff form, and the screen must paint exactly that colour behind
        // the text.
        String postId = call("add_text_entry", "user_id", author.getUserId(), "post_type", "text",
                "bgcolor", "0xff1e88e5", "description", "Good morning", "tags", "").getString("post_id");
        // A single comment fills only the first row, so the second row and the view-all row must
        // both be hidden.
        call("comment_entry", "post_id", postId, "user_id", author.getUserId(), "other_user_id", author.getUserId(), "comment_text", "only one");
        SingleEntryActivity activity = open("0", postId);

        // Text posts hide the image and show the description over a coloured background.
        assertEquals(View.GONE, activity.findViewById(R.id.image_view).getVisibility());
        assertEquals("Good morning", text(activity, R.id.text_view));
        assertEquals(0xff1e88e5, ((ColorDrawable) activity.findViewById(R.id.text_background).getBackground()).getColor());
        assertEquals("Tara Test only one", text(activity, R.id.text_comment1));
        assertEquals(View.GONE, activity.findViewById(R.id.text_comment2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.but_view_comments).getVisibility());

        activity.findViewById(R.id.but_entry_share).performClick();
        // Unlike a photo share, a text share needs no download, so the chooser is already queued
        // right after the click and is read without waiting.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Good morning", send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.but_entry_like).performClick();
        // A guest tapping like is sent to MainActivity to sign in instead of liking.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoPostPlaysItsFileAndCommentRowsFollowTheCount() throws Exception {
        User author = newUser("Vik", "9100300121");
        // A non-null videoSize adds the fixed 720 by 1280 size parts, and the upload goes to
        // upload_file instead of upload_image.
        String videoId = addPost(author.getUserId(), "video", upload("upload_file", "v.mp4", new byte[]{1, 2, 3}, "1"), "", "");
        for (String text : new String[]{"one", "two"}) {
            call("comment_entry", "post_id", videoId, "user_id", author.getUserId(), "other_user_id", author.getUserId(), "comment_text", text);
        }
        SingleEntryActivity activity = open("0", videoId);
        // The player is a view group; surface takes its first child to reach the platform video
        // view whose path and state the shadow exposes.
        android.widget.VideoView surface = surface(activity.findViewById(R.id.video_view));
        // The video is streamed from the server's /uploads/ path ending in the stored filename.
        assertTrue(shadowOf(surface).getVideoPath().endsWith("/uploads/" + post("0", videoId).getString("filename")));
        // Playback starts as part of setup, with no tap needed.
        assertTrue(surface.isPlaying());
        assertEquals("Vik Test two", text(activity, R.id.text_comment1));
        assertEquals("Vik Test one", text(activity, R.id.text_comment2));
        // Two comments fill exactly both rows, so the view-all row stays hidden; in these tests it
        // shows only for three comments.
        assertEquals(View.GONE, activity.findViewById(R.id.but_view_comments).getVisibility());

        // no comments: both rows, the view-all row and the divider are hidden
        String quietId = addPost(author.getUserId(), "photo", upload("upload_image", "b.png", new byte[]{9}, null), "", "");
        SingleEntryActivity quiet = open("0", quietId);
        for (int id : new int[]{R.id.text_comment1, R.id.text_comment2, R.id.but_view_comments, R.id.divider}) {
            assertEquals(View.GONE, quiet.findViewById(id).getVisibility());
        }
        // A photo post never gives the player a path.
        assertEquals(null, shadowOf(surface(quiet.findViewById(R.id.video_view))).getVideoPath());
    }

    // ---- helpers (also used by CommentsTest, VideoPagerTest, HomeFeedTest, LikeFollowTest, SearchTest) ----

    private SingleEntryActivity open(String viewerId, String postId) {
        // Builds the intent the way a list item would: the ENTRY JSON plus action "view"; setup()
        // takes the activity through create, start and resume.
        Intent intent = new Intent(context(), SingleEntryActivity.class);
        intent.putExtra("ENTRY", entry(viewerId, postId));
        intent.putExtra("action", "view");
        return Robolectric.buildActivity(SingleEntryActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        // The view at the id must be a TextView, or the cast throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads a private field by reflection and returns its text; String.valueOf turns a null value
     * into "null".
     */
    static String field(Object object, String name) {
        try {
            // getDeclaredField sees only fields declared by the object's own runtime class, not
            // inherited ones.
            Field field = object.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return String.valueOf(field.get(object));
        } catch (ReflectiveOperationException e) {
            // Turns a missing or unreadable field into a test failure instead of a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The platform video view inside the giraffeplayer stand-in's VideoView. */
    static android.widget.VideoView surface(View videoView) {
        // Child 0 is assumed to be the platform video view; any other layout makes this cast throw
        // ClassCastException.
        return (android.widget.VideoView) ((ViewGroup) videoView).getChildAt(0);
    }

    /** Waits for the share chooser the download task opens and returns the intent it offers. */
    static Intent waitForChooser(Activity activity) {
        // A one-element array lets the lambda keep the intent it polled, since lambdas cannot
        // assign local variables.
        final Intent[] started = new Intent[1];
        // Each poll pops the next started activity, so intents started earlier must already have
        // been consumed, or the first one found fails the chooser assertion.
        waitUntil("share chooser", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // EXTRA_INTENT holds the send intent the chooser wraps.
        Intent send = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        return send;
    }

    /** A post as the server lists it to this viewer (all_posts, first page). */
    static JSONObject post(String viewerId, String postId) {
        // Only the first page is searched, so a post that has moved to a later page ends in the
        // AssertionError below.
        JSONArray entries = call("all_posts", "user_id", viewerId, "page", "1").optJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            if (entries.optJSONObject(i).optString("post_id").equals(postId)) {
                return entries.optJSONObject(i);
            }
        }
        throw new AssertionError("post " + postId + " not listed");
    }

    /** The "ENTRY" extra as the feed builds it: the Gson JSON of the Posts the server returned. */
    static String entry(String viewerId, String postId) {
        Gson gson = new Gson();
        // Parsing into Posts and serializing again keeps only the fields Posts maps, in Gson's own
        // form.
        return gson.toJson(gson.fromJson(post(viewerId, postId).toString(), Posts.class));
    }

    /** Uploads a file as the app does (multipart "filedata"; videoSize non-null: with a video's size). */
    static JSONObject upload(String endpoint, String name, byte[] data, String videoSize) throws IOException, JSONException {
        // The file always goes as the "filedata" part typed application/octet-stream, whatever its
        // name.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("filedata", name, RequestBody.create(MediaType.get("application/octet-stream"), data));
        // The value of videoSize is never sent; any non-null value, such as "1" in these tests,
        // adds the fixed 720 by 1280 parts.
        if (videoSize != null) {
            body.addFormDataPart("video_width", "720").addFormDataPart("video_height", "1280");
        }
        Request request = new Request.Builder().url(server.getBaseUrl() + "/api/" + endpoint).post(body.build()).build();
        // The response is closed by try-with-resources after its body is read; a body that is not
        // a JSON object throws JSONException.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Adds a photo or video entry for an uploaded file and returns its post id. */
    static String addPost(String userId, String type, JSONObject uploaded, String description, String tags) throws JSONException {
        // A missing thumb_name in the upload reply becomes an empty string, and the size fields
        // are always 720 by 1280, for photos too.
        return call("add_entry", "user_id", userId, "post_type", type, "filename", uploaded.getString("filename"),
                "thumb_name", uploaded.optString("thumb_name", ""), "description", description,
                "vid_width", "720", "vid_height", "1280", "tags", tags).getString("post_id");
    }
}
