/*
 * Schedules and cancels a repeating alarm that starts NotifyService: boot completion and screen-on
 * set the alarm, and screen-off cancels it. Both paths build the PendingIntent the same way
 * (request code 0, same target class), so the cancel matches the alarm that the start set.
 */
package com.jalrolix.roamingapp.chart.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class MyBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The three checks are independent, and an action that matches none of them does nothing.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
			startService(context, intent);
		
		if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			stopService(context, intent);
		
		if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			startService(context, intent);
	}

	private void startService(Context context, Intent intent) {
		PendingIntent pi = PendingIntent.getService(context, 0, 
				new Intent(context, NotifyService.class), 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.add(Calendar.SECOND, 1);
		
		// The first firing is one second from now, and then every 10 seconds; RTC_WAKEUP wakes the
		// device for each one.
		am.setRepeating(AlarmManager.RTC_WAKEUP, 
				calendar.getTimeInMillis(), 10 * 1000, pi);
	}
	
	private void stopService(Context context, Intent intent){
		PendingIntent pi = PendingIntent.getService(context, 0, 
				new Intent(context, NotifyService.class), 0);
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

}
