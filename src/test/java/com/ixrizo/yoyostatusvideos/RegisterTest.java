/*
 * Drives RegisterActivity the way a user would. It is opened from MainActivity's register link,
 * the form is filled, a country code is picked from CityListDialog, terms are ticked, and sign-up
 * is pressed. Success shows as the form being cleared and then, after three seconds of main-looper
 * time, the dashboard starting. Stored data is checked by logging in with user_login. Failures are
 * read from the alert text through SignInTest.alertMessage. The last test chains registering,
 * signing in, phone verification, posting a text and finding it in the Latest tab.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.goodiebag.pinview.Pinview;
import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.RegisterActivity;
import com.ixrizo.yoyostatusvideos.activities.UploadTextActivity;
import com.ixrizo.yoyostatusvideos.activities.UserOtpVerifyActivity;
import com.ixrizo.yoyostatusvideos.fragments.HomeFragment;
import com.ixrizo.yoyostatusvideos.fragments.UserAllEntriesFragment;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.views.CityListDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** RegisterActivity (register_user, then get_user), its country-code picker, terms and errors; the whole path from registering to a post. */
public class RegisterTest extends AppTest {

    /** RegisterActivity as MainActivity's "register" link starts it. */
    private static RegisterActivity openRegister() {
        // setup() takes MainActivity through create, start and resume, so the link is laid out and
        // clickable.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_register_link).performClick();
        // getNextStartedActivity consumes the intent that the click recorded. The register screen
        // is then built from that exact intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static void fill(Activity activity, String first, String last, String password, String mobile) {
        ((EditText) activity.findViewById(R.id.input_reg_fName)).setText(first);
        ((EditText) activity.findViewById(R.id.input_reg_lName)).setText(last);
        ((EditText) activity.findViewById(R.id.input_reg_email)).setText(first.toLowerCase() + "@mail.test");
        ((EditText) activity.findViewById(R.id.input_reg_password)).setText(password);
        ((EditText) activity.findViewById(R.id.input_reg_mobile)).setText(mobile);
    }

