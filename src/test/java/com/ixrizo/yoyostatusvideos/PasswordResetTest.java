/*
 * Walks the forgot-password flow from MainActivity's dialog to ForgotOtpVerifyActivity and then
 * UserSetPasswordActivity, checking each step against the test server. forgot taps the link, reads
 * the dialog's field, presses Continue and idles the looper, and editTextIn finds that field in
 * the dialog's view tree. login checks which password the server now accepts. The first test goes
 * through the automatic code, a mismatched confirmation and a successful change, then the delayed
 * return to sign-in. The second opens the code screen with create() only and tries an early code,
 * a short code and a wrong one.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.goodiebag.pinview.Pinview;
import com.ixrizo.yoyostatusvideos.activities.ForgotOtpVerifyActivity;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.UserSetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Forgot password from MainActivity through ForgotOtpVerifyActivity and UserSetPasswordActivity. */
public class PasswordResetTest extends AppTest {

    /**
     * Depth-first search that returns the first EditText in the tree, or null if there is none, so
     * the dialog's field is found without knowing its id.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int login(String mobile, String password) throws Exception {
        // Returns the reply's success value: 1 for the right password and 0 for a rejected one, as
        // the assertions below use it.
        return call("user_login", "mobile", mobile, "password", password).getInt("success");
    }

    /** Taps "forgot", then Continue in its dialog; returns the number the dialog's field held. */
    private static String forgot(MainActivity activity) {
        activity.findViewById(R.id.main_forgot_password).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The field is read before Continue so the test sees what the dialog offered, not what it
        // did with it.
        String offered = editTextIn(dialog.getWindow().getDecorView()).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs queued main-thread work so the refusal alert or the started activity is in place
        // when the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return offered;
    }

    @Test
    public void newPasswordIsSetAfterTheCodeAndSignInIsShownAgain() throws Exception {
        newUser("Meera", "9100400020");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Nothing typed: the dialog's field is empty and Continue is refused.
        assertEquals("", forgot(main));
        // An empty number brings the all-fields alert and starts nothing.
        assertEquals(context().getString(R.string.all_fields_compulsory), SignInTest.alertMessage());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The number typed on the sign-in screen is offered in the dialog.
        ((EditText) main.findViewById(R.id.main_input_mobile)).setText("9100400020");
        assertEquals("9100400020", forgot(main));
        Intent toCode = shadowOf(main).getNextStartedActivity();
        assertEquals(ForgotOtpVerifyActivity.class.getName(), toCode.getComponent().getClassName());
        assertEquals("9100400020", toCode.getStringExtra("get_phone"));

        // The code arrives by itself, Firebase accepts it and the password screen follows.
        ForgotOtpVerifyActivity codeScreen =
                Robolectric.buildActivity(ForgotOtpVerifyActivity.class, toCode).setup().get();
        // Waits until the code screen starts the next activity, which carries the number as PHONE.
        Intent toPassword = SignInTest.nextStarted(codeScreen, "password screen");
        assertEquals(UserSetPasswordActivity.class.getName(), toPassword.getComponent().getClassName());
        assertEquals("9100400020", toPassword.getStringExtra("PHONE"));
        assertTrue(codeScreen.isFinishing());

        UserSetPasswordActivity setPassword =
                Robolectric.buildActivity(UserSetPasswordActivity.class, toPassword).setup().get();
        final EditText newPass = setPassword.findViewById(R.id.input_new_password);
        EditText confirm = setPassword.findViewById(R.id.input_new_password_conf);
        newPass.setText("fresh77");
        // Confirmation differs by one character, so the save must be refused.
        confirm.setText("fresh78");
        setPassword.findViewById(R.id.but_change_pass).performClick();
        assertEquals(context().getString(R.string.pass_dont_match), SignInTest.alertMessage());
        // Lets any pending request finish, so the check below cannot pass just because a save was
        // still in flight.
        waitForAnswers();
        // The old password, the one newUser gave the account, still works after the refusal.
        assertEquals(1, login("9100400020", "secret1"));

        confirm.setText("fresh77");
        setPassword.findViewById(R.id.but_change_pass).performClick();
        // The screen clears the new-password field once the save is answered, so the empty field
        // serves as the signal.
        waitUntil("password saved", () -> newPass.getText().length() == 0);
        assertEquals(1, login("9100400020", "fresh77"));
        assertEquals(0, login("9100400020", "secret1"));

        // The screen returns to MainActivity only after a delay, so two seconds of looper time are
        // run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent back = shadowOf(setPassword).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(setPassword.isFinishing());
    }

    @Test
    public void shortOrWrongCodeDoesNotOpenThePasswordScreen() {
        Intent intent = new Intent(context(), ForgotOtpVerifyActivity.class).putExtra("get_phone", "9100400021");
        // Only create() runs, so the screen is caught before any code has been sent.
        ForgotOtpVerifyActivity activity = Robolectric.buildActivity(ForgotOtpVerifyActivity.class, intent).create().get();
        Pinview code = activity.findViewById(R.id.editTextCode);
        // Six digits before the code was sent (no callback has run yet): refused.
        code.setValue("123456");
        activity.findViewById(R.id.forgot_otp_submit).performClick();
        // Toast texts are compared exactly, including their padding spaces.
        assertEquals("   Code not sent yet    ", ShadowToast.getTextOfLatestToast());
        // Waits for the automatic code to open the password screen, then keeps the code it filled
        // in as the one sent.
        SignInTest.nextStarted(activity, "password screen after the retrieved code");
        String sent = code.getValue();

        code.setValue("123");
        activity.findViewById(R.id.forgot_otp_submit).performClick();
        assertEquals("   Enter valid code    ", ShadowToast.getTextOfLatestToast());

        // Changes only the first digit, to 2 if it was 1 and to 1 otherwise, so the value always
        // differs from the sent code: "123456" becomes "223456" and "456789" becomes "156789".
        code.setValue(sent.charAt(0) == '1' ? "2" + sent.substring(1) : "1" + sent.substring(1));
        activity.findViewById(R.id.forgot_otp_submit).performClick();
        waitUntil("invalid code toast", () -> ShadowToast.showedToast("Invalid code entered..."));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
