/*
 * Turns boot and screen broadcasts into a repeating alarm that starts ManagerDataUsageService.
 * Boot and screen-on schedule the alarm; screen-off cancels it. Both helpers build a matching
 * PendingIntent (request code 0, same target, no flags), so the alarm manager treats them as one
 * alarm, and cancel removes what start set.
 */
package com.jalrolix.roamingapp.chart.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class ManagerDataUsageBroadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startService(context, intent);
        }
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            stopService(context, intent);
        }
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            startService(context, intent);
        }
    }

    /**
     * A second call replaces the existing alarm, because the PendingIntent matches the one already
     * scheduled.
     */
    private void startService(Context context, Intent intent) {
        PendingIntent pi = PendingIntent.getService(context, 0, new Intent(
                        context, ManagerDataUsageService.class),
                0);
        AlarmManager alarm = (AlarmManager) (context
                .getSystemService(Context.ALARM_SERVICE));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The first run fires one second from now, then every 10 seconds (10 * 1000 ms).
        // RTC_WAKEUP wakes the device for each run.
        cal.add(Calendar.SECOND, 1);
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
                10 * 1000, pi);
    }

    private void stopService(Context context, Intent intent) {
        PendingIntent pi = PendingIntent.getService(context, 0, new Intent(
                        context, ManagerDataUsageService.class),
                0);
        AlarmManager alarm = (AlarmManager) (context
                .getSystemService(Context.ALARM_SERVICE));
        // Cancelling needs an intent equal to the one scheduled; the matching intent built above
        // provides it.
        alarm.cancel(pi);
    }
}
