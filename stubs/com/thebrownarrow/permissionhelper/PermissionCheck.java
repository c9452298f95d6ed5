// Stand-in helper for com.thebrownarrow.permissionhelper (not served by the registries): the
// checks and the settings screen that ActivityManagePermission and FragmentManagePermission
// share.
package com.thebrownarrow.permissionhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

final class PermissionCheck {

    // Request code of the permission dialogs these classes start.
    static final int REQUEST_CODE = 0x5a1;

    private PermissionCheck() {
    }

    static boolean allGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            // The request was interrupted: nothing was granted.
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // Opens the system's details screen of this app, where its permissions can be switched on.
    static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    interface Rationale {
        boolean shouldShow(String permission);
    }

    // Hands the outcome of a finished request to the result.
    static void dispatch(PermissionResult result, String[] permissions, int[] grantResults, Rationale rationale) {
        if (allGranted(grantResults)) {
            result.permissionGranted();
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && !rationale.shouldShow(permissions[i])) {
                result.permissionForeverDenied();
                return;
            }
        }
        result.permissionDenied();
    }
}
