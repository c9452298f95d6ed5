/*
 * Checks that the likes row of a video post in the feed starts ViewAllLikesActivity, and that this
 * screen shows its title, makes one server request and lists twelve rows. Robolectric only records
 * the intent, so the test builds the activity from it itself, then presses the up button and
 * checks that the screen finishes.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.ViewAllLikesActivity;
import com.ixrizo.yoyostatusvideos.fragments.UserAllEntriesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** A video post's likes row in the feed opens the likes screen, which shows the rows its adapter draws (twelve sample rows). */
@Config(qualifiers = "w360dp-h640dp")
public class LikesTest extends AppTest {

    @Test
    public void videoLikesRowOpensTheLikesScreen() throws Exception {
        String asha = newUser("Asha", "9100100201").getUserId();
        signIn("Gita", "9100100202");
        // The post has a one-byte file and empty texts, and nobody likes it, so the rows counted
        // below cannot come from real likes.
        PostScreenTest.addPost(asha, "video", PostScreenTest.upload("upload_file", "v.mp4", new byte[]{1}, "1"), "", "");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView feed = HomeFeedTest.list(dashboard, UserAllEntriesFragment.class);
        waitUntil("feed", () -> feed.getAdapter().getItemCount() > 0);
        HomeFeedTest.row(feed, 0).findViewById(R.id.view_all_likes).performClick();

        // The click only queues the intent; the activity is built from it on the next lines.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ViewAllLikesActivity.class.getName(), intent.getComponent().getClassName());
        ViewAllLikesActivity activity = Robolectric.buildActivity(ViewAllLikesActivity.class, intent).setup().get();
        assertEquals("Likes", activity.getSupportActionBar().getTitle().toString());
        // the screen asks the server for its list when it opens
        waitForAnswers();
        // Exactly one log entry under RESPONSE_CHATUSER counts as exactly one server answer after
        // the screen opened.
        assertEquals(1, ShadowLog.getLogsForTag("RESPONSE_CHATUSER").size());
        RecyclerView list = activity.findViewById(R.id.recycler_likes);
        // Twelve rows although the post has no likes: the count comes from the adapter's sample
        // rows, each named "Sample User" with a follow button.
        assertEquals(12, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals("Sample User", ((TextView) row.itemView.findViewById(R.id.user_name)).getText().toString());
        assertEquals(activity.getString(R.string.follow), ((Button) row.itemView.findViewById(R.id.btn_unfollow)).getText().toString());

        // The home (up) menu item must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
