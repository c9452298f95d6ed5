/*
 * Opens UserProfileActivity on another user with the JSON "USER" extra built by extraFor, then
 * checks the details, the post grid and the follow button against the test server. The followers
 * count is seeded at 1 by a third account, so waiting for "1" also shows that the details have
 * loaded. In the signed-in test, follow and unfollow change the button text at once, and the
 * server flag and the on-screen count are polled. The followers button is checked to start
 * UserFollowersActivity and store the profile's id in shared preferences. The guest test expects
 * both buttons to start MainActivity.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.UserFollowersActivity;
import com.ixrizo.yoyostatusvideos.activities.UserProfileActivity;
import com.ixrizo.yoyostatusvideos.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Another user's profile, opened with the "USER" extra as the followers list builds it. */
@Config(qualifiers = "w360dp-h900dp")
public class OtherProfileTest extends AppTest {

    @Test
    public void showsDetailsGridAndFollowsThenUnfollows() throws Exception {
        // Vic is the signed-in viewer whose follow state is checked.
        User vic = signIn("Vic", "9100500101");
        User olga = newUser("Olga", "9100500102");
        ProfileTest.textPost(olga.getUserId(), "olga one");
        ProfileTest.textPost(olga.getUserId(), "olga two");
        User pat = newUser("Pat", "9100500103");
        // Pat follows Olga so the followers count starts at 1 before Vic acts.
        call("follow_user", "follower", pat.getUserId(), "following", olga.getUserId());

        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, extraFor(olga)).setup().get();
        waitUntil("details", () -> ProfileTest.text(activity, R.id.user_profile_followers_count).equals("1"));
        // Waits for two tiles, one per text post added above.
        RecyclerView grid = ProfileTest.waitForGrid(activity, 2);
        assertEquals("Olga Test", ProfileTest.text(activity, R.id.user_profile_name));
        assertEquals("2", ProfileTest.text(activity, R.id.user_profile_entries_count));
        Button follow = activity.findViewById(R.id.user_profile_but_follow);
        assertEquals("Follow", follow.getText().toString());
        // Someone else's tile offers no delete.
        ProfileTest.holder(grid, 0).findViewById(R.id.entry_text).performLongClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The label changes on tap, while the follow reaches the server later, so both the flag
        // and the count (1 to 2) are polled.
        follow.performClick();
        assertEquals("Following", follow.getText().toString());
        waitUntil("followed on the server", () -> isFollowing(vic, olga).equals("1"));
        waitUntil("followers count", () -> ProfileTest.text(activity, R.id.user_profile_followers_count).equals("2"));

        // A second tap unfollows: the label returns, the flag goes to "0" and the count back to 1.
        follow.performClick();
        assertEquals("Follow", follow.getText().toString());
        waitUntil("unfollowed on the server", () -> isFollowing(vic, olga).equals("0"));
        waitUntil("followers count", () -> ProfileTest.text(activity, R.id.user_profile_followers_count).equals("1"));

        // Besides starting the followers screen with Olga's name, the tap stores her id under
        // other_user_id in the "user_id" preferences file.
        activity.findViewById(R.id.user_profile_but_followers).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserFollowersActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Olga Test", next.getStringExtra("name"));
        assertEquals(olga.getUserId(), context().getSharedPreferences("user_id", Context.MODE_PRIVATE)
                .getString("other_user_id", null));
    }

    @Test
    public void guestIsSentToSignIn() throws Exception {
        // No signIn here, so the profile is viewed as a guest.
        User olive = newUser("Olive", "9100500104");
        User pam = newUser("Pam", "9100500105");
        // The seeded follow makes the count "1" that the wait below uses as proof the details have
        // loaded.
        call("follow_user", "follower", pam.getUserId(), "following", olive.getUserId());

        UserProfileActivity activity = Robolectric.buildActivity(UserProfileActivity.class, extraFor(olive)).setup().get();
        waitUntil("details", () -> ProfileTest.text(activity, R.id.user_profile_followers_count).equals("1"));
        activity.findViewById(R.id.user_profile_but_follow).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.user_profile_but_followers).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Copies only the names, id and picture, sets the cover photo to an empty string and
     * serializes the result with Gson into the "USER" extra.
     */
    private static Intent extraFor(User other) {
        User user = new User();
        user.setFirstname(other.getFirstname());
        user.setLastname(other.getLastname());
        user.setUserId(other.getUserId());
        user.setProfilePic(other.getProfilePic());
        user.setCoverPhoto("");
        return new Intent(context(), UserProfileActivity.class).putExtra("USER", new Gson().toJson(user));
    }

    /**
     * Asks the server whether viewer follows other; optString yields "" if the flag is missing.
     */
    private static String isFollowing(User viewer, User other) {
        return call("get_other_user_details", "user_id", viewer.getUserId(), "other_user_id", other.getUserId())
                .optJSONObject("user").optString("is_following");
    }
}
