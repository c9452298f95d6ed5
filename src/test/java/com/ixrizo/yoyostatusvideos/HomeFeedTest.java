/*
 * Tests the dashboard's home feed under Robolectric: the Latest tab (UserAllEntriesFragment) and
 * the Following tab (UserFollowingEntriesFragment), both child fragments of HomeFragment. Posts
 * are created through the backend with call. Rows are compared by post id with the server's
 * all_posts and following_posts pages, reading the adapter's eventEntries list through reflection.
 * row scrolls to an adapter position and idles the main looper until that row's view holder is
 * bound. Pull to refresh invokes the SwipeRefreshLayout's stored listener directly, so tests set
 * the spinner on themselves. FollowersTest reuses assertRefreshStops, and posts with media come
 * from PostScreenTest helpers.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.EntryCommentsActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryVideo;
import com.ixrizo.yoyostatusvideos.adapters.UserHomeAdapter;
import com.ixrizo.yoyostatusvideos.fragments.HomeFragment;
import com.ixrizo.yoyostatusvideos.fragments.UserAllEntriesFragment;
import com.ixrizo.yoyostatusvideos.fragments.UserFollowingEntriesFragment;
import com.ixrizo.yoyostatusvideos.models.Posts;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home feed (Latest and Following tabs of HomeFragment in the dashboard). */
@Config(qualifiers = "w360dp-h640dp")
public class HomeFeedTest extends AppTest {

    @Test
    public void latestPagesRefreshesAndOpensPostsFollowingListsFollowedAuthors() throws Exception {
        // Asha and Bala post; Mona, signed in, follows only Asha.
        String asha = newUser("Asha", "9100200001").getUserId();
        String bala = newUser("Bala", "9100200002").getUserId();
        String me = signIn("Mona", "9100200003").getUserId();
        call("follow_user", "follower", me, "following", asha);
        // Even i goes to Asha (posts 2, 4, 6, 8), odd i to Bala. Adding the photo, the video and
        // newest makes 12 posts, 6 of them Asha's.
        for (int i = 1; i <= 9; i++) {
            text(i % 2 == 0 ? asha : bala, "post " + i);
        }
        String photo = PostScreenTest.addPost(asha, "photo", PostScreenTest.upload("upload_image", "p.jpg", new byte[]{1}, null), "", "");
        String video = PostScreenTest.addPost(asha, "video", PostScreenTest.upload("upload_file", "v.mp4", new byte[]{2}, "1"), "", "");
        String newest = text(bala, "newest");

        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView latest = list(activity, UserAllEntriesFragment.class);
        // Page 1 holds 10 posts, in the server's order, with the newest post first.
        waitUntil("page 1", () -> ids(latest).size() == 10);
        assertEquals(serverIds(me, 1), ids(latest));
        assertEquals(newest, ids(latest).get(0));

        // scrolled near the end: page 2 (the last 2 posts) is appended once; page 3 has none
        latest.scrollBy(0, 100000);
        // 12 posts minus the 10 on page 1 leaves 2 for page 2.
        waitUntil("page 2", () -> ids(latest).size() == 12);
        latest.scrollBy(0, 100000);
        // After the second scroll, waitForAnswers lets any page 3 request finish. The list must
        // still equal pages 1 and 2 joined, so nothing was appended twice.
        waitForAnswers();
        List<String> both = serverIds(me, 1);
        both.addAll(serverIds(me, 2));
        assertEquals(both, ids(latest));

        // every 4th row (not the first) is an ad row
        for (int position : new int[]{4, 8}) {
            // Positions 4 and 8 are adapter positions, counting the ad rows.
            assertNotNull(row(latest, position).findViewById(R.id.adView));
        }
        // an ad row adds a row: the post at index 4 ("post 8") shows in the row after it
        assertEquals("post 8", ((TextView) row(latest, 5).findViewById(R.id.entry_text)).getText().toString());
        // rows 0 text, 1 video, 2 photo: a tap opens the post with its JSON
        row(latest, 0).findViewById(R.id.entry_text).performClick();
        // Row 0 is newest, row 1 the video and row 2 the photo, the reverse of their creation
        // order.
        assertOpened(activity, SingleEntryActivity.class, newest);
        // A video row opens from its image view into SingleEntryVideo, unlike photo and text rows.
        row(latest, 1).findViewById(R.id.img_entry_image).performClick();
        assertOpened(activity, SingleEntryVideo.class, video);
        row(latest, 2).findViewById(R.id.entry_image).performClick();
        assertOpened(activity, SingleEntryActivity.class, photo);

        // Following: only the followed author's posts (6 of 12), newest first
        RecyclerView following = list(activity, UserFollowingEntriesFragment.class);
        // The list is only waited for until it is non-empty; its ids are compared in full below.
        waitUntil("following page", () -> following.getAdapter().getItemCount() > 0);
        List<String> expected = new ArrayList<>();
        // The expected order comes straight from following_posts page 1, and every entry must be
        // Asha's.
        JSONArray all = call("following_posts", "user_id", me, "page", "1").getJSONArray("entries");
        for (int i = 0; i < all.length(); i++) {
            assertEquals(asha, all.getJSONObject(i).getString("user_id"));
            expected.add(all.getJSONObject(i).getString("post_id"));
        }
        assertEquals(6, expected.size());
        assertEquals(expected, ids(following));

        // pull to refresh: page 1 again, with the post added meanwhile on top
        String fresh = text(asha, "fresh");
        pull(latest);
        // The refresh replaces the list rather than appending: 10 rows, with fresh at the top.
        waitUntil("refreshed list", () -> ids(latest).size() == 10 && fresh.equals(ids(latest).get(0)));
        assertEquals(serverIds(me, 1), ids(latest));
        latest.scrollBy(0, 100000);
        // 13 posts now exist, so page 2 brings 3 and the list reaches 13, which shows the refresh
        // restarted paging at page 1.
        waitUntil("page 2 after the refresh", () -> ids(latest).size() == 13);
    }

