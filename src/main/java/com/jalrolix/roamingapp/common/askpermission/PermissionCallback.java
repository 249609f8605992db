/*
 * Two outcomes of a permission request, each handing back the caller's request code.
 */
package com.jalrolix.roamingapp.common.askpermission;

/**
 * Answer of an AskPermission request, with the request code the caller gave.
 */
public interface PermissionCallback {

    void onPermissionsGranted(int requestCode);

    void onPermissionsDenied(int requestCode);
}
