/*
 * Drives UserEditProfileActivity under Robolectric against the backend reached through call. The
 * first test checks that a new picture and edited fields reach both the stored user and the
 * locally kept user. The second checks that refused permissions launch no image picker. Each test
 * signs in first, so the activity starts from that session's user. Server state is read back
 * through user inside waitUntil conditions, so the tests wait for the saved values rather than
 * asserting right after a click.
 */
package com.ixrizo.yoyostatusvideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;

import com.ixrizo.yoyostatusvideos.activities.UserEditProfileActivity;
import com.ixrizo.yoyostatusvideos.helper.Helper;
import com.ixrizo.yoyostatusvideos.models.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Editing the profile, with a new picture. */
public class EditProfileTest extends AppTest {

    @Test
    public void editFieldsAndPicture() throws Exception {
        User uma = signIn("Uma", "9100500301");
        // Granting both permissions up front lets the picture click go straight to the picker
        // instead of a permission request, the path the second test takes.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserEditProfileActivity activity = Robolectric.buildActivity(UserEditProfileActivity.class).setup().get();
        EditText first = activity.findViewById(R.id.input_update_fName);
        // The field is filled from the signed-in user, so it reads Uma before any edit.
        assertEquals("Uma", first.getText().toString());

        activity.findViewById(R.id.img_profilePic).performClick();
        // ProfileTest.pickImage answers the picker that the click started. The upload finishes
        // before Save is pressed, and the stored profile_pic then begins with img_.
        ProfileTest.pickImage(activity);
        waitUntil("picture uploaded", () -> user(uma).optString("profile_pic").startsWith("img_"));

        // Fields are edited only after the upload is stored, so the saved record can be checked
        // with the new picture already in place.
        first.setText("Una");
        ((EditText) activity.findViewById(R.id.input_update_lName)).setText("Lee");
        ((EditText) activity.findViewById(R.id.input_update_location)).setText("Pune");
        ((EditText) activity.findViewById(R.id.input_update_about)).setText("Hi there");
        activity.findViewById(R.id.but_update).performClick();
        // Only the first name is waited on; once it reads Una, the rest of the saved record is
        // asserted directly.
        waitUntil("profile saved", () -> user(uma).optString("firstname").equals("Una"));
        JSONObject saved = user(uma);
        assertEquals("Lee", saved.getString("lastname"));
        assertEquals("Pune", saved.getString("location"));
        assertEquals("Hi there", saved.getString("about"));
        assertTrue(saved.getString("profile_pic").startsWith("img_"));
        // The success toast is waited for on its own, since it can show after the server state has
        // changed.
        waitUntil("toast", () -> activity.getString(R.string.update_success).equals(ShadowToast.getTextOfLatestToast()));
        // Helper.getUser reads the locally kept user, which must carry the saved name and picture
        // too, not only the server.
        assertEquals("Una", Helper.getUser(context()).getFirstname());
        assertEquals(saved.getString("profile_pic"), Helper.getUser(context()).getProfilePic());
    }

    @Test
    public void refusedPermissionOpensNoPicker() throws Exception {
        signIn("Vera", "9100500302");
        UserEditProfileActivity activity = Robolectric.buildActivity(UserEditProfileActivity.class).setup().get();
        // Refused once, not for ever (the system would show its dialog again).
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Without granted permissions, the click asks for them instead of opening the picker. The
        // shadow's last request gives the code and permission order to answer.
        activity.findViewById(R.id.img_profilePic).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The refusal shows a snackbar, found by its text anywhere under the window's decor view.
        waitUntil("snackbar", () -> {
            ArrayList<View> found = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(found, "Please Give permissions to continue", View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // Every started intent is drained, and none may name a component, so no picker activity
        // was launched.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNull("no picker", started.getComponent());  // only the system's permission request
        }
    }

    /**
     * get_user wraps the record in a user object; optJSONObject yields null when the answer has
     * none.
     */
    private static JSONObject user(User who) {
        return call("get_user", "user_id", who.getUserId()).optJSONObject("user");
    }
}
