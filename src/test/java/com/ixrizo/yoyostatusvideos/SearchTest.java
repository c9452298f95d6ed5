/*
 * Checks the search screen's trending tags and the posts listed under each. One user posts two
 * videos whose tags are given as JSON arrays, so "dance" should list two posts and "fun" one. A
 * guest opens search. The test then reads each tag row and its inner cell list, and checks that
 * tapping a cell starts SingleEntryVideo with that post as JSON in "ENTRY" and the action "view".
 * The fixed screen qualifier gives the lists a definite size for laying out rows.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.activities.SearchActivity;
import com.ixrizo.yoyostatusvideos.activities.SingleEntryVideo;
import com.ixrizo.yoyostatusvideos.models.Posts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** SearchActivity's trending tags (SearchAdapter), each with its posts (SearchCellAdapter). */
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest extends AppTest {

    @Test
    public void trendingTagsListTheirVideosAndATapOpensThePager() throws Exception {
        String asha = newUser("Asha", "9100200201").getUserId();
        // The older video has only "dance". The newer one adds "fun", which gives the counts of
        // two and one asserted below.
        String older = video(asha, "[\"dance\"]");
        String newer = video(asha, "[\"fun\",\"dance\"]");

        // a guest opens search from the drawer
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
                new Intent(context(), SearchActivity.class)).setup().get();
        RecyclerView tags = activity.findViewById(R.id.recycler_search);
        // Exactly two tag rows are expected, one for each distinct tag.
        waitUntil("trending tags", () -> tags.getAdapter().getItemCount() == 2);
        View dance = HomeFeedTest.row(tags, 0);
        View fun = HomeFeedTest.row(tags, 1);
        assertEquals("#dance", ((TextView) dance.findViewById(R.id.categoryName)).getText().toString());
        assertEquals("#fun", ((TextView) fun.findViewById(R.id.categoryName)).getText().toString());
        RecyclerView danceCells = dance.findViewById(R.id.recyclerView_main);
        assertEquals(2, danceCells.getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) fun.findViewById(R.id.recyclerView_main)).getAdapter().getItemCount());

        // each cell opens the video pager on its own post
        String[] expected = {newer, older};
        for (int i = 0; i < 2; i++) {
            HomeFeedTest.row(danceCells, i).findViewById(R.id.image_view).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SingleEntryVideo.class.getName(), intent.getComponent().getClassName());
            // The extra is the whole post as JSON, decoded with Gson to compare post ids.
            assertEquals(expected[i], new Gson().fromJson(intent.getStringExtra("ENTRY"), Posts.class).getPostId());
            assertEquals("view", intent.getStringExtra("action"));
        }
    }

    /**
     * Uploads a one-byte file as "v.mp4", then creates a video post for the user with that upload,
     * the caption "clip" and the given tag JSON. It returns the new post's id.
     */
    private static String video(String userId, String tags) throws Exception {
        return PostScreenTest.addPost(userId, "video",
                PostScreenTest.upload("upload_file", "v.mp4", new byte[]{1}, "1"), "clip", tags);
    }
}
