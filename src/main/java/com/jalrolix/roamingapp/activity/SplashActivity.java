/*
 * Decides at launch whether the app goes to the home screen or to the login screen. onCreate fixes
 * the app language, saving the device language on first run, applies it, schedules the data-usage
 * service and then calls getSaveInfo. With no connected network it trusts the saved token until
 * its saved expiry time. With a connection it posts the token to the validation URL through
 * Volley, and processAuthenResponse stores the returned token, phone and a new expiry before going
 * home. Every failure path ends in gotoLogin, and both exits finish this activity.
 */
package com.jalrolix.roamingapp.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.chart.receiver.ManagerDataUsageService;
import com.jalrolix.roamingapp.chart.receiver.NotifyService;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is a roaming splash screen
 */
public class SplashActivity extends Activity {
    /**
     * Holds the most recent alarm PendingIntent created by either scheduling method.
     */
    private PendingIntent pendingIntent;
    private Context mContext;
    private RequestQueue queue;
    /**
     * sharedPref is the login file named by login_share_private and holds token, phone, is_login
     * and last_login_time. sharedManager is the "dbmanagers" file holding current_language, which
     * the search screens also read.
     */
    private SharedPreferences sharedPref, sharedManager;
    /**
     * isConnectingToInternet sets isMobileConnected when a connected network is of mobile type.
     * onKeyDown sets backPress, which stops gotoHomePage.
     */
    private boolean isMobileConnected = false, backPress = false;
    private int valuePreference = 0;
    /**
     * Key in the "isService" preferences file. Its stored int decides whether startService
     * schedules the data-usage alarm.
     */
    private String firsStartKey = "isCheckFirstStart";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash_screen);
        //Get share preferences
        sharedPref = getSharedPreferences(getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);
        sharedManager = getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);

        // An empty string means no language has been chosen yet. The device language is then
        // saved, so later launches and other screens read the same value.
        String lang = sharedManager.getString("current_language", "");

        //Set locale
        if (lang.equals("")) {
            lang = Locale.getDefault().getLanguage();
            SharedPreferences.Editor editor = sharedManager.edit();
            editor.putString("current_language", lang);
            editor.commit();
        }
        // Applied before scheduling and navigation, so strings fetched afterwards, such as the
        // toast messages, come out in this language.
        setLocale(lang);

        mContext = this;
        //Start Service
        startService();
        //Start check login/dowload info
        getSaveInfo();
    }

    /**
     * Set locale update data base on input local (en/vi)
     *
     * @param localeName local name
     */
    private void setLocale(String localeName) {
        Locale myLocale = new Locale(localeName);
        // Locale.setDefault changes the default for the whole process, and updateConfiguration
        // then points this context's resources at the same locale.
        Locale.setDefault(myLocale);
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(conf,getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Start service (base on first start app)
     */
    private void startService() {
        valuePreference = loadPreference(firsStartKey);
        // Only the stored value 121 skips scheduling. The default 1 from loadPreference, or any
        // other value, schedules the alarm on every launch.
        if (valuePreference != 121) {
            seviceSaveDataUsage();
        }
    }

    /**
     * Start service get saved data usage
     */
    private void seviceSaveDataUsage() {
        Intent serviceObject = new Intent(this, ManagerDataUsageService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // AlarmManager replaces the earlier alarm for it instead of adding a second one.
        pendingIntent = PendingIntent.getService(this, 0, serviceObject, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Wake up every 10 seconds
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, 10);
        // The first run fires 10 seconds from now and then every 10000 ms. RTC_WAKEUP uses
        // wall-clock time and wakes the device.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 10000L,
                pendingIntent);
    }

    /**
     * Return value start app
     *
     * @param key is key get value
     * @return saved start value, 1 if not set
     */
    private int loadPreference(String key) {
        return getSharedPreferences("isService", MODE_PRIVATE).getInt(key, 1);
    }

    /**
     * Check connectivity/token (if success => start app, else => go to first page login)
     */
    private void getSaveInfo() {
        try {
            // Zero connected networks takes the offline path, which never contacts the server.
            if (isConnectingToInternet() == 0) {
                String token = sharedPref.getString("token", "");
                if (token != null && token.length() > 0) {
                    //Check time save login
                    int last_login_time = sharedPref.getInt("last_login_time", 0);
                    // last_login_time and the right-hand side are both seconds since the epoch. A
                    // missing value reads as 0, which is never in the future, so it leads to
                    // login.
                    if (last_login_time > (int) (new Date().getTime() / 1000)) {
                        //Go to home page
                        gotoHomePage();
                    } else {
                        //Show message an go to login page (token/id expire)
                        Utils.showMessage(mContext, getResources().getString(R.string.no_connection));
                        gotoLogin();
                    }
                } else// Go to login page (token is empty)
                {
                    Utils.showMessage(mContext, getResources().getString(R.string.no_connection));
                    gotoLogin();
                }
            } else {
                processLogin();
            }
        } catch (Exception ex) {
            // Any exception, including one from the connectivity check, sends the user to login.
            ex.printStackTrace();
            gotoLogin();
        }
    }

    /**
     * Go to login page base token in share preference file
     */
    private void processLogin() {
        String token = sharedPref.getString("token", "");
        // With a connection but no saved token there is nothing to validate, so it goes straight
        // to login.
        if (token != null && token.length() > 0) {
            doLogin(token);
        } else// Token is empty ==> Go to login page
        {
            gotoLogin();
        }
    }

    /**
     * Check connection
     *
     * @return int (0 is not network,>0 has network)
     */
    public int isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        int connectedCount = 0;
        if (connectivity != null) {
            // Counts every network in CONNECTED state; for example, Wi-Fi and mobile both
            // connected return 2 and set isMobileConnected.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        connectedCount += 1;
                        if (info[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                            isMobileConnected = true;
                        }
                    }
                }
            }
        }
        return connectedCount;
    }

    /**
     * Do login process and save to local variable
     *
     * @param token saved login token to validate
     */
    private void doLogin(final String token) {
        // A new request queue is built on each call. Volley delivers the response and error
        // callbacks below on the main thread.
        queue = Volley.newRequestQueue(this);
        StringRequest request = new StringRequest(Request.Method.POST, UrlHelper.ValidateToken,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        processAuthenResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Show message and go to login page
                Utils.showMessage(mContext, getResources().getString(R.string.error));
                gotoLogin();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Sent as form parameters in the POST body, with the saved token as the only
                // field.
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                return params;
            }
        };
        // Each attempt times out after 2000 ms, with one retry and a backoff multiplier of 1.0, so
        // the retry also waits 2000 ms. After that the error listener sends the user to login.
        request.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
        queue.add(request);
    }

    /**
     * Format response from token server
     *
     * @param codeResponse JSON result from server with errorCode, token and phone
     */
    private void processAuthenResponse(String codeResponse) {
        boolean isError = false;
        try {
            // An empty body counts as a failure. A body that is not JSON, or that lacks errorCode,
            // token or phone, throws and is also caught below as a failure.
            if (codeResponse.compareTo("") != 0) {
                JSONObject jsonObj = new JSONObject(codeResponse);
                String error = jsonObj.getString("errorCode");
                // Only errorCode "0" counts as success. The token saved is the one the server
                // returns, which replaces the stored one.
                if (error.equals("0")) {// Response success
                    String token = jsonObj.getString("token");
                    String phoneNumber = jsonObj.getString("phone");
                    //Save infor to share preference
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("token", token);
                    editor.putBoolean("is_login", true);
                    editor.putString("phone", phoneNumber);
                    // Save login time
                    int last_login_time = (int) (new Date().getTime() / 1000) + (30 * 24 * 3600);
                    editor.putInt("last_login_time", last_login_time);
                    editor.commit();
                } else {
                    isError = true;
                }
            } else {
                isError = true;
            }
        } catch (Exception e) {
            isError = true;
        }
        // Navigation happens only after the preferences are committed, so the next screen reads
        // the saved login.
        if (isError) {
            gotoLogin();
        } else {
            gotoHomePage();
        }
    }

    /**
     * Hot key back (if key back => back press = true)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The flag is never cleared. gotoHomePage checks it, so a splash the user backed out
            // of does not open home when the login check finishes later.
            backPress = true;
        }
        // The key is still passed on, so back keeps its default behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Go to home page
     */
    private void gotoHomePage() {
        if (backPress) {
            return;
        }
        Intent intent = new Intent(mContext, HomeActivity.class);
        Intent getIntent = getIntent();
        // A "message" extra given to this screen is forwarded to HomeActivity, so it survives the
        // extra hop through the splash.
        if (getIntent.getExtras() != null) {
            if (getIntent.getExtras().getString("message") != null) {
                intent.putExtra("message", getIntent.getExtras().getString("message"));
            }
        }
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back from home does not
        // return here.
        finish();
    }

    /**
     * Go to login page
     */
    private void gotoLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
        // Unlike gotoHomePage, this ignores backPress and always starts the login screen.
        finish();
    }

    /**
     * Update status true into local file - is first login app = true for not start again
     */
    private void seviceNotification() {
        // Writing 121 under firsStartKey makes startService skip the data-usage alarm on later
        // launches. The method then schedules NotifyService on the same 10-second repeat.
        savePreference(firsStartKey, 121);
        Intent serviceObject = new Intent(this, NotifyService.class);
        // It uses the same request code 0 as the data-usage alarm, but the target service differs,
        // so the two PendingIntents are distinct and both alarms can exist together.
        pendingIntent = PendingIntent.getService(this, 0, serviceObject, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Wake up every 10 seconds
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.add(Calendar.SECOND, 10);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), 10000L,
                pendingIntent);
    }

    /**
     * Save status login
     *
     * @param key   key save share preference
     * @param value status login
     */
    private void savePreference(String key, int value) {
        // This is the same "isService" file that loadPreference reads, and commit writes it
        // synchronously before returning.
        SharedPreferences preferences = getSharedPreferences("isService", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
