/*
 * Checks the signed-in user's own profile in the dashboard's Profile tab and in MyProfileActivity:
 * counts, the post grid, follower navigation, profile picture upload and display, post deletion,
 * and paging. Data is seeded through server calls and screens are built with Robolectric. The
 * helpers lay out a RecyclerView at a fixed size so row views exist to inspect and click. Because
 * requests answer asynchronously, tests poll with waitUntil for grid sizes, stored user fields or
 * server state before asserting.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.MyProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryVideo;
import com.ixrizo.yoyostatusvideos.activities.UserFollowersActivity;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The signed-in user's own profile (dashboard tab and MyProfileActivity). */
@Config(qualifiers = "w360dp-h900dp")
public class ProfileTest extends AppTest {

    @Test
    public void dashboardProfileTabShowsCountsGridAndOpensFollowers() throws Exception {
        User ann = newUser("Ann", "9100500001");
        Helper.saveUserDetails(context(), ann); // signed in before her posts and follower came: the dashboard refreshes
        textPost(ann.getUserId(), "first words");
        textPost(ann.getUserId(), "second words");
        User bob = newUser("Bob", "9100500002");
        // One follower and no following, so the counts below are 1 and 0.
        call("follow_user", "follower", bob.getUserId(), "following", ann.getUserId());

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // The dashboard refreshes the stored user from the server; the test waits until its
        // entries count has caught up with the two posts.
        waitUntil("stored user refreshed", () -> "2".equals(Helper.getUser(context()).getEntriescount()));
        ArrayList<View> tabs = new ArrayList<>();
        // The Profile tab is found by its content description inside the bottom bar.
        dashboard.findViewById(R.id.space).findViewsWithText(tabs, "Profile", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        tabs.get(0).performClick();
        RecyclerView grid = waitForGrid(dashboard, 2);
        assertEquals("Ann Test", text(dashboard, R.id.user_name));
        // The grid lists newest first, so position 0 holds the second post.
        assertEquals("second words", words(grid, 0));
        assertEquals("2", text(dashboard, R.id.text_entries_count));
        assertEquals("1", text(dashboard, R.id.text_follwers_count));
        assertEquals("0", text(dashboard, R.id.text_following_count));

        // A count of 0 opens nothing; followers opens the list with the id in the "user_id" file.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // what the dashboard itself started (the permission request)
        }
        // With the queue drained, a null after this click shows that a following count of 0 starts
        // nothing.
        dashboard.findViewById(R.id.but_following).performClick();
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        dashboard.findViewById(R.id.but_followers).performClick();
        Intent next = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(UserFollowersActivity.class.getName(), next.getComponent().getClassName());
        // The profile owner's id travels through shared preferences under other_user_id rather
        // than as an intent extra.
        assertEquals(ann.getUserId(), context().getSharedPreferences("user_id", Context.MODE_PRIVATE)
                .getString("other_user_id", null));
    }

    @Test
    public void changeAndViewProfilePicture() throws Exception {
        User cara = signIn("Cara", "9100500003");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        View addButton = activity.findViewById(R.id.but_add_profile_pic);
        // The add button shows while the user has no picture.
        assertEquals(View.VISIBLE, addButton.getVisibility());
        addButton.performClick();
        pickImage(activity);
        // The server stores the new picture under a name starting img_; the test polls until it
        // appears.
        waitUntil("picture saved on the server",
                () -> call("get_user", "user_id", cara.getUserId()).optJSONObject("user").optString("profile_pic").startsWith("img_"));
        String pic = call("get_user", "user_id", cara.getUserId()).getJSONObject("user").getString("profile_pic");
        okhttp3.Response file = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/uploads/" + pic).build()).execute();
        // The stored name must be served as a non-empty file.
        assertTrue("uploaded file served", file.isSuccessful() && file.body().bytes().length > 0);
        assertEquals(View.GONE, addButton.getVisibility());
        // The locally stored user must also pick up the new picture name.
        waitUntil("stored user has the picture", () -> pic.equals(Helper.getUser(context()).getProfilePic()));
        activity.findViewById(R.id.avatarImageVIew).performClick();
        // Tapping the avatar shows the picture in a dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.profile_pic));
    }