    @Test
    public void guestSeesLatestPostsAndAnEmptyFollowingTab() throws Exception {
        String asha = newUser("Asha", "9100200011").getUserId();
        String me = signIn("Mona", "9100200012").getUserId();
        call("follow_user", "follower", me, "following", asha);
        text(asha, "hello");
        DashboardActivity signedIn = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView mine = list(signedIn, UserFollowingEntriesFragment.class);
        // The signed-in Following tab is filled first, so a stale copy could survive into the
        // guest's dashboard.
        waitUntil("following page", () -> mine.getAdapter().getItemCount() > 0);

        // signed out: the Following tab asks for guest "0", who follows nobody, and shows the
        // no-data view (the earlier session's posts must not stay in the shared Following list)
        PreferenceManager.getDefaultSharedPreferences(context()).edit().clear().commit();
        DashboardActivity guest = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView latest = list(guest, UserAllEntriesFragment.class);
        RecyclerView following = list(guest, UserFollowingEntriesFragment.class);
        waitUntil("latest page", () -> latest.getAdapter().getItemCount() > 0);
        waitForAnswers();
        // no_view sits in the tab's layout two parents up from the list, next to its
        // SwipeRefreshLayout.
        View noView = ((View) following.getParent().getParent()).findViewById(R.id.no_view);
        assertEquals(View.VISIBLE, noView.getVisibility());
    }

    @Test
    public void refreshSpinnerStopsOfflineAndWhenTheRequestFails() throws Exception {
        signIn("Mona", "9100200031");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView latest = list(activity, UserAllEntriesFragment.class);
        RecyclerView following = list(activity, UserFollowingEntriesFragment.class);
        // Both tabs are checked only after their first loads have settled.
        waitForAnswers();
        assertRefreshStops(latest);
        assertRefreshStops(following);
    }

    /** Pulls to refresh offline, then with the backend unreachable: the spinner stops both times. */
    static void assertRefreshStops(RecyclerView list) throws Exception {
        // The list's direct parent must be the SwipeRefreshLayout, or the cast fails.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) list.getParent();
        ConnectivityManager network = context().getSystemService(ConnectivityManager.class);
        // The current network info is kept so the offline check can put it back.
        NetworkInfo online = network.getActiveNetworkInfo();
        // A null active network stands for offline. The spinner is set by hand because pull skips
        // the gesture that would show it.
        shadowOf(network).setActiveNetworkInfo(null);
        layout.setRefreshing(true);
        pull(list);
        // Offline, the spinner must stop at once, before any waiting.
        assertFalse("offline", layout.isRefreshing());
        shadowOf(network).setActiveNetworkInfo(online);

        // With the backend address set to port 1 on the loopback host, the request fails. The
        // spinner must stop once that failure is handled.
        withServer("http://127.0.0.1:1", () -> {
            layout.setRefreshing(true);
            pull(list);
            waitForAnswers();
            assertFalse("request failed", layout.isRefreshing());
        });
    }

    @Test
    public void commentAddedFromTheLatestTabShowsOnItsRow() throws Exception {
        String asha = newUser("Asha", "9100200021").getUserId();
        signIn("Mona", "9100200022");
        text(asha, "hello"); // with 7 newer posts and the ad rows 4 and 8 above it: row 9 of Latest
        for (int i = 0; i < 7; i++) {
            text(asha, "newer " + i);
        }
        // The controller is kept so the dashboard can be paused and resumed later.
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class).setup();
        RecyclerView latest = list(dashboard.get(), UserAllEntriesFragment.class);
        // More than 9 items means row 9, hello's row, exists.
        waitUntil("latest page", () -> latest.getAdapter().getItemCount() > 9);
        // The comment button starts EntryCommentsActivity. Its intent is taken from the
        // dashboard's shadow and used to build that activity for real.
        row(latest, 9).findViewById(R.id.but_entry_comment).performClick();
        EntryCommentsActivity comments = Robolectric.buildActivity(EntryCommentsActivity.class,
                shadowOf(dashboard.get()).getNextStartedActivity()).setup().get();
        ((EditText) comments.findViewById(R.id.input_comment)).setText("Nice one");
        comments.findViewById(R.id.but_submit_comment).performClick();
        RecyclerView added = comments.findViewById(R.id.recycler_comments);
        // The new comment shows as the only row in the comments list.
        waitUntil("comment added", () -> added.getAdapter().getItemCount() == 1);

