/*
 * Places a phone call to the number passed in the "PHONE" extra, then closes itself shortly after
 * the call screen returns. When the "call" extra is true the number goes through
 * Utils.formatDefaultCall; otherwise it is formatted with Utils.formatUSSDCallback and the raw
 * number is logged with Utils.saveLogCallUSSD first. The ACTION_CALL intent is launched only from
 * the permission listener once CALL_PHONE is granted, and onDestroy clears
 * MyOutgoingCallHandler.isCalling.
 */
package com.jalrolix.roamingapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.analytics.HitBuilders;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.receiver.MyOutgoingCallHandler;
import com.jalrolix.roamingapp.utils.Utils;

@SuppressLint("SimpleDateFormat")
public class USSDCallActivity extends Activity {
	/**
	 * Delay in milliseconds between the call screen returning and this activity finishing.
	 */
	private static int TIME_OUT = 2000;
	String phone;
	Intent callIntent = new Intent(Intent.ACTION_CALL);
	String encodedHash = Uri.encode("#");
	/**
	 * Keeps the number as received, before formatting; it is set only on the non-"call" branch.
	 */
	String phoneSaving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplicationActivity.tracker().send(
				new HitBuilders.ScreenViewBuilder().set(
						"&cd", "USSD Callback Screen").build());
		phone = getIntent().getStringExtra("PHONE");
		if (getIntent().getBooleanExtra("call", false)) {
			phone = Utils.formatDefaultCall(phone);
		} else {
			phoneSaving = phone;
			phone = Utils.formatUSSDCallback(phoneSaving);
			Utils.saveLogCallUSSD(getApplicationContext(), phoneSaving);
		}

		PermissionListener listener = new PermissionListener() {
			@Override
			public void permissionGranted(@NonNull String[] permissions) {
				callIntent.setData(Uri.parse("tel:" + phone));
				// ACTION_CALL needs CALL_PHONE, so the permission is checked again here; if it is
				// missing, the method returns without placing a call and nothing schedules finish.
				if (ActivityCompat.checkSelfPermission(USSDCallActivity.this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				// Started for a result so that onActivityResult runs when the call screen comes
				// back, which is what closes this activity.
				startActivityForResult(callIntent, 1);
			}

			@Override
			public void permissionDenied(@NonNull String[] permissions) {
			}
		};
		PermissionsUtil.requestPermission(USSDCallActivity.this, listener, new String[]{Manifest.permission.CALL_PHONE});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Handler is created on the main thread, so finish runs there after TIME_OUT, which is
		// 2000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
				finish();
			}
		}, TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared flag is reset whenever this screen is destroyed, however the call ended.
		MyOutgoingCallHandler.isCalling = false;
	}
}
