/*
 * Each start of this service runs a background task that prunes old records, samples traffic
 * counters for each app, writes them through DBSupport and checks the mobile and roaming data
 * limits, starting PushNotificationService when a limit is reached. The steps share state through
 * fields: saveDataIntoDB sets time and accessName, which getAppList stamps on each entry, and
 * SaveData loads limits and start dates from the "dbmanagers" preferences, which the limit check
 * then reads. The order inside the task is fixed: prune, sample and store, load settings, then
 * check limits. onCreate registers a MyBroadcastReceiver for screen on and off, and onDestroy
 * unregisters it.
 */
package com.jalrolix.roamingapp.chart.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.chart.ChartUtils;
import com.jalrolix.roamingapp.chart.model.DataUsedAppObject;
import com.jalrolix.roamingapp.helper.DBSupport;
import com.jalrolix.roamingapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

@SuppressLint("SimpleDateFormat")
public class NotifyService extends Service {

	static final String ACTION = "NotifyServiceAction";
	private MyBroadcastReceiver notifyServiceReceiver;
	/**
	 * Filled at the start of each getAppList scan and cleared at its end, so it holds data only
	 * during a scan.
	 */
	public static List<ActivityManager.RunningAppProcessInfo> procInfos;
	private ActivityManager actvityManager;
	private PackageManager packageManager;
	/**
	 * saveListApp holds the current sample. dataListFromTemp holds what updateDataTempTable
	 * returns, and the code below reads each entry of it as that app's growth.
	 */
	private Vector<DataUsedAppObject> saveListApp = new Vector<DataUsedAppObject>();
	private Vector<DataUsedAppObject> dataListFromTemp = new Vector<DataUsedAppObject>();
	/**
	 * Both are loaded by SaveData from preferences and default to true; each one gates its own
	 * limit alert.
	 */
	private boolean isMobile, isRoaming;
	/**
	 * time is the timestamp, in "yyyy-MM-dd HH:mm:ss" format, stamped on every entry of a sample;
	 * timeBeforeHour is the same instant one hour earlier.
	 */
	private String accessName = "", mobileLimit, roamingLimit, time = "",
			timeBeforeHour = "";
	private DBSupport dbSupport;
	/**
	 * Indexes 0, 1 and 2 give the labels for mobile, Wi-Fi and roaming, as getAccessName uses
	 * them.
	 */
	private String[] arrayAccess;
	private SharedPreferences sharedManager;
	/**
	 * Start dates of the current counting period, in the same format as getTimeNow; SaveData fills
	 * them with the current time when they are empty.
	 */
	String mobileTimeStart, roamingTimeStart;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d("kk", "into notify service");
		notifyServiceReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// While the service lives, screen on and off reach the alarm logic through this
		// registration; onDestroy must unregister it.
		registerReceiver(notifyServiceReceiver, filter);
		dbSupport = DBSupport.getInstance(this);
		sharedManager = getSharedPreferences("dbmanagers",
				Context.MODE_PRIVATE);
		packageManager = getPackageManager();
		actvityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		arrayAccess = getResources().getStringArray(R.array.access_by);
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Each alarm firing, about every 10 seconds, reaches here and starts a new background
		// task.
		saveDataAsyncTask();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(notifyServiceReceiver);
		super.onDestroy();
	}

	/**
	 * Nothing is written when there is no connected network, because getAccessName then returns an
	 * empty string.
	 */
	private void saveDataIntoDB() {
		saveListApp.clear();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date currendTime = new Date();
		time = formatter.format(currendTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(currendTime);
		// Calendar rolls the hour back across midnight into the previous day when needed.
		calendar.add(Calendar.HOUR_OF_DAY, -1);
		timeBeforeHour = formatter.format(calendar.getTime());

		accessName = getAccessName();

		if (!accessName.equals("")) {
			saveListApp = getAppList();

			if (saveListApp != null) {
				// insert data into temp table
				dataListFromTemp = updateDataTempTable(saveListApp, currendTime);

				// update data daily used
				if (dataListFromTemp != null) {
					// The OS services entry grows with the device-wide total, so the growth of the
					// other entries is taken out of it and no byte is counted twice.
					long appsGrowth = 0;
					DataUsedAppObject osGrowth = null;
					String osPackage = getResources().getString(R.string.os_services_package_name);
					for (DataUsedAppObject growth : dataListFromTemp) {
						if (growth.getPackageName().equals(osPackage)) {
							osGrowth = growth;
						} else {
							appsGrowth += growth.getCapacityByte();
						}
					}
					if (osGrowth != null) {
						// For example, an OS growth of 5000 bytes with 3000 bytes of app growth
						// leaves 2000; if the apps' growth exceeds the total, the result is
						// clamped to 0.
						osGrowth.setCapacityByte(Math.max(0, osGrowth.getCapacityByte() - appsGrowth));
					}
					// The comparison ignores case. A Wi-Fi label matches neither branch, but it
					// still reaches the day table below.
					if (accessName.equalsIgnoreCase(getApplicationContext()
							.getResources().getString(
									R.string.access_roaming))) {
						updateDataRoaming(dataListFromTemp);
					} else if (accessName
							.equalsIgnoreCase(getApplicationContext()
									.getResources().getString(
											R.string.access_mobile))){
						// On day 1 of the month, the mobile table is cleared before this sample is
						// added.
						if (isFirstDayOFMonth())
							dbSupport.deleteDataMobile();
						updateDataMobile(dataListFromTemp);
					}

					updateDataEveryDayTable(dataListFromTemp);
				}
			}
		}
	}

	private void deleteDataBefore30Day() {
		// The cutoff comes from ChartUtils.getnDay for 30 + 1 days, and DBSupport applies it.
		String dayLimitAgo = ChartUtils.getnDay(30 + 1);
		dbSupport.deleteDataOutDay(dayLimitAgo);
	}

	/**
	 * Returns an empty string when no network is connected or the network type is neither Wi-Fi
	 * nor mobile. The checks run in order, so roaming overrides the plain mobile label. Each DB
	 * helper below calls this method again instead of reading the accessName field.
	 */
	private String getAccessName() {
		String LOCAL_TAG = "";
		ConnectivityManager conMgr = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

		if (activeNetwork != null && activeNetwork.isConnected()) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
				LOCAL_TAG = arrayAccess[1];

			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				LOCAL_TAG = arrayAccess[0];

			if (Utils.isRoaming(getApplicationContext())
					&& activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
				LOCAL_TAG = arrayAccess[2];

		}
		return LOCAL_TAG;
	}

	@SuppressLint("NewApi")
	private Vector<DataUsedAppObject> getAppList() {
		Vector<DataUsedAppObject> saveList = new Vector<DataUsedAppObject>();
		int countStreamingMedia = 0;
		procInfos = actvityManager.getRunningAppProcesses();

		long receiverApp = 0;
		// The counter for uid 1013 is read once per scan. It is added to the entry for uid 10005
		// if that process is running; otherwise it becomes its own entry below.
		long streamingByte = TrafficStats.getUidRxBytes(1013)
				+ TrafficStats.getUidTxBytes(1013);

		for (int i = 0; i < procInfos.size(); i++) {
			// TrafficStats returns cumulative received plus sent bytes for the uid, not a
			// per-interval amount.
			receiverApp = TrafficStats.getUidRxBytes(procInfos.get(i).uid)
					+ TrafficStats.getUidTxBytes(procInfos.get(i).uid);
			if (receiverApp > 0) {
				try {
					// The process name is used as the package name; a process whose name is not an
					// installed package throws NameNotFoundException and is skipped.
					ApplicationInfo application = packageManager
							.getApplicationInfo(procInfos.get(i).processName,
									PackageManager.GET_META_DATA);
					String name = packageManager.getApplicationLabel(
							application).toString();
					android.util.Log.d("appdebug", "NotifyService-name=" + name);
					String packageName = procInfos.get(i).processName;
					int uid = procInfos.get(i).uid;
					android.util.Log.d("appdebug", "name=" + name + "-receiverApp=" + receiverApp + "-type=" + accessName);
					if (name != "") {
						// For example, 2000 bytes for this uid plus 500 for uid 1013 gives an
						// entry of 2500. The count then prevents a separate streaming entry.
						if (uid == 10005) {
							countStreamingMedia++;
							DataUsedAppObject streamingApp = new DataUsedAppObject();
							streamingApp.setName(name);
							streamingApp.setCapacityByte(receiverApp
									+ streamingByte);
							streamingApp.setPackageName(packageName);
							streamingApp.setTypeAccess(accessName);
							streamingApp.setTime(time);
							saveList.add(streamingApp);
						} else {
							DataUsedAppObject appUsed = new DataUsedAppObject();
							appUsed.setName(name);
							appUsed.setCapacityByte(receiverApp);
							appUsed.setPackageName(packageName);
							appUsed.setTypeAccess(accessName);
							appUsed.setTime(time);
							saveList.add(appUsed);
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}

		// This is the device-wide total, so it includes the bytes already counted for each app
		// above; that growth is taken out of its growth after the temp table update.
		long byteUsedOS = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes();

		// A separate streaming entry is added only when no uid 10005 entry was recorded and the
		// uid 1013 counter is positive.
		if (countStreamingMedia == 0 && streamingByte > 0) {
			DataUsedAppObject streamingApp = new DataUsedAppObject();
			streamingApp.setName(getResources().getString(
					R.string.streaming_media_name));
			streamingApp.setCapacityByte(streamingByte);
			streamingApp.setPackageName(getResources().getString(
					R.string.streaming_media_package_name));
			streamingApp.setTypeAccess(accessName);
			streamingApp.setTime(time);
			saveList.add(streamingApp);
		}

		if (byteUsedOS > 0) {
			DataUsedAppObject osApp = new DataUsedAppObject();
			osApp.setName(getResources().getString(R.string.os_services_name));
			osApp.setCapacityByte(byteUsedOS);
			osApp.setPackageName(getResources().getString(
					R.string.os_services_package_name));
			osApp.setTypeAccess(accessName);
			osApp.setTime(time);
			saveList.add(osApp);
		}

		// The list is cleared so that the static field does not keep the scan's results.
		procInfos.clear();
		return saveList;
	}

	// insert data into hour table
	private void insertDataIntoHourTable(Vector<DataUsedAppObject> listFromTemp) {
		String type = getAccessName();
		dbSupport.insertDataInHour(listFromTemp, type);
	}

	private void deleteDataOutHour(String time) {
		dbSupport.deleteDataOutHour(time);
	}

	// update data day table
	private void updateDataEveryDayTable(Vector<DataUsedAppObject> listFromTemp) {
		String type = getAccessName();
		dbSupport.updateDataEveryDayTable(listFromTemp, type);
	}

	private void updateDataRoaming(Vector<DataUsedAppObject> listFromTemp) {
		String type = getAccessName();
		dbSupport.updateDataRoaming(listFromTemp, type);
	}

	private void updateDataMobile(Vector<DataUsedAppObject> listFromTemp) {
		String type = getAccessName();
		dbSupport.updateDataMobile(listFromTemp, type);
	}

	private Vector<DataUsedAppObject> updateDataTempTable(
			Vector<DataUsedAppObject> listApp, Date currendTime) {
		// Date.getDate gives the day of the month, 1 to 31, which is passed to DBSupport together
		// with the access label.
		int day = currendTime.getDate();
		String type = getAccessName();
		return dbSupport.updateDataTempTable(listApp, day, type);
	}

	private void saveDataAsyncTask() {
		new AsyncTask<String, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Boolean doInBackground(String... params) {
				// Pruning runs first, then sampling, which sets accessName for the limit check
				// below.
				deleteDataBefore30Day();
				saveDataIntoDB();
				IntentFilter filter = new IntentFilter();
				filter.addAction(ACTION);
				registerReceiver(notifyServiceReceiver, filter);
				// Must run before the checks, because it loads mobileLimit, roamingLimit, the
				// flags and the start dates they use.
				SaveData();
				if (accessName.equals(getApplicationContext().getResources()
						.getString(R.string.access_mobile))) {
					// The once-flag is read before any reset below. So on the run that resets it,
					// a flag that was already true still holds back the alert until the next run.
					boolean check = sharedManager.getBoolean(
							"statemobileonce", false);
					// Day 1, or the first mobile run of a new month, moves the mobile start to now
					// and clears the once-flag, so the alert can fire again this month.
					if (isFirstDayOFMonth() || !mobileTimeStart.startsWith(getTimeNow().substring(0, 7))) {
						saveStringValue("mobilestartdate",
								getTimeNow());
						saveBooleanValue(
								"statemobileonce", false);
					}
					if (!check && isMobile) {
						long dataCou = dbSupport
								.getUsedByteMobile(mobileTimeStart);
						// The limit is in megabytes: the default "600" becomes 600 * 1024 * 1024 =
						// 629,145,600 bytes. A non-numeric value makes parseLong throw
						// NumberFormatException.
						if (Long.parseLong(mobileLimit) * 1024 * 1024 <= dataCou) {
							// The flag is set before notifying, so the mobile alert fires at most
							// once until the month's reset clears it.
							saveBooleanValue(
									"statemobileonce", true);
							// "actitionpush" carries the limit string and "stringnotify" the
							// format text, which PushNotificationService combines.
							Intent pushIntent = new Intent(
									getApplicationContext(),
									PushNotificationService.class);
							pushIntent.putExtra(
									"actitionpush", mobileLimit);
							pushIntent.putExtra(
									"stringnotify",
									getApplicationContext().getString(
											R.string.dialog_greater_limit));
							getApplicationContext().startService(pushIntent);
						}
					}
				} else if (accessName.equals(getApplicationContext()
						.getResources().getString(R.string.access_roaming))) {
					if (isRoaming) {
						long dataCou = dbSupport
								.getUsedByteRoaming(roamingTimeStart);
						// The default "5" becomes 5,242,880 bytes. There is no once-flag here: the
						// start date moves to now and the roaming data is deleted, so the next
						// alert needs the limit to be used again from zero.
						if (Long.parseLong(roamingLimit) * 1024 * 1024 <= dataCou) {
							saveStringValue(
									"ROAMINGstartdate",
									getTimeNow());
							dbSupport.deleteDataRoaming();
							Intent pushIntent = new Intent(
									getApplicationContext(),
									PushNotificationService.class);
							pushIntent.putExtra(
									"actitionpush", roamingLimit);
							pushIntent.putExtra(
									"stringnotify",
									getApplicationContext().getString(
											R.string.roaming_title_data));
							getApplicationContext().startService(pushIntent);
						}

					}
				}
				return true;
			}

			@Override
			protected void onPostExecute(Boolean thumb) {
				super.onPostExecute(thumb);
			}
		}.execute();
	}

	/**
	 * Keeps the time of day but sets the day of the year to 1, giving January 1 of the same year;
	 * it returns an empty string if startDate does not parse.
	 */
	private String getTimeEnd(String startDate) {
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date dateTime;
			Calendar c = Calendar.getInstance();
			dateTime = formatter.parse(startDate);
			c.setTime(dateTime);
			c.set(Calendar.DAY_OF_YEAR, 1);
			Date newDate = c.getTime();
			return formatter.format(newDate);
		} catch (Exception e) {
			return "";
		}

	}

	/**
	 * Uses the same pattern as the stored start dates, so their string prefixes can be compared
	 * directly.
	 */
	private String getTimeNow() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date fromCalendar = c.getTime();
		return formatter.format(fromCalendar);
	}

	private void saveStringValue(String key, String value) {
		// commit writes synchronously, and it runs here on the task's background thread.
		SharedPreferences.Editor editor = sharedManager.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private void saveBooleanValue(String key, boolean value) {
		SharedPreferences.Editor editor = sharedManager.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Writes the limits back, so a default such as "600" becomes a stored value on the first run.
	 */
	private void SaveData() {
		Date date = new Date();
		isMobile = sharedManager.getBoolean("statemobileactive",
				true);
		isRoaming = sharedManager.getBoolean("stateroamingactive",
				true);
		mobileLimit = sharedManager.getString(
				"mobilelimit", "600");
		roamingLimit = sharedManager.getString(
				"roaminglimit", "5");

		saveStringValue("mobilelimit", mobileLimit);
		saveStringValue("roaminglimit", roamingLimit);
		mobileTimeStart = sharedManager.getString(
				"mobilestartdate", "");
		roamingTimeStart = sharedManager.getString(
				"ROAMINGstartdate", "");
		if (mobileTimeStart.equals("")) {
			mobileTimeStart = getTimeNow();
			saveStringValue("mobilestartdate",
					mobileTimeStart);
		}

		if (roamingTimeStart.equals("")) {
			roamingTimeStart = getTimeNow();
			saveStringValue("ROAMINGstartdate",
					roamingTimeStart);
		}

	}

	/**
	 * Uses the device's default time zone and locale calendar.
	 */
	private boolean isFirstDayOFMonth() {
		Calendar calendar = Calendar.getInstance();
		if (calendar.get(Calendar.DAY_OF_MONTH) == 1)
			return true;
		else
			return false;
	}
}
