/*
 * Shows the limit alert that NotifyService requests, building the text by formatting the
 * "stringnotify" extra with the "actitionpush" value. Tapping the notification opens HomeActivity
 * with the extra "intent_home" set to 4, and the notification clears itself. Every alert uses
 * notification id 1, so a new alert replaces the one still shown. START_NOT_STICKY means the
 * service is not restarted with a null intent after being killed.
 */
package com.jalrolix.roamingapp.chart.receiver;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;

public class PushNotificationService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		pushNotification(
				intent.getStringExtra("actitionpush"),
				intent.getStringExtra("stringnotify"));
		return START_NOT_STICKY;
	}

	@SuppressWarnings("deprecation")
	public void pushNotification(String action, String string) {
		int notificationId = 1;
		String appName = getResources().getString(R.string.app_name);
		// The notify text is the format string and the limit is its argument, for example "600"
		// filling a %s in that text.
		String title = String.format(string, action);
		NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
		bigStyle.bigText(title);

		Intent intent1 = new Intent(getApplicationContext(),
				HomeActivity.class);
		intent1.putExtra("intent_home", 4);

		// random request code for the pending intent
		int requestID = (int) (Math.random() * 100);

		// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent that already
		// exists.
		PendingIntent pIntent = PendingIntent.getActivity(
				getApplicationContext(), requestID, intent1,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = null;
		if (getVerisionAPILv16()) {
			builder = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(appName).setContentText(title)
					.setContentIntent(pIntent).setStyle(bigStyle)
					.setAutoCancel(true);
		} else {
			builder = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(appName).setContentText(title)
					.setContentIntent(pIntent).setStyle(bigStyle)
					.setAutoCancel(true);
		}
		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat
				.from(getApplicationContext());
		notificationManagerCompat.notify(notificationId, builder.build());
	}

	private boolean getVerisionAPILv16() {
		if (Build.VERSION.SDK_INT < 16) {
			return true;
		} else {
			return false;
		}
	}

}
