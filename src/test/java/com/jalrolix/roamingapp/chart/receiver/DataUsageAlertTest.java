/*
 * Exercises the data-usage services against fake traffic counters. MediaTraffic replaces
 * TrafficStats so the test sets the received bytes of uid 1013 and of the whole device, while
 * every other uid reads as unsupported. ManagerDataUsageService runs once per sample, and a
 * service it starts is the alert; in these tests a second sample on the same day raises nothing,
 * and one taken after dayPasses does. NotifyService passes fill DBSupport's daily totals. setUp
 * resets both database singletons and runs AsyncTasks inline, so each command has finished before
 * its results are read.
 */
package com.jalrolix.roamingapp.chart.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.telephony.TelephonyManager;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.helper.DBSupport;
import com.jalrolix.roamingapp.helper.RoamingUsageDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DataUsageAlertTest.MediaTraffic.class)
public class DataUsageAlertTest {

    /**
     * 1024 * 1024 bytes.
     */
    private static final long MB = 1048576L;

    /** Traffic counted since boot for the media server uid (1013), the one uid the host can't list as an app. */
    @Implements(TrafficStats.class)
    public static class MediaTraffic {
        static long bytes;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            // -1 is TrafficStats.UNSUPPORTED, what the platform reports for a uid it keeps no
            // counter for.
            return uid == 1013 ? bytes : -1;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            // Transmit counters stay 0 here and in getTotalTxBytes, so only received bytes drive
            // the figures.
            return uid == 1013 ? 0 : -1;
        }

        /** The device's traffic since boot: the media server's and the rest. */
        static long others;

        @Implementation
        protected static long getTotalRxBytes() {
            return bytes + others;
        }

        @Implementation
        protected static long getTotalTxBytes() {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Both helpers keep a static instance and a tableCreated flag; resetting them makes each
        // test open a new helper on its own application and create the tables again.
        for (Class<?> db : new Class<?>[]{RoamingUsageDatabase.class, DBSupport.class})
            for (String field : new String[]{"instance", "tableCreated"}) {
                java.lang.reflect.Field f = db.getDeclaredField(field);
                f.setAccessible(true);
                f.set(null, field.equals("instance") ? null : false);
            }
        MediaTraffic.others = 0;
        // AsyncTasks run at once on the calling thread, so a service command's background work is
        // done when startCommand returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The active network is reported as connected mobile data.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** One run of the sampling alarm with the given traffic counter; returns the service it started, if any. */
    private Intent sample(long bytes) {
        MediaTraffic.bytes = bytes;
        Robolectric.buildService(ManagerDataUsageService.class).create().startCommand(0, 1);
        // null when the command started no service.
        return shadowOf(app).getNextStartedService();
    }

    /** Moves today's samples to yesterday, as if the day had turned since they were taken. */
    private void dayPasses() {
        // 86400000 ms is one day, so the stamp is the current time a day earlier.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 86400000L));
        // Every row of data_usage_tem is rewritten, not only today's.
        RoamingUsageDatabase.getInstance(app).getWritableDatabase().execSQL("update data_usage_tem set dateTime = ?", new Object[]{yesterday});
    }

    @Test
    public void roamingTrafficOverLimitRaisesNotification() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        // A start date far in the past puts every sample inside the roaming period; the limit is
        // 5.
        app.getSharedPreferences("dbmanagers", Context.MODE_PRIVATE).edit()
                .putString("roaminglimit", "5").putString("ROAMINGstartdate", "2000-01-01 00:00:00").commit();
        // The first sample only sets the baseline; the second, 6 MB higher on the same day, still
        // raises nothing.
        assertNull(sample(1000));
        assertNull(sample(1000 + 6 * MB));
        dayPasses();
        // After the day turns, the same counter is sampled again and 6 MB against the limit of 5
        // starts PushNotificationService.
        Intent alert = sample(1000 + 6 * MB);
        assertEquals(PushNotificationService.class.getName(), alert.getComponent().getClassName());

        PushNotificationService push = Robolectric.buildService(PushNotificationService.class, alert).create().get();
        // a one-shot alert: the system must not restart it later with a null intent
        assertEquals(Service.START_NOT_STICKY, push.onStartCommand(alert, 0, 1));
        // Notification id 1 must carry the limit inside roaming_title_data.
        String text = shadowOf(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1))
                .getContentText().toString();
        assertEquals(app.getString(R.string.roaming_title_data, "5"), text);
    }

    @Test
    public void mobileLimitWarnsOnlyOnce() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(false);
        // The pattern yyyy-MM-01 00:00:00 keeps 01 and the zero time literal, giving midnight on
        // the first of this month.
        app.getSharedPreferences("dbmanagers", Context.MODE_PRIVATE).edit()
                .putString("mobilelimit", "1").putString("mobilestartdate", new SimpleDateFormat("yyyy-MM-01 00:00:00").format(new Date())).commit();
        assertNull(sample(1000));
        assertNull(sample(1000 + 2 * MB));
        dayPasses();
        // 2 MB against a limit of 1 gives the alert, with action "1" and the over-limit text as
        // extras.
        Intent alert = sample(1000 + 2 * MB);
        assertEquals("1", alert.getStringExtra("actitionpush"));
        assertEquals(app.getString(R.string.dialog_greater_limit), alert.getStringExtra("stringnotify"));

        // Further growth to 4 MB starts nothing, on the same day or after another day passes.
        assertNull(sample(1000 + 4 * MB));
        dayPasses();
        assertNull(sample(1000 + 4 * MB));
    }

    /** One pass of the usage service; only this app runs, with no traffic, so the media server's and the OS's is all. */
    private void notifyPass() {
        NotifyService service = Robolectric.buildService(NotifyService.class).create().get();
        // Only this app's process is listed, so no other app's uid is read.
        android.app.ActivityManager.RunningAppProcessInfo self = new android.app.ActivityManager.RunningAppProcessInfo();
        self.processName = app.getPackageName();
        shadowOf(service.getSystemService(android.app.ActivityManager.class)).setProcesses(java.util.Collections.singletonList(self));
        service.onStartCommand(null, 0, 1);
    }

    @Test
    public void dailyUseCountsEachByteOnce() {
        MediaTraffic.bytes = 1000;
        MediaTraffic.others = 5000;
        notifyPass();
        // The device total grows from 6000 by 3 MB, of which the media server's 2 MB is part; the
        // day's use must be that 3 MB, not 3 MB plus the media server's 2 MB counted a second
        // time.
        MediaTraffic.bytes += 2 * MB;
        MediaTraffic.others += MB;
        notifyPass();
        // The first access_by label is the one daily mobile use is stored under.
        String mobile = app.getResources().getStringArray(R.array.access_by)[0];
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(3 * MB, DBSupport.getInstance(app).getDayData(mobile, today));
    }
}
