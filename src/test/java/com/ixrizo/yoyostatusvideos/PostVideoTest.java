/*
 * Walks the video posting path from the dashboard's centre button through the Video dialog button,
 * VideoSelectActivity and the media picker to UploadVideoActivity, which uploads the file and adds
 * the entry. Each activity in the chain is built by hand from the intent the previous one started,
 * and picker results are fed back with receiveResult. The video's width and height come from
 * ShadowMediaMetadataRetriever entries registered for the file path, because the file holds only
 * text bytes. A second test reads the private urlPath field to check which upload endpoint the
 * user type selects.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.UploadVideoActivity;
import com.ixrizo.yoyostatusvideos.editor.trimmer.features.select.VideoSelectActivity;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.User;

import net.alhazmy13.mediapicker.Video.VideoPicker;
import net.alhazmy13.mediapicker.Video.VideoPickerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/** Dashboard "+" → Video → VideoSelectActivity → picker → UploadVideoActivity → upload + add_entry. */
public class PostVideoTest extends AppTest {

    @Test
    public void postsPickedVideo() throws Exception {
        User user = signIn("Filmer", "9100602001");
        // Seeds exactly one tag, dance; the suggestion count of 1 below depends on it being the
        // only tag on the server.
        call("add_text_entry", "user_id", user.getUserId(), "post_type", "text", "bgcolor", "#FFFFFF",
                "description", "seed", "tags", "[\"dance\"]");
        // Granting storage and camera up front lets the pickers open without a permission request.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        // A cancelled picker closes the select screen and opens nothing.
        VideoSelectActivity select = selectVideo(dashboard, null);
        // A cancelled pick leaves the select screen finishing and starts no upload screen.
        assertTrue(select.isFinishing());
        assertNull(PostImageTest.started(UploadVideoActivity.class));

        File video = videoFile();
        selectVideo(dashboard, video);
        Intent upload = PostImageTest.started(UploadVideoActivity.class);
        String path = upload.getStringExtra("path");
        // The path handed to the upload screen may differ from the picked file, so only the file
        // size is compared.
        assertEquals(video.length(), new File(path).length());
        // Metadata is registered under the exact path the upload screen will read, before that
        // screen is built.
        metadata(path, "720", "1280");

        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class, upload).setup().get();
        AutoCompleteTextView desc = activity.findViewById(R.id.video_desc);
        // Suggestions load asynchronously; the single seeded tag must appear.
        waitUntil("tag suggestions", () -> desc.getAdapter().getCount() == 1);
        assertEquals("dance", desc.getAdapter().getItem(0).toString());
        // The description keeps its hashtags, and the tags dance and street are taken from it.
        desc.setText("New moves #dance #street");
        activity.findViewById(R.id.upload_video).performClick();
        waitUntil("back to the dashboard", activity::isFinishing);
        assertNotNull(PostImageTest.started(DashboardActivity.class));

        JSONObject post = call("user_posts", "user_id", user.getUserId(), "page", "1")
                .getJSONArray("entries").getJSONObject(0);
        assertEquals("video", post.getString("post_type"));
        assertEquals("New moves #dance #street", post.getString("description"));
        assertEquals("720", post.getString("vid_width"));
        assertEquals("1280", post.getString("vid_height"));
        assertEquals("[\"dance\",\"street\"]", post.getJSONArray("tags").toString());
        // The uploaded file is fetched back from /uploads/ to check that every byte arrived.
        okhttp3.Response file = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.getBaseUrl() + "/uploads/" + post.getString("filename")).build()).execute();
        assertEquals(video.length(), file.body().bytes().length);
    }

    /** Only the user type "admin" uploads to upload_file_admin; others to upload_file. */
    @Test
    public void adminUsesTheAdminUpload() throws Exception {
        File video = videoFile();
        // Registers a 640 by 360 size so the upload screen can read it on setup.
        metadata(video.getAbsolutePath(), "640", "360");
        Intent intent = new Intent(context(), UploadVideoActivity.class).putExtra("path", video.getAbsolutePath());

        signIn("Plain", "9100602002");
        assertTrue(uploadUrl(intent).endsWith("/upload_file"));

        User admin = newUser("Boss", "9100602003");
        // The server marks the user as admin, and the stored user is refreshed from get_user so
        // the app sees the new type.
        server.setUserType(admin.getUserId(), "admin");
        Helper.saveUserDetails(context(), new Gson().fromJson(
                call("get_user", "user_id", admin.getUserId()).getJSONObject("user").toString(), User.class));
        // The same intent now yields the admin endpoint, so only the stored user decides it.
        assertTrue(uploadUrl(intent).endsWith("/upload_file_admin"));
    }

    /**
     * Builds a fresh screen per call so the currently stored user applies, then reads the private
     * urlPath right after setup.
     */
    private static String uploadUrl(Intent intent) throws Exception {
        UploadVideoActivity activity = Robolectric.buildActivity(UploadVideoActivity.class, intent).setup().get();
        Field field = UploadVideoActivity.class.getDeclaredField("urlPath");
        field.setAccessible(true);
        return (String) field.get(activity);
    }

    /** Taps "+" then "Video"; the picker VideoSelectActivity opens answers with the file (null: cancel). */
    private static VideoSelectActivity selectVideo(DashboardActivity dashboard, File file) {
        ArrayList<View> found = new ArrayList<>();
        // The centre button is found by its content description "centre" inside the bottom bar,
        // and the first match is clicked.
        dashboard.findViewById(R.id.space).findViewsWithText(found, "centre", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_video).performClick();
        Intent intent = PostImageTest.started(VideoSelectActivity.class);
        VideoSelectActivity select = Robolectric.buildActivity(VideoSelectActivity.class, intent).setup().get();
        // The select screen starts the picker for a result as soon as it is set up; the request
        // code must be the picker's.
        ShadowActivity.IntentForResult request = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(VideoPicker.VIDEO_PICKER_REQUEST_CODE, request.requestCode);
        // A null Uri makes the picker answer as cancelled.
        Instrumentation.ActivityResult answer = PostImageTest.runPicker(request.intent, VideoPickerActivity.class,
                file == null ? null : Uri.fromFile(file));
        // The answer goes back to the select screen under the same request intent.
        shadowOf(select).receiveResult(request.intent, answer.getResultCode(), answer.getResultData());
        return select;
    }

    /** A few bytes standing for a video (its size comes from metadata). */
    static File videoFile() throws Exception {
        // The file lives in the cache dir and is overwritten on each call.
        File file = new File(context().getCacheDir(), "clip.mp4");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("not really a video, 42 bytes of it .......".getBytes("UTF-8"));
        }
        return file;
    }

    static void metadata(String path, String width, String height) {
        // The shadow keys metadata by the exact path string, so it must match the path the app
        // passes to the retriever.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, width);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, height);
    }
}
