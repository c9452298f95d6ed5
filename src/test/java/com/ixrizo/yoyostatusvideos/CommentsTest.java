/*
 * Exercises EntryCommentsActivity against the backend the base test starts. Comments are seeded by
 * direct API calls, the activity is opened on an entry built by PostScreenTest.entry, and the
 * list's rows and the backend's stored comments are compared after each tap. A row is read from
 * its comment text view, which joins the commenter's name and the text, and the list shows the
 * newest comment first. The viewer passed to open decides ownership: a null viewer puts user id
 * "0" in the entry, and the tests expect guest behaviour from it. The fixed 360 by 640 dp screen
 * bounds how many rows are laid out at once.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.activities.EntryCommentsActivity;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.MyProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.UserProfileActivity;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.User;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** EntryCommentsActivity and CommentsListAdapter. */
@Config(qualifiers = "w360dp-h640dp")
public class CommentsTest extends AppTest {

    @Test
    public void listsAddsDeletesOwnAndOpensTheCommentersProfile() throws Exception {
        User author = newUser("Ada", "9100300201");
        User other = newUser("Bert", "9100300202");
        // Only Cleo is saved on the device. Ada owns the post, and Bert supplies a comment by
        // someone else.
        User me = signIn("Cleo", "9100300203");
        String postId = textPost(author);
        // Bert comments before Cleo, so Cleo's comment is newer and lists first.
        comment(postId, other, "from Bert");
        comment(postId, me, "from Cleo");
        EntryCommentsActivity activity = open(me, postId);
        RecyclerView list = activity.findViewById(R.id.recycler_comments);
        waitUntil("comments listed", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("Cleo Test from Cleo", row(list, 0));
        assertEquals("Bert Test from Bert", row(list, 1));
        // Tapping another user's picture starts UserProfileActivity, with that user serialised as
        // JSON in the USER extra.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_img_user_profile).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(other.getUserId(), new Gson().fromJson(profile.getStringExtra("USER"), User.class).getUserId());

        View submit = activity.findViewById(R.id.but_submit_comment);
        // With the input still empty, the tap only shows a prompt toast.
        submit.performClick();
        assertEquals("Add a comment...", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.input_comment)).setText("Nice one");
        submit.performClick();
        waitUntil("comment added", () -> list.getAdapter().getItemCount() == 3);
        // Reading the backend's first page confirms that the new comment was stored under the
        // signed-in user, not merely added to the list.
        JSONArray held = comments(postId);
        assertEquals(3, held.length());
        assertEquals("Nice one", held.getJSONObject(0).getString("comment_text"));
        assertEquals(me.getUserId(), held.getJSONObject(0).getString("user_id"));
        assertEquals("Cleo Test Nice one", row(list, 0));
        // After a successful post, the submit box is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.comment_submit_box).getVisibility());

        // A long press on one's own comment is consumed, so it returns true, and it opens a
        // confirm dialog; the positive button deletes the comment on the backend.
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // This polls the backend rather than the adapter, so it waits for the delete request
        // itself; the adapter count is then checked once.
        waitUntil("comment deleted", () -> comments(postId).length() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        // a row moved up by the deletion still opens its own commenter
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_img_user_profile).performClick();
        assertEquals(other.getUserId(), new Gson().fromJson(
                shadowOf(activity).getNextStartedActivity().getStringExtra("USER"), User.class).getUserId());
    }

