package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrizo.yoyostatusvideos.activities.ViewAllLikesActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** J24: the likes screen shows the rows its adapter draws (LikesAdapter fills twelve sample rows). */
@Config(qualifiers = "w360dp-h640dp")
public class LikesTest extends AppTest {

    @Test
    public void likesScreenListsItsRowsAndGoesBack() {
        signIn("Gita", "9100100201");
        ViewAllLikesActivity activity = Robolectric.buildActivity(ViewAllLikesActivity.class).setup().get();
        assertEquals("Likes", activity.getSupportActionBar().getTitle().toString());

        RecyclerView list = activity.findViewById(R.id.recycler_likes);
        assertEquals(12, list.getAdapter().getItemCount());
        for (int position = 0; position < 12; position++) {
            list.scrollToPosition(position);
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
            assertEquals("Sample User", ((TextView) row.itemView.findViewById(R.id.user_name)).getText().toString());
            Button button = row.itemView.findViewById(R.id.btn_unfollow);
            assertEquals(activity.getString(R.string.follow), button.getText().toString());
        }

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
