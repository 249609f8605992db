/*
 * Hosts the app's main screen: a navigation drawer whose entries map to numbered positions in
 * selectItem, each of which loads a fragment into content_frame through changeTab and
 * replaceFragment while swapping between a home and a back-arrow action bar. onCreate loads
 * config, opens the local price database, reads the login preferences that gate several entries,
 * opens the tab named by the launching intent, then starts the rate sync. That sync runs
 * getNewRates, processGetNewRatesInfo, doGetRoamingChargeChanged and processGetRateInfo in turn.
 * It writes rows through parseRoamingCharge and parsePreferentialNote and saves the sync time in
 * the second preferences file.
 */
package com.jalrolix.roamingapp.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.chart.RoamingManagerFragment;
import com.jalrolix.roamingapp.fragment.ContactFragmentHome;
import com.jalrolix.roamingapp.fragment.ExpandListFragment;
import com.jalrolix.roamingapp.fragment.GuideLineFragment;
import com.jalrolix.roamingapp.fragment.HomeFragment;
import com.jalrolix.roamingapp.fragment.MissCallFragment;
import com.jalrolix.roamingapp.fragment.RegisterRoamingFragment;
import com.jalrolix.roamingapp.fragment.RoamingGuideFrament;
import com.jalrolix.roamingapp.fragment.RoamingPricesFragment;
import com.jalrolix.roamingapp.fragment.RoamingPricesSearchFragment;
import com.jalrolix.roamingapp.fragment.SMSstripFragmentHome;
import com.jalrolix.roamingapp.fragment.SettingListFragment;
import com.jalrolix.roamingapp.fragment.SupportPeopleFragment;
import com.jalrolix.roamingapp.fragment.UserGuideFragment;
import com.jalrolix.roamingapp.fragment.WifiRoamingFragment;
import com.jalrolix.roamingapp.helper.DataRoamingPriceHelper;
import com.jalrolix.roamingapp.model.PackageUsageItem;
import com.jalrolix.roamingapp.model.PopupAlert;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.model.PopupEdit;
import com.jalrolix.roamingapp.model.PopupEmergencyCall;
import com.jalrolix.roamingapp.model.TabObject;
import com.jalrolix.roamingapp.permission.PermissionListener;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.receiver.RoamingService;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.PackageUtil;
import com.jalrolix.roamingapp.utils.TagUtil;
import com.jalrolix.roamingapp.utils.Utils;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;
import com.jalrolix.roamingapp.utils.WifiRoamingUtil;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint checks are silenced for the whole class: inflating layouts with a null parent, as both
 * action bar builders do, and API-level use.
 */
@SuppressLint({"InflateParams", "NewApi"})
public class HomeActivity extends AppCompatActivity implements OnClickListener {

    public static TextView nameTv;
    // Log tag passed to AppLogger in the subscriber check and rate sync paths.
    private static final String TAG = TagUtil.tag(HomeActivity.class);
    // Single progress dialog shared by the password change and the rate download.
    // showProgressDialog creates it on first use and reuses it, so only one of those waits can be
    // on screen at a time.
    private ProgressDialog prDialog;

    // Volley queue created in onCreate and used by getNewRates. doGetRoamingChargeChanged replaces
    // it with a new queue on each call, while sendChangePassword builds its own local queue
    // instead.
    private RequestQueue queue;
    // Progress dialog for the Wifi roaming subscriber check. It is kept in a field so each
    // checkSubscriberType callback can close it and so a new check can dismiss any earlier one
    // first.
    private SweetAlertDialog prCheckSubType;

    private DrawerLayout mDrawerLayout;
    // Drawer rows; onClick turns each row's id into a selectItem position.
    private LinearLayout llRoamingCallBack, llRegisterRoaming, llRoamingPrice,
            llRoamingManager, llRoamingGuild, llSetting, llHome, llItemSupport,
            llUSSD_SMS, llWifiRoaming, llMissedCall;
    // Header views of the home action bar: selectItem shows the icon only for position 0 and the
    // title for every other position.
    public ImageView imvIconHome;
    public TextView txvTitleHome;
    private ActionBarDrawerToggle mDrawerToggle;

    // guideDetailActionBar and homeActionBar are built once and swapped by replaceFragment and
    // onBackPressed. onBackPressed compares the current custom view against these exact instances,
    // so they must not be re-inflated.
    private View leftDrawer, homeActionBar, guideDetailActionBar;
    private TextView tvChangePassword, tvLogOut, tvInfoAccount, tvTongDai,
            tvQuestion, tvGuideUse;

    // Public drawer labels that onCreate greys out with text_not_login when no user is logged in.
    public TextView txvRoamingCallback, txvRoamingManager, txtSMSTrip,
            txtWifiRoaming;

    // Set by the first back press when one back stack entry remains; the next such press finishes
    // the activity.
    private boolean doubleBackToExitPressedOnce;
    // isLogin is read once from the is_login preference in onCreate and is not re-read later in
    // this class. It gates positions 1, 3, 4 and 12 of selectItem.
    private boolean isLogin, isExpand;

    // Names of the tabs opened via changeTab. Opening "home" resets it to that single entry; any
    // other name is appended, repeats included.
    private List<TabObject> listTab = new ArrayList<>();
    // sharedPref is the login file (is_login, phone, token) and is wiped by doLogout. sharedPref2
    // holds currentVersion and lastTimeUpdatePriceTable, so the last rate sync time survives a
    // logout.
    private SharedPreferences sharedPref, sharedPref2;

    // Local roaming price database written by parseRoamingCharge and parsePreferentialNote; it
    // stays null if its constructor throws in onCreate.
    private DataRoamingPriceHelper db;
    // Helper singletons obtained in onCreate's second try block; if an earlier statement in that
    // block throws, they stay null.
    private PackageUtil packageUtil;
    private WifiRoamingUtil wifiRoamingUtil;
    private WifiNearbyScanUtil wifiNearbyUtil;

