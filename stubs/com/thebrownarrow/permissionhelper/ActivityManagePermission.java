// Stand-in for the permission helper's ActivityManagePermission (com.thebrownarrow.permissionhelper,
// not served by the registries): an AppCompatActivity that checks runtime permissions, asks for
// the missing ones with the system dialog and reports the outcome to a PermissionResult, and
// opens the app's settings screen.
package com.thebrownarrow.permissionhelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

public class ActivityManagePermission extends AppCompatActivity {

    private PermissionResult permissionResult;

    public boolean isPermissionsGranted(Context context, String[] permissions) {
        return PermissionCheck.allGranted(context, permissions);
    }

    // Reports at once when everything is already held; otherwise shows the system dialog and
    // reports from onRequestPermissionsResult.
    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        if (PermissionCheck.allGranted(this, permissions)) {
            permissionResult.permissionGranted();
            return;
        }
        this.permissionResult = permissionResult;
        ActivityCompat.requestPermissions(this, permissions, PermissionCheck.REQUEST_CODE);
    }

    public void openSettingsApp(Context context) {
        PermissionCheck.openSettings(context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PermissionCheck.REQUEST_CODE || permissionResult == null) {
            return;
        }
        PermissionResult result = permissionResult;
        permissionResult = null;
        PermissionCheck.dispatch(result, permissions, grantResults, new PermissionCheck.Rationale() {
            @Override
            public boolean shouldShow(String permission) {
                return ActivityCompat.shouldShowRequestPermissionRationale(ActivityManagePermission.this, permission);
            }
        });
    }
}
