/*
 * Sends BOOT_COMPLETED through the application and idles the main looper so the registered
 * receivers run. It then fires each alarm they scheduled and records the class of the service that
 * alarm started. The test passes if NotifyService is among them.
 */
package com.jalrolix.roamingapp.chart.receiver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** After boot the manifest's receivers arm their alarms; one of them starts NotifyService, which fills DBSupport. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedTest {

    @Test
    public void bootArmsTheAlarmThatStartsNotifyService() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<String> started = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            alarms.fireAlarm(alarm);
            // getNextStartedService takes the oldest started intent, so firing and reading one
            // alarm at a time pairs each alarm with its service; each alarm is expected to start
            // exactly one.
            started.add(shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
        // The list is the failure message, so a miss shows which services were started.
        assertTrue(started.toString(), started.contains(NotifyService.class.getName()));
    }
}
