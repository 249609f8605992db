/*
 * Intercepts outgoing calls through the ordered broadcast and, when all conditions hold, replaces
 * the dial with a USSDCallActivity launch carrying the number. The static isCalling flag keeps the
 * call that activity places from being caught again.
 */
package com.jalrolix.roamingapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrolix.roamingapp.activity.USSDCallActivity;
import com.jalrolix.roamingapp.utils.Utils;

/**
 * Receives NEW_OUTGOING_CALL. While the phone is roaming and the USSD callback setting
 * ("dbsettings"/"callchecking", SettingFragment) is on, an ordinary call is cancelled and placed
 * again as a USSD callback by USSDCallActivity.
 */
public class MyOutgoingCallHandler extends BroadcastReceiver {

    /**
     * True from the hand-over to USSDCallActivity until that screen goes away (its onDestroy),
     * so the callback the screen dials itself is let through.
     */
    public static boolean isCalling = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // getResultData holds the number as rewritten by earlier receivers; the extra is the
        // number as first dialled.
        String phone = getResultData();
        if (phone == null) {
            phone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        }
        // Defaults to on when the setting has never been saved.
        boolean isCallChecking = context.getSharedPreferences("dbsettings", Context.MODE_PRIVATE)
                .getBoolean("callchecking", true);
        // Codes such as "*138*...#" are not phone numbers and go out unchanged.
        if (!isCalling && isCallChecking && phone != null && Utils.isValidNumber(phone)
                && Utils.isRoaming(context)) {
            // Set before the activity starts, so another broadcast arriving in the meantime goes
            // through unchanged instead of being redirected again.
            isCalling = true;
            // Cancels the ordinary call.
            setResultData(null);
            Intent ussdIntent = new Intent(context, USSDCallActivity.class);
            ussdIntent.putExtra("PHONE", phone);
            ussdIntent.putExtra("call", false);
            ussdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(ussdIntent);
        }
    }
}
