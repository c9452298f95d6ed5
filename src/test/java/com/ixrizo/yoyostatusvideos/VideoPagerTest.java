/*
 * Drives SingleEntryVideo and VideoPlayerActivity. The pager shows the opened entry as page 0,
 * followed by the videos from fullscreen_videos. Each test uploads clips through PostScreenTest
 * helpers, opens the pager with the entry as an ENTRY extra, and reaches page views through their
 * fragment tags. The tests cover the page buttons, loading more pages near the end, the
 * interstitial field, and downloads and shares that end after the pager is destroyed or fail
 * partway. withServer pairs a hand-written HTTP handler with the block that triggers the request
 * it answers.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.activities.EntryCommentsActivity;
import com.ixrizo.yoyostatusvideos.activities.MyProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryVideo;
import com.ixrizo.yoyostatusvideos.activities.UserProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.VideoPlayerActivity;
import com.ixrizo.yoyostatusvideos.fragments.SingleVideoFragment;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.Posts;
import com.ixrizo.yoyostatusvideos.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The video pager (SingleEntryVideo + SingleVideoFragment) and VideoPlayerActivity. */
@Config(qualifiers = "w360dp-h640dp")
public class VideoPagerTest extends AppTest {

    @Test
    public void pagerShowsTheEntryThenServerVideosAndActsOnAPage() throws Exception {
        User author = newUser("Rita", "9100300301");
        User me = signIn("Sam", "9100300302");
        // All three videos share the same bytes, so whichever one is downloaded can be compared
        // with clip.
        byte[] clip = "clip bytes".getBytes("UTF-8");
        String first = video(author, clip);
        video(author, clip);
        video(author, clip);
        // The count is taken as this viewer sees page 1, so the pager should reach the entry plus
        // that list; for example, 3 listed videos mean 4 pages.
        int listed = call("fullscreen_videos", "user_id", me.getUserId(), "page", "1").optJSONArray("entries").length();
        SingleEntryVideo activity = open(me.getUserId(), first);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        waitUntil("server videos", () -> pager.getAdapter().getCount() == 1 + listed);
        View page = page(activity, 0);
        assertEquals("Rita Test", text(page, R.id.user_name));
        assertEquals("0", text(page, R.id.tv_likeCount));
        // Opening the page counts a view on the server asynchronously, so the test waits for views
        // to read 1.
        waitUntil("view counted", () -> "1".equals(PostScreenTest.post(me.getUserId(), first).optString("views")));

        page.findViewById(R.id.img_comment).performClick();
        // getNextStartedActivity consumes the intent, so the profile click below is read on its
        // own.
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(EntryCommentsActivity.class.getName(), comments.getComponent().getClassName());
        // The entry travels as Gson JSON under ENTRY, so it is parsed back to compare post ids.
        assertEquals(first, new Gson().fromJson(comments.getStringExtra("ENTRY"), Posts.class).getPostId());

        page.findViewById(R.id.img_user).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(author.getUserId(), new Gson().fromJson(profile.getStringExtra("USER"), User.class).getUserId());

        // The filename is read from the server first, because the download is saved under that
        // name in external storage.
        String filename = PostScreenTest.post(me.getUserId(), first).getString("filename");
        page.findViewById(R.id.img_downlaod).performClick();
        waitUntil("download", () -> "Download Complete!".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(clip, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), filename).toPath()));

        page.findViewById(R.id.img_share).performClick();
        // The shared copy's path ends with an underscore and the server filename, and its content
        // must equal the uploaded bytes.
        Uri stream = PostScreenTest.waitForChooser(activity).getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.getPath().endsWith("_" + filename));
        assertArrayEquals(clip, context().getContentResolver().openInputStream(stream).readAllBytes());

        // the next page is shown; an interstitial was asked for (none is ever served)
        pager.setCurrentItem(1);
        // Idling for 500 ms lets the page change settle and the new page's fragment attach.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // field gives the value as text, so this holds once mInterstitialAd has been assigned at
        // all.
        assertNotEquals("null", PostScreenTest.field(activity, "mInterstitialAd"));
        assertEquals("Rita Test", text(page(activity, 1), R.id.user_name));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareOrSaveFinishingAfterThePagerClosed() throws Exception {
        String postId = video(newUser("Vic", "9100300351"), new byte[]{4, 2});
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTask work is queued in the list instead of running, so the pager can be destroyed
        // before the share's download runs at the get(0) call below.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        Intent intent = new Intent(context(), SingleEntryVideo.class).putExtra("ENTRY", PostScreenTest.entry("0", postId));
        ActivityController<SingleEntryVideo> pager = Robolectric.buildActivity(SingleEntryVideo.class, intent).setup();
        page(pager.get(), 0).findViewById(R.id.img_share).performClick();
        // The activity is destroyed first; the download and chooser still have to complete
        // afterwards.
        pager.pause().stop().destroy();
        downloads.get(0).run();
        // The chooser is still recorded on the destroyed activity's shadow.
        Uri stream = PostScreenTest.waitForChooser(pager.get()).getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(new byte[]{4, 2}, context().getContentResolver().openInputStream(stream).readAllBytes());

        // a save answered only after its pager closed: the file is kept all the same
        ActivityController<SingleEntryVideo> saving = Robolectric.buildActivity(SingleEntryVideo.class, intent).setup();
        // The second pager's startup requests are finished first, so the handler below answers
        // only the download.
        waitForAnswers();
        // The latch holds the server's answer until the pager has been destroyed.
        CountDownLatch closed = new CountDownLatch(1);
        withServer(exchange -> {
            try {
                closed.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // The declared length of 2 matches the two bytes written, so the client sees a
            // complete body.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write(new byte[]{4, 2});
            exchange.close();
        }, () -> {
            page(saving.get(), 0).findViewById(R.id.img_downlaod).performClick();
            saving.pause().stop().destroy();
            // Released only after destroy, so the download really does complete after the pager
            // has closed.
            closed.countDown();
            waitForAnswers();
            String filename = PostScreenTest.post("0", postId).getString("filename");
            assertArrayEquals(new byte[]{4, 2}, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), filename).toPath()));
        });
    }

    /** A video whose file the server lacks: sharing fails; a save that breaks off hides its dialog. */
    @Test
    public void failedShareOrSaveAndAPausedVideoShowWhatHappened() throws Exception {
        String postId = video(newUser("Wes", "9100300361"), new byte[]{1});
        // replace works on the JSON text and swaps every occurrence of the real filename for
        // gone.mp4.
        String entry = PostScreenTest.entry("0", postId).replace(PostScreenTest.post("0", postId).getString("filename"), "gone.mp4");
        Intent intent = new Intent(context(), SingleEntryVideo.class).putExtra("ENTRY", entry);
        ActivityController<SingleEntryVideo> pager = Robolectric.buildActivity(SingleEntryVideo.class, intent).setup();
        View page = page(pager.get(), 0);

        // the playing video, paused and resumed, offers its play button
        assertTrue(((SingleVideoFragment) pager.get().getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":0")).getPlayer().getPlayWhenReady());
        // The player starts out playing; pausing and resuming the activity leaves it stopped with
        // its play button showing.
        pager.pause().resume();
        assertEquals(View.VISIBLE, page.findViewById(R.id.playVideo).getVisibility());

        page.findViewById(R.id.img_share).performClick();
        waitUntil("share failed", () -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        // A failed share starts no chooser.
        assertNull(shadowOf(pager.get()).getNextStartedActivity());

        // a save whose answer breaks off after its first bytes
        withServer(exchange -> {
            // The answer promises 100000 bytes but closes after 10, so the download stream ends
            // early and fails partway through.
            exchange.sendResponseHeaders(200, 100000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.getResponseBody().flush();
            exchange.close();
        }, () -> {
            // The dialog from before the click is kept so the save's own dialog can be told apart
            // from it.
            Dialog shareDialog = ShadowDialog.getLatestDialog();
            page.findViewById(R.id.img_downlaod).performClick();
            waitForAnswers();
            assertNotSame(shareDialog, ShadowDialog.getLatestDialog());
            // The save made a new dialog, and that dialog is hidden again after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void morePagesLoadThreeFromTheEndAndPagesBranchOnTheViewer() throws Exception {
        User author = newUser("Tom", "9100300311");
        String newest = null;
        // Twelve uploads, with newest holding the last one, which is the one the pager opens.
        for (int i = 0; i < 12; i++) {
            newest = video(author, new byte[]{7});
        }
        // Page 1 is taken to hold 10 videos; for example, if page 2 lists 2, videos is 12 and the
        // pager ends at 13 pages.
        int videos = call("fullscreen_videos", "user_id", "0", "page", "2").optJSONArray("entries").length() + 10;
        SingleEntryVideo guest = open("0", newest);
        ViewPager pager = guest.findViewById(R.id.viewPager);
        waitUntil("first page", () -> pager.getAdapter().getCount() == 11);
        // With 11 pages (indexes 0 to 10), index 8 is three from the end, which asks for page 2.
        pager.setCurrentItem(8, false);
        waitUntil("second page", () -> pager.getAdapter().getCount() == 1 + videos);
        // Three from the end again; any further page adds nothing, so the count stays put after
        // the answers.
        pager.setCurrentItem(1 + videos - 3, false);
        waitForAnswers();
        assertEquals(1 + videos, pager.getAdapter().getCount());

        // the author's own picture opens the own profile
        Helper.saveUserDetails(context(), author);
        SingleEntryVideo own = open(author.getUserId(), newest);
        page(own, 0).findViewById(R.id.img_user).performClick();
        assertEquals(MyProfileActivity.class.getName(), shadowOf(own).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollCallbacksKeepTheInterstitialThatIsLoading() throws Exception {
        SingleEntryVideo activity = open("0", video(newUser("Vera", "9100300331"), new byte[]{3}));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        waitForAnswers();
        // a swipe on page 0 calls back many times before the ad's answer: one load, not one per call
        pager.beginFakeDrag();
        pager.fakeDragBy(-10);
        String loading = PostScreenTest.field(activity, "mInterstitialAd");
        pager.fakeDragBy(-10);
        // The field is unchanged between moves, so the later callbacks did not start a second ad
        // load.
        assertEquals(loading, PostScreenTest.field(activity, "mInterstitialAd"));
        pager.endFakeDrag();
    }

    @Test
    public void videoPlayerPlaysThePostsVideoFullScreen() throws Exception {
        User author = newUser("Uma", "9100300321");
        String postId = video(author, new byte[]{5, 5});
        Intent intent = new Intent(context(), VideoPlayerActivity.class);
        intent.putExtra("ENTRY", PostScreenTest.entry("0", postId));
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        View videoView = activity.findViewById(R.id.video_view);
        android.widget.VideoView surface = PostScreenTest.surface(videoView);
        // The player is pointed at the server's uploads path for the post's file and is already
        // playing.
        assertTrue(shadowOf(surface).getVideoPath().endsWith("/uploads/" + PostScreenTest.post("0", postId).getString("filename")));
        assertTrue(surface.isPlaying());
        assertEquals(Color.BLACK, ((ColorDrawable) videoView.getBackground()).getColor());
    }

    private SingleEntryVideo open(String viewerId, String postId) {
        Intent intent = new Intent(context(), SingleEntryVideo.class);
        intent.putExtra("ENTRY", PostScreenTest.entry(viewerId, postId));
        // The extra action=view is sent with every entry this helper opens.
        intent.putExtra("action", "view");
        return Robolectric.buildActivity(SingleEntryVideo.class, intent).setup().get();
    }

    /** The view of the pager's page at a position (FragmentPagerAdapter tags its fragments so). */
    private static View page(SingleEntryVideo activity, int position) {
        // The page is only ready once its fragment exists and has a view. The tag ends with the
        // item id, which matches the position unless getItemId is overridden.
        waitUntil("page " + position, () -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    private static String text(View page, int id) {
        // The view under id must be a TextView, or the cast throws ClassCastException.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static String video(User author, byte[] data) throws Exception {
        JSONObject uploaded = PostScreenTest.upload("upload_file", "clip.mp4", data, "1");
        // Returns the new post's id: a video post with the description "a clip" and empty tags.
        return PostScreenTest.addPost(author.getUserId(), "video", uploaded, "a clip", "");
    }
}
