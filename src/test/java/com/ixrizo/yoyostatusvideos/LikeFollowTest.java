/*
 * Drives the like and follow buttons on the dashboard feed and in the video pager under
 * Robolectric, then checks both the numbers on screen and what the test server reports afterwards.
 * Each test seeds accounts and posts through newUser, signIn and call from AppTest, and the
 * account made by signIn acts as the viewer. video adds a post, pager opens SingleEntryVideo on
 * it, and firstPage waits for the pager's first fragment view. likes advances the main looper
 * before reading a count, while liked and follows poll the server. The guest test skips signIn and
 * expects each tap to start MainActivity.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryVideo;
import com.ixrizo.yoyostatusvideos.fragments.UserAllEntriesFragment;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Like / unlike in the feed and the video pager (the post screen's is in PostScreenTest), and follow from the feed. */
@Config(qualifiers = "w360dp-h640dp")
public class LikeFollowTest extends AppTest {

    @Test
    public void feedLikesAndFollowsReachTheServer() throws Exception {
        String asha = newUser("Asha", "9100200101").getUserId();
        String bala = newUser("Bala", "9100200102").getUserId();
        String fan = newUser("Fan", "9100200103").getUserId();
        // Mona is the acting viewer; Asha, Bala and Fan only write posts or like them beforehand.
        String me = signIn("Mona", "9100200104").getUserId();
        String text = HomeFeedTest.text(bala, "hello");
        String video = video(asha);
        for (String post : new String[]{text, video}) {
            // Fan likes both posts first, so each starts at 1: one tap by the viewer shows 2 and a
            // second tap brings it back to 1.
            call("like_entry", "user_id", fan, "other_user_id", asha, "post_id", post);
        }
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView feed = HomeFeedTest.list(activity, UserAllEntriesFragment.class);
        // The feed fills from the server asynchronously, so the test waits for at least the two
        // seeded rows.
        waitUntil("feed", () -> feed.getAdapter().getItemCount() >= 2);
        // The video was added after the text post, so these assertions rely on the feed listing
        // the newer post first, at position 0.
        View videoRow = HomeFeedTest.row(feed, 0);
        View textRow = HomeFeedTest.row(feed, 1);

        // like both (1 -> 2), then unlike the text post (2 -> 1)
        videoRow.findViewById(R.id.but_entry_like).performClick();
        textRow.findViewById(R.id.but_entry_like).performClick();
        assertEquals("2", likes(videoRow, R.id.likes_count));
        assertEquals("2", likes(textRow, R.id.likes_count));
        // The on-screen count changes before the server is updated, so the server state (liked
        // flag "1", count "2") is polled rather than read once.
        waitUntil("likes saved", () -> liked(me, video, "1", "2") && liked(me, text, "1", "2"));
        textRow.findViewById(R.id.but_entry_like).performClick();
        assertEquals("1", likes(textRow, R.id.likes_count));
        waitUntil("unlike saved", () -> liked(me, text, "0", "1"));

        // follow both authors, then unfollow Asha
        TextView followAsha = videoRow.findViewById(R.id.but_follow);
        // The label flips to the following string at once on tap, while the server's is_following
        // is polled separately below.
        assertEquals(context().getString(R.string.follow), followAsha.getText().toString());
        followAsha.performClick();
        textRow.findViewById(R.id.but_follow).performClick();
        assertEquals(context().getString(R.string.following), followAsha.getText().toString());
        waitUntil("follows saved", () -> follows(me, asha).equals("1") && follows(me, bala).equals("1"));
        followAsha.performClick();
        assertEquals(context().getString(R.string.follow), followAsha.getText().toString());
        waitUntil("unfollow saved", () -> follows(me, asha).equals("0"));
        // Unfollowing Asha must leave the follow of Bala untouched.
        assertEquals("1", follows(me, bala));
    }

