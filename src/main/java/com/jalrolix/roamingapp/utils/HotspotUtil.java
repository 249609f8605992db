package com.jalrolix.roamingapp.utils;

import android.content.Context;

/**
 * Holder of the Wi-Fi roaming hotspot data, one per process. Its callers only take the instance
 * today (the hotspot download and look-up are not written in the code yet).
 */
public class HotspotUtil {

    private static HotspotUtil instance;
    private Context context;

    /**
     * Built once, on the application context of the first caller.
     */
    public static HotspotUtil getInstance(Context context) {
        if (instance == null) {
            instance = new HotspotUtil(context);
        }
        return instance;
    }

    private HotspotUtil(Context context) {
        this.context = context.getApplicationContext();
    }
}
