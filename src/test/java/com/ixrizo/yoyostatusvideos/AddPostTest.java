/*
 * Drives AddPostActivity through its three tabs and one video post under Robolectric, then checks
 * the result against the backend the base test starts. assertShown checks that only the chosen
 * tab's pair of views is visible. pickVideo taps the upload button, answers the captured picker
 * request through PostImageTest.runPicker and hands that answer back to the activity. posts reads
 * the user's first page of entries from the backend. The video steps run in order: a cancelled
 * pick first, then a real file, whose upload is awaited by polling posts until one entry exists.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixrizo.yoyostatusvideos.activities.AddPostActivity;
import com.ixrizo.yoyostatusvideos.models.User;

import net.alhazmy13.mediapicker.Video.VideoPicker;
import net.alhazmy13.mediapicker.Video.VideoPickerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** AddPostActivity's video, image and text tabs; a picked video is uploaded and its entry added. */
public class AddPostTest extends AppTest {

    @Test
    public void tabsAndVideoPost() throws Exception {
        // Signing in saves the user on the device, so the uploaded entry belongs to this user and
        // shows up in posts(user).
        User user = signIn("Adder", "9100603001");
        AddPostActivity activity = Robolectric.buildActivity(AddPostActivity.class,
                new Intent(context(), AddPostActivity.class)).setup().get();
        assertShown(activity, R.id.add_video);
        activity.findViewById(R.id.text_image).performClick();
        assertShown(activity, R.id.add_image);
        activity.findViewById(R.id.text_uploadtext).performClick();
        assertShown(activity, R.id.add_text);
        activity.findViewById(R.id.text_video).performClick();
        assertShown(activity, R.id.add_video);

        // A cancelled picker is ignored.
        pickVideo(activity, null);

        // This file's byte count is compared below with what the backend serves under the entry's
        // filename.
        File video = PostVideoTest.videoFile();
        pickVideo(activity, video);
        // The count must reach exactly one, so the earlier cancelled pick cannot have added an
        // entry of its own.
        waitUntil("entry added", () -> posts(user).length() == 1);
        assertEquals("Video upload complete!", ShadowToast.getTextOfLatestToast());
        JSONObject post = posts(user).getJSONObject(0);
        assertEquals("video", post.getString("post_type"));
        // The width and height come from the metadata that pickVideo registers for the picked
        // path: 480 by 854.
        assertEquals("480", post.getString("vid_width"));
        assertEquals("854", post.getString("vid_height"));
        assertEquals("[]", post.getJSONArray("tags").toString());
        okhttp3.Response file = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.getBaseUrl() + "/uploads/" + post.getString("filename")).build()).execute();
        assertEquals(video.length(), file.body().bytes().length);
    }

    private static void assertShown(AddPostActivity activity, int section) {
        // Each row pairs a tab's section with its view. For add_image, the video and text pairs
        // must both be GONE and the image pair VISIBLE.
        int[][] tabs = {{R.id.add_video, R.id.view_video}, {R.id.add_image, R.id.view_image}, {R.id.add_text, R.id.view_text}};
        for (int[] tab : tabs) {
            int expected = tab[0] == section ? View.VISIBLE : View.GONE;
            assertEquals(expected, activity.findViewById(tab[0]).getVisibility());
            assertEquals(expected, activity.findViewById(tab[1]).getVisibility());
        }
    }

    /** Taps the video upload button; the picker answers with the file (null: cancel). */
    private static void pickVideo(AddPostActivity activity, File file) {
        activity.findViewById(R.id.upload_btn_video).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(VideoPicker.VIDEO_PICKER_REQUEST_CODE, request.requestCode);
        Instrumentation.ActivityResult answer = PostImageTest.runPicker(request.intent, VideoPickerActivity.class,
                file == null ? null : Uri.fromFile(file));
        if (file != null) {
            // The metadata is keyed by the path the picker's answer carries, not by the original
            // file, because that is the path the activity goes on to read.
            String path = answer.getResultData().getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH).get(0);
            PostVideoTest.metadata(path, "480", "854");
        }
        // Delivering the picker's answer to the activity is what starts the upload when a real
        // file was picked.
        shadowOf(activity).receiveResult(request.intent, answer.getResultCode(), answer.getResultData());
    }

    private static JSONArray posts(User user) {
        try {
            return call("user_posts", "user_id", user.getUserId(), "page", "1").getJSONArray("entries");
        } catch (org.json.JSONException e) {
            // JSONException is checked, so it is rethrown unchecked; that lets the BooleanSupplier
            // lambda in waitUntil call posts.
            throw new AssertionError(e);
        }
    }
}
