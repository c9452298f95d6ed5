/*
 * Exercises the followers and following tabs of UserFollowersActivity under Robolectric. Each test
 * builds follow relations through the backend with call, opens one user's lists, clicks or
 * long-presses rows, then checks both the button text and the server's is_following answer. open
 * hands over whose lists to show through shared preferences. list waits until a tab's RecyclerView
 * holds an exact row count, and button and name read views from rows found with
 * ProfileTest.holder. The tests cover the signed-in user's own lists (follow back, remove
 * follower, unfollow), paging past the first page, and another user's lists, where follow back and
 * remove do nothing.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrizo.yoyostatusvideos.activities.UserFollowersActivity;
import com.ixrizo.yoyostatusvideos.activities.UserProfileActivity;
import com.ixrizo.yoyostatusvideos.fragments.UserFollowersFragment;
import com.ixrizo.yoyostatusvideos.fragments.UserFollowingFragment;
import com.ixrizo.yoyostatusvideos.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The followers and following lists (UserFollowersActivity, UserFollowingAdapter). */
@Config(qualifiers = "w360dp-h900dp")
public class FollowersTest extends AppTest {

    @Test
    public void followBackRemoveFollowerAndUnfollow() throws Exception {
        // Pia and Quin follow Mia, and Mia follows Pia and Rex, so each list has two rows. The
        // asserts show the most recent relation first: Quin in followers, Rex in following.
        User mia = signIn("Mia", "9100500201");
        User pia = newUser("Pia", "9100500202");
        User quin = newUser("Quin", "9100500203");
        User rex = newUser("Rex", "9100500204");
        follow(pia, mia);
        follow(quin, mia);
        follow(mia, pia);
        follow(mia, rex);

        UserFollowersActivity activity = open(mia);
        RecyclerView followers = list(activity, UserFollowersFragment.class, 2);
        RecyclerView following = list(activity, UserFollowingFragment.class, 2);
        // Quin, whom Mia does not follow, shows Follow; Pia, whom she does follow, shows
        // Following.
        assertEquals("Quin Test", name(followers, 0));
        Button followBack = button(followers, 0);
        assertEquals("Follow", followBack.getText().toString());
        assertEquals("Following", button(followers, 1).getText().toString());
        assertEquals("Rex Test", name(following, 0));

        // The follow goes to the server first. waitForAnswers then lets the pending answers be
        // handled before the row's text is read again.
        followBack.performClick();
        waitUntil("followed back", () -> isFollowing(mia, quin));
        waitForAnswers();
        // the row now shows Following, and its button unfollows
        assertEquals("Following", button(followers, 0).getText().toString());
        button(followers, 0).performClick();
        waitUntil("unfollowed back", () -> !isFollowing(mia, quin));
        waitForAnswers();
        assertEquals("Follow", button(followers, 0).getText().toString());

        // the long press is consumed (no click opens the profile over the dialog)
        assertTrue(ProfileTest.holder(followers, 0).performLongClick());
        // Removing Quin leaves one row, so Pia moves up to row 0; the count and the server are
        // both waited on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_remove).performClick();
        waitUntil("follower removed", () -> !isFollowing(quin, mia) && followers.getAdapter().getItemCount() == 1);
        // the row that moved up removes its own user
        ProfileTest.holder(followers, 0).performLongClick();
        // The title and name in the dialog prove the long press on the new row 0 targets Pia, not
        // the removed Quin.
        Dialog remove = ShadowDialog.getLatestDialog();
        assertEquals("Remove User?", ((TextView) remove.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("Pia Test", ((TextView) remove.findViewById(R.id.username)).getText().toString());
        remove.findViewById(R.id.btn_remove).performClick();
        waitUntil("follower removed", () -> !isFollowing(pia, mia) && followers.getAdapter().getItemCount() == 0);

        // On the following list, the Following button asks in a dialog before unfollowing. Once
        // confirmed, Rex's row stays in the list but turns to Follow.
        button(following, 0).performClick();
        Dialog unfollow = ShadowDialog.getLatestDialog();
        assertEquals("Unfollow User?", ((TextView) unfollow.findViewById(R.id.dialog_title)).getText().toString());
        unfollow.findViewById(R.id.btn_remove).performClick();
        waitUntil("unfollowed", () -> !isFollowing(mia, rex));
        waitForAnswers();
        assertEquals("Follow", button(following, 0).getText().toString());
        // Only Rex was unfollowed; removing Pia as a follower left Mia following Pia.
        assertTrue(isFollowing(mia, pia));
    }

    @Test
    public void laterPagesAreAppendedAndRefreshSpinnerStops() throws Exception {
        // The phone numbers run 9100500221 to 9100500231, all distinct from Nia's 9100500220. Each
        // fan both follows Nia and is followed back, so both lists reach 11 rows and need a later
        // page.
        User nia = signIn("Nia", "9100500220");
        for (int i = 1; i <= 11; i++) {
            User other = newUser("Fan" + i, "91005002" + (20 + i));
            follow(other, nia);
            follow(nia, other);
        }
        UserFollowersActivity activity = open(nia);
        waitForAnswers();
        // Scrolling each tab far past its end makes the tab load its next page.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            ((RecyclerView) tab.getView().findViewById(R.id.recycler_all_entries)).scrollBy(0, 100000);
        }
        waitForAnswers();
        // Both tabs must reach exactly 11 rows; the followers tab's spinner is then checked
        // offline and with the backend unreachable.
        list(activity, UserFollowingFragment.class, 11);
        HomeFeedTest.assertRefreshStops(list(activity, UserFollowersFragment.class, 11));
    }

    /** UserFollowingAdapter's rows on someone else's lists: button looks, what is wired, where rows lead. */
    @Test
    public void rowsOfAnotherUsersLists() throws Exception {
        // Uli and Val follow Tia, and Tia follows Sam and Val. Sam, signed in, follows only Uli,
        // which decides each row's button on Tia's followers list.
        User sam = signIn("Sam", "9100500211");
        User tia = newUser("Tia", "9100500212");
        User uli = newUser("Uli", "9100500213");
        User val = newUser("Val", "9100500214");
        follow(uli, tia);
        follow(val, tia);
        follow(sam, uli);
        follow(tia, sam);
        follow(tia, val);

        UserFollowersActivity activity = open(tia);
        RecyclerView followers = list(activity, UserFollowersFragment.class, 2);
        RecyclerView following = list(activity, UserFollowingFragment.class, 2);
        // Followers of Tia: Val (Sam does not follow: "Follow"), Uli (Sam follows: "Following").
        Button notFollowed = button(followers, 0);
        assertEquals("Follow", notFollowed.getText().toString());
        // Background colours are compared as ARGB ints taken from the button's ColorDrawable, one
        // for each button state.
        assertEquals(0xfff05f3e, ((ColorDrawable) notFollowed.getBackground()).getColor());
        Button followed = button(followers, 1);
        assertEquals("Following", followed.getText().toString());
        assertEquals(0xffbfbfbf, ((ColorDrawable) followed.getBackground()).getColor());

        // Not Sam's own followers: no follow back (it would show a progress dialog), no remove.
        notFollowed.performClick();
        ProfileTest.holder(followers, 1).performLongClick();
        // No dialog of any kind shows that neither the click nor the long press acted on another
        // user's followers.
        assertNull(ShadowDialog.getLatestDialog());
        // A follower row opens the follower's profile, a following row the followed user's.
        ProfileTest.holder(followers, 0).performClick();
        // Row 0 of both lists is Val, so each click opens Val's profile, and each started intent
        // is consumed in turn.
        assertProfileOpened(activity, val);
        ProfileTest.holder(following, 0).performClick();
        assertProfileOpened(activity, val);

        // Following list, "Follow" state: follows at once (a progress dialog, not the unfollow one).
        button(following, 0).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        // The follow reaches the server even though the list is Tia's, not Sam's.
        waitUntil("followed", () -> isFollowing(sam, val));
        // a refused follow (Sam's own row) does not leave the progress dialog up
        button(following, 1).performClick();
        // Row 1 of the following list is Sam himself. Waiting for answers gives the refused
        // request time to dismiss its progress dialog.
        waitForAnswers();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Whose lists to show is stored under other_user_id in the user_id preferences file. commit
     * writes synchronously, so the value is there when setup reads it.
     */
    private static UserFollowersActivity open(User whose) {
        // As ProfileFragment and UserProfileActivity hand the id over.
        context().getSharedPreferences("user_id", Context.MODE_PRIVATE).edit()
                .putString("other_user_id", whose.getUserId()).commit();
        return Robolectric.buildActivity(UserFollowersActivity.class,
                new Intent(context(), UserFollowersActivity.class).putExtra("name", "Lists")).setup().get();
    }

    /**
     * The fragments are searched again on every check, because the tab views may not exist yet.
     * The one-element array lets the lambda hand the found view out. A count that overshoots the
     * expected rows also keeps waiting.
     */
    private static RecyclerView list(UserFollowersActivity activity, Class<? extends Fragment> tab, int rows) {
        RecyclerView[] found = new RecyclerView[1];
        waitUntil(rows + " rows in " + tab.getSimpleName(), () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (tab.isInstance(f) && f.getView() != null) {
                    found[0] = f.getView().findViewById(R.id.recycler_all_entries);
                }
            }
            return found[0] != null && found[0].getAdapter().getItemCount() == rows;
        });
        return found[0];
    }

    private static Button button(RecyclerView list, int row) {
        // btn_unfollow is the row's only follow button, whether it reads Follow or Following.
        return ProfileTest.holder(list, row).findViewById(R.id.btn_unfollow);
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) ProfileTest.holder(list, row).findViewById(R.id.user_name)).getText().toString();
    }

    private static void assertProfileOpened(UserFollowersActivity from, User who) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), next.getComponent().getClassName());
        // USER holds the user as JSON; matching the quoted user_id pair avoids decoding it, and a
        // failure prints the whole extra.
        assertTrue(next.getStringExtra("USER"), next.getStringExtra("USER").contains("\"user_id\":\"" + who.getUserId() + "\""));
    }

    private static void follow(User follower, User following) {
        // follower starts following following, in the roles the follow_user parameters name.
        call("follow_user", "follower", follower.getUserId(), "following", following.getUserId());
    }

    private static boolean isFollowing(User viewer, User other) {
        // is_following comes from the viewer's view of the other user. Anything but the string 1,
        // a missing field included, counts as not following.
        return call("get_other_user_details", "user_id", viewer.getUserId(), "other_user_id", other.getUserId())
                .optJSONObject("user").optString("is_following").equals("1");
    }
}