    /**
     * Depth-first, pre-order search that checks the view itself before its children. It returns
     * the first view of the wanted type, or null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the country-code picker and taps the row that starts with pick. */
    private static void pickCountry(Activity activity, String pick) {
        activity.findViewById(R.id.input_reg_countrycode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CityListDialog && dialog.isShowing());
        // The list is located by type inside the dialog's decor view, so no layout id is needed.
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        ListAdapter adapter = list.getAdapter();
        // Rows are cast to String, and the first row starting with the prefix is clicked. If no
        // row matches, nothing happens here, and the later code assertion fails instead.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((String) adapter.getItem(i)).startsWith(pick)) {
                // Position and id are both i. A null view is enough for the item-click listener
                // that picks the row.
                list.performItemClick(null, i, i);
                // Choosing a row must close the picker.
                assertFalse(dialog.isShowing());
                break;
            }
        }
    }

    /**
     * A null expectedAlert skips the check. Callers pass null on the success path and when the
     * alert arrives later from the server.
     */
    private static void signUp(Activity activity, String expectedAlert) {
        activity.findViewById(R.id.but_sign_up).performClick();
        if (expectedAlert != null) {
            assertEquals(expectedAlert, SignInTest.alertMessage());
        }
    }

    /** Waits for the success path: the form is cleared, then get_user runs 3 s later and opens the dashboard. */
    private static Intent registered(final RegisterActivity activity) {
        // A cleared mobile field is the sign that register_user succeeded.
        waitUntil("registration", () -> ((EditText) activity.findViewById(R.id.input_reg_mobile)).length() == 0);
        // get_user is posted three seconds later on the main looper, so that looper time is run
        // before the dashboard intent is looked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return SignInTest.nextStarted(activity, "dashboard after get_user");
    }

    @Test
    public void registrationWithPickedCountryCodeSavesUserAndOpensDashboard() throws Exception {
        RegisterActivity activity = openRegister();
        fill(activity, "Nina", "Roy", "pass12", "9100400030");
        pickCountry(activity, "Myanmar (Burma) (");
        // The field holds only the dialing digits. A second pick at the next line must replace
        // this one.
        assertEquals("95", ((TextView) activity.findViewById(R.id.input_reg_countrycode)).getText().toString());
        pickCountry(activity, "United Kingdom (");
        assertEquals("44", ((TextView) activity.findViewById(R.id.input_reg_countrycode)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.termscheck)).setChecked(true);
        signUp(activity, null);

        Intent next = registered(activity);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // On success the register screen finishes, so Back does not return to the form.
        assertTrue(activity.isFinishing());
        // Logging in with the same mobile and password reads back the record that registration
        // stored.
        JSONObject user = call("user_login", "mobile", "9100400030", "password", "pass12").getJSONObject("user");
        assertEquals("Nina", user.getString("firstname"));
        assertEquals("Roy", user.getString("lastname"));
        assertEquals("nina@mail.test", user.getString("email"));
        assertEquals("44", user.getString("ccode"));
        // A newly registered account is stored as unverified, "0".
        assertEquals("0", user.getString("verify_status"));
        // The user saved on the device must carry the same id the server assigned.
        assertEquals(user.getString("user_id"), Helper.getUser(context()).getUserId());
    }

    @Test
    public void termsDialogUntickedTermsEmptyFieldAndTakenNumber() {
        // Registers this number directly on the server, so the form's later attempt with it hits a
        // taken number.
        call("register_user", "firstname", "Old", "lastname", "One", "email", "", "password", "x1",
                "ccode", "91", "mobile", "9100400031", "refercode", "");
        RegisterActivity activity = openRegister();

        activity.findViewById(R.id.termstext).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        WebView web = terms.findViewById(R.id.termsweb);
        // The terms dialog loads a bundled asset page into its WebView.
        assertEquals("file:///android_asset/TCklipking.html", shadowOf(web).getLastLoadedUrl());
        terms.findViewById(R.id.close).performClick();
        assertFalse(terms.isShowing());

        // Unticked terms win over everything, even a complete form.
        fill(activity, "Omar", "Das", "pw", "9100400032");
        // Terms are left unticked here, and this alert must appear even though every field is
        // filled.
        signUp(activity, context().getString(R.string.termstext));
        ((CheckBox) activity.findViewById(R.id.termscheck)).setChecked(true);
        ((EditText) activity.findViewById(R.id.input_reg_lName)).setText("");
        // With terms ticked, one empty field (last name) is enough for this alert.
        signUp(activity, context().getString(R.string.all_fields_compulsory));
        // Waits for any outstanding requests. The login that follows must then fail with success 0
        // (optInt also gives 0 when the key is absent), proving nothing was registered.
        waitForAnswers();
        assertEquals(0, call("user_login", "mobile", "9100400032", "password", "pw").optInt("success"));

        // A number already registered: the server's message, and the form stays as typed.
        fill(activity, "Omar", "Das", "pw", "9100400031");
        signUp(activity, null);
        // The taken-number message comes from the server's answer, so the check waits for it
        // instead of reading the alert at once.
        waitUntil("taken-number alert", () -> "Mobile number already registered".equals(SignInTest.alertMessage()));
        assertEquals("Omar", ((EditText) activity.findViewById(R.id.input_reg_fName)).getText().toString());
        // A failed registration must not clear the form or start any screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** A region code with no country (unknown, non-geographic, none) gets no name. */
    @Test
    public void regionsWithoutACountryHaveNoName() {
        RegisterActivity activity = openRegister();
        // "ZZ" is an unknown region, "001" is a non-geographic code, and null is no code. All
        // three must give an empty name.
        assertEquals("", activity.getRegionDisplayName("ZZ", java.util.Locale.ENGLISH));
        assertEquals("", activity.getRegionDisplayName("001", java.util.Locale.ENGLISH));
        assertEquals("", activity.getRegionDisplayName(null, java.util.Locale.ENGLISH));
    }

    /** Register, sign in, verify the phone, post a text, see it in Latest. */
    @Test
    public void registeredUserSignsInPostsTextAndSeesItInLatest() throws Exception {
        RegisterActivity register = openRegister();
        fill(register, "Tara", "Sen", "tara99", "9100400033");
        ((CheckBox) register.findViewById(R.id.termscheck)).setChecked(true);
        signUp(register, null);
        registered(register);

        // The account is new and still unverified, so signing in leads to the code screen and not
        // the dashboard.
        Intent toCode = SignInTest.nextStarted(SignInTest.signInAs("9100400033", "tara99"), "code screen");
        UserOtpVerifyActivity verify = Robolectric.buildActivity(UserOtpVerifyActivity.class, toCode).setup().get();
        // The check waits for the verification toast, which comes after the code is retrieved.
        waitUntil("code retrieved", () -> ShadowToast.showedToast("   Verified Number   "));
        // The retrieved code fills the pin view with six digits.
        assertTrue(((Pinview) verify.findViewById(R.id.editTextCode)).getValue().length() == 6);
        SignInTest.nextStarted(verify, "dashboard after verification");
        assertEquals("Tara", Helper.getUser(context()).getFirstname());

        UploadTextActivity upload = Robolectric.buildActivity(UploadTextActivity.class).setup().get();
        ((EditText) upload.findViewById(R.id.text_desc)).setText("Hello from Tara");
        upload.findViewById(R.id.upload_Text).performClick();
        Intent toDashboard = SignInTest.nextStarted(upload, "dashboard after posting");

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, toDashboard).setup().get();
        // A one-element array lets the lambda store the list it finds for use after the wait.
        final RecyclerView[] latest = new RecyclerView[1];
        // HomeFragment and its tabs attach after setup, so both the list's presence and its item
        // count are polled.
        waitUntil("Latest tab filled", () -> {
            latest[0] = latestList(dashboard);
            return latest[0] != null && latest[0].getAdapter().getItemCount() > 0;
        });
        // RecyclerView only creates view holders after measure and layout. An exact 1080×1920
        // pixel size is imposed so row 0 gets bound.
        latest[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        latest[0].layout(0, 0, 1080, 1920);
        View row = latest[0].findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Hello from Tara", ((TextView) row.findViewById(R.id.entry_text)).getText().toString());
        // The author line shows the first and last names joined by a space.
        assertEquals("Tara Sen", ((TextView) row.findViewById(R.id.text_person_name)).getText().toString());
    }

    /**
     * Looks for the Latest list in two levels: an added HomeFragment among the activity's
     * fragments, then a UserAllEntriesFragment among its children that already has a view. It
     * returns null while either is missing, which lets the caller keep waiting.
     */
    private static RecyclerView latestList(FragmentActivity activity) {
        for (Fragment home : activity.getSupportFragmentManager().getFragments()) {
            if (home instanceof HomeFragment && home.isAdded()) {
                for (Fragment tab : home.getChildFragmentManager().getFragments()) {
                    if (tab instanceof UserAllEntriesFragment && tab.getView() != null) {
                        return tab.getView().findViewById(R.id.recycler_all_entries);
                    }
                }
            }
        }
        return null;
    }
}
