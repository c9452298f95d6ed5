/*
 * Starts DashboardActivity under Robolectric with its storage and camera permissions already
 * granted. For a guest and for signed-in users, it checks what the side drawer lists and opens,
 * the bottom bar, the promo popup, logout, a failing get_user call and the answers to picker
 * requests. The drawer is reached through the activity's private result field, opened without
 * animation and scanned for rows by their name text view. Each click is followed by idling the
 * main looper, so the started intent or dialog is in place before nextStarted or ShadowDialog is
 * read. The base test's backend answers the network calls, except where withServer puts a front in
 * between.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixrizo.yoyostatusvideos.activities.DashboardActivity;
import com.ixrizo.yoyostatusvideos.activities.MainActivity;
import com.ixrizo.yoyostatusvideos.activities.MyProfileActivity;
import com.ixrizo.yoyostatusvideos.activities.PrivacyPolicyActivity;
import com.ixrizo.yoyostatusvideos.activities.SearchActivity;
import com.ixrizo.yoyostatusvideos.activities.UploadImageActivity;
import com.ixrizo.yoyostatusvideos.activities.UploadTextActivity;
import com.ixrizo.yoyostatusvideos.activities.UserEditProfileActivity;
import com.ixrizo.yoyostatusvideos.fragments.ProfileFragment;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.User;
import com.mikepenz.materialdrawer.Drawer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The dashboard's start and its side drawer, with the dashboard's error and picker-result branches. */
@Config(qualifiers = "w360dp-h640dp")
public class DashboardTest extends AppTest {

