package com.jalrolix.roamingapp.permission;

import android.support.annotation.NonNull;

/**
 * Answer of PermissionsUtil.requestPermission: granted when every asked permission is held,
 * denied otherwise.
 */
public interface PermissionListener {

    /**
     * @param permissions the permissions that were asked for, all of them granted
     */
    void permissionGranted(@NonNull String[] permissions);

    /**
     * @param permissions the asked permissions that are not granted
     */
    void permissionDenied(@NonNull String[] permissions);
}
