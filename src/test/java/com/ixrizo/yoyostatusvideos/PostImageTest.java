/*
 * Posts an image from the dashboard through the "+" dialog, the image picker and
 * UploadImageActivity, then checks the stored post and the uploaded file on the test server. pick
 * opens the dialog, runPicker runs the picker activity and answers its system request, and the
 * picker's result goes back to the dashboard. started drains the application's queue of started
 * intents, so each check sees only what was started since the last one. A cancelled pick is tried
 * first and must open nothing.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.UploadImageActivity;
import com.ixrizo.yoyostatusvideos.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/** Dashboard "+" → Image → picker → UploadImageActivity → upload_image + add_entry. */
public class PostImageTest extends AppTest {

    @Test
    public void postsPickedImage() throws Exception {
        User user = signIn("Snapper", "9100601001");
        // A seeded post tagged "sky" gives the description field one tag suggestion to wait for.
        call("add_text_entry", "user_id", user.getUserId(), "post_type", "text", "bgcolor", "#FFFFFF",
                "description", "seed", "tags", "[\"sky\"]");
        // Granting the storage and camera permissions up front keeps permission prompts out of the
        // picker flow.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();

        // A cancelled picker opens nothing.
        pick(dashboard, null);
        assertNull(started(UploadImageActivity.class));

        File jpeg = new File(context().getCacheDir(), "photo.jpg");
        // A 64 by 48 bitmap filled blue and saved as a JPEG at quality 90 gives the picker a real
        // image file.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        pick(dashboard, jpeg);
        Intent upload = started(UploadImageActivity.class);
        File picked = new File(upload.getStringExtra("path"));
        // The picker hands back its own path, so only a non-empty file is required, not the
        // original one.
        assertTrue(picked.length() > 0);

        UploadImageActivity activity = Robolectric.buildActivity(UploadImageActivity.class, upload).setup().get();
        EditText desc = activity.findViewById(R.id.Image_desc);
        // Exactly one suggestion, "sky", from the seeded post's tags.
        waitUntil("tag suggestions", () -> ((android.widget.AutoCompleteTextView) desc).getAdapter().getCount() == 1);
        assertEquals("sky", ((android.widget.AutoCompleteTextView) desc).getAdapter().getItem(0).toString());
        // The two hashtags become the tags array ["sky","blue"], in the order they appear, as
        // asserted below.
        desc.setText("Evening #sky #blue");
        activity.findViewById(R.id.upload_Image).performClick();
        // Finishing the upload screen is the sign that both server calls have answered.
        waitUntil("back to the dashboard", activity::isFinishing);
        assertNotNull(started(DashboardActivity.class));

        JSONObject post = call("user_posts", "user_id", user.getUserId(), "page", "1")
                .getJSONArray("entries").getJSONObject(0);
        assertEquals("photo", post.getString("post_type"));
        assertEquals("Evening #sky #blue", post.getString("description"));
        assertEquals("[\"sky\",\"blue\"]", post.getJSONArray("tags").toString());
        // For a photo the thumbnail name is the same as the file name.
        assertEquals(post.getString("filename"), post.getString("thumb_name"));
        // Fetches the stored file from the server's /uploads path and compares its length with the
        // file the picker produced.
        okhttp3.Response file = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(server.getBaseUrl() + "/uploads/" + post.getString("filename")).build()).execute();
        assertEquals(picked.length(), file.body().bytes().length);
    }

    /** Taps "+" then "Image" on the dashboard and answers the picker with the file (null: cancel). */
    private static void pick(DashboardActivity dashboard, File file) {
        ArrayList<View> found = new ArrayList<>();
        // The "+" button is found by its content description "centre" inside the space view.
        dashboard.findViewById(R.id.space).findViewsWithText(found, "centre", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_image).performClick();
        // The picker request the dashboard made; its result is delivered back below with the same
        // intent.
        ShadowActivity.IntentForResult request = shadowOf(dashboard).getNextStartedActivityForResult();
        Instrumentation.ActivityResult answer = runPicker(request.intent, ImagePickerActivity.class,
                file == null ? null : Uri.fromFile(file));
        // A cancel passes RESULT_CANCELED with no data, so no UploadImageActivity should follow.
        shadowOf(dashboard).receiveResult(request.intent, answer.getResultCode(), answer.getResultData());
    }

    /**
     * Runs a picker stand-in started with this intent; the system picker it opens answers with the
     * uri (null: cancelled). Returns the picker's own result, once it has finished.
     */
    static Instrumentation.ActivityResult runPicker(Intent intent, Class<? extends Activity> picker, Uri uri) {
        // The picker starts a system picker for result right away, which is answered here with OK
        // and the uri, or CANCELED.
        Activity activity = Robolectric.buildActivity(picker, intent).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent system = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(system, uri == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                uri == null ? null : new Intent().setData(uri));
        // The picker finishes asynchronously after handling the answer, so its result is read only
        // once it is finishing.
        waitUntil("picker done", activity::isFinishing);
        return new Instrumentation.ActivityResult(shadow.getResultCode(), shadow.getResultIntent());
    }

    /** The latest started activity of that class (null if none); forgets all started so far. */
    static Intent started(Class<? extends Activity> type) {
        Intent found = null;
        Intent intent;
        // Drains the whole queue, so later calls start empty; the first matching intent it yields
        // is kept, and intents without a component are skipped.
        while ((intent = shadowOf((Application) context()).getNextStartedActivity()) != null) {
            if (found == null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        return found;
    }
}
