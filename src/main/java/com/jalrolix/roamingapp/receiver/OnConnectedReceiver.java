/*
 * Runs on every connectivity broadcast but acts only when the active network is connected Wi-Fi
 * and auto login is enabled. The hotspot login itself happens in WisprLoginService.
 */
package com.jalrolix.roamingapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrolix.roamingapp.service.WisprLoginService;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.TagUtil;

/**
 * Connectivity change receiver: once the device is connected over Wi-Fi, and auto login is on in
 * the Wi-Fi roaming settings, it starts WisprLoginService to log in to the hotspot.
 */
public class OnConnectedReceiver extends BroadcastReceiver {

    private static final String TAG = TagUtil.tag(OnConnectedReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the device has no active network, which ends the check without any action.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            AppLogger.debug(TAG, "Connected over Wi-Fi");
            if (AppConfig.isEnableAutoLogin()) {
                // Every qualifying broadcast starts the service again; a service that is already
                // running just gets another start command.
                context.startService(new Intent(context, WisprLoginService.class));
            }
        }
    }
}