        // back on the dashboard, the Latest list is restored from its shared copy with the comment,
        // scrolled back to that post's row
        dashboard.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("row 9 in full view", 9, ((LinearLayoutManager) latest.getLayoutManager()).findLastCompletelyVisibleItemPosition());
        // Only the ending is checked, as the row may show more text before the comment itself.
        String shown = ((TextView) row(latest, 9).findViewById(R.id.text_comment1)).getText().toString();
        assertTrue(shown, shown.endsWith("Nice one"));
    }

    @Test
    public void feedRowTypesPutAnAdInEveryFourthRow() {
        List<Posts> posts = new ArrayList<>();
        // Posts carry only post_type. gif and the capitalised Video also map to row type 1.
        for (String type : new String[]{"video", "photo", "text", "gif", "text", "photo", "text", "Video", "video"}) {
            posts.add(new Gson().fromJson("{\"post_type\":\"" + type + "\"}", Posts.class));
        }
        UserHomeAdapter adapter = new UserHomeAdapter(posts, context(), UserHomeAdapter.ALL);
        int[] types = new int[adapter.getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = adapter.getItemViewType(i);
        }
        // no post is hidden behind an ad row, and no ad row ends the list
        assertArrayEquals(new int[]{1, 2, 3, 1, 4, 3, 2, 3, 4, 1, 1}, types);

        // each type has its own row layout
        ViewGroup parent = new FrameLayout(new ContextThemeWrapper(context(), R.style.AppTheme));
        // views[type - 1] is one view that only that type's row layout is checked to contain.
        int[] views = {R.id.img_entry_image, R.id.entry_image, R.id.entry_text, R.id.adView};
        for (int type = 1; type <= 4; type++) {
            assertNotNull("row type " + type, adapter.createViewHolder(parent, type).itemView.findViewById(views[type - 1]));
        }
    }

    static String text(String userId, String description) throws JSONException {
        // Every text post gets the same bgcolor and empty tags; only author and description vary,
        // and the new post's id is returned.
        return call("add_text_entry", "user_id", userId, "post_type", "text", "bgcolor", "0xff336699",
                "description", description, "tags", "").getString("post_id");
    }

    /** The feed list of the home tab shown by the given fragment class. */
    static RecyclerView list(DashboardActivity activity, Class<? extends Fragment> tab) {
        // Both the child fragment and its view must exist before the list can be looked up.
        waitUntil("home tabs", () -> homeTab(activity, tab) != null && homeTab(activity, tab).getView() != null);
        return homeTab(activity, tab).getView().findViewById(R.id.recycler_all_entries);
    }

    private static Fragment homeTab(DashboardActivity activity, Class<? extends Fragment> tab) {
        // Only HomeFragment's child fragments are searched. The first match is returned, or null
        // while none exists yet.
        for (Fragment home : activity.getSupportFragmentManager().getFragments()) {
            if (home instanceof HomeFragment) {
                for (Fragment f : home.getChildFragmentManager().getFragments()) {
                    if (tab.isInstance(f)) {
                        return f;
                    }
                }
            }
        }
        return null;
    }

    /** The posts the list's adapter holds, by id, in row order. */
    @SuppressWarnings("unchecked")
    static List<String> ids(RecyclerView list) {
        try {
            // getDeclaredField sees only fields declared by the adapter's own class. Ad rows are
            // not in eventEntries, so the result holds post ids only.
            Field field = list.getAdapter().getClass().getDeclaredField("eventEntries");
            field.setAccessible(true);
            List<String> ids = new ArrayList<>();
            for (Posts post : (List<Posts>) field.get(list.getAdapter())) {
                ids.add(post.getPostId());
            }
            return ids;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }

    private static List<String> serverIds(String viewer, int page) throws JSONException {
        // The page number is sent as a string, as are all call parameters here.
        JSONArray entries = call("all_posts", "user_id", viewer, "page", "" + page).getJSONArray("entries");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            ids.add(entries.getJSONObject(i).getString("post_id"));
        }
        return ids;
    }

    /** The row view at a position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scroll only takes effect once the looper runs. Without idling,
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // assert fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static void assertOpened(DashboardActivity activity, Class<?> screen, String postId) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // ENTRY holds the post as JSON; it is decoded with Gson and only its id compared, and the
        // action extra must be view.
        assertEquals(postId, new Gson().fromJson(intent.getStringExtra("ENTRY"), Posts.class).getPostId());
        assertEquals("view", intent.getStringExtra("action"));
    }

    /** Pull to refresh: what the swipe gesture ends in, the layout's refresh listener. */
    private static void pull(RecyclerView list) throws ReflectiveOperationException {
        // mListener is SwipeRefreshLayout's private listener. Calling onRefresh directly runs the
        // app's refresh without the gesture or its animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh();
    }
}