    @Test
    public void deleteOwnPostFromGrid() throws Exception {
        User dan = signIn("Dan", "9100500004");
        String keep = textPost(dan.getUserId(), "keep me");
        textPost(dan.getUserId(), "delete me");
        // Newest first, the grid reads photo, "delete me", "keep me", so the photo is deleted
        // first from position 0.
        photoPost(dan.getUserId());
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        RecyclerView grid = waitForGrid(activity, 3);

        holder(grid, 0).findViewById(R.id.item_grid_img).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the looper lets the removal reach the adapter, dropping the count to 2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        // the row that moved up deletes its own post, not the one now below it
        holder(grid, 0).findViewById(R.id.entry_text).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the kept post is left locally; the server poll then confirms both deletions reached
        // it.
        assertEquals(1, grid.getAdapter().getItemCount());
        waitUntil("post deleted on the server",
                () -> call("user_posts", "user_id", dan.getUserId(), "page", "1").optJSONArray("entries").length() == 1);
        // The one post the server still lists must be the kept one.
        assertEquals(keep, call("user_posts", "user_id", dan.getUserId(), "page", "1")
                .getJSONArray("entries").getJSONObject(0).getString("post_id"));
    }

    /** EntriesAdapter: video, photo and text tiles, and where each opens. */
    @Test
    public void entriesGridDrawsEachPostType() throws Exception {
        User eve = signIn("Eve", "9100500005");
        String video = videoPost(eve.getUserId());
        // Two views give the video tile a count of 2.
        call("add_view", "post_id", video);
        call("add_view", "post_id", video);
        photoPost(eve.getUserId());
        textPost(eve.getUserId(), "hello grid");
        MyProfileActivity activity = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        RecyclerView grid = waitForGrid(activity, 3);

        // Posts were added video, photo, text, so newest first puts text at 0, photo at 1 and
        // video at 2.
        View text = holder(grid, 0);
        TextView words = text.findViewById(R.id.entry_text);
        assertEquals("hello grid", words.getText().toString());
        // The tile paints the 0xff336699 colour textPost sends.
        assertEquals(0xff336699, ((ColorDrawable) text.findViewById(R.id.text_backgrond).getBackground()).getColor());
        View photo = holder(grid, 1);
        // The views badge is hidden on photos and shown on videos with their view count.
        assertEquals(View.GONE, photo.findViewById(R.id.views_layout).getVisibility());
        View videoTile = holder(grid, 2);
        assertEquals(View.VISIBLE, videoTile.findViewById(R.id.views_layout).getVisibility());
        assertEquals("2", ((TextView) videoTile.findViewById(R.id.views)).getText().toString());

        words.performClick();
        assertOpened(activity, SingleEntryActivity.class, "text");
        photo.findViewById(R.id.item_grid_img).performClick();
        assertOpened(activity, SingleEntryActivity.class, "photo");
        videoTile.findViewById(R.id.item_grid_img).performClick();
        // Text and photo tiles open SingleEntryActivity, while a video opens SingleEntryVideo with
        // the post id in its ENTRY.
        assertOpened(activity, SingleEntryVideo.class, video);
    }

    /**
     * Paging as the grid meets the server: 10 a page, a short last page, "no more" leaves it; a
     * resume starts over and shows the counts the fragment's get_user stored.
     */
    @Test
    public void gridPagesAndStartsOverOnResume() throws Exception {
        User fay = signIn("Fay", "9100500006"); // stored with 0 posts
        // Twelve posts make one full page of 10 plus a short second page of 2.
        for (int i = 1; i <= 12; i++) {
            textPost(fay.getUserId(), "post " + i);
        }
        ActivityController<MyProfileActivity> controller = Robolectric.buildActivity(MyProfileActivity.class).setup();
        MyProfileActivity activity = controller.get();
        RecyclerView grid = waitForGrid(activity, 10);
        // Scrolling far past the end makes the grid ask for the next page.
        grid.scrollBy(0, 100000);
        waitUntil("page 2", () -> grid.getAdapter().getItemCount() == 12);
        grid.scrollBy(0, 100000); // page 3 is empty: success 0, the list stays
        waitForAnswers();
        // An empty third page must not switch to the empty view.
        assertEquals(View.GONE, activity.findViewById(R.id.no_view).getVisibility());
        for (int i = 0; i < 12; i++) { // newest first, each once
            // Position i holds post 12 - i, e.g. position 0 is post 12 and position 11 is post 1,
            // so page two was appended without repeats.
            assertEquals("post " + (12 - i), words(grid, i));
        }

        // The count still shows the stored value from before the posts, 0, even though the server
        // has 12.
        assertEquals("0", text(activity, R.id.text_entries_count));
        waitUntil("stored user refreshed", () -> "12".equals(Helper.getUser(context()).getEntriescount()));
        // Pause then resume rereads the refreshed stored count, clears the grid and reloads from
        // page one.
        controller.pause().resume();
        assertEquals("12", text(activity, R.id.text_entries_count));
        assertEquals(0, grid.getAdapter().getItemCount());
        waitForGrid(activity, 10);
        assertEquals("post 12", words(grid, 0));

        // A user with no posts sees the empty view.
        signIn("Gus", "9100500007");
        MyProfileActivity empty = Robolectric.buildActivity(MyProfileActivity.class).setup().get();
        // A user with no posts must end up showing the empty view.
        waitUntil("empty view", () -> empty.findViewById(R.id.no_view).getVisibility() == View.VISIBLE);
    }