    @Test
    public void videoPagerLikesAndUnlikes() throws Exception {
        String asha = newUser("Asha", "9100200111").getUserId();
        String fan = newUser("Fan", "9100200112").getUserId();
        String me = signIn("Mona", "9100200113").getUserId();
        String video = video(asha);
        call("like_entry", "user_id", fan, "other_user_id", asha, "post_id", video);
        // Opened as the viewer, the page starts at 1, which comes from Fan's like just above.
        View page = firstPage(pager(me, video));
        assertEquals("1", likes(page, R.id.tv_likeCount));

        page.findViewById(R.id.like_btn).performClick();
        assertEquals("2", likes(page, R.id.tv_likeCount));
        waitUntil("like saved", () -> liked(me, video, "1", "2"));
        page.findViewById(R.id.like_btn).performClick();
        assertEquals("1", likes(page, R.id.tv_likeCount));
        waitUntil("unlike saved", () -> liked(me, video, "0", "1"));
    }

    @Test
    public void guestTappingLikeOrFollowIsSentToSignIn() throws Exception {
        // No signIn in this test, so the feed runs as a guest, and the pager below is given "0" as
        // its viewer id.
        String video = video(newUser("Asha", "9100200121").getUserId());
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView feed = HomeFeedTest.list(activity, UserAllEntriesFragment.class);
        waitUntil("feed", () -> feed.getAdapter().getItemCount() > 0);
        // assertSignIn consumes the next started intent, so the second pass of this loop checks a
        // fresh one rather than the first tap's.
        for (int button : new int[]{R.id.but_entry_like, R.id.but_follow}) {
            HomeFeedTest.row(feed, 0).findViewById(button).performClick();
            assertSignIn(activity);
        }
        SingleEntryVideo pager = pager("0", video);
        firstPage(pager).findViewById(R.id.like_btn).performClick();
        assertSignIn(pager);
    }

    /**
     * Uploads a two-byte file named v.mp4 and adds a video post for the user with the text "clip",
     * returning what addPost gives back as the post id.
     */
    private static String video(String userId) throws Exception {
        return PostScreenTest.addPost(userId, "video",
                PostScreenTest.upload("upload_file", "v.mp4", new byte[]{1, 2}, "1"), "clip", "");
    }

    /** The video pager opened on a post, as the feed opens it. */
    private static SingleEntryVideo pager(String viewer, String postId) {
        // Carries the same extras the feed uses, ENTRY built for this viewer and action "view".
        Intent intent = new Intent(context(), SingleEntryVideo.class);
        intent.putExtra("ENTRY", PostScreenTest.entry(viewer, postId));
        intent.putExtra("action", "view");
        return Robolectric.buildActivity(SingleEntryVideo.class, intent).setup().get();
    }

    private static View firstPage(SingleEntryVideo pager) {
        // A FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
        // tag finds page 0.
        String tag = "android:switcher:" + R.id.viewPager + ":0";
        // Both the fragment and its view must exist, since the view appears only after the
        // fragment has been created.
        waitUntil("first page", () -> pager.getSupportFragmentManager().findFragmentByTag(tag) != null
                && pager.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return pager.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The like count shown once the count animation has run. */
    private static String likes(View row, int id) {
        // Runs 300 ms of main-looper time so the count animation has finished, and the text is not
        // read part way through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean liked(String viewer, String postId, String isLiked, String count) {
        // post is fetched twice, one server query for each field.
        try {
            return PostScreenTest.post(viewer, postId).getString("is_liked").equals(isLiked)
                    && PostScreenTest.post(viewer, postId).getString("like_count").equals(count);
        } catch (JSONException e) {
            // Turns a malformed reply into an AssertionError so this check can sit in a waitUntil
            // lambda without a checked exception.
            throw new AssertionError(e);
        }
    }

    private static String follows(String viewer, String other) {
        // optString yields "" if is_following is missing, but a missing "user" object makes
        // optJSONObject return null and this line throw.
        return call("get_other_user_details", "user_id", viewer, "other_user_id", other).optJSONObject("user").optString("is_following");
    }

    private static void assertSignIn(Activity activity) {
        // If nothing was started, the null intent makes this throw instead of failing the
        // equality.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