    // Setup order matters: config before super, views and preferences before selectItem, and
    // initCurrentVersion before getNewRates so the sync reads a seeded timestamp.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // before super.onCreate, which recreates saved fragments whose classes read the config
            AppConfig.initConfig(this, "config.properties");
        } catch (Exception ex) {
            // A config failure is shown to the user but does not stop onCreate.
            AM.showErrorDetail(this, ex);
        }
        super.onCreate(savedInstanceState);

        // The field is null on a fresh instance, so this creates the queue that getNewRates later
        // reuses.
        if (queue == null) {
            queue = Volley.newRequestQueue(this);
        }
        try {
            db = new DataRoamingPriceHelper(this);
            // Opening a readable database makes the helper create or open its file now rather than
            // on the first query. An IOException from the constructor is only printed, leaving db
            // null.
            db.getReadableDatabase();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        setContentView(R.layout.activity_home);

        // The EXIT extra sends the user to LoginActivity. finish() does not return from onCreate,
        // so the rest of the setup below still runs on this instance.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            Intent intent = new Intent(this, LoginActivity.class);
            LoginActivity.noHistory = false;
            startActivity(intent);
            finish();
        }

        // Enable customized action bar
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        // inflatGuideDetailActionBar also installs its view as the custom action bar. The home bar
        // is inflated after it and set explicitly below so that the home bar ends up visible.
        guideDetailActionBar = inflatGuideDetailActionBar(null);
        homeActionBar = inflatHomeActionBar();

        imvIconHome = (ImageView) homeActionBar.findViewById(R.id.imvIconHome);
        txvTitleHome = (TextView) homeActionBar
                .findViewById(R.id.txvTitleHome);

        tvChangePassword = (TextView) findViewById(R.id.txvChangePass);
        txvRoamingCallback = (TextView) findViewById(R.id.txvRoamingCallback);
        txvRoamingManager = (TextView) findViewById(R.id.txvRoamingManager);
        txtSMSTrip = (TextView) findViewById(R.id.txvUSSDSMS);
        txtWifiRoaming = (TextView) findViewById(R.id.txvWifiRoaming);

        // Shows only the custom home bar: the default title, logo, home icon and up arrow are all
        // turned off.
        getSupportActionBar().setCustomView(homeActionBar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = findViewById(R.id.left_drawer);
        tvInfoAccount = (TextView) findViewById(R.id.imvInfoAccount);
        tvLogOut = (TextView) findViewById(R.id.txvLogOut);

        sharedPref = getSharedPreferences(
                getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);
        sharedPref2 = getSharedPreferences(getResources().getString(R.string.login_share_private2), Context.MODE_PRIVATE);
        // Read once here; every login check in this class uses this value.
        isLogin = sharedPref.getBoolean("is_login", false);

        // Define welcome message
        if (isLogin) {
            // A missing phone yields the greeting followed by a comma and nothing else.
            String messUser = sharedPref.getString("phone", "");
            tvInfoAccount.setText(getResources()
                    .getString(R.string.hello) + ", " + messUser);
            // Logged-in users see a logout entry and others see a login entry. Both labels trigger
            // doLogout, which clears the login file and opens LoginActivity.
            tvLogOut.setText(getResources()
                    .getString(R.string.logout));

            // Show tab change password
            tvChangePassword.setVisibility(View.VISIBLE);
        } else {
            tvInfoAccount.setText(getResources()
                    .getString(R.string.not_login_notification));
            tvLogOut.setText(getResources()
                    .getString(R.string.login));

            // Change color title when not login
            tvChangePassword.setVisibility(View.GONE);
            // Entries that need a login are dimmed but still clickable; selectItem answers them
            // with the login prompt.
            txvRoamingCallback.setTextColor(getResources().getColor(R.color.text_not_login));
            txvRoamingManager.setTextColor(getResources().getColor(R.color.text_not_login));
            txtSMSTrip.setTextColor(getResources().getColor(R.color.text_not_login));
            txtWifiRoaming.setTextColor(getResources().getColor(R.color.text_not_login));
        }

        llRoamingCallBack = (LinearLayout) findViewById(R.id.llRoamingCallBack);
        llRegisterRoaming = (LinearLayout) findViewById(R.id.llRegisterRoaming);
        llRoamingPrice = (LinearLayout) findViewById(R.id.llRoamingPrice);
        llRoamingManager = (LinearLayout) findViewById(R.id.llRoamingManager);
        llRoamingGuild = (LinearLayout) findViewById(R.id.llGuild);
        llSetting = (LinearLayout) findViewById(R.id.llSettings);
        llHome = (LinearLayout) findViewById(R.id.llRoamingHome);
        llItemSupport = (LinearLayout) findViewById(R.id.llItemSupport);
        llUSSD_SMS = (LinearLayout) findViewById(R.id.llUSSDSMS);
        llWifiRoaming = (LinearLayout) findViewById(R.id.llWifiRoaming);
        llMissedCall = (LinearLayout) findViewById(R.id.llMissedCall);

        tvQuestion = (TextView) findViewById(R.id.txvQuestion);
        tvGuideUse = (TextView) findViewById(R.id.txvGuideUse);
        tvTongDai = (TextView) findViewById(R.id.txvTongDai);

        // The change password entry gets its listener here; the remaining drawer entries are wired
        // in initListener.
        tvChangePassword.setOnClickListener(this);
        // The callbacks are empty. The toggle exists so onPostCreate, onConfigurationChanged and
        // onOptionsItemSelected can keep the drawer icon state in step.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_menu, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }
        };
        // Set the drawer toggle
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        pushnotification(this
                .getApplicationContext());
        // Opens the tab named by the intent_home extra, defaulting to 0 (home). This runs before
        // wifiRoamingUtil, wifiNearbyUtil and packageUtil are assigned below.
        selectItem(getIntent().getIntExtra("intent_home", 0));
        initListener();

        // These flags are set on every launch. Debug mode follows CONF_BUILD_TYPE, compared
        // case-insensitively.
        try {
            // set debug mode on when build type is "debug"
            AppConfig.setDebugModeOn("debug".equalsIgnoreCase(AppConfig.getString("CONF_BUILD_TYPE")));
            // set always display public hotspot
            AppConfig.setIsDisplayPublicHotspot(true);
            // set always enable auto login
            AppConfig.setIsEnableAutoLogin(true);
            // set the log level
            AppLogger.setLogLevel(HomeActivity.this, AppLogger.LogLevel.VERBOSE);

            wifiRoamingUtil = WifiRoamingUtil.getInstance(this);
            wifiNearbyUtil = WifiNearbyScanUtil.getInstance(this);
            packageUtil = PackageUtil.getInstance(this);
        } catch (Exception ex) {
            AM.showErrorDetail(this, ex);
        }

        // Launches that carry In.functionName open a fragment on top of the one selectItem just
        // opened. That adds two back stack entries, so back returns to the selectItem tab first.
        if (getIntent().getExtras() != null) {
            if ("registerRoaming".equals(getIntent().getExtras().getString("In.functionName"))) {
                RegisterRoamingFragment registerFragment = new RegisterRoamingFragment();
                changeTab("tab_menu", registerFragment);
            } else if ("wifiRoaming".equals(getIntent().getExtras().getString("In.functionName"))) {
                Fragment wifiRoamingFragment = new WifiRoamingFragment();

                Bundle args = new Bundle();
                // The In.tabName extra is forwarded unchanged as the fragment's argument.
                args.putString("In.tabName", getIntent().getExtras().getString("In.tabName"));
                wifiRoamingFragment.setArguments(args);

                changeTab("tab_menu", wifiRoamingFragment);
            }

            // Show alert dialog: Please connect wifi roaming
            if (getIntent().getExtras().getString("message") != null) {
                // The Wifi warning is shown only when the launch carried a message extra and the
                // device is not online over Wifi.
                if (!wifiNearbyUtil.isOnlineOverWifi()) {
                    new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.wifi_nearby_service_notify_connect_wifi_header))
                            .setContentText(getString(R.string.wifi_nearby_service_notify_connect_wifi_detail))
                            .show();
                }
            }
        }

        // initCurrentVersion must run before getNewRates, whose request sends the seeded
        // lastTimeUpdatePriceTable.
        initCurrentVersion();
        getNewRates();
    }

    // A stored currentVersion of 0 means the key was never written, as on first launch. Only then
    // is lastTimeUpdatePriceTable seeded from CONF_LAST_UPDATE_PRICE_TABLE, overwriting any value
    // already there. Writing 36 afterwards makes the seed a one-time step: the second launch reads
    // 36 and skips it. commit() writes synchronously, so getNewRates sees the value.
    private void initCurrentVersion() {
        int currentVersion = sharedPref2.getInt("currentVersion", 0);
        if (currentVersion == 0) {
            sharedPref2.edit()
                    .putString("lastTimeUpdatePriceTable", AppConfig.getString("CONF_LAST_UPDATE_PRICE_TABLE"))
                    .commit();
        }
        sharedPref2.edit()
                .putInt("currentVersion", 36)
                .commit();
    }

    // Builds the back-arrow bar used for ExpandListFragment screens. The title may be null here,
    // since replaceFragment(Fragment, String) fills it in later. As a side effect it installs
    // itself as the custom view, which callers must override when they want a different bar.
    private View inflatGuideDetailActionBar(String title) {
        View actionBar = LayoutInflater.from(this).inflate(
                R.layout.actionbar_guideline_detail, null);

        ImageView imvBackDefine = (ImageView) actionBar
                .findViewById(R.id.imgMenu);
        TextView txvTitle = (TextView) actionBar.findViewById(R.id.txvTitleHome);
        txvTitle.setText(title);
        txvTitle.setVisibility(View.VISIBLE);

        imvBackDefine.setImageResource(R.drawable.ic_action_back);

        getSupportActionBar().setCustomView(actionBar);
        // The back arrow goes through onBackPressed, so its exit and bar-reset rules apply here
        // too.
        imvBackDefine.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return actionBar;
    }

    // Builds the home bar: the menu icon toggles the drawer and the emergency icon opens the call
    // popup.
    private View inflatHomeActionBar() {
        View actionBar = LayoutInflater.from(this).inflate(R.layout.actionbar_home, null);
        ImageView imgMenu = (ImageView) actionBar.findViewById(R.id.imgMenu);

        imgMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the start-edge drawer but opens and closes by view, so leftDrawer is
                // taken to be the drawer on the start edge.
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(leftDrawer);
                } else {
                    mDrawerLayout.openDrawer(leftDrawer);
                }
            }
        });

        ImageView imgEmergency = (ImageView) actionBar.findViewById(R.id.imgEmergency);
        imgEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupEmergency();
            }
        });
        return actionBar;
    }

    // The isnotification setting in the dbsettings file defaults to true. The service therefore
    // starts whenever the device is roaming, unless the user turned notifications off; when not
    // roaming nothing happens.
    private void pushnotification(Context context) {
        boolean isNotification = context.getSharedPreferences(
                "dbsettings",
                Activity.MODE_PRIVATE).getBoolean(
                "isnotification", true);
        if (Utils.isRoaming(context) && isNotification) {
            // show notification real time
            context.startService(new Intent(context, RoamingService.class));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so the toggle can refresh its icon after rotation or other configuration
        // changes.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Central navigation: closes the drawer, then maps a position to a fragment. Position 0 opens
    // home and resets listTab. Every other position shows the title view and hides the icon, even
    // when the login prompt appears instead or the position has no branch, as with 5; only the
    // title's visibility changes here. Positions 1, 3, 4 and 12 need isLogin and otherwise show
    // showPopupConfirm; the rest open without a login.
    public void selectItem(int position) {
        // Update the title and close the drawer
        mDrawerLayout.closeDrawer(leftDrawer);
        if (position == 0) {
            changeTab("home", new HomeFragment());

            txvTitleHome.setVisibility(View.GONE);
            imvIconHome.setVisibility(View.VISIBLE);

        } else {
            txvTitleHome.setVisibility(View.VISIBLE);
            imvIconHome.setVisibility(View.GONE);

            if (position == 1) {
                if (isLogin)
                    changeTab("tab_menu", ContactFragmentHome.newInstance(0));
                else
                    showPopupConfirm();

            } else if (position == 2) {
                changeTab("tab_menu", new SettingListFragment());

            } else if (position == 3) { // Wifi roaming menu
                // Any exception in the Wifi roaming flow, including from the helper singletons, is
                // shown through AM.showErrorDetail instead of reaching the caller.
                try {
                    if (isLogin) {
                        // On first use or after a new login, check the subscriber type first
                        if (AppConfig.isFirstTime() || AppConfig.isNewLogin()) {
                            // Dismisses a dialog left by an earlier run so two progress dialogs do
                            // not stack.
                            if (prCheckSubType != null) {
                                prCheckSubType.dismiss();
                            }

                            // Display pop up updating package usage, and checking subscriber type
                            prCheckSubType = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                                    .setTitleText("...")
                                    .setContentText(getString(R.string.wifi_roaming_check_subscriber_type));
                            prCheckSubType.show();
                            prCheckSubType.setCancelable(false);

                            // Update current package usage
                            packageUtil.getCurrentPackageUsage(new PackageUtil.CurrentPackageCallback() {
                                @Override
                                public void onSuccess(PackageUsageItem currentPackageUsageItem, boolean isForceRefresh) {
                                    AppLogger.debug(TAG, "getCurrentPackageUsage completed!");
                                    if (currentPackageUsageItem != null) {
                                        // save last update package usage time
                                        AppConfig.setLastUpdatePackage(new Date());
                                    } else {
                                        // clear last update package usage time
                                        AppConfig.setLastUpdatePackage(null);
                                    }
                                }

                                @Override
                                public void onFailure(String errorMsg) {
                                    AppLogger.debug(TAG, "getCurrentPackageUsage failed!");
                                }
                            }, true);

                            // callHome reports only to the log; its result does not affect
                            // navigation.
                            wifiRoamingUtil.callHome(new WifiRoamingUtil.CallHomeCallback() {
                                @Override
                                public void onFinished(boolean timeOut) {
                                    AppLogger.debug(TAG, "callHome Finished: " + (timeOut ? "Finished" : "Not Yet"));
                                }

                                @Override
                                public void onUpdate(int percentage) {
                                    AppLogger.debug(TAG, "callHome Progress: " + percentage);
                                }
                            });

                            // Check subscriber type
                            wifiRoamingUtil.checkSubscriberType(new WifiRoamingUtil.SubscriberTypeCallback() {
                                @Override
                                public void onPostpaid() {
                                    // Wifi roaming support prepaid subscriber only
                                    AppConfig.setIsNewLogin(false);
                                    AppConfig.setIsPostpaidSubscriber(true);

                                    prCheckSubType.dismissWithAnimation();
                                    AppLogger.debug(TAG, "found postpaid subscriber");
                                    openWifiRoaming();
                                }

                                @Override
                                public void onPrepaid() {
                                    // Wifi roaming support prepaid subscriber only
                                    AppConfig.setIsNewLogin(false);
                                    AppConfig.setIsPostpaidSubscriber(false);

                                    prCheckSubType.dismissWithAnimation();
                                    AppLogger.debug(TAG, "found prepaid subscriber");
                                    openWifiRoaming();
                                }

                                @Override
                                public void onFailed() {
                                    // Treat subscriber as prepaid when the check fails
                                    AppConfig.setIsPostpaidSubscriber(false);

                                    prCheckSubType.dismissWithAnimation();
                                    AppLogger.debug(TAG, "found postpaid subscriber");
                                    openWifiRoaming();
                                }
                            });
                        } else {
                            // Repeat visits rely on the postpaid flag stored by an earlier check.
                            openWifiRoaming();
                        }
                    } else {
                        showPopupConfirm();
                    }
                } catch (Exception ex) {
                    AM.showErrorDetail(this, ex);
                }

            } else if (position == 4) {
                if (isLogin) {
                    changeTab("tab_menu", new RoamingManagerFragment());
                } else {
                    showPopupConfirm();
                }
            } else if (position == 8) {
                // Reached from the question entry in the drawer.
                changeTab("tab_guide", new RoamingGuideFrament());

            } else if (position == 6) {
                changeTab("tab_menu", new RoamingPricesFragment());

            } else if (position == 7) {
                changeTab("tab_menu", new RegisterRoamingFragment());

            } else if (position == 9) { // Guide general
                // Reached from the llGuild row.
                changeTab("tab_guide_general", new GuideLineFragment());

            } else if (position == 10) { // Support people
                changeTab("tab_support_people", new SupportPeopleFragment());

            } else if (position == 11) { // Guide use
                changeTab("tab_guide_use", new UserGuideFragment());

            } else if (position == 12) { // USSD SMS
                if (isLogin)
                    changeTab("tab_menu", SMSstripFragmentHome.newInstance(0));
                else
                    showPopupConfirm();

            } else if (position == 13) { // Missed calls
                // Unlike the other call-related entries, missed calls open without a login check.
                changeTab("tab_menu", MissCallFragment.newInstance(1));
            }
        }
    }

    // Postpaid subscribers are warned first and reach the fragment only through the confirm
    // button; no cancel listener is attached here. Prepaid subscribers, including those stored as
    // prepaid after a failed check, go straight on.
    private void openWifiRoaming() {
        if (AppConfig.isPostpaidSubscriber()) {
            new SweetAlertDialog(HomeActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                    .setCustomImage(R.drawable.ic_dialog_confirm)
                    .setTitleText(getString(R.string.prefix_error_header))
                    .setContentText(getString(R.string.wifi_roaming_applied_prepaid_only))
                    .setConfirmText(getString(R.string.popup_confim_settings_yes))
                    .setCancelText(getString(R.string.popup_confim_settings_no))
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                sweetAlertDialog.dismissWithAnimation();
                                prepareOpenWifiRoaming();
                            } catch (Exception ex) {
                                AM.showErrorDetail(HomeActivity.this, ex);
                            }
                        }
                    })
                    .show();
        } else {
            prepareOpenWifiRoaming();
        }
    }

    // Opens a WifiRoamingFragment with no arguments, unlike the deep link in onCreate, which
    // passes In.tabName. A failure in changeTab is printed, not shown.
    private void prepareOpenWifiRoaming() {
        Fragment wifiRoamingFragment = new WifiRoamingFragment();
        try {
            changeTab("tab_menu", wifiRoamingFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Every switch, including the home tab, is added to the back stack under the fragment's class
    // name. onBackPressed counts on this: one entry means only the first screen is left. commit()
    // is asynchronous, so the action bar is swapped before the new fragment is attached.
    // ExpandListFragment gets the back-arrow bar and every other fragment gets the home bar.
    public void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction
                .replace(R.id.content_frame, fragment, fragment.getClass().getName())
                .addToBackStack(null).commit();

        if (fragment instanceof ExpandListFragment) {
            getSupportActionBar().setCustomView(guideDetailActionBar);
        } else {
            getSupportActionBar().setCustomView(homeActionBar);
        }
    }

    // Same as replaceFragment(Fragment) but also writes the title into the back-arrow bar; for
    // other fragments the title is not used here.
    public void replaceFragment(Fragment fragment, String title) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction
                .replace(R.id.content_frame, fragment, fragment.getClass().getName())
                .addToBackStack(null).commit();

        if (fragment instanceof ExpandListFragment) {
            TextView txvTitle = (TextView) guideDetailActionBar.findViewById(R.id.txvTitleHome);
            txvTitle.setText(title);
            getSupportActionBar().setCustomView(guideDetailActionBar);
        } else {
            getSupportActionBar().setCustomView(homeActionBar);
        }
    }

    // Sets the home bar title too, so whichever bar replaceFragment shows carries the same title.
    // For example, ChangeFragment("Prices", f) with a plain fragment shows the home bar titled
    // Prices.
    public void ChangeFragment(String title, Fragment fragment) {
        txvTitleHome.setText(title);
        txvTitleHome.setVisibility(View.VISIBLE);
        imvIconHome.setVisibility(View.GONE);
        replaceFragment(fragment, title);
    }

    // Attaches this activity as the listener for the drawer entries; change password is wired
    // separately in onCreate.
    private void initListener() {
        tvLogOut.setOnClickListener(this);
        llRegisterRoaming.setOnClickListener(this);
        llRoamingCallBack.setOnClickListener(this);
        llRoamingGuild.setOnClickListener(this);
        llRoamingManager.setOnClickListener(this);
        llRoamingPrice.setOnClickListener(this);
        llSetting.setOnClickListener(this);
        tvQuestion.setOnClickListener(this);
        tvTongDai.setOnClickListener(this);
        tvGuideUse.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llUSSD_SMS.setOnClickListener(this);
        llWifiRoaming.setOnClickListener(this);
        llMissedCall.setOnClickListener(this);
    }

    // Translates clicked view ids into selectItem positions; the numbers must match the branches
    // in selectItem. For example, tapping llRoamingPrice calls selectItem(6), which opens
    // RoamingPricesFragment.
    @Override
    public void onClick(View view) {
        Log.d("HOME_ACT", "clicked on " + view);
        switch (view.getId()) {
            // The same entry serves as both login and logout; both go through doLogout.
            case R.id.txvLogOut:
                doLogout();

                break;
            case R.id.llRegisterRoaming:
                selectItem(7);
                break;
            case R.id.llRoamingPrice:
                selectItem(6);
                break;
            case R.id.llRoamingManager:
                selectItem(4);
                break;
            // llGuild opens the general guideline at 9, while txvQuestion opens the roaming guide
            // at 8.
            case R.id.llGuild:
                selectItem(9);
                break;
            case R.id.llSettings:
                selectItem(2);
                break;

            case R.id.txvQuestion:
                selectItem(8);
                break;
            case R.id.llWifiRoaming:
                selectItem(3);
                break;

            case R.id.txvTongDai:
                selectItem(10);
                break;
            case R.id.txvGuideUse:
                selectItem(11);
                break;
            case R.id.llRoamingHome:
                selectItem(0);
                break;
            case R.id.llRoamingCallBack:
                selectItem(1);
                break;
            case R.id.llUSSDSMS:
                selectItem(12);
                break;
            case R.id.llMissedCall:
                selectItem(13);
                break;

            case R.id.txvChangePass:
                showPopupChangePassword();
                break;

            default:
                break;
        }
    }

    // Hides the keyboard when the given non-EditText view is touched. Only that view gets a
    // listener, not its children, and returning false lets the touch continue to the view's own
    // handlers.
    public void setupUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(HomeActivity.this);
                    return false;
                }
            });
        }
    }

    // Does nothing when the activity has no focused view, since a window token is needed to hide
    // the input.
    public void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Activity.INPUT_METHOD_SERVICE);

        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus
                    .getWindowToken(), 0);
        }
    }

    // Clears every key in the login file, including token and is_login, but leaves sharedPref2
    // untouched. commit() writes synchronously, so LoginActivity reads the cleared values.
    // CLEAR_TOP removes activities above an existing LoginActivity, and finish() closes this one.
    private void doLogout() {
        // Clear login data and return to the login screen
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();

        Intent intent = new Intent(this,
                LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    // The first fragment that selectItem opens in onCreate is also on the back stack, so a count
    // of 1 means popping would leave content_frame empty. Instead, the first press shows mes_exit
    // and arms the flag, and the second finishes. With more entries, a shown back-arrow bar is
    // swapped for the home bar before the pop, whichever fragment the pop reveals. With no
    // entries, super finishes the activity.
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            if (doubleBackToExitPressedOnce) {
                finish();
                return;
            }
            doubleBackToExitPressedOnce = true;
            Utils.showMessage(this,
                    getResources().getString(R.string.mes_exit));

            return;
        } else if (getSupportActionBar().getCustomView() == guideDetailActionBar) {
            getSupportActionBar().setCustomView(homeActionBar);
        }
        super.onBackPressed();
    }

    // Two buttons, one per number. Each dismisses the popup, asks for CALL_PHONE through
    // PermissionsUtil and dials on grant; a denial does nothing.
    private void showPopupEmergency() {
        final PopupEmergencyCall popup = new PopupEmergencyCall(this);
        popup.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                PermissionsUtil.requestPermission(HomeActivity.this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        String phone = "+15550100001";
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));

                        // Re-checks the permission before placing the call, since ACTION_CALL
                        // requires CALL_PHONE and startActivity would otherwise throw a
                        // SecurityException.
                        if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {

                    }
                }, new String[] {Manifest.permission.CALL_PHONE});
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                PermissionsUtil.requestPermission(HomeActivity.this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permissions) {
                        String phone = "+15550100002 ";
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + phone));
                        // Same permission re-check as the first button, for the same reason.
                        if (ActivityCompat.checkSelfPermission(HomeActivity.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(intent);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permissions) {
                    }
                }, new String[] {Manifest.permission.CALL_PHONE});
            }
        });
        popup.show();
    }

    // Every call adds to listTab and to the fragment back stack; "home" first clears listTab. For
    // example, opening home and then tab_menu twice leaves [home, tab_menu, tab_menu].
    public void changeTab(String nameTab, Fragment fragment) {
        AppLogger.debug(TAG, "before changeTab");
        if (nameTab.equals("home")) {
            listTab.clear();
            listTab.add(new TabObject(nameTab));

        } else {
            listTab.add(new TabObject(nameTab));
        }

        AppLogger.debug(TAG, "before changeTab:replaceFragment");
        replaceFragment(fragment);
        AppLogger.debug(TAG, "after changeTab:replaceFragment");
        AppLogger.debug(TAG, "before changeTab");
    }

    // The popup is dismissed before validation, so bad input means reopening it. The trimmed
    // length decides: 3 to 30 characters is sent, more than 30 shows maxlength_exceed, and empty,
    // 1 or 2 characters show not_lessthree_password. For example, "  ab  " trims to 2 characters
    // and is rejected, while "abc" is sent.
    private void showPopupChangePassword() {
        final PopupEdit popup = new PopupEdit(
                this,
                getResources().getString(R.string.st_inputnewpw_title),
                getResources().getString(R.string.st_inputnewpw_hint), true);
        popup.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                String newPass = popup.getText().trim();
                if (newPass == null
                        || newPass.equals("")) {
                    Utils.showMessage(HomeActivity.this, getResources().getString(R.string.not_lessthree_password));
                } else if (newPass.length() <= 30 && newPass.length() >= 3) {
                    sendChangePassword(newPass);
                } else if (newPass.length() > 30) {
                    Utils.showMessage(HomeActivity.this, getResources().getString(R.string.maxlength_exceed));
                } else {
                    Utils.showMessage(HomeActivity.this, getResources().getString(R.string.not_lessthree_password));
                }
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.show();
    }

    // Checks connectivity first, then posts to UrlHelper.ChangePassword on a queue built for this
    // call only. The progress dialog closes in both the response and the error listener before the
    // result is handled.
    private void sendChangePassword(final String newPass) {
        if (!Utils.hasConnection(HomeActivity.this)) {
            Utils.showMessage(HomeActivity.this, getResources().getString(R.string.no_connection));
            return;
        }
        showProgressDialog(true, getResources().getString(
                R.string.st_changenamepw_wait));
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = UrlHelper.ChangePassword;
        StringRequest sr = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        showProgressDialog(false, "");
                        receiveChangePassResponse(response, newPass);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showProgressDialog(false, "");
                showDialogError();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                try {
                    // The token is read from the login file when Volley builds the body, so it
                    // reflects the preferences at send time; a missing token is sent as an empty
                    // string.
                    String token = getSharedPreferences(getResources()
                                    .getString(R.string.login_share_private), Context.MODE_PRIVATE).getString(
                            "token", "");
                    params.put("token", token);
                } catch (Exception ex) {
                    // Send the request without a token
                }
                params.put("password", newPass);

                return params;
            }

        };

        queue.add(sr);
    }

    // An empty body shows the generic error. The body must carry both errorCode and message, or
    // getString throws and the generic error shows. errorCode 0 shows success and 401 opens the
    // re-login dialog; other codes show nothing.
    private void receiveChangePassResponse(String response, String newPass) {
        try {
            if (response.compareTo("") != 0) {
                JSONObject object = new JSONObject(response);
                String errorCode = object.getString("errorCode");
                String message = object.getString("message");
                if (errorCode.equals("0")) {
                    Utils.showMessage(HomeActivity.this,
                            getResources().getString(R.string.st_changepw_success));
                } else if (errorCode.equals("401")) { // Invalid token
                    showDialogUnauthenticated();
                }
            } else {
                Utils.showMessage(HomeActivity.this,
                        getResources().getString(R.string.error));
            }
        } catch (Exception e) {
            Utils.showMessage(HomeActivity.this,
                    getResources().getString(R.string.error));
        }
    }

    // Confirm opens LoginActivity and finishes this activity without clearing the login file;
    // cancel keeps the user here.
    public void showDialogUnauthenticated() {
        final PopupConfirm popupConfirm = new PopupConfirm(HomeActivity.this,
                getApplicationContext().getResources()
                        .getString(R.string.popup_un_authenticated_has_retry),
                true);

        popupConfirm.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View view) {
                popupConfirm.dismiss();
            }
        });
        popupConfirm.show();
    }

    public void showDialogError() {
        Utils.showMessage(HomeActivity.this, getResources().getString(R.string.error));
    }

    // One lazily built dialog serves every caller. A null message keeps the previous text, and
    // hiding before any show does nothing. The user cannot cancel it, so every show must be paired
    // with a hide on both the success and error paths.
    private void showProgressDialog(boolean isShow, String message) {
        if (isShow) {
            if (prDialog == null) {
                prDialog = new ProgressDialog(this);
            }
            if (message != null) {
                prDialog.setMessage(message);
            }
            prDialog.setCancelable(false);
            prDialog.show();
        } else {
            if (prDialog != null) {
                prDialog.dismiss();
            }
        }
    }

    // Request code 4 with RESULT_OK restarts this activity as a new instance so onCreate re-reads
    // the preferences; other results are ignored.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }

        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                // Code 5 looks for a RoamingPricesSearchFragment among the child fragments of
                // whatever fragment fills content_frame. The last match wins, and with none the
                // result is dropped; the chosen country id and name come from the result extras.
                Fragment currentFragment = null;
                for (Fragment f : getSupportFragmentManager().findFragmentById(R.id.content_frame).getChildFragmentManager().getFragments())
                    if (f instanceof RoamingPricesSearchFragment) currentFragment = f;
                if (currentFragment != null) {
                    ((RoamingPricesSearchFragment) currentFragment).updateSelectedCountry(
                            data.getStringExtra("countryIdSelected"),
                            data.getStringExtra("countryNameSelected"));
                }
            }
        }
    }

    // Login prompt for gated entries. Confirm reuses doLogout, which clears the login file and
    // opens LoginActivity; cancel only closes the prompt.
    private void showPopupConfirm() {
        final PopupConfirm popupConfirm = new PopupConfirm(HomeActivity.this,
                getString(R.string.login_before_action), true);

        popupConfirm.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupConfirm.dismiss();
                doLogout();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupConfirm.dismiss();
            }
        });
        popupConfirm.show();
    }

    // Single-button alert that only closes itself.
    private void showPopupAlert(String message) {
        final PopupAlert popupAlert = new PopupAlert(HomeActivity.this, message);
        popupAlert.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAlert.dismiss();
            }
        });
        popupAlert.show();
    }

    // On a press outside the focused EditText, focus is cleared and the keyboard hidden, comparing
    // raw screen coordinates with the global visible rect. For example, with the field at
    // (0,100)-(500,200), a press at (250,400) hides the keyboard and one at (250,150) keeps it.
    // The event is always passed on.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) event.getRawX(),
                        (int) event.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // Asks the server whether rates changed only when a mobile or Wifi connection exists; offline
    // launches skip the check. Errors are only logged.
    private void getNewRates() {
        try {
            if (wifiNearbyUtil.isOnlineOverMobile() || wifiNearbyUtil.isOnlineOverWifi()) {
                StringRequest sr1 = new StringRequest(Request.Method.POST, UrlHelper.checkRatesChanged,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                processGetNewRatesInfo(response);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                AppLogger.debug(TAG, "[ERROR] getNewRates: " + error);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> paramsSend = new HashMap<String, String>();
                        // Read when Volley builds the body; falls back to the config value when no
                        // sync time was ever stored.
                        String lastUpdateTime = sharedPref2.getString(
                                "lastTimeUpdatePriceTable",
                                AppConfig.getString("CONF_LAST_UPDATE_PRICE_TABLE"));

                        paramsSend.put("updateAt", lastUpdateTime);

                        return paramsSend;
                    }
                };

                // Recreated if missing so the check can still be queued.
                if (queue == null) {
                    queue = Volley.newRequestQueue(this);
                }
                queue.add(sr1);
            }
        } catch (Exception ex) {
            AM.showErrorDetail(HomeActivity.this, ex);
        }
    }

    // Only errorCode 0 leads on to a download; other codes end here. Wifi is checked first, so a
    // device with both connections downloads at once, while on mobile data alone the user is asked
    // first. A parse failure is shown via AM.showErrorDetail.
    private void processGetNewRatesInfo(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String errorCode = object.getString("errorCode");

            if (errorCode.equals("0")) {
                if (WifiNearbyScanUtil.getInstance(HomeActivity.this).isOnlineOverWifi()) {
                    AppLogger.debug(TAG, "Updating rates over Wifi connection...");
                    doGetRoamingChargeChanged();

                } else if (WifiNearbyScanUtil.getInstance(HomeActivity.this).isOnlineOverMobile()) {
                    showPopupConfirmUpdate(getString(R.string.roam_rates_popup_confirm_update_price_auto));
                }
            }
        } catch (Exception ex) {
            AM.showErrorDetail(HomeActivity.this, ex);
        }
    }

    // Replaces the shared queue with a new one, shows the wait dialog and posts updateAt with the
    // current language, defaulting to vi when dbmanagers has none. On success the response is
    // processed before the dialog is hidden, so it stays up while rows are written. On error it is
    // hidden and the generic error shown.
    private void doGetRoamingChargeChanged() {
        showProgressDialog(true, getResources().getString(
                R.string.contact_please_wait));
        queue = Volley.newRequestQueue(this);
        StringRequest sr1 = new StringRequest(Request.Method.POST, UrlHelper.getAllRates,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        processGetRateInfo(response);
                        showProgressDialog(false, "");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        showProgressDialog(false, "");
                        Utils.showMessage(HomeActivity.this,
                                getResources().getString(R.string.error));
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> paramsSend = new HashMap<String, String>();
                String lastUpdateTime = sharedPref2.getString(
                        "lastTimeUpdatePriceTable",
                        AppConfig.getString("CONF_LAST_UPDATE_PRICE_TABLE"));
                String curLang = getSharedPreferences("dbmanagers", MODE_PRIVATE)
                        .getString("current_language", "vi");

                paramsSend.put("updateAt", lastUpdateTime);
                paramsSend.put("type", curLang);

                return paramsSend;
            }
        };
        queue.add(sr1);
    }

    // On errorCode 0 the rate rows are written, then the notes, and only then is the device's
    // local time stored as lastTimeUpdatePriceTable for the next updateAt. If parseRoamingCharge
    // throws, rows already written stay, the stored time is not advanced and the generic error
    // shows. parsePreferentialNote handles its own errors, so a note failure still ends in the
    // success message. errorCode 29 means no new rates, other codes show the server message, and
    // an empty body shows nothing.
    private void processGetRateInfo(String response) {
        String message;
        String errorCode;
        String error = getResources().getString(R.string.error);
        try {
            if (response.compareTo("") != 0) {
                JSONObject object = new JSONObject(response);
                message = object.getString("message");
                errorCode = object.getString("errorCode");
                if (errorCode.equals("0")) {
                    JSONObject data = object.getJSONObject("data");

                    // Update successful
                    Calendar calendar = Calendar.getInstance();
                    // The timestamp is taken before parsing; it is stamped on every written rate
                    // row and stored afterwards.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    String currentDate = sdf.format(calendar.getTime());

                    JSONArray rates = data.getJSONArray("rate");

                    // parse note data
                    JSONObject note = data.getJSONObject("note");

                    // saveData rate table
                    parseRoamingCharge(rates, currentDate);

                    // saveData note table
                    parsePreferentialNote(note);

                    // Notify and update last update time
                    Utils.showMessage(this, getResources().getString(R.string.roam_rates_update_successful_rates, String.valueOf(rates.length())));
                    // The success message above counts every received row, including skipped,
                    // deleted and unchanged ones: 12 rows report 12.
                    SharedPreferences.Editor edit = sharedPref2.edit();
                    edit.putString("lastTimeUpdatePriceTable", currentDate);
                    edit.commit();

                } else if (errorCode.equals("29")) { // No new rates
                    Utils.showMessage(HomeActivity.this,
                            getResources().getString(R.string.latest_roaming_rates_updated));
                } else {
                    Utils.showMessage(this, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showMessage(this, error);
        }
    }

    // Variant with the default popup_confirm_update_price message.
    private void showPopupConfirmUpdate() {
        showPopupConfirmUpdate(getString(R.string.popup_confirm_update_price));
    }

    // Confirm starts the download. Cancel only closes, and the next launch's getNewRates asks
    // again because the sync time was not advanced.
    private void showPopupConfirmUpdate(String message) {
        final PopupConfirm popupAlert = new PopupConfirm(HomeActivity.this, message, true);

        popupAlert.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAlert.dismiss();

                // Do get rate information from db server
                doGetRoamingChargeChanged();
            }
        }, new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupAlert.dismiss();
            }
        });
        popupAlert.show();
    }

    // Applies each server row to the local tables. Every listed key is required: a missing one
    // makes getString throw, which stops the loop and propagates to processGetRateInfo while
    // keeping rows already written. Only price_sms_trip is optional and becomes null when absent;
    // create_date is read but not stored.
    private void parseRoamingCharge(JSONArray rates, String _lastUpdateTime) throws Exception {
        for (int i = 0; i < rates.length(); i++) {
            try {
                JSONObject object = (JSONObject) rates.get(i);

                String id = object.getString("id");
                String mcCode = object.getString("mc_code");
                String mnCode = object.getString("mn_code");
                String type = object.getString("type");
                String area = object.getString("area");
                String priceCallVnd1 = object.getString("price_call_vnd1");
                String priceCallVnd2 = object.getString("price_call_vnd2");
                String priceCallVnd3 = object.getString("price_call_vnd3");
                String priceCallVnd5 = object.getString("price_call_vnd5");
                String priceSmsVnd = object.getString("price_sms_vnd");
                String priceReceiveSmsVnd = object.getString("price_recieve_sms_vnd");
                String priceDataVnd = object.getString("price_data_vnd");
                String priceUssdCallback = object.getString("price_ussd_callback");
                String group1 = object.getString("group1");
                String groupStartDate = object.getString("group_start_date");
                String groupEndDate = object.getString("group_end_date");
                String groupCountryStartDate = object.getString("group_country_start_date");
                String groupCountryEndDate = object.getString("group_country_end_date");
                String zoneCallStartDate = object.getString("zone_call_start_date");
                String zoneCallEndDate = object.getString("zone_call_end_date");
                String zoneDataStartDate = object.getString("zone_data_start_date");
                String zoneDataEndDate = object.getString("zone_data_end_date");
                String countryId = object.getString("country_id");
                String countryName = object.getString("country_name");
                String networkId = object.getString("network_id");
                String networkName = object.getString("network_name");
                String dcode = object.getString("dcode");
                String zoneCall = object.getString("zone_call");
                String zoneData = object.getString("zone_data");
                String priceCallVnd4 = object.getString("price_call_vnd4");
                String postPriceCallBlockVnd = object.getString("post_price_call_block_vnd");
                String priceCallVideoVnd1 = object.getString("price_call_video_vnd1");
                String priceCallVideoVnd2 = object.getString("price_call_video_vnd2");
                String priceCallVideoVnd3 = object.getString("price_call_video_vnd3");
                String priceCallVideoVnd4 = object.getString("price_call_video_vnd4");
                String priceCallVideoVnd5 = object.getString("price_call_video_vnd5");
                String postPriceVideoBlockVnd = object.getString("post_price_video_block_vnd");
                String postBlockVnd = object.getString("post_block_vnd");
                String excRate = object.getString("exc_rate");
                String priceDataDailyVnd = object.getString("price_datadaily_vnd");
                String blockUssdCallback = object.getString("block_ussd_callback");
                String isDeleted = object.getString("is_delete");
                String prefRatesVi = object.getString("pref_rates_vi");
                String prefRatesEn = object.getString("pref_rates_en");
                String fromDate = object.getString("from_date");
                String toDate = object.getString("to_date");
                if (!object.isNull("create_date")) {
                    object.getString("create_date");
                }

                // Price of sms trip is optional
                String smsTripPrice = null;
                try {
                    smsTripPrice = object.getString("price_sms_trip");
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                // Rows with an empty id are skipped, but only after all fields were read, so a
                // missing key still aborts.
                if (id == null || id.equalsIgnoreCase("")) {
                    continue;
                }

                // is_delete 0 updates an existing row or inserts a new one, and 1 deletes an
                // existing row. Any other value, or 1 for an unknown id, changes nothing.
                if (db.isExistsRoamingPrice(id)) {
                    if (isDeleted.equalsIgnoreCase("0")) {
                        synchronized (db) {
                            db.updateRoamingPrice(id, mcCode, mnCode, type, area,
                                    priceCallVnd1, priceCallVnd2, priceCallVnd3, priceCallVnd5, priceSmsVnd,
                                    priceReceiveSmsVnd, priceDataVnd, priceUssdCallback, group1,
                                    groupStartDate, groupEndDate, groupCountryStartDate, groupCountryEndDate,
                                    zoneCallStartDate, zoneCallEndDate, zoneDataStartDate, zoneDataEndDate,
                                    countryId, countryName, networkId, networkName, dcode, zoneCall, zoneData,
                                    priceCallVnd4, postPriceCallBlockVnd, priceCallVideoVnd1, priceCallVideoVnd2,
                                    priceCallVideoVnd3, priceCallVideoVnd4, priceCallVideoVnd5,
                                    postPriceVideoBlockVnd, postBlockVnd, excRate, priceDataDailyVnd,
                                    blockUssdCallback, _lastUpdateTime, smsTripPrice);
                        }
                    } else if (isDeleted.equalsIgnoreCase("1")) {
                        db.deleteRoamingPrice(id);
                    }

                } else {
                    if (isDeleted.equalsIgnoreCase("0")) {
                        db.insertRoamingPrice(id, mcCode, mnCode, type, area,
                                priceCallVnd1, priceCallVnd2, priceCallVnd3, priceCallVnd5, priceSmsVnd,
                                priceReceiveSmsVnd, priceDataVnd, priceUssdCallback, group1,
                                groupStartDate, groupEndDate, groupCountryStartDate, groupCountryEndDate,
                                zoneCallStartDate, zoneCallEndDate, zoneDataStartDate, zoneDataEndDate,
                                countryId, countryName, networkId, networkName, dcode, zoneCall, zoneData,
                                priceCallVnd4, postPriceCallBlockVnd, priceCallVideoVnd1, priceCallVideoVnd2,
                                priceCallVideoVnd3, priceCallVideoVnd4, priceCallVideoVnd5,
                                postPriceVideoBlockVnd, postBlockVnd, excRate, priceDataDailyVnd,
                                blockUssdCallback, _lastUpdateTime, smsTripPrice);
                    }
                }

                // price_call_vnd2 as an integer for the preferential table; unparseable values
                // become 0. For example, " 3000 " gives 3000 and "12.5" gives 0.
                int price_call_vna2 = 0;
                try {
                    price_call_vna2 = Integer.parseInt(priceCallVnd2.trim());
                } catch (Exception e) {
                }

                // add or update preferential rate table
                if (db.isExistsRoamingPreferentialRate(id)) {
                    // An existing preferential rate is kept only while the row is live and has
                    // Vietnamese text; otherwise it is deleted. Clearing pref_rates_vi therefore
                    // removes it even when is_delete is 0.
                    if (isDeleted.equals("0")
                            && prefRatesVi != null
                            && !"".equals(prefRatesVi)) {
                        if (prefRatesVi != null && !"".equals(prefRatesVi)) {
                            synchronized (db) {
                                db.updateRoamingPreferentialRate(id, countryId, countryName,
                                        networkId, networkName, type, prefRatesVi, prefRatesEn, fromDate, toDate,
                                        0.0, price_call_vna2);
                            }
                        }
                    } else {
                        db.deleteRoamingPreferentialRate(id);
                    }

                } else {
                    // New preferential rates are inserted under the same condition; a row without
                    // Vietnamese text adds none.
                    if (isDeleted.equals("0")
                            && prefRatesVi != null
                            && !"".equals(prefRatesVi)) {
                        db.insertRoamingPreferentialRate(id, countryId, countryName,
                                networkId, networkName,
                                type, prefRatesVi, prefRatesEn, fromDate, toDate,
                                0.0, price_call_vna2);
                    }
                }

            } catch (Exception ex) {
                throw ex;
            }
        }
    }

    // Both noteVI and noteEN are required. A missing array, field or bad entry stops processing at
    // that point, notes already applied stay, and the generic error is shown. Vietnamese notes are
    // applied before English ones, each under its own language key.
    private void parsePreferentialNote(JSONObject note) {
        try {
            JSONArray noteVi = note.getJSONArray("noteVI");
            JSONArray noteEn = note.getJSONArray("noteEN");

            for (int i = 0; i < noteVi.length(); i++) {
                JSONObject object = (JSONObject) noteVi.get(i);
                String parValue = object.getString("par_value");
                String id = object.getString("id");
                // A missing or null is_delete counts as 0.
                String isDelete = object.isNull("is_delete") ? "0" : object.getString("is_delete");

                if (id == null || id.equalsIgnoreCase("")) {
                    continue;

                } else {
                    // Existing notes are updated for 0 and deleted for 1; unknown ids are inserted
                    // without looking at is_delete.
                    if (db.isExistsRoamingPreferentialNote(id, "vi")) {
                        if (isDelete.equalsIgnoreCase("0")) {
                            synchronized (db) {
                                db.updateRoamingPreferentialNote(id, parValue,
                                        "vi");
                            }
                        } else if (isDelete.equalsIgnoreCase("1")) {
                            db.deleteRoamingPreferentialNote(id, "vi");
                        }
                    } else {
                        db.insertRoamingPreferentialNote(id, parValue, "vi");
                    }
                }
            }

            for (int i = 0; i < noteEn.length(); i++) {
                JSONObject object = (JSONObject) noteEn.get(i);
                String parValue = object.getString("par_value");
                String id = object.getString("id");
                String isDelete = object.isNull("is_delete") ? "0" : object.getString("is_delete");

                if (id == null || id.equalsIgnoreCase("")) {
                    continue;

                } else {
                    // Same rules as the Vietnamese loop, stored under en.
                    if (db.isExistsRoamingPreferentialNote(id, "en")) {
                        if (isDelete.equalsIgnoreCase("0")) {
                            synchronized (db) {
                                db.updateRoamingPreferentialNote(id, parValue,
                                        "en");
                            }
                        } else if (isDelete.equalsIgnoreCase("1")) {
                            db.deleteRoamingPreferentialNote(id, "en");
                        }
                    } else {
                        db.insertRoamingPreferentialNote(id, parValue, "en");
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.showMessage(HomeActivity.this, getResources().getString(R.string.error));
        }
    }
}
