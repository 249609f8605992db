/*
 * Gets the request code given to AskPermission.Builder.request, so the caller can tell which
 * request needs the settings screen.
 */
package com.jalrolix.roamingapp.common.askpermission;

/**
 * Called instead of PermissionCallback.onPermissionsDenied when a denied permission can no longer
 * be asked for ("don't ask again"), so only the app settings screen can grant it.
 */
public interface ErrorCallback {

    void onShowSettings(int requestCode);
}
