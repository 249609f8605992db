/*
 * The start command and every telephony service-state change both call refresh. It reads the
 * preference and Utils.isRoaming and then posts the notification or removes it. The service stops
 * itself as soon as either condition fails, and otherwise keeps running as a sticky service. The
 * listener registered in onCreate is the only source of updates between starts, and onDestroy
 * unregisters it.
 */
package com.jalrolix.roamingapp.receiver;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.utils.Utils;

/**
 * Keeps an ongoing notification up while the phone is roaming, naming the network in use, and
 * updates it in real time when the network changes. When roaming ends, or the notification
 * setting ("dbsettings"/"isnotification") is off, it removes the notification and stops.
 * Started by HomeActivity and SettingFragment when roaming with notifications on.
 */
public class RoamingService extends Service {

    /**
     * A fixed id, so each refresh replaces the same notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 2;
    private static final String CHANNEL_ID = "roaming_status";

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onServiceStateChanged(ServiceState serviceState) {
                refresh();
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        refresh();
        // If the process is killed, the system recreates the service and calls onStartCommand
        // again with a null intent, which refresh never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this the TelephonyManager would keep calling refresh on a destroyed service.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    private void refresh() {
        boolean isNotification = getSharedPreferences("dbsettings", Activity.MODE_PRIVATE)
                .getBoolean("isnotification", true);
        if (isNotification && Utils.isRoaming(this)) {
            showNotification();
        } else {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            // stopSelf leads to onDestroy, which unregisters the listener; a later start registers
            // it again in onCreate.
            stopSelf();
        }
    }

    private void showNotification() {
        String network = telephonyManager.getNetworkOperatorName();
        // Falls back to the numeric operator code, MCC followed by MNC, when no operator name is
        // given.
        if (network == null || network.length() == 0) {
            network = telephonyManager.getNetworkOperator();
        }
        String text = String.format(getString(R.string.roaming_service_notify_text), network);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed from Android 8 on; creating a channel that already exists changes nothing, so
            // it is done on every post.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.roaming_service_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        Intent home = new Intent(getApplicationContext(), HomeActivity.class);
        // FLAG_UPDATE_CURRENT reuses the same PendingIntent on every refresh; FLAG_IMMUTABLE is
        // required when targeting Android 12 and later.
        PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 0, home,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Ongoing keeps the user from swiping it away, and setOnlyAlertOnce keeps later updates
        // from sounding or vibrating again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(pIntent)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        NotificationManagerCompat.from(getApplicationContext()).notify(NOTIFICATION_ID, builder.build());
    }
}
