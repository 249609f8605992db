/*
 * Samples per-app network traffic on each start command and writes it to the usage database. It
 * then checks the mobile and roaming limits and asks PushNotificationService to notify when one is
 * reached. Each start runs one background task in this order: prune old rows, detect the access
 * type, collect per-app byte counts for updateDataTempTable, load limits and start dates from
 * preferences, then compare the stored total with the limit. accessName, time, the limits and the
 * start dates are instance fields shared between these steps, so the limit check depends on
 * saveDataIntoDB and SaveData having run first in the same task.
 */
package com.jalrolix.roamingapp.chart.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.chart.ChartUtils;
import com.jalrolix.roamingapp.chart.model.DataUsedAppObject;
import com.jalrolix.roamingapp.helper.RoamingUsageDatabase;
import com.jalrolix.roamingapp.helper.VersionHelper;
import com.jalrolix.roamingapp.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ManagerDataUsageService extends Service {

    private RoamingUsageDatabase dbSupport;
    private ActivityManager actvityManager;
    private PackageManager packageManager;

    private boolean isMobile;
    private boolean isRoaming;
    /**
     * Emptied at the start of each sample and then replaced by the list from the process scan.
     */
    private Vector<DataUsedAppObject> saveListApp = new Vector<>();
    /**
     * Limits are kept as strings holding megabytes and parsed with Long.parseLong when checked.
     */
    private String mobileLimit, roamingLimit;
    private SharedPreferences sharedManager;
    String mobileTimeStart, roamingTimeStart;
    private ManagerDataUsageBroadReceiver notifyServiceReceiver;
    /**
     * The action for which notifyServiceReceiver is registered again in every background run.
     */
    static final String ACTION = "NotifyServiceAction";
    public static List<ActivityManager.RunningAppProcessInfo> procInfos;
    private Vector<DataUsedAppObject> dataListFromTemp = new Vector<>();
    /**
     * Set by saveDataIntoDB for each sample. It is empty when no network is connected, and then no
     * traffic is sampled.
     */
    private String accessName = "";
    /**
     * Loaded from R.array.access_by in onCreate. getAccessName reads index 0 for mobile, 1 for
     * wifi and 2 for roaming, so the array needs at least three entries.
     */
    private String[] arrayAccess;
    /**
     * The timestamp of the current sample, stamped onto every object built during that sample.
     */
    private String time = "";
    private String timeBeforeHour = "";

    @Override
    public void onCreate() {
        super.onCreate();


        notifyServiceReceiver = new ManagerDataUsageBroadReceiver();
        // Screen on and off reach the same receiver, so the repeating alarm is cancelled and
        // restarted while the service is alive.
        final IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(notifyServiceReceiver, screenStateFilter);

        dbSupport = RoamingUsageDatabase.getInstance(this);
        // All flags, limits and start dates below live in this private preferences file.
        sharedManager = getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
        packageManager = getPackageManager();
        actvityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        arrayAccess = getResources().getStringArray(R.array.access_by);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start, including each alarm tick, launches a new background task. The return value
        // comes from the base Service.
        saveDataAsyncTask();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can't bind; the service is only started.
        return null;
    }

    /**
     * method save use wifi, data usage of app in an interval;
     */
    private void saveDataAsyncTask() {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... arg0) {
                // Pruning runs before the new sample is written.
                deleteDataBefore30Day();
                saveDataIntoDB();

                // Registers notifyServiceReceiver for ACTION, from the background thread, on every
                // run.
                IntentFilter intentfilter = new IntentFilter();
                intentfilter.addAction(ACTION);
                registerReceiver(notifyServiceReceiver, intentfilter);

                // Must run before the check below because it fills isMobile, the limits and
                // mobileTimeStart. On the very first run mobileTimeStart would otherwise still be
                // null when startsWith is called.
                SaveData();
                if (accessName.equals(getApplicationContext().getResources().getString(R.string.access_mobile))) {
                    boolean stateMobileOnce = sharedManager.getBoolean("statemobileonce", false);
                    // Starts a new mobile period when today is the 1st, or when the stored start
                    // is in a different month. substring(0, 7) of the yyyy-MM-dd HH:mm:ss form is
                    // the year and month. stateMobileOnce was read before this reset and
                    // mobileTimeStart keeps its old value, so the new period takes effect on the
                    // next run.
                    if (isFirstDayOFMonth() || !mobileTimeStart.startsWith(getTimeNow().substring(0, 7))) {
                        saveStringValue("mobilestartdate", getTimeNow());
                        saveBooleanValue("statemobileonce", false);
                    }

                    if (!stateMobileOnce) {
                        if (isMobile) {
                            // With the default limit "600", the threshold is 600 * 1048576 =
                            // 629145600 bytes. A total at or above that sends one notification and
                            // sets the once flag.
                            long total = dbSupport
                                    .getUsedByteMobile(mobileTimeStart);
                            // limit is stored in MB
                            if (Long.parseLong(mobileLimit) * 1048576L <= total) {
                                // The flag limits the mobile notification to one until it is
                                // cleared at the start of a new month.
                                saveBooleanValue("statemobileonce", true);
                                // The notification service receives the limit string under
                                // "actitionpush" and the message under "stringnotify".
                                Intent i = new Intent(
                                        getApplicationContext(),
                                        PushNotificationService.class);
                                i.putExtra("actitionpush", mobileLimit);
                                i.putExtra("stringnotify", getApplicationContext().getString(R.string.dialog_greater_limit));
                                getApplicationContext().startService(i);
                            }
                        }
                    }

                } else if (accessName.equals(getApplicationContext().getResources().getString(R.string.access_roaming))) {
                    // Roaming has no once-only flag. When the limit is reached, the stored start
                    // date moves to now, so SaveData on the next run hands a fresh start to
                    // getUsedByteRoaming.
                    if (isRoaming) {
                        long total = dbSupport.getUsedByteRoaming(roamingTimeStart);
                        // With the default "5", the threshold is 5 * 1048576 = 5242880 bytes.
                        if (Long.parseLong(roamingLimit) * 1048576L <= total) {
                            saveStringValue("ROAMINGstartdate", getTimeNow());
                            Intent i = new Intent(
                                    getApplicationContext(),
                                    PushNotificationService.class);
                            i.putExtra("actitionpush", roamingLimit);
                            i.putExtra("stringnotify", getApplicationContext().getString(R.string.roaming_title_data));
                            getApplicationContext().startService(i);
                        }
                    }
                }

                // The task always returns true, and onPostExecute doesn't use the result.
                return true;

            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);

            }
        }.execute();

    }

    /*
     * load limits and start dates from preferences, initializing missing start dates.
     */
    private void SaveData() {
        @SuppressWarnings("unused")
        Date date = new Date();
        isMobile = sharedManager.getBoolean("statemobileactive", true);
        isRoaming = sharedManager.getBoolean("stateroamingactive", true);
        // Defaults are "600" for mobile and "5" for roaming when nothing is stored; isMobile and
        // isRoaming default to true.
        mobileLimit = sharedManager.getString("mobilelimit", "600");
        roamingLimit = sharedManager.getString("roaminglimit", "5");

        // Writing the limits back persists the defaults on the first run, so later reads find
        // stored values.
        saveStringValue("mobilelimit", mobileLimit);
        saveStringValue("roaminglimit", roamingLimit);

        mobileTimeStart = sharedManager.getString("mobilestartdate", "");
        roamingTimeStart = sharedManager.getString("ROAMINGstartdate", "");
        // An empty string means no start date was ever stored. The current time becomes the period
        // start and is saved, so both start dates are non-empty after this method.
        if (mobileTimeStart.equals("")) {
            mobileTimeStart = getTimeNow();
            saveStringValue("mobilestartdate", mobileTimeStart);
        }

        if (roamingTimeStart.equals("")) {
            roamingTimeStart = getTimeNow();
            saveStringValue("ROAMINGstartdate", roamingTimeStart);
        }

    }

    private void saveStringValue(String key, String value) {
        SharedPreferences.Editor editor = sharedManager.edit();
        editor.putString(key, value);
        // commit writes synchronously; every caller here runs inside doInBackground.
        editor.commit();
    }

    /**
     * get now date
     */
    private String getTimeNow() {
        Calendar c = Calendar.getInstance();
        // Formats with the default time zone. The month comparison in the background task relies
        // on the first seven characters being year and month.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(c.getTime());
    }

    /*
     * delete data older than 31 days
     */
    private void deleteDataBefore30Day() {
        // The cutoff from ChartUtils.getnDay(31) goes straight to deleteDataOutDay.
        String dateLimit = ChartUtils.getnDay(31);
        dbSupport.deleteDataOutDay(dateLimit);

    }

    /**
     * method save use wifi, data usage of app in an interval
     */
    private void saveDataIntoDB() {
        this.saveListApp.clear();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        // One timestamp per sample, so every object built in this sample shares the same time
        // string.
        time = format.format(date);


        // Detect Access
        accessName = getAccessName(); //get Access Name


        int versionOverLollipop = VersionHelper.getVersionSdkIntCompat();
        // API level 21 and above take processes from ProcessManager; older levels use
        // ActivityManager.getRunningAppProcesses.
        boolean state = versionOverLollipop >= 21;
        // With no connected network, getAccessName returns the empty literal and nothing is
        // scanned or written.
        if (accessName != "") {
            if (state)
                saveListApp = getAppListLollipop();
            else
                saveListApp = getAppList();

            if (saveListApp != null) {
                updateData(saveListApp, date);
            }
        }
    }

    /*
     * update data (wifi, data usage) into temp table
     */
    private void updateData(Vector<DataUsedAppObject> listApp, Date date) {
        // Date.getDate gives the day of the month, 1 to 31. The access name is read again here, so
        // it reflects the network at this moment rather than the field value stamped on the
        // objects.
        int day = date.getDate();
        String accessName = getAccessName();
        dbSupport.updateDataTempTable(listApp, day, accessName);

    }

    /*
     * method get data access name (Mobile, Wifi or Roaming)
     */
    private String getAccessName() {
        String accessName = "";
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // A missing or disconnected network leaves the name empty.
        if (networkInfo != null) {
            if (networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    accessName = arrayAccess[1];
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    accessName = arrayAccess[0];
                }
                //Check roam data or not
                if (Utils.isRoaming(getApplicationContext())) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        accessName = arrayAccess[2];
                    }
                }

            }

        }

        return accessName;
    }

    /**
     * method get list app and network data usage
     */
    @SuppressLint("NewApi")
    private Vector<DataUsedAppObject> getAppList() {
        Vector<DataUsedAppObject> listApp = new Vector<>();
        procInfos = actvityManager.getRunningAppProcesses();
        // uid 1013 is the media server
        long mediaApp = TrafficStats.getUidRxBytes(1013) + TrafficStats.getUidTxBytes(1013);
        int streamingMedia = 0;
        for (int i = 0; i < procInfos.size(); i++) {
            // TrafficStats returns cumulative received plus sent bytes per uid, not a delta since
            // the last sample. Zero or unsupported (negative) counts fail the > 0 test and are
            // skipped.
            long receiverApp = TrafficStats.getUidRxBytes(procInfos.get(i).uid)
                    + TrafficStats.getUidTxBytes(procInfos.get(i).uid);
            if (receiverApp > 0) {
                String name;
                // The label comes from the package manager. When the process name isn't an
                // installed package, the raw process name is used instead.
                try {
                    name = packageManager.getApplicationLabel(
                            packageManager.getApplicationInfo(procInfos.get(i).processName, PackageManager.GET_META_DATA))
                            .toString();
                } catch (PackageManager.NameNotFoundException e) {
                    name = procInfos.get(i).processName;
                }
                String namePackage = procInfos.get(i).processName;
                int uid = procInfos.get(i).uid;
                Log.d("getAppList", "namePackage = "
                        + namePackage + "-receiverApp=" + receiverApp + "byte" + " -type=" + accessName);
                // Processes whose label is empty are dropped.
                if (!"".equals(name)) {
                    // For uid 10005 the media server bytes are added and streamingMedia is
                    // counted, which suppresses the separate row below. For example, 2000 bytes
                    // for the app plus 500 for the media server gives 2500 on that row.
                    if (uid == 10005) {
                        streamingMedia++;
                        DataUsedAppObject dataUsedAppObject = new DataUsedAppObject();
                        dataUsedAppObject.setName(name);
                        dataUsedAppObject.setCapacityByte(receiverApp + mediaApp);
                        dataUsedAppObject.setPackageName(namePackage);
                        dataUsedAppObject.setTypeAccess(accessName);
                        dataUsedAppObject.setTime(time);
                        listApp.add(dataUsedAppObject);

                    } else {
                        DataUsedAppObject dataUsedAppObject = new DataUsedAppObject();
                        dataUsedAppObject.setName(name);
                        dataUsedAppObject.setCapacityByte(receiverApp);
                        dataUsedAppObject.setPackageName(namePackage);
                        dataUsedAppObject.setTypeAccess(accessName);
                        dataUsedAppObject.setTime(time);
                        listApp.add(dataUsedAppObject);

                    }

                }

            }
        }
        // A separate streaming-media row, named from resources, is added only when no uid 10005
        // process was seen and the media server moved bytes.
        if (streamingMedia == 0 && mediaApp > 0) {

            DataUsedAppObject dataUsedAppObject = new DataUsedAppObject();
            dataUsedAppObject.setName(getResources().getString(R.string.streaming_media_name));
            dataUsedAppObject.setCapacityByte(mediaApp);
            dataUsedAppObject.setPackageName(getResources().getString(R.string.streaming_media_package_name));
            dataUsedAppObject.setTypeAccess(accessName);
            dataUsedAppObject.setTime(time);
            listApp.add(dataUsedAppObject);
        }
        // procInfos is a static field shared by all instances. It is emptied after each scan, so
        // it holds nothing between samples.
        procInfos.clear();
        return listApp;
    }

    /** method get list app and network data usage on Lollipop and above **/
    private Vector<DataUsedAppObject> getAppListLollipop() {
        Vector<DataUsedAppObject> listApp = new Vector<>();
        List<AndroidAppProcess> procInfosTem = new ArrayList<>();
        // Follows the same steps as getAppList, but processes come from ProcessManager and the
        // package name comes from getPackageName rather than the process name.
        procInfosTem = ProcessManager.getRunningAppProcesses();
        long mediaApp = TrafficStats.getUidRxBytes(1013) + TrafficStats.getUidTxBytes(1013);
        int streamingMedia = 0;
        for (int i = 0; i < procInfosTem.size(); i++) {
            long receiverApp = TrafficStats.getUidRxBytes(procInfosTem.get(i).uid)
                    + TrafficStats.getUidTxBytes(procInfosTem.get(i).uid);
            if (receiverApp > 0) {
                String name;
                try {
                    name = packageManager.getApplicationLabel(
                            packageManager.getApplicationInfo(procInfosTem.get(i).name, PackageManager.GET_META_DATA))
                            .toString();
                } catch (PackageManager.NameNotFoundException e) {
                    name = procInfosTem.get(i).name;
                }
                String namePackage = procInfosTem.get(i).getPackageName();
                int uid = procInfosTem.get(i).uid;
                Log.d("getAppList", "namePackage = "
                        + namePackage + "-receiverApp=" + receiverApp + "byte" + " -type=" + accessName);
                if (!"".equals(name)) {
                    if (uid == 10005) {
                        streamingMedia++;
                        DataUsedAppObject dataUsedAppObject = new DataUsedAppObject();
                        dataUsedAppObject.setName(name);
                        dataUsedAppObject.setCapacityByte(receiverApp + mediaApp);
                        dataUsedAppObject.setPackageName(namePackage);
                        dataUsedAppObject.setTypeAccess(accessName);
                        dataUsedAppObject.setTime(time);
                        listApp.add(dataUsedAppObject);

                    } else {
                        DataUsedAppObject dataUsedAppObject = new DataUsedAppObject();
                        dataUsedAppObject.setName(name);
                        dataUsedAppObject.setCapacityByte(receiverApp);
                        dataUsedAppObject.setPackageName(namePackage);
                        dataUsedAppObject.setTypeAccess(accessName);
                        dataUsedAppObject.setTime(time);
                        listApp.add(dataUsedAppObject);

                    }

                }

            }
        }
        if (streamingMedia == 0 && mediaApp > 0) {

            DataUsedAppObject dataUsedAppObject = new DataUsedAppObject();
            dataUsedAppObject.setName(getResources().getString(R.string.streaming_media_name));
            dataUsedAppObject.setCapacityByte(mediaApp);
            dataUsedAppObject.setPackageName(getResources().getString(R.string.streaming_media_package_name));
            dataUsedAppObject.setTypeAccess(accessName);
            dataUsedAppObject.setTime(time);
            listApp.add(dataUsedAppObject);
        }
        procInfosTem.clear();
        return listApp;
    }


    private boolean isFirstDayOFMonth() {
        int date = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // DAY_OF_MONTH is 1-based, so 1 is the first day of the month.
        if (date == 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Commits synchronously, like saveStringValue, and is called only from the background task.
     */
    private void saveBooleanValue(String key, boolean value) {
        SharedPreferences.Editor editor = sharedManager.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