    // ---- helpers ----

    private static void assertOpened(Activity from, Class<?> screen, String entryHas) {
        // Pops the next started activity; the ENTRY text doubles as the failure message.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("ENTRY"), next.getStringExtra("ENTRY").contains(entryHas));
    }

    private static String words(RecyclerView grid, int position) {
        return ((TextView) holder(grid, position).findViewById(R.id.entry_text)).getText().toString();
    }

    /**
     * Polls until either of two grid ids exists with at least the given number of items, so a
     * longer grid also passes, then returns whichever grid the screen has.
     */
    static RecyclerView waitForGrid(Activity activity, int items) {
        waitUntil(items + " entries in the grid", () -> {
            RecyclerView grid = activity.findViewById(R.id.recycler_entries_profile);
            if (grid == null) {
                grid = activity.findViewById(R.id.user_profile_recycler_entries);
            }
            return grid != null && grid.getAdapter() != null && grid.getAdapter().getItemCount() >= items;
        });
        RecyclerView grid = activity.findViewById(R.id.recycler_entries_profile);
        return grid != null ? grid : activity.findViewById(R.id.user_profile_recycler_entries);
    }

    /** The laid-out row view at a position of a list. */
    static View holder(RecyclerView list, int position) {
        // Measuring and laying out at a fixed 1080 by 10000 px makes rows exist; unlaid positions,
        // or ones below that height, return null and throw here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Answers the image picker the host opened: the system gallery returns a picture file, the
     * picker prepares it on its own thread, and its result goes back to the host.
     */
    static void pickImage(Activity host) throws Exception {
        // The picker must be the next activity the host started.
        Intent pickerIntent = shadowOf(host).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), pickerIntent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, pickerIntent).setup().get();
        // The picker opens the gallery, answered below with a small PNG written to a temp file.
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        File png = File.createTempFile("picked", ".png");
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        image.setRGB(3, 3, 0xff0000);
        ImageIO.write(image, "png", png);
        // The gallery answers OK with the file's URI.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitUntil("picker done", picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result goes back to the host under the original request intent.
        shadowOf(host).receiveResult(pickerIntent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    static String textPost(String userId, String words) throws Exception {
        // Text posts always use the 0xff336699 colour and no tags.
        return call("add_text_entry", "user_id", userId, "post_type", "text", "bgcolor", "0xff336699",
                "description", words, "tags", "").getString("post_id");
    }

    static String photoPost(String userId) throws Exception {
        // The uploaded name serves as its own thumbnail, and both size fields are empty.
        String name = PostScreenTest.upload("upload_image", "photo.jpg", new byte[]{1, 2, 3, 4}, null).getString("filename");
        return call("add_entry", "user_id", userId, "post_type", "photo", "filename", name, "thumb_name", name,
                "description", "a photo", "vid_width", "", "vid_height", "", "tags", "").getString("post_id");
    }

    static String videoPost(String userId) throws Exception {
        // A non-null size value adds the size parts; the thumbnail name comes from the upload
        // reply, and the post is 640 by 360 with the tag fun.
        JSONObject up = PostScreenTest.upload("upload_file", "clip.mp4", new byte[]{1, 2, 3, 4}, "1");
        return call("add_entry", "user_id", userId, "post_type", "video", "filename", up.getString("filename"),
                "thumb_name", up.getString("thumb_name"), "description", "a video", "vid_width", "640",
                "vid_height", "360", "tags", new JSONArray().put("fun").toString()).getString("post_id");
    }
}
