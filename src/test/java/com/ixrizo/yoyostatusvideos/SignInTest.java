/*
 * Drives MainActivity's sign-in form under Robolectric and checks where each answer leads. A
 * verified account reaches DashboardActivity on a fresh task, with the user saved through Helper.
 * Empty or wrong credentials raise an alert and save nothing. An account that was only registered
 * through register_user goes to UserOtpVerifyActivity. signInAs builds and fills the screen,
 * nextStarted waits for the answer to start an activity, and alertMessage reads whichever dialog
 * is currently showing.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.UserOtpVerifyActivity;
import com.ixrizo.yoyostatusvideos.helper.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Sign in on MainActivity (user_login), its error and its unverified-phone branch. */
public class SignInTest extends AppTest {

    /** Opens the sign-in screen as the drawer's Login does, types the credentials and taps Sign in. */
    static MainActivity signInAs(String mobile, String password) {
        // setup() runs create, start and resume, so the views exist before the fields are filled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class)).setup().get();
        ((EditText) activity.findViewById(R.id.main_input_mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.main_input_password)).setText(password);
        // The click only starts sign-in and the server's answer comes later, so callers wait with
        // nextStarted or waitUntil before checking anything.
        activity.findViewById(R.id.main_but_sign_in).performClick();
        return activity;
    }

    static Intent nextStarted(final android.app.Activity activity, String what) {
        // The wait only peeks, so it does not consume the intent; getNextStartedActivity then
        // removes it, and a later call sees the next start.
        waitUntil(what, () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog was ever made and when the latest one was dismissed, so
        // a dialog left over from an earlier step does not count as current.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    @Test
    public void verifiedUserIsSavedAndDashboardReplacesTheStack() {
        String userId = newUser("Asha", "9100400001").getUserId();
        MainActivity activity = signInAs("9100400001", "secret1");

        Intent next = nextStarted(activity, "dashboard");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // Masking with both flags ignores any other flags the app adds, but it still requires both
        // of these to be set.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, next.getFlags() & flags);
        assertEquals(userId, Helper.getUser(context()).getUserId());
        assertEquals("Asha", Helper.getUser(context()).getFirstname());
        // MainActivity finishes itself once the dashboard is started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyFieldsAndWrongPasswordShowErrors() {
        newUser("Ravi", "9100400002");
        MainActivity activity = signInAs("9100400002", "");
        // No wait is needed here: the empty password is rejected right after the click, before any
        // request.
        assertEquals(context().getString(R.string.all_fields_compulsory), alertMessage());

        ((EditText) activity.findViewById(R.id.main_input_password)).setText("secret2");
        activity.findViewById(R.id.main_but_sign_in).performClick();
        // This alert depends on the server's answer, so the test waits for it; the message is
        // compared as a literal, not as a string resource.
        waitUntil("wrong-password alert", () -> "Invalid mobile number or password".equals(alertMessage()));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(Helper.getUser(context()));
    }

    @Test
    public void unverifiedAccountGoesToPhoneVerificationWithItsExtras() throws Exception {
        // The country code 44 given here must come back as the get_ccode extra.
        String userId = call("register_user", "firstname", "Uma", "lastname", "K", "email", "",
                "password", "pw9", "ccode", "44", "mobile", "9100400003", "refercode", "").get("user_id").toString();
        MainActivity activity = signInAs("9100400003", "pw9");

        Intent next = nextStarted(activity, "phone verification");
        assertEquals(UserOtpVerifyActivity.class.getName(), next.getComponent().getClassName());
        // Both extras carry the mobile number that was typed.
        assertEquals("9100400003", next.getStringExtra("phone_number"));
        assertEquals("9100400003", next.getStringExtra("get_phone"));
        assertEquals(userId, next.getStringExtra("user_id"));
        assertEquals("44", next.getStringExtra("get_ccode"));
        // Not saved until the code is confirmed (UserOtpVerifyActivity does that).
        assertNull(Helper.getUser(context()));
        assertTrue(activity.isFinishing());
    }
}
