// Stand-in for the permission helper's FragmentManagePermission (com.thebrownarrow.permissionhelper,
// not served by the registries): a Fragment that checks runtime permissions, asks for the
// missing ones with the system dialog and reports the outcome to a PermissionResult, and opens
// the app's settings screen.
package com.thebrownarrow.permissionhelper;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class FragmentManagePermission extends Fragment {

    private PermissionResult permissionResult;

    public boolean isPermissionsGranted(Context context, String[] permissions) {
        return PermissionCheck.allGranted(context, permissions);
    }

    // Reports at once when everything is already held; otherwise shows the system dialog and
    // reports from onRequestPermissionsResult.
    public void askCompactPermissions(String[] permissions, PermissionResult permissionResult) {
        if (PermissionCheck.allGranted(requireContext(), permissions)) {
            permissionResult.permissionGranted();
            return;
        }
        this.permissionResult = permissionResult;
        requestPermissions(permissions, PermissionCheck.REQUEST_CODE);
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
                return shouldShowRequestPermissionRationale(permission);
            }
        });
    }
}
