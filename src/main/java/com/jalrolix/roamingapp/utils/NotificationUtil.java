/*
 * Builds and posts notifications through one shared instance, created on first use. Nothing is
 * posted while AppConfig reports notifications disabled; otherwise a tap launches SplashActivity
 * over its parent stack, with an optional FCM text as the "message" extra.
 */
package com.jalrolix.roamingapp.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.SplashActivity;

public class NotificationUtil {

	private static NotificationUtil instance;
    private NotificationManager mNotificationManager;
    private Context context;

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static NotificationUtil getInstance(Context context) {
        if(instance == null) {
            instance = new NotificationUtil(context);
        }
        return instance;
    }

    private NotificationUtil(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void sendNotification(String title, String message) {
    	sendNotification(title, message, null);
	}
	
	public void sendNotification(String title, String message, String messageFCM) {
		
		if(!AppConfig.isEnableNotification()) return;
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_app)
                .setContentTitle(title)
				.setContentText(message);
				
		Intent resultIntent = new Intent(context, SplashActivity.class);
        if(messageFCM != null) {
            resultIntent.putExtra("message", messageFCM);
        }

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for all notifications
        // and replaces its extras, so each tap carries the latest messageFCM.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
				
		// The id hashes title plus message, so repeating the same pair replaces the earlier
		// notification instead of adding another.
		mNotificationManager.notify((title+message).hashCode(), mBuilder.build());
	}
	
}
