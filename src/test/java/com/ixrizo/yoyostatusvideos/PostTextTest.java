/*
 * Tests posting a text entry from UploadTextActivity against the test server. Covered are tag
 * suggestions loaded from the tags endpoint, refusal of empty text, the colour swatch list and the
 * bgcolor string it yields, hashtag extraction, and the error path when the reply lacks success.
 * Each test fills the views, clicks upload, waits for the activity to finish, then reads the
 * stored post back through user_posts.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hendraanggrian.appcompat.widget.SocialAutoCompleteTextView;
import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.UploadTextActivity;
import com.ixrizo.yoyostatusvideos.models.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Posting a text entry from UploadTextActivity, as the dashboard's "+ → Text" opens it. */
public class PostTextTest extends AppTest {

    @Test
    public void postsTextWithColourAndTags() throws Exception {
        User other = newUser("Tagger", "9100600001");
        // Another user's post carrying two tags makes the server's tag list non-empty before the
        // screen asks for it.
        call("add_text_entry", "user_id", other.getUserId(), "post_type", "text", "bgcolor", "#FFFFFF",
                "description", "seed", "tags", "[\"dance\",\"fun\"]");
        User user = signIn("Texter", "9100600002");

        UploadTextActivity activity = open();
        SocialAutoCompleteTextView tags = activity.findViewById(R.id.Image_desc);
        JSONArray known = call("tags").getJSONArray("tags");
        // Suggestions load asynchronously, so the test waits until the adapter holds as many items
        // as the server lists, then compares them in order by tag_name.
        waitUntil("tag suggestions", () -> tags.getAdapter().getCount() == known.length());
        List<String> expected = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < known.length(); i++) {
            expected.add(known.getJSONObject(i).getString("tag_name"));
            shown.add(tags.getAdapter().getItem(i).toString());
        }
        assertEquals(expected, shown);

        // Empty text is refused.
        activity.findViewById(R.id.upload_Text).performClick();
        // With no text the upload is refused with a toast.
        assertEquals("Add Some Text", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.text_desc)).setText("Good morning");
        // The third swatch's colour reaches the server as 0xff followed by its hex digits, as the
        // bgcolor assertion below shows.
        swatch(activity, 2).performClick();
        // Tags are typed as hashtags and stored as a JSON array without the '#'; "#dance #sunrise"
        // becomes ["dance","sunrise"], even though sunrise was not a known tag.
        tags.setText("#dance #sunrise");
        activity.findViewById(R.id.upload_Text).performClick();
        // Finishing marks a successful post; the screen then starts DashboardActivity.
        waitUntil("back to the dashboard", activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());

        // This user has only the one post, so index 0 is it.
        JSONObject post = posts(user).getJSONObject(0);
        assertEquals("text", post.getString("post_type"));
        assertEquals("Good morning", post.getString("description"));
        assertEquals("0xffF28B83", post.getString("bgcolor"));
        assertEquals("[\"dance\",\"sunrise\"]", post.getJSONArray("tags").toString());
    }

    /** Swatches are drawn in their colours; the untapped default goes out in the 0xff form, as a tap does. */
    @Test
    public void colourSwatchesAndTheirConversion() throws Exception {
        User user = signIn("Painter", "9100600003");
        UploadTextActivity activity = open();
        RecyclerView swatches = activity.findViewById(R.id.recycler_color);
        // Ten swatches, the first drawn in #858177.
        assertEquals(10, swatches.getAdapter().getItemCount());
        assertEquals(Color.parseColor("#858177"), ((ColorDrawable) swatch(activity, 0).getBackground()).getColor());
        assertEquals(Color.parseColor("#FCBC05"), ((ColorDrawable) swatch(activity, 3).getBackground()).getColor());

        EditText text = activity.findViewById(R.id.text_desc);
        swatch(activity, 1).performClick();
        // Tapping swatch 1 paints the text field white.
        assertEquals(Color.WHITE, ((ColorDrawable) text.getBackground()).getColor());

        // No tap: the first swatch's colour in the same 0xff form.
        activity = open();
        ((EditText) activity.findViewById(R.id.text_desc)).setText("Plain");
        activity.findViewById(R.id.upload_Text).performClick();
        waitUntil("text posted", activity::isFinishing);
        // The default matches swatch 0's colour checked above, sent in the same 0xff form.
        assertEquals("0xff858177", posts(user).getJSONObject(0).getString("bgcolor"));
    }

    /** A reply without "success" hides the wait and shows the error. */
    @Test
    public void replyWithoutSuccessShowsTheError() throws Exception {
        signIn("Odd", "9100600004");
        // While the second lambda runs, this handler answers with status 200 and the two-byte body
        // "{}"; the declared length 2 must equal the bytes written.
        withServer(exchange -> {
            exchange.sendResponseHeaders(200, 2);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("{}".getBytes(StandardCharsets.UTF_8));
            }
        }, () -> {
            UploadTextActivity activity = open();
            ((EditText) activity.findViewById(R.id.text_desc)).setText("Hello");
            activity.findViewById(R.id.upload_Text).performClick();
            // The progress dialog is captured right after the click, before the reply arrives and
            // dismisses it.
            Dialog progress = ShadowDialog.getLatestDialog();
            waitUntil("error shown", () -> activity.getString(R.string.error).equals(
                    String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
            // After the error the wait dialog is gone and the screen stays open for another try.
            assertFalse(progress.isShowing());
            assertFalse(activity.isFinishing());
        });
    }

    private static UploadTextActivity open() {
        UploadTextActivity activity = Robolectric.buildActivity(UploadTextActivity.class,
                new Intent(context(), UploadTextActivity.class)).setup().get();
        return activity;
    }

    private static android.view.View swatch(UploadTextActivity activity, int position) {
        RecyclerView swatches = activity.findViewById(R.id.recycler_color);
        // findViewHolderForAdapterPosition returns null for rows not laid out, which makes this
        // line throw, so only swatches already shown can be used.
        return swatches.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.button_color);
    }

    private static JSONArray posts(User user) throws Exception {
        // Reads the first page of the user's own posts.
        JSONObject answer = call("user_posts", "user_id", user.getUserId(), "page", "1");
        return answer.getJSONArray("entries");
    }
}
