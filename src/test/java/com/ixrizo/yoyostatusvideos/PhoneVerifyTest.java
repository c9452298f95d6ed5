package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.goodiebag.pinview.Pinview;
import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.UserOtpVerifyActivity;
import com.ixrizo.yoyostatusvideos.helper.Helper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** UserOtpVerifyActivity after an unverified sign-in (SMS code, verify_otp, get_user). */
public class PhoneVerifyTest extends AppTest {

    private static String register(String mobile) {
        return call("register_user", "firstname", "Vik", "lastname", "P", "email", "", "password", "pw1",
                "ccode", "91", "mobile", mobile, "refercode", "").opt("user_id").toString();
    }

    private static String verifyStatus(String userId) throws Exception {
        return call("get_user", "user_id", userId).getJSONObject("user").getString("verify_status");
    }

    /** The code screen started with the intent MainActivity builds for an unverified account, just created: no Firebase callback has run yet. */
    private static UserOtpVerifyActivity open(String phone, String userId) {
        Intent intent = new Intent(context(), UserOtpVerifyActivity.class)
                .putExtra("phone_number", phone).putExtra("user_id", userId)
                .putExtra("get_ccode", "91").putExtra("get_phone", phone);
        return Robolectric.buildActivity(UserOtpVerifyActivity.class, intent).create().get();
    }

    @Test
    public void codeFromSignInMarksTheAccountVerifiedAndOpensDashboard() throws Exception {
        String userId = register("9100400010");
        Intent intent = SignInTest.nextStarted(SignInTest.signInAs("9100400010", "pw1"), "code screen");
        final UserOtpVerifyActivity activity =
                Robolectric.buildActivity(UserOtpVerifyActivity.class, intent).setup().get();
        final Pinview code = activity.findViewById(R.id.editTextCode);

        // The stand-in's automatic retrieval fills the code in, Firebase accepts it and the account is verified.
        waitUntil("code retrieved", () -> ShadowToast.showedToast("   Verified Number   "));
        assertTrue(code.getValue().matches("[0-9]{6}"));
        Intent next = SignInTest.nextStarted(activity, "dashboard");
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", verifyStatus(userId));
        assertEquals(userId, Helper.getUser(context()).getUserId());
        assertTrue(activity.isFinishing());
        JSONObject login = call("user_login", "mobile", "9100400010", "password", "pw1");
        assertEquals("1", login.getJSONObject("user").getString("verify_status"));
    }

    @Test
    public void shortCodeAndWrongCodeBranches() throws Exception {
        String userId = register("9100400011");
        UserOtpVerifyActivity activity = open("9100400011", userId);
        Pinview code = activity.findViewById(R.id.editTextCode);

        // Six digits before the code was sent: refused, nothing is checked or sent.
        code.setValue("123456");
        activity.findViewById(R.id.but_otp_submit).performClick();
        assertEquals("   Code not sent yet    ", ShadowToast.getTextOfLatestToast());

        // Fewer than six digits: refused before anything is checked or sent.
        code.setValue("12345");
        activity.findViewById(R.id.but_otp_submit).performClick();
        assertEquals("   Enter valid code    ", ShadowToast.getTextOfLatestToast());
        assertEquals("0", verifyStatus(userId));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The code then arrives by itself: the account is verified and the dashboard opens.
        waitUntil("code retrieved", () -> ShadowToast.showedToast("   Verified Number   "));
        SignInTest.nextStarted(activity, "dashboard after the retrieved code");
        String sent = code.getValue();

        // Six digits that are not the code sent: Firebase refuses the credential, nothing follows.
        String wrong = sent.substring(0, 5) + (sent.charAt(5) == '9' ? '0' : (char) (sent.charAt(5) + 1));
        code.setValue(wrong);
        activity.findViewById(R.id.but_otp_submit).performClick();
        waitUntil("invalid code toast", () -> ShadowToast.showedToast("Invalid code entered..."));
        waitForAnswers();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