    @Test
    public void guestStartsSignedOut() {
        // No user is saved, so the dashboard runs as a guest.
        DashboardActivity activity = startDashboard();

        Drawer drawer = drawer(activity);
        // A guest sees Login in place of My Profile, Edit Profile and Logout.
        assertEquals(Arrays.asList("Home", "Search", "Login", "Rate Us", "Share", "Privacy Policy"), drawerTexts(drawer));
        // With no saved user, the header text keeps a trailing space after "Welcome".
        assertEquals("Welcome ", ((TextView) drawer.getHeader().findViewById(R.id.user_text)).getText().toString());

        // get_user for the guest id "0" finds nobody: the dashboard says so
        waitUntil("invalid login alert", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.invalid_login_details),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // the promo popup: its picture opens search and closes it
        Dialog promo = promoPopup();
        assertTrue(promo.isShowing());
        promo.findViewById(R.id.popUp_image).performClick();
        assertFalse(promo.isShowing());
        // Tapping the picture both dismisses the popup and starts SearchActivity.
        assertEquals(SearchActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        // Profile in the bottom bar sends a guest to sign-in
        bottomBarItem(activity, "Profile").performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        clickDrawerItem(activity, "Login");
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void signedInUserGetsFullDrawerProfileTabAndAddPost() {
        User user = signIn("Asha", "9100100001");
        // the account changed on the server since this device saved it
        call("user_edit_profile", "user_id", user.getUserId(), "firstname", "Ashalata");
        DashboardActivity activity = startDashboard();

        Drawer drawer = drawer(activity);
        assertEquals(Arrays.asList("Home", "My Profile", "Search", "Edit Profile", "Rate Us", "Share",
                "Privacy Policy", "Logout"), drawerTexts(drawer));
        assertEquals("Welcome Asha", ((TextView) drawer.getHeader().findViewById(R.id.user_text)).getText().toString());
        // get_user refreshes the saved user
        waitUntil("saved user refreshed", () -> "Ashalata".equals(Helper.getUser(context()).getFirstname()));
        // Closes the popup with btnClose; promoPopup finds it again among the shown dialogs to
        // confirm that it is hidden.
        promoPopup().findViewById(R.id.btnClose).performClick();
        assertFalse(promoPopup().isShowing());

        bottomBarItem(activity, "Profile").performClick();
        idle();
        // For a signed-in user, Profile swaps a ProfileFragment into mainContainer instead of
        // starting an activity.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer) instanceof ProfileFragment);
        assertNull(nextStarted(activity));

        // The centre button opens a dialog offering Video, Image and Text; Text closes that dialog
        // and starts UploadTextActivity.
        bottomBarItem(activity, "centre").performClick();
        Dialog addPost = ShadowDialog.getLatestDialog();
        assertTrue(addPost.isShowing());
        assertEquals("Video", ((TextView) addPost.findViewById(R.id.btn_video)).getText().toString());
        assertEquals("Image", ((TextView) addPost.findViewById(R.id.btn_image)).getText().toString());
        addPost.findViewById(R.id.btn_text).performClick();
        assertFalse(addPost.isShowing());
        assertEquals(UploadTextActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        signIn("Bina", "9100100002");
        DashboardActivity activity = startDashboard();
        // The share text must end with this store link, which is built from the package name.
        String store = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();

        clickDrawerItem(activity, "My Profile");
        assertEquals(MyProfileActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        clickDrawerItem(activity, "Edit Profile");
        assertEquals(UserEditProfileActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        clickDrawerItem(activity, "Search");
        assertEquals(SearchActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        clickDrawerItem(activity, "Privacy Policy");
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        clickDrawerItem(activity, "Rate Us");
        Intent rate = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rate Us uses a market: URI, not the web store link used in the share text.
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), rate.getData());

        clickDrawerItem(activity, "Share");
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent arrives wrapped in a chooser and is unwrapped from its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

        // Home restarts the dashboard with its own intent
        clickDrawerItem(activity, "Home");
        assertTrue(activity.isFinishing());
        assertEquals(DashboardActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void logoutAsksFirstThenSignsOut() {
        signIn("Chitra", "9100100003");
        DashboardActivity activity = startDashboard();

        clickDrawerItem(activity, "Logout");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirm dialog shows the sure_logout string. Its negative button only dismisses it:
        // the saved user stays and nothing is started.
        assertEquals(activity.getString(R.string.sure_logout), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertNotNull("No keeps the user signed in", Helper.getUser(context()));
        assertNull(nextStarted(activity));

        clickDrawerItem(activity, "Logout");
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button clears the saved user, starts MainActivity and finishes the
        // dashboard.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(Helper.getUser(context()));
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getUserFailingShowsInternetError() throws Exception {
        // a front that answers get_user with HTTP 500 and hands every other request to the backend
        OkHttpClient http = new OkHttpClient();
        // withServer points the app at this handler and points it back at the backend afterwards,
        // even if the steps fail.
        withServer(exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = "Internal error".getBytes(StandardCharsets.UTF_8);
            int code = 500;
            // Every path except get_user is forwarded to the backend with its body and content
            // type, and the backend's status and body are copied back, so the dashboard's other
            // calls still succeed.
            if (!path.endsWith("/get_user")) {
                byte[] sent = readAll(exchange.getRequestBody());
                Request request = new Request.Builder().url(server.getBaseUrl() + path).post(RequestBody.create(
                        MediaType.get(exchange.getRequestHeaders().getFirst("Content-Type")), sent)).build();
                try (Response response = http.newCall(request).execute()) {
                    code = response.code();
                    body = response.body().bytes();
                }
            }
            // The exact body length is sent as the content length; get_user gets status 500 with
            // the plain text body.
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }, () -> {
            startDashboard();
            String message = "No internet connection. Please check your connection and try again.";
            waitUntil("internet error toast", () -> message.equals(ShadowToast.getTextOfLatestToast()));
            // A count of exactly one shows the failure is reported once and that no other call
            // showed a toast.
            assertEquals(1, ShadowToast.shownToastCount());
        });
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, and that ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Test
    public void videoPickerResultOpensNothingOtherResultsOpenImageUpload() throws Exception {
        signIn("Divya", "9100100004");
        DashboardActivity activity = startDashboard();
        ArrayList<String> videos = new ArrayList<>(Arrays.asList("/sdcard/clip.mp4"));

        // the video picker's answer (request code 53213) opens nothing here
        shadowOf(activity).callOnActivityResult(53213, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("EXTRA_VIDEO_PATH", videos));
        // A null next intent shows the video answer started nothing.
        assertNull(nextStarted(activity));

        // any other answer is a picked image: its path goes to the image upload
        File image = File.createTempFile("picked", ".jpg");
        image.deleteOnExit();
        // The picked image's file path, taken from its file: Uri, goes to UploadImageActivity as
        // the path extra.
        shadowOf(activity).callOnActivityResult(2404, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent upload = nextStarted(activity);
        assertEquals(UploadImageActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(), upload.getStringExtra("path"));
    }

    // ---- helpers ----

    /** Opens the launcher with its permissions already granted, so it asks for none. */
    private static DashboardActivity startDashboard() {
        // The grant is made on the application before the activity exists, so it is already in
        // place when the activity checks it while starting.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // setup runs create, start and resume, so the drawer and bottom bar exist when this
        // returns.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    private static void idle() {
        // Runs the tasks posted to the main thread, so the effects of a click and dialog changes
        // are in place before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent nextStarted(Activity activity) {
        // Returns and removes the oldest started intent not yet read, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Drawer drawer(DashboardActivity activity) {
        try {
            // The drawer is held in the activity's private field "result"; reading it by
            // reflection ties these tests to that field name.
            Field field = DashboardActivity.class.getDeclaredField("result");
            field.setAccessible(true);
            return (Drawer) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The item names the open drawer shows, top to bottom. */
    private static List<String> drawerTexts(Drawer drawer) {
        // Opening without animation and then idling lays out the drawer's rows as children of its
        // recycler view.
        drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        idle();
        List<String> texts = new ArrayList<>();
        RecyclerView list = drawer.getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            // Rows without a name view are skipped.
            if (name != null) {
                texts.add(name.getText().toString());
            }
        }
        return texts;
    }

    /** Opens the drawer and taps the row showing that name. */
    private static void clickDrawerItem(DashboardActivity activity, String name) {
        Drawer drawer = drawer(activity);
        drawer.getDrawerLayout().openDrawer(GravityCompat.START, false);
        idle();
        RecyclerView list = drawer.getRecyclerView();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
            // contentEquals compares the name with the CharSequence the view holds, without
            // building a String first.
            if (text != null && name.contentEquals(text.getText())) {
                row.performClick();
                idle();
                return;
            }
        }
        // Reached only when no laid-out row carries that name.
        throw new AssertionError("no drawer item " + name);
    }

    /** The bottom bar's item (or "centre" button) with that description. */
    private static View bottomBarItem(DashboardActivity activity, String name) {
        ArrayList<View> found = new ArrayList<>();
        ((ViewGroup) activity.findViewById(R.id.space)).findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertEquals(name, 1, found.size());
        return found.get(0);
    }

    private static Dialog promoPopup() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The promo is the shown dialog that contains popUp_image; other dialogs are passed
            // over.
            if (dialog.findViewById(R.id.popUp_image) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no promo popup");
    }
}
