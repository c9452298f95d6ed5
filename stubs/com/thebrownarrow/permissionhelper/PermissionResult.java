// Stand-in for the permission helper's PermissionResult (com.thebrownarrow.permissionhelper, not
// served by the registries): how a permission request ended. permissionGranted when every
// permission asked for is held, permissionForeverDenied when one was refused with "don't ask
// again" (the system will not show its dialog any more), permissionDenied otherwise.
package com.thebrownarrow.permissionhelper;

public interface PermissionResult {

    void permissionGranted();

    void permissionDenied();

    void permissionForeverDenied();
}