    @Test
    public void onlyOwnCommentsOfferDeleteAndGuestsAreSentToSignIn() throws Exception {
        User author = newUser("Dina", "9100300211");
        User other = newUser("Emil", "9100300212");
        // Fay is not saved on the device at first; she is saved only after the guest part.
        User me = newUser("Fay", "9100300213");
        String postId = textPost(author);
        comment(postId, other, "not yours");
        comment(postId, me, "yours");

        // a guest: the typed comment is not posted, sign-in opens instead; no row offers delete
        EntryCommentsActivity guest = open(null, postId);
        RecyclerView guestList = guest.findViewById(R.id.recycler_comments);
        waitUntil("comments listed", () -> guestList.getAdapter().getItemCount() == 2);
        ((EditText) guest.findViewById(R.id.input_comment)).setText("hello");
        guest.findViewById(R.id.but_submit_comment).performClick();
        // The start of MainActivity is read straight after the click, with no waiting.
        assertEquals(MainActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // performLongClick returns false when no handler consumes the press; that is how "no
        // delete offered" shows up here.
        assertFalse(guestList.findViewHolderForAdapterPosition(0).itemView.performLongClick());

        // Saving Fay as the device's user makes row 0, her newer comment, her own comment.
        Helper.saveUserDetails(context(), me);
        EntryCommentsActivity activity = open(me, postId);
        RecyclerView list = activity.findViewById(R.id.recycler_comments);
        waitUntil("comments listed", () -> list.getAdapter().getItemCount() == 2);
        // another's comment: no delete offered
        assertFalse(list.findViewHolderForAdapterPosition(1).itemView.performLongClick());
        // No alert has been shown in this test so far, so null proves the long press on another's
        // comment opened nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // own comment: cancelling the dialog keeps it
        assertTrue(list.findViewHolderForAdapterPosition(0).itemView.performLongClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancel is followed only by waiting for any requests in flight; after that, both the
        // backend and the list must still hold two comments.
        waitForAnswers();
        assertEquals(2, comments(postId).length());
        assertEquals(2, list.getAdapter().getItemCount());
        // the own picture opens the own profile screen
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_img_user_profile).performClick();
        // The own picture starts MyProfileActivity instead of UserProfileActivity.
        assertEquals(MyProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagesOfTenLoadAsTheListScrolls() throws Exception {
        User author = newUser("Gus", "9100300221");
        String postId = textPost(author);
        // Twelve comments exceed one page of ten, so the last two need a second page.
        for (int i = 1; i <= 12; i++) {
            comment(postId, author, "c" + i);
        }
        EntryCommentsActivity activity = open(null, postId);
        RecyclerView list = activity.findViewById(R.id.recycler_comments);
        // The check is "at least ten" because the count may already be past ten by the time the
        // condition is checked.
        waitUntil("first page", () -> list.getAdapter().getItemCount() >= 10);
        // c12 is the newest comment, so it heads the first page.
        assertEquals("Gus Test c12", row(list, 0));
        list.scrollToPosition(9);
        // The scrollBy after the jump moves the list by an actual pixel amount, so scroll
        // listeners see movement near the last loaded row.
        list.scrollBy(0, -200);
        waitUntil("second page", () -> list.getAdapter().getItemCount() == 12);
        // the older page stays in view: no jump back to the newest comment
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
        // ProfileTest.holder brings position 11 into a bound view holder before row reads its
        // text.
        ProfileTest.holder(list, 11);
        assertEquals("Gus Test c1", row(list, 11));
    }

    private EntryCommentsActivity open(User viewer, String postId) {
        Intent intent = new Intent(context(), EntryCommentsActivity.class);
        // A null viewer becomes user id "0" in the entry.
        intent.putExtra("ENTRY", PostScreenTest.entry(viewer == null ? "0" : viewer.getUserId(), postId));
        return Robolectric.buildActivity(EntryCommentsActivity.class, intent).setup().get();
    }

    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_comment)).getText().toString();
    }

    private static String textPost(User author) throws Exception {
        // Returns the new post's id from the add_text_entry answer. The post has empty tags, and
        // the colour string is sent as it is.
        return call("add_text_entry", "user_id", author.getUserId(), "post_type", "text", "bgcolor", "0xff000000",
                "description", "post of " + author.getFirstname(), "tags", "").getString("post_id");
    }

    private static void comment(String postId, User user, String text) {
        // The commenter's own id is sent both as user_id and as other_user_id.
        call("comment_entry", "post_id", postId, "user_id", user.getUserId(), "other_user_id", user.getUserId(), "comment_text", text);
    }

    private static JSONArray comments(String postId) {
        // optJSONArray returns null instead of throwing when the answer has no comments array.
        return call("get_comments", "post_id", postId, "page", "1").optJSONArray("comments");
    }
}
