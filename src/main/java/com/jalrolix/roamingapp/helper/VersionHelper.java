/*
 * Returns the device's Android SDK level through one shared static call.
 */
package com.jalrolix.roamingapp.helper;

import android.os.Build;

/**
 * Android version checks.
 */
public class VersionHelper {

    /**
     * The SDK level of the running device.
     */
    public static int getVersionSdkIntCompat() {
        return Build.VERSION.SDK_INT;
    }
}
