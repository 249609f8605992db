/*
 * Shows the subscriber's current roaming package usage as five ring charts, lists the main and
 * additional packages that can be bought, and shows a card for registering the client when it is
 * not yet registered. onCreateView inflates the layout into a static view, initWindow builds each
 * section from the database and utilities, and updateCurrentUsage asks PackageUtil for usage, then
 * redraws the charts and rebuilds both package lists. A Timer task is scheduled in onResume and
 * cancelled in onPause and onDestroyView; it refreshes usage over Wifi, or offers a confirm dialog
 * over mobile data. The register button runs sendSub, then reActivateAccount, then callHome and
 * updateHotspotData, each started from a callback of the step before. The flags
 * foundCurrentPackage, isUpdatingCurrentPackage, isShowingConfirmUpdate and isOnScreen are shared
 * between these callbacks, the timer task and the dialogs.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.CardView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.adapter.BuyPackageDescListAdapter;
import com.jalrolix.roamingapp.adapter.BuyPackageListAdapter;
import com.jalrolix.roamingapp.common.PackageItemView;
import com.jalrolix.roamingapp.helper.WifiRoamingDBHelper;
import com.jalrolix.roamingapp.model.PackageItem;
import com.jalrolix.roamingapp.model.PackageUsageItem;
import com.jalrolix.roamingapp.retrofit.ApiResquest;
import com.jalrolix.roamingapp.retrofit.Sub;
import com.jalrolix.roamingapp.retrofit.getRetrofit;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.HotspotUtil;
import com.jalrolix.roamingapp.utils.NumberFormat;
import com.jalrolix.roamingapp.utils.NumberUtil;
import com.jalrolix.roamingapp.utils.PackageUtil;
import com.jalrolix.roamingapp.utils.StringUtil;
import com.jalrolix.roamingapp.utils.TagUtil;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;
import com.jalrolix.roamingapp.utils.WifiRoamingUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment holding the usage charts, the package lists and the registration card; most of its
 * methods find their views through the static currentView, so they must run after onCreateView has
 * inflated it.
 */
public class PackageListFragment extends Fragment {

    /**
     * Length in milliseconds of the CountDownTimer in updateHotspotData; with its 800 ms interval
     * this gives about a dozen ticks, of which the first seven change the progress bar colour.
     */
    private static final int UPDATE_HOTSPOT_TIMEOUT = 10000;

    /**
     * decimalFormat formats whole counts, prices, wait times and remaining amounts; decimalFormat2
     * formats the rounded percentages and the hour and minute figures.
     */
    private static final NumberFormat decimalFormat = new NumberFormat("#,###");
    private static final NumberFormat decimalFormat2 = new NumberFormat("#,###.##");
    /**
     * Static, so the view outlives a single fragment instance; onCreateView removes the previous
     * one from the container before inflating a replacement, and every findViewById in this class
     * goes through it.
     */
    private static View currentView;

    /**
     * Log tag used by AppLogger.debug calls in this class.
     */
    private static String TAG = TagUtil.tag(PackageListFragment.class);
    private PackageUtil packageUtil;
    private WifiNearbyScanUtil wifiNearbyUtil;
    private WifiRoamingDBHelper wifiRoamingDBHelper;
    private Context context;
    /**
     * True once updateCurrentUsage receives an item with both a start and an end date; it gates
     * the confirm dialog and the mobile-data branch of the timer task, and is set back to false
     * when a response has no usable package.
     */
    private boolean foundCurrentPackage = false;
    /**
     * Set when a usage request starts and cleared in both callbacks; the timer task reads it so
     * that it does not offer a new update while one is in flight.
     */
    private boolean isUpdatingCurrentPackage = false;
    /**
     * Guards showConfirmUpdateCurrentUsage against opening a second confirm dialog while one is
     * still visible.
     */
    private boolean isShowingConfirmUpdate = false;
    /**
     * Set when the success dialog for an update is built, and cleared by that dialog's confirm
     * button; while true no further success dialog is built.
     */
    private boolean isShowingUpdatedPackage = false;
    /**
     * Becomes true only in resumePopup and false in onPause; the timer prompt over mobile data and
     * the success dialog both require it.
     */
    private boolean isOnScreen = false;
    /**
     * Preferences named "dbmanagers", read by getCurrentLanguage to pick the language for package
     * queries.
     */
    private SharedPreferences mSharedPreferences;
    private List<PackageItem> packageList;
    private List<PackageItem> additionalPackageList;
    private List<String> packageDescList;
    private LinearLayout llBuyPackageList, llBuyAdditionalPackageList, llBuyPackageDescriptionList;
    private PieChart mChart1;
    private PieChart mChart2;
    private PieChart mChart3;
    private PieChart mChart4;
    private PieChart mChart5;
    private TextView txtPackageType;
    private TextView txtStartDate;
    private TextView txtEndDate;
    private TextView txtUpdatedTime;
    private Button btnUpdateCurrentUsage;
    private SweetAlertDialog prUpdateHotspotData;
    /**
     * Typefaces loaded from assets in initCurrentPackageView and applied to chart centre text,
     * entry labels and values.
     */
    protected Typeface mTfRegular;
    protected Typeface mTfLight;
    /**
     * Detail screen for a main package, built fresh on each click and shown through changeTab.
     */
    private BuyPackageDetailFragment buyFragment;
    /**
     * Receiver for the package-registered broadcast; registered in initPackageRegListener and
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver registerredPackageReceiver;
    /**
     * Login preferences named by R.string.login_share_private; sendSub reads the "token" entry
     * from them.
     */
    private SharedPreferences sharedPreferences;
    private CardView cvRegisterService;
    /**
     * The task currently scheduled on timer, or null; onPause and onResume cancel it, and
     * getAsyncUpdateTask replaces it.
     */
    private TimerTask doAsynchronousTask;
    /**
     * Background timer that runs doAsynchronousTask at the package cache refresh period; it is
     * created only when that period is positive.
     */
    private Timer timer;
    private Button btnRegister;
    /**
     * Progress dialog shown while the account is being registered; sendSub and reActivateAccount
     * dismiss it from their callbacks.
     */
    private SweetAlertDialog authenticateAccountDialog = null;
    private LinearLayout llRegisterService;
    private WifiRoamingUtil wifiRoamingUtil;
    private HotspotUtil hotspotUtil;

    /**
     * Gets the context and login preferences, swaps the static view for a freshly inflated layout,
     * builds every section through initWindow and then starts a usage request; any exception is
     * printed and the method returns null instead of a view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            this.context = getContext();
            this.sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);
            // A view left from an earlier instance is detached first, so the container does not
            // hold two copies of the layout.
            if (currentView != null) {
                container.removeView(currentView);
            }
            currentView = inflater.inflate(R.layout.fragment_package_list, container, false);
            initWindow();
            // The force flag comes from AppConfig and is reset to false by the success callback of
            // updateCurrentUsage, so a later onCreateView does not force again unless the flag is
            // set anew; no success dialog is wanted on this first load.
            this.updateCurrentUsage(AppConfig.isAllowForceUpdateUsage(), false);
            return currentView;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Creates the utilities and database helper before building the sections, because
     * initCurrentPackageView reads the refresh period from packageUtil and the list builders query
     * wifiRoamingDBHelper with the language from mSharedPreferences. An exception shows its
     * details and skips the remaining steps.
     */
    private void initWindow() {
        try {
            this.packageUtil = PackageUtil.getInstance(this.getContext());
            this.wifiNearbyUtil = WifiNearbyScanUtil.getInstance(this.getContext());
            this.wifiRoamingUtil = WifiRoamingUtil.getInstance(this.getContext());
            this.wifiRoamingDBHelper = new WifiRoamingDBHelper(this.getContext());
            this.mSharedPreferences = this.getContext().getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
            initCurrentPackageView();
            initMainPackageListView();
            initAdditionalPackageListView();
            initPackageRegListener();
            initRegisterService();
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Shows the current-package header and card, binds the five charts and the text views, wires
     * the manual update button, styles the charts, creates the timer when needed and fills zero
     * placeholders. It runs from initWindow and again from the registration receiver, which
     * rebinds the same views and resets the charts to zero before the forced update arrives.
     */
    private void initCurrentPackageView() {
        try {
            currentView.findViewById(R.id.llCurrentPackageHeader).setVisibility(View.VISIBLE);
            currentView.findViewById(R.id.cvCurrentPackage).setVisibility(View.VISIBLE);

            // The typefaces must be loaded before setChartProperties and setData, which apply
            // mTfLight and mTfRegular to each chart.
            mTfRegular = Typeface.createFromAsset(this.getContext().getAssets(), "OpenSans-Regular.ttf");
            mTfLight = Typeface.createFromAsset(this.getContext().getAssets(), "OpenSans-Light.ttf");
            mChart1 = (PieChart) currentView.findViewById(R.id.chartLeft);
            mChart2 = (PieChart) currentView.findViewById(R.id.chartCenter);
            mChart3 = (PieChart) currentView.findViewById(R.id.chartRight);
            mChart4 = (PieChart) currentView.findViewById(R.id.chartBottomLeft);
            mChart5 = (PieChart) currentView.findViewById(R.id.chartBottomRight);
            this.txtUpdatedTime = (TextView) currentView.findViewById(R.id.txtUpdatedTime);
            this.txtPackageType = (TextView) currentView.findViewById(R.id.txtPackageType);
            this.txtStartDate = (TextView) currentView.findViewById(R.id.txtStartDate);
            this.txtEndDate = (TextView) currentView.findViewById(R.id.txtEndDate);
            this.btnUpdateCurrentUsage = (Button) currentView.findViewById(R.id.btnUpdateCurrentUsage);

            // A manual press passes showError true, so each reason for refusing the update is
            // shown to the user.
            this.btnUpdateCurrentUsage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmUpdateCurrentUsage(true);
                }
            });
            // Postpaid subscribers cannot start a manual update; the timer and the registration
            // receiver can still refresh their usage.
            if (AppConfig.isPostpaidSubscriber()) {
                this.btnUpdateCurrentUsage.setEnabled(false);
            } else {
                this.btnUpdateCurrentUsage.setEnabled(true);
            }
            setChartProperties(mChart1);
            setChartProperties(mChart2);
            setChartProperties(mChart3);
            setChartProperties(mChart4);
            setChartProperties(mChart5);

            // The timer exists only when a positive refresh duration is configured.
            // Timer.scheduleAtFixedRate rejects a period of zero or less, and onResume schedules
            // only when timer is non-null. One timer serves a view: the registration receiver
            // calls this again while its task runs, and onDestroyView cancels it.
            if (this.packageUtil.getPackageCacheRefreshDuration() > 0 && timer == null) {
                timer = new Timer();
                // Only builds the task and stores it in doAsynchronousTask; nothing runs until
                // onResume cancels it and schedules a fresh task on the timer.
                this.getAsyncUpdateTask();
            }
            // Zero placeholders stay on screen until the usage callback replaces them.
            this.initDefaultData();
            this.animateChart();
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Builds a new TimerTask on each call, stores it in doAsynchronousTask and returns it. A fresh
     * task is needed because a TimerTask that was scheduled or cancelled cannot be scheduled
     * again. The task runs on the timer's thread, so each UI step is posted through runOnUiThread;
     * any exception, including one from a detached fragment whose activity is null, is printed and
     * the next tick still runs.
     */
    private TimerTask getAsyncUpdateTask() {
        doAsynchronousTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Over Wifi the usage is refreshed silently; over mobile data the user is asked first
                    if (PackageListFragment.this.wifiNearbyUtil.isOnlineOverWifi()) {
                        AppLogger.debug(TAG, "Updating current usage over Wifi connection...");
                        PackageListFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Refreshes without forcing and asks for the success dialog; this
                                // branch does not check isUpdatingCurrentPackage.
                                PackageListFragment.this.updateCurrentUsage(false, true);
                            }
                        });

                    } else if (PackageListFragment.this.wifiNearbyUtil.isOnlineOverMobile() &&
                            PackageListFragment.this.foundCurrentPackage &&
                            !PackageListFragment.this.isUpdatingCurrentPackage) {
                        PackageListFragment.this.getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                // Checked again on the UI thread, because an update may have
                                // started or the screen may have been left between the tick and
                                // the moment the runnable runs.
                                if (!PackageListFragment.this.isUpdatingCurrentPackage && PackageListFragment.this.isOnScreen) {
                                    // showError false keeps the timer silent when the cooldown,
                                    // the connection or a missing package blocks the update.
                                    showConfirmUpdateCurrentUsage(false);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        return doAsynchronousTask;
    }

    /**
     * Offers a confirm dialog for a manual usage update after four checks in turn: a package must
     * be known, the wait time must have passed, a connection must exist, and no confirm dialog may
     * be open. With showError true each failed check shows an error dialog; with showError false
     * it just returns.
     */
    private void showConfirmUpdateCurrentUsage(final boolean showError) {
        try {
            if (!this.foundCurrentPackage) {
                if (showError) {
                    new SweetAlertDialog(this.getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(this.getContext().getString(R.string.prefix_error_header))
                            .setContentText(this.getContext().getString(R.string.package_list_not_registered_yet))
                            .show();
                }
                return;
            }

            // Remaining wait in seconds before another update is allowed; zero or less lets the
            // update through.
            double remain = this.packageUtil.getUpdateRefreshSecond() - this.packageUtil.getUpdateRemainSecond();
            if (remain > 0) {
                if (showError) {
                    SweetAlertDialog dialog = new SweetAlertDialog(this.getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(this.getContext().getString(R.string.prefix_error_header));
                    String content;
                    // For example, a wait of 180 seconds is shown with the minutes text and the
                    // value 180 / 60 = 3, while a wait of 45 seconds is shown with the seconds
                    // text and the value 45.
                    if (remain > 60) {
                        content = this.getContext().getString(R.string.package_list_update_current_usage_wait_min, decimalFormat.format(remain / 60));
                    } else {
                        content = this.getContext().getString(R.string.package_list_update_current_usage_wait_sec, decimalFormat.format(remain));
                    }
                    dialog.setContentText(content).show();
                }
                return;
            }
            if (!WifiNearbyScanUtil.getInstance(this.getContext()).isOnlineOverWifi() &&
                    !WifiNearbyScanUtil.getInstance(this.getContext()).isOnlineOverMobile()) {
                if (showError) {
                    new SweetAlertDialog(this.getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(this.getContext().getString(R.string.prefix_error_header))
                            .setContentText(this.getContext().getString(R.string.no_connection)).show();
                }
                return;
            }
            // Prevents stacking several confirm dialogs, for example from repeated timer ticks.
            // Both buttons clear the flag, and so does a cancel by back or an outside tap.
            if (!isShowingConfirmUpdate) {
                isShowingConfirmUpdate = true;
                SweetAlertDialog confirmDialog = new SweetAlertDialog(this.getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setCustomImage(R.drawable.ic_dialog_confirm)
                        .setTitleText(this.getContext().getString(R.string.package_list_update_current_usage))
                        .setContentText(wifiNearbyUtil.isOnlineOverMobile() ?
                                this.getContext().getString(R.string.package_list_update_current_usage_data_detail) :
                                this.getContext().getString(R.string.package_list_update_current_usage_detail))
                        .setConfirmText(this.getContext().getString(R.string.popup_confim_settings_yes))
                        .setCancelText(this.getContext().getString(R.string.popup_confim_settings_no))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                try {
                                    sDialog.dismissWithAnimation();
                                    // The confirmed update is not forced and asks for the success
                                    // dialog.
                                    updateCurrentUsage(false, true);
                                    isShowingConfirmUpdate = false;
                                } catch (Exception ex) {
                                    AM.showErrorDetail(PackageListFragment.this.getContext(), ex);
                                }
                            }
                        })
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                                isShowingConfirmUpdate = false;
                            }
                        });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        isShowingConfirmUpdate = false;
                    }
                });
                confirmDialog.show();
            }
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Fills the five charts with zero values and clears the package name and dates; the labels
     * match those used in showDefaultChartData.
     */
    private void initDefaultData() {
        setData(mChart1, 0, "0%", "0 " + getString(R.string.package_list_chart_content_day_label));
        setData(mChart2, 0, "0%", "0/0 " + getString(R.string.package_list_chart_content_mb_label));
        setData(mChart3, 0, "0%", "0/0" + getString(R.string.package_list_chart_content_sms_label));
        setData(mChart4, 0, "0%", generateRemainingTimeDetail(0, 0));
        setData(mChart5, 0, "0%", generateRemainingTimeDetail(0, 0));

        txtPackageType.setText("");
        txtStartDate.setText("");
        txtEndDate.setText("");
    }

    /**
     * Animates each ring over 1400 ms on the Y axis; it runs after each data fill so the new
     * values sweep in.
     */
    private void animateChart() {
        mChart1.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart2.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart3.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart4.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart5.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Listens for the package-registered broadcast and, when its P_IS_REGISTERED_PACKAGE extra is
     * true, rebuilds the additional list and the current package view and forces a usage refresh
     * without a success dialog. The receiver is registered on the context from getContext, and
     * onDestroyView unregisters it.
     */
    private void initPackageRegListener() {
        try {
            this.registerredPackageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getBooleanExtra("P_IS_REGISTERED_PACKAGE", false)) {
                        initAdditionalPackageListView();
                        // Rebinds the charts and resets them to zero; the timer check inside keeps
                        // a second timer from being created.
                        initCurrentPackageView();
                        updateCurrentUsage(true, false);
                    }
                }
            };

            IntentFilter filter = new IntentFilter("com.jalrolix.roaming.REGISTERED_WIFI_ROAMING_PACKAGE");
            this.getContext().registerReceiver(this.registerredPackageReceiver, filter);
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Shows the registration card and its header only when wifiRoamingUtil reports that the client
     * is not registered, and wires the register button.
     */
    private void initRegisterService() {
        try {
            llRegisterService = (LinearLayout) currentView.findViewById(R.id.llRegisterService);
            cvRegisterService = (CardView) currentView.findViewById(R.id.cvRegisterService);

            if (this.wifiRoamingUtil.isClientRegistered()) {
                llRegisterService.setVisibility(View.GONE);
                cvRegisterService.setVisibility(View.GONE);
            } else {
                llRegisterService.setVisibility(View.VISIBLE);
                cvRegisterService.setVisibility(View.VISIBLE);
            }

            btnRegister = (Button) currentView.findViewById(R.id.btnRegisterService);
            btnRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button hides itself so it cannot be pressed twice; the failure callbacks
                    // of sendSub and reActivateAccount make it visible again.
                    btnRegister.setVisibility(View.GONE);
                    try {
                        if (WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverWifi() ||
                                WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverMobile()) {
                            authenticateAccountDialog = new SweetAlertDialog(PackageListFragment.this.getContext(), SweetAlertDialog.PROGRESS_TYPE)
                                    .setTitleText(PackageListFragment.this.getContext().getString(R.string.package_list_reactivate_account_header))
                                    .setContentText(getString(R.string.package_list_reactivate_account_in_progress));
                            authenticateAccountDialog.show();
                            // The progress dialog stays open until sendSub's callbacks or, after
                            // an error code of "0", reActivateAccount's callbacks dismiss it.
                            sendSub();

                        } else {
                            new SweetAlertDialog(PackageListFragment.this.getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(PackageListFragment.this.getContext().getString(R.string.prefix_error_header))
                                    .setContentText(PackageListFragment.this.getContext().getString(R.string.no_connection))
                                    .show();
                        }
                    } catch (Exception ex) {
                        AM.showErrorDetail(getContext(), ex);
                    }
                }
            });
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Rebuilds the main package list and the package description list from scratch; both
     * containers are emptied first because this runs after each successful usage update and from
     * refreshPackagesList, and would otherwise add duplicate rows. Each row is made by the
     * adapter's getView with no recycled view and no parent, then added to the LinearLayout.
     */
    private void initMainPackageListView() {
        try {
            this.llBuyPackageList = (LinearLayout) currentView.findViewById(R.id.lstPackages);
            this.llBuyPackageDescriptionList = (LinearLayout) currentView.findViewById(R.id.lstPackageDescriptions);

            this.llBuyPackageList.removeAllViews();
            this.llBuyPackageDescriptionList.removeAllViews();

            // Main packages come from the local database in the language stored in preferences.
            this.packageList = this.getPackageListData();
            this.packageDescList = this.packageUtil.getPackageDescList();


            BuyPackageListAdapter adapter = new BuyPackageListAdapter(this.getContext(), this.packageList, R.layout.item_buy_package_item);
            for (int i = 0; i < adapter.getCount(); i++) {
                PackageItemView view = (PackageItemView) adapter.getView(i, null, null);
                view.setOnPackageItemClickListener(new PackageItemView.OnPackageItemClickListener() {
                    @Override
                    public void onClick(View view, PackageItem packageItem) {
                        // Unregistered clients get a prompt to register instead of the detail
                        // screen.
                        if (!wifiRoamingUtil.isClientRegistered()) {
                            checkRegister();

                        } else {
                            // Passes every PackageItem field the detail screen needs as
                            // "in."-prefixed bundle entries, with the currency taken from the
                            // app's default currency string.
                            Bundle bundles = new Bundle();
                            bundles.putString("in.currency",
                                    getString(R.string.common_default_currency));
                            bundles.putInt("in.packageId", packageItem.getPackageId());
                            bundles.putString("in.packageCode", packageItem.getPackageCode());
                            bundles.putString("in.packageName", packageItem.getPackageName());
                            bundles.putDouble("in.packageDuration", packageItem.getDuration());
                            bundles.putDouble("in.packagePrice", packageItem.getPrice());
                            bundles.putString("in.description", packageItem.getDescription());
                            bundles.putString("in.basicInfo", packageItem.getBasicInfo());
                            bundles.putString("in.detailInfo", packageItem.getDetailInfo());
                            bundles.putString("in.note", packageItem.getNote());
                            bundles.putString("in.type", packageItem.getType());
                            PackageListFragment.this.buyFragment = new BuyPackageDetailFragment();
                            PackageListFragment.this.buyFragment.setArguments(bundles);
                            changeTab(buyFragment);
                        }
                    }
                });
                this.llBuyPackageList.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            BuyPackageDescListAdapter packageDescAdapter = new BuyPackageDescListAdapter(this.getContext(), this.packageDescList,
                    R.layout.item_buy_package_package_desc, R.id.imgPackageDesc, R.id.txtPackageDesc);
            for (int i = 0; i < packageDescAdapter.getCount(); i++) {
                View view = packageDescAdapter.getView(i, null, null);
                this.llBuyPackageDescriptionList.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            // For postpaid subscribers the buy button of each added row is disabled after the
            // whole list is built, by scanning the container's children for PackageItemView rows
            // that have a btnBuy.
            if (AppConfig.isPostpaidSubscriber()) {
                for (int i = 0; i < llBuyPackageList.getChildCount(); i++) {
                    View view = llBuyPackageList.getChildAt(i);
                    if (view instanceof PackageItemView) {
                        if (view.findViewById(R.id.btnBuy) != null) {
                            view.findViewById(R.id.btnBuy).setEnabled(false);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Rebuilds the additional package list; when the database returns null or an empty list, the
     * header and card are hidden and the method returns before touching the list container. A
     * click on a row of a registered client goes to buyAdditionalPackage rather than the detail
     * screen.
     */
    private void initAdditionalPackageListView() {
        try {
            this.additionalPackageList = this.getAdditionalPackageListData();
            if (this.additionalPackageList == null || this.additionalPackageList.size() == 0) {
                currentView.findViewById(R.id.llAdditionalPackageHeader).setVisibility(View.GONE);
                currentView.findViewById(R.id.cvAdditionalPackage).setVisibility(View.GONE);
                return;
            } else {
                currentView.findViewById(R.id.llAdditionalPackageHeader).setVisibility(View.VISIBLE);
                currentView.findViewById(R.id.cvAdditionalPackage).setVisibility(View.VISIBLE);
            }

            this.llBuyAdditionalPackageList = (LinearLayout) currentView.findViewById(R.id.lstAdditionalPackages);
            this.llBuyAdditionalPackageList.removeAllViews();

            BuyPackageListAdapter adapter = new BuyPackageListAdapter(this.getContext(), this.additionalPackageList,
                    R.layout.item_buy_additional_package_item);
            for (int i = 0; i < adapter.getCount(); i++) {
                PackageItemView view = (PackageItemView) adapter.getView(i, null, null);
                view.setOnPackageItemClickListener(new PackageItemView.OnPackageItemClickListener() {
                    @Override
                    public void onClick(View view, PackageItem packageItem) {
                        if (!wifiRoamingUtil.isClientRegistered()) {
                            checkRegister();
                        } else {
                            buyAdditionalPackage(packageItem);
                        }
                    }
                });
                this.llBuyAdditionalPackageList.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // Same postpaid rule as the main list: the buy buttons are disabled after the rows are
            // added.
            if (AppConfig.isPostpaidSubscriber()) {
                for (int i = 0; i < llBuyAdditionalPackageList.getChildCount(); i++) {
                    View view = llBuyAdditionalPackageList.getChildAt(i);
                    if (view instanceof PackageItemView) {
                        if (view.findViewById(R.id.btnBuy) != null) {
                            view.findViewById(R.id.btnBuy).setEnabled(false);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Styles a chart as a thin ring: the 80 percent hole leaves a narrow band for the two slices,
     * a rotation angle of -90 starts the first slice at the top, and rotation, tap highlighting,
     * the description and the legend are turned off.
     */
    private void setChartProperties(PieChart mChart) {
        mChart.setUsePercentValues(true);
        mChart.getDescription().setEnabled(false);
        mChart.setCenterTextTypeface(mTfLight);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setHoleRadius(80f);
        mChart.setDrawCenterText(true);
        mChart.setRotationAngle(-90f);
        mChart.setRotationEnabled(false);
        mChart.setHighlightPerTapEnabled(false);
        Legend mLegend = mChart.getLegend();
        mLegend.setEnabled(false);
        mChart.setEntryLabelColor(Color.WHITE);
        mChart.setEntryLabelTypeface(mTfRegular);
        mChart.setEntryLabelTextSize(12f);
    }

    /**
     * Builds the centre text as the percent line, then a newline and the detail line when
     * mTextDetail is not null. The detail spans start one character after the percent text to skip
     * the newline; for "30%" and "3 days" the first line covers characters 0 to 3 at full size and
     * the second starts at 4 at 0.7 size. A null detail leaves only the percent line.
     */
    private SpannableString generateChartCenterText(String mPercentDetail, String mTextDetail) {
        String content = mPercentDetail + (mTextDetail != null ? "\n" + mTextDetail : "");
        SpannableString s = new SpannableString(content);
        s.setSpan(new RelativeSizeSpan(1f), 0, mPercentDetail.length(), 0);
        s.setSpan(new StyleSpan(Typeface.NORMAL), 0, mPercentDetail.length(), 0);
        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, mPercentDetail.length(), 0);
        if (mTextDetail != null) {
            s.setSpan(new RelativeSizeSpan(.7f), mPercentDetail.length() + 1, content.length(), 0);
            s.setSpan(new StyleSpan(Typeface.NORMAL), mPercentDetail.length() + 1, content.length(), 0);
            s.setSpan(new ForegroundColorSpan(Color.BLACK), mPercentDetail.length() + 1, content.length(), 0);
        }
        return s;
    }

    /**
     * Draws a ring of two slices, the value and what is left of 100, with the given centre text.
     * For a value of 70 the slices are 70 and 30; a negative value is drawn as 100 and 0. Setting
     * the value text size to 0 hides the slice labels, and highlightValues(null) with invalidate
     * clears any highlight and redraws.
     */
    public void setData(PieChart mChart, float mValue, String percentDetail, String mText) {
        mChart.setCenterText(generateChartCenterText(percentDetail, mText));

        // A negative value marks an unlimited quota and fills the whole ring
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(mValue < 0 ? 100 : mValue, null));
        entries.add(new PieEntry(100 - (mValue < 0 ? 100 : mValue), null));

        PieDataSet dataSet = new PieDataSet(entries, null);
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();
        // The first slice turns red above 89, so 89.5 and 90 are red while 89 stays blue;
        // negative, unlimited values stay blue.
        if (mValue > 89) {
            colors.add(getResources().getColor(R.color.chart_red_2));
        } else {
            colors.add(getResources().getColor(R.color.chart_blue_2));
        }
        // The day chart and the incoming-voice chart draw the remainder slice in light blue; the
        // other three draw it in the "disible" colour.
        if (mChart.equals(mChart1) || mChart.equals(mChart4)) {
            colors.add(getResources().getColor(R.color.chart_light_blue_2));
        } else {
            colors.add(getResources().getColor(R.color.disible));
        }
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(0);
        data.setValueTextColor(Color.WHITE);
        data.setValueTypeface(mTfLight);
        mChart.setData(data);
        mChart.highlightValues(null);
        mChart.invalidate();
    }

    /**
     * Marks an update as running and asks PackageUtil for the current usage, passing forceUpdate;
     * the callback also reports whether the item came from the cache. With a usable item it fills
     * the texts and charts and rebuilds both package lists; otherwise it shows default charts and
     * marks that no package was found. Both paths then animate the charts, clear the force flag in
     * AppConfig and may build the success dialog. Exceptions thrown before the request is made are
     * shown as error details.
     */
    public void updateCurrentUsage(final boolean forceUpdate, final boolean needWarningMsg) {
        try {
            this.isUpdatingCurrentPackage = true;
            packageUtil.getCurrentPackageUsage(new PackageUtil.CurrentPackageCallback() {
                @Override
                public void onSuccess(PackageUsageItem item, boolean fromCache) {
                    // An item counts as a current package only when it is not null and has both a
                    // start and an end date; anything else goes to showDefaultChartData.
                    if ((item != null) && (item == null || item.getStartDate() != null && item.getEndDate() != null)) {
                        AppConfig.setLastUpdatePackage(new Date());
                        foundCurrentPackage = true;
                        txtUpdatedTime.setText(AppConfig.DATE_FORMAT.format(item.getLastUpdate()));
                        txtStartDate.setText(AppConfig.DATE_FORMAT_DAY.format(item.getStartDate()));
                        txtEndDate.setText(AppConfig.DATE_FORMAT_DAY.format(item.getEndDate()));
                        txtPackageType.setText(item.getPackageName());

                        // The ring fills with the used share, 1 − remain / max as a percentage,
                        // while the centre shows the remaining share rounded to two decimal
                        // places, so a large centre figure pairs with a small filled slice.
                        setData(mChart1,
                                (float) (1 - item.getRemainDay() / item.getMaxDay()) * 100,
                                decimalFormat2.format(NumberUtil.round((item.getRemainDay() / item.getMaxDay()) * 100, 2).floatValue()) + "%",
                                decimalFormat.format(item.getRemainDay()) + " " + getString(R.string.package_list_chart_content_day_label)
                        );

                        // A negative remaining amount marks an unlimited quota: setData gets -1 to
                        // fill the ring, and the centre shows the unlimited text. A positive
                        // maximum gives the normal ratio; otherwise the ratio is not computed,
                        // which keeps a zero maximum out of the division, and the data chart shows
                        // the expired text.
                        if (item.getRemainData() < 0) {
                            setData(mChart2,
                                    -1,
                                    getString(R.string.package_list_chart_content_unlimited),
                                    decimalFormat.format(item.getRemainData()) + " " + getString(R.string.package_list_chart_content_mb_label)
                            );
                        } else if (item.getMaxData() > 0) {
                            setData(mChart2,
                                    (float) (1 - item.getRemainData() / item.getMaxData()) * 100,
                                    decimalFormat2.format(NumberUtil.round((item.getRemainData() / item.getMaxData()) * 100, 2).floatValue()) + "%",
                                    decimalFormat.format(item.getRemainData()) + "/" + decimalFormat.format(item.getMaxData()) + " " + getString(R.string.package_list_chart_content_mb_label)
                            );
                        } else {
                            setData(mChart2,
                                    0,
                                    getString(R.string.package_list_chart_content_expired),
                                    "0 " + getString(R.string.package_list_chart_content_mb_label)
                            );
                        }

                        // SMS, incoming voice and outgoing voice follow the same three cases as
                        // data, but an unlimited quota has no detail line, and a zero maximum
                        // shows zero values instead of the expired text.
                        if (item.getRemainSmsOut() < 0) {
                            setData(mChart3,
                                    -1,
                                    getString(R.string.package_list_chart_content_unlimited),
                                    null
                            );
                        } else if (item.getMaxSmsOut() > 0) {
                            setData(mChart3,
                                    (float) (1 - item.getRemainSmsOut() / item.getMaxSmsOut()) * 100,
                                    decimalFormat2.format(NumberUtil.round((item.getRemainSmsOut() / item.getMaxSmsOut()) * 100, 2).floatValue()) + "%",
                                    decimalFormat.format(item.getRemainSmsOut()) + "/" + decimalFormat.format(item.getMaxSmsOut()) + " " + getString(R.string.package_list_chart_content_sms_label)
                            );
                        } else {
                            setData(mChart3, 0, "0%", "0/0" + getString(R.string.package_list_chart_content_sms_label));
                        }

                        if (item.getRemainVoiceIn() < 0) {
                            setData(mChart4,
                                    -1,
                                    getString(R.string.package_list_chart_content_unlimited),
                                    null
                            );
                        } else if (item.getMaxVoiceIn() > 0) {
                            // Voice quotas are in minutes; generateRemainingTimeDetail turns
                            // remain and max into an hours and minutes label.
                            setData(mChart4,
                                    (float) (1 - item.getRemainVoiceIn() / item.getMaxVoiceIn()) * 100,
                                    decimalFormat2.format(NumberUtil.round((item.getRemainVoiceIn() / item.getMaxVoiceIn()) * 100, 2).floatValue()) + "%",
                                    generateRemainingTimeDetail(item.getRemainVoiceIn(), item.getMaxVoiceIn())
                            );
                        } else {
                            setData(mChart4, 0, "0%", generateRemainingTimeDetail(0, 0));
                        }

                        if (item.getRemainVoiceOut() < 0) {
                            setData(mChart5,
                                    -1,
                                    getString(R.string.package_list_chart_content_unlimited),
                                    null
                            );
                        } else if (item.getMaxVoiceOut() > 0) {
                            setData(mChart5,
                                    (float) (1 - item.getRemainVoiceOut() / item.getMaxVoiceOut()) * 100,
                                    decimalFormat2.format(NumberUtil.round((item.getRemainVoiceOut() / item.getMaxVoiceOut()) * 100, 2).floatValue()) + "%",
                                    generateRemainingTimeDetail(item.getRemainVoiceOut(), item.getMaxVoiceOut())
                            );
                        } else {
                            setData(mChart5, 0, "0%", generateRemainingTimeDetail(0, 0));
                        }
                        // Rebuilding the lists after each successful update also reapplies the
                        // postpaid button rule and the visibility of the additional section.
                        initAdditionalPackageListView();
                        initMainPackageListView();
                        isUpdatingCurrentPackage = false;

                    } else {
                        // No usable package: charts are zeroed, the timer stops offering updates
                        // over mobile data, and the last update time in AppConfig is cleared.
                        showDefaultChartData(item);
                        foundCurrentPackage = false;
                        isUpdatingCurrentPackage = false;
                        AppConfig.setLastUpdatePackage(null);
                    }
                    animateChart();
                    // Clears the force flag, so the next onCreateView loads without forcing unless
                    // the flag is set again.
                    AppConfig.setIsAllowForceUpdateUsage(false);
                    // The success dialog is built only when needWarningMsg is true, the fragment
                    // is on screen, no earlier success dialog is pending and the data did not come
                    // from the cache.
                    if (needWarningMsg && PackageListFragment.this.isOnScreen && !isShowingUpdatedPackage && !fromCache) {
                        new SweetAlertDialog(PackageListFragment.this.getContext(), SweetAlertDialog.SUCCESS_TYPE)
                                .setTitleText(PackageListFragment.this.getContext().getString(R.string.package_list_update_current_usage))
                                .setContentText(PackageListFragment.this.getContext().getString(R.string.common_msg_updated_data_successful))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        isShowingUpdatedPackage = false;
                                        sweetAlertDialog.dismissWithAnimation();
                                    }
                                });
                        isShowingUpdatedPackage = true;
                    }
                }

                @Override
                public void onFailure(String error) {
                    // On failure the charts keep their previous values and foundCurrentPackage is
                    // unchanged; only the busy flag is cleared, so the timer can offer updates
                    // again.
                    AM.showErrorDetail(PackageListFragment.this.getContext(), error);
                    PackageListFragment.this.isUpdatingCurrentPackage = false;
                }
            }, forceUpdate);
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Zeroed charts for a response with no package (null item) or no package dates. A null
     * lastUpdate leaves the updated time empty.
     */
    private void showDefaultChartData(PackageUsageItem item) {
        txtUpdatedTime.setText(item != null && item.getLastUpdate() != null ? AppConfig.DATE_FORMAT.format(item.getLastUpdate()) : null);
        txtStartDate.setText("");
        txtEndDate.setText("");
        // When an item exists without dates its package name is still shown, while the dates stay
        // empty.
        txtPackageType.setText(item != null ? item.getPackageName() : "");
        setData(mChart1,
                0,
                "0%",
                "0 " + getString(R.string.package_list_chart_content_day_label)
        );
        setData(mChart2,
                0,
                "0%",
                "0 " + getString(R.string.package_list_chart_content_mb_label)
        );
        setData(mChart3,
                0,
                "0%",
                "0/0" + getString(R.string.package_list_chart_content_sms_label)
        );
        setData(mChart4,
                0,
                "0%",
                generateRemainingTimeDetail(0, 0)
        );
        setData(mChart5,
                0,
                "0%",
                generateRemainingTimeDetail(0, 0)
        );
    }

    /**
     * Turns two minute counts into a "remain/max" label of hours and minutes. Hours are taken
     * modulo 24 and shown only when at least 1, while minutes are shown for any non-negative
     * value. For 135 and 1500 minutes: 135 gives 2 hours and 15 minutes, and 1500 gives 25 hours,
     * shown as 1 hour, with 0 minutes. Inputs of 0 and 0 give the minute label twice around the
     * slash. On an exception the label is empty.
     */
    private String generateRemainingTimeDetail(double remainMin, double maxMin) {
        String result = "";
        try {
            double minRemain = Math.floor(remainMin % 60);
            double hourRemain = Math.floor(remainMin / 60 % 24);
            double minMax = Math.floor(maxMin % 60);
            double hourMax = Math.floor(maxMin / 60 % 24);

            if (hourRemain >= 1) {
                result = decimalFormat2.format(hourRemain) + getString(R.string.package_list_chart_content_hour_label) + " ";
            }
            if (minRemain >= 0) {
                result += decimalFormat2.format(minRemain) + getString(R.string.package_list_chart_content_min_label);
            }
            // The slash goes in only when a remaining part was written, which for a non-negative
            // remainMin is each time, since its minute part is then at least 0.
            if (!"".equals(result)) {
                result += "/";
            }
            if (hourMax >= 1) {
                result += decimalFormat2.format(hourMax) + getString(R.string.package_list_chart_content_hour_label) + " ";
            }
            if (minMax >= 0) {
                result += decimalFormat2.format(minMax) + getString(R.string.package_list_chart_content_min_label);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return result;
    }

    /**
     * Both list queries filter by the language code from getCurrentLanguage.
     */
    private List<PackageItem> getPackageListData() {
        return this.wifiRoamingDBHelper.getMainPackages(this.getCurrentLanguage());
    }

    private List<PackageItem> getAdditionalPackageListData() {
        return this.wifiRoamingDBHelper.getAdditionalPackages(this.getCurrentLanguage());
    }

    /**
     * Replaces the content of llPackageListContainer with the given fragment, tagged by its class
     * name, and adds the transaction to the back stack so that Back returns to this list.
     */
    private void changeTab(Fragment fragment) {
        try {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.llPackageListContainer, fragment, fragment.getClass().getName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception ex) {
            AM.showErrorDetail(PackageListFragment.this.getContext(), ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Cancels any pending task and schedules a fresh one with no delay, so the first check runs as
     * soon as the fragment resumes, then repeats every refresh period in milliseconds. The period
     * is cast to int before scheduling.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (timer != null) {
                if (doAsynchronousTask != null) {
                    doAsynchronousTask.cancel();
                    doAsynchronousTask = null;
                }
                timer.scheduleAtFixedRate(this.getAsyncUpdateTask(), 0,
                        (int) this.packageUtil.getPackageCacheRefreshDuration());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The only place isOnScreen becomes true; until it is called, the timer prompt over mobile
     * data and the success dialog are suppressed.
     */
    public void resumePopup() {
        this.isOnScreen = true;
        AppLogger.debug(TAG, "onScreen");
    }

    /**
     * Marks the fragment as off screen and cancels the current task; the timer itself stays alive
     * so that onResume can schedule a new task on it.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.isOnScreen = false;
        AppLogger.debug(TAG, "outOfScreen");
        try {
            if (doAsynchronousTask != null) {
                doAsynchronousTask.cancel();
                doAsynchronousTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Undoes the registration made in initPackageRegListener.
            if (this.registerredPackageReceiver != null) {
                this.getContext().unregisterReceiver(this.registerredPackageReceiver);
            }
            // Ends the timer's thread. A new view makes a new timer in initCurrentPackageView.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads the language code from the "dbmanagers" preferences, with "vi" when none is stored.
     */
    private String getCurrentLanguage() {
        return this.mSharedPreferences.getString("current_language", "vi");
    }

    /**
     * Rebuilds both package lists from the local database without requesting usage, for callers
     * outside this class.
     */
    public void refreshPackagesList() {
        try {
            this.initMainPackageListView();
            this.initAdditionalPackageListView();
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Checks for a connection, then asks the user to confirm buying an additional package. The
     * message uses the package's name, price and detail info, with each newline of the detail info
     * replaced by the localised "and" word, plus the current package name and end date read from
     * the text views, which are empty until updateCurrentUsage has filled them. Over mobile data
     * the text variant that mentions data use is chosen. Confirming calls
     * registerAdditionalPackage.
     */
    private void buyAdditionalPackage(final PackageItem packageItem) {
        try {
            if (!WifiNearbyScanUtil.getInstance(this.getContext()).isOnlineOverWifi()
                    && !WifiNearbyScanUtil.getInstance(this.getContext()).isOnlineOverMobile()) {
                new SweetAlertDialog(this.getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(this.getContext().getString(R.string.prefix_error_header))
                        .setContentText(this.getContext().getString(R.string.no_connection))
                        .show();
            } else {
                new SweetAlertDialog(this.getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                        .setCustomImage(R.drawable.ic_dialog_confirm)
                        .setTitleText(this.getContext().getString(R.string.package_detail_buy_package2))
                        .setContentText(this.getContext().getString(wifiNearbyUtil.isOnlineOverMobile() ?
                                        R.string.package_detail_buy_additional_package_data_desc
                                        : R.string.package_detail_buy_additional_package_desc,
                                packageItem.getPackageName(),
                                decimalFormat.format(packageItem.getPrice()),
                                packageItem.getDetailInfo().replaceAll("\n", " " + getString(R.string.common_label_and) + " "),
                                this.txtPackageType.getText(),
                                this.txtEndDate.getText()))
                        .setConfirmText(this.getContext().getString(R.string.popup_confim_settings_yes))
                        .setCancelText(this.getContext().getString(R.string.popup_confim_settings_no))
                        .showCancelButton(true)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                try {
                                    sDialog.dismissWithAnimation();
                                    registerAdditionalPackage(packageItem);
                                } catch (Exception ex) {
                                    AM.showErrorDetail(PackageListFragment.this.getContext(), ex);
                                }
                            }
                        }).show();
            }
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Shows a progress dialog while PackageUtil registers the package. On success it closes the
     * dialog, forces a usage refresh and shows a success message built from the package and the
     * current text views. On failure it closes the dialog and shows the message for the error
     * code.
     */
    private void registerAdditionalPackage(final PackageItem packageItem) {
        try {
            final SweetAlertDialog progressDialog = new SweetAlertDialog(this.getContext(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(this.getContext().getString(R.string.package_detail_buy_package2))
                    .setContentText(this.getString(R.string.package_detail_buy_package_in_progress));
            progressDialog.show();
            this.packageUtil.registerPackage(packageItem, new PackageUtil.RegisterPackageCallback() {
                @Override
                public void onSuccess(PackageItem packageItem) {
                    progressDialog.dismiss();
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + (int) packageItem.getDuration() - 1);
                    updateCurrentUsage(true, false);
                    new SweetAlertDialog(PackageListFragment.this.getContext(), SweetAlertDialog.SUCCESS_TYPE)
                            .setTitleText(PackageListFragment.this.getContext().getString(R.string.package_detail_buy_package2))
                            .setContentText(PackageListFragment.this.getString(R.string.package_detail_buy_additional_package_success,
                                    packageItem.getPackageName(),
                                    decimalFormat.format(packageItem.getPrice()),
                                    packageItem.getDescription(),
                                    txtPackageType.getText(),
                                    txtEndDate.getText())).show();
                }

                @Override
                public void onFailure(String errorCode) {
                    progressDialog.dismiss();
                    new SweetAlertDialog(PackageListFragment.this.getContext(), SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(PackageListFragment.this.getContext().getString(R.string.prefix_error_header))
                            .setContentText(StringUtil.nvl(PackageListFragment.this.getErrorMessage(packageItem, errorCode),
                                    PackageListFragment.this.getContext().getString(R.string.package_detail_buy_package_failed))).show();
                }

                @Override
                public void onProgress(PackageUtil.BuyPackageProgress progress) {

                }
            });
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }


    /**
     * Asks PackageUtil to reactivate the account. On success it closes the progress dialog, shows
     * a success message, hides the registration card, starts a forced usage fetch that only
     * records the last update time, and calls home, whose finish callback starts the hotspot
     * update. On failure it restores the register button, closes the progress dialog and shows an
     * error; the "Registration Failed" code gets a message that includes the SMS number from
     * packageUtil.
     */
    private void reActivateAccount() {
        try {
            this.packageUtil.reActivateAccount(new PackageUtil.ReactivateAccountCallback() {
                @Override
                public void onSuccess() {
                    try {
                        if (authenticateAccountDialog != null) {
                            authenticateAccountDialog.dismissWithAnimation();
                        }
                        showSuccessDialog(
                                getString(R.string.package_list_reactivate_account_header),
                                getString(R.string.package_list_reactivate_account_success));
                        llRegisterService.setVisibility(View.GONE);
                        cvRegisterService.setVisibility(View.GONE);

                        // This fetch does not redraw the charts; it sets the last update time when
                        // an item exists and clears it otherwise, and its failure brings back the
                        // register button.
                        packageUtil.getCurrentPackageUsage(new PackageUtil.CurrentPackageCallback() {
                            @Override
                            public void onSuccess(PackageUsageItem item, boolean fromCache) {
                                AppLogger.debug(TAG, "getCurrentPackageUsage completed!");
                                if (item != null) {
                                    AppConfig.setLastUpdatePackage(new Date());
                                } else {
                                    AppConfig.setLastUpdatePackage(null);
                                }
                            }

                            @Override
                            public void onFailure(String errorCode) {
                                AppLogger.debug(TAG, "getCurrentPackageUsage failed!");
                                btnRegister.setVisibility(View.VISIBLE);
                            }
                        }, true);

                        wifiRoamingUtil.callHome(new WifiRoamingUtil.CallHomeCallback() {
                            @Override
                            public void onFinished(boolean success) {
                                AppLogger.debug(TAG, "callHome Finished: " + (success ? "Finished" : "Not Yet"));
                                // The hotspot update starts whether or not callHome reports
                                // success.
                                updateHotspotData();
                            }

                            @Override
                            public void onUpdate(int progress) {
                                AppLogger.debug(TAG, "callHome Progress: " + progress);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String errorCode) {
                    try {
                        btnRegister.setVisibility(View.VISIBLE);
                        if (authenticateAccountDialog != null) {
                            authenticateAccountDialog.dismissWithAnimation();
                        }
                        // The error is recognised by comparing it with this exact literal text.
                        if ("Registration Failed".equals(errorCode)) {
                            showErrorDialog(getString(R.string.package_detail_buy_package_failed_sms, packageUtil.getAccSmsNumber()));
                        } else {
                            showErrorDialog(getString(R.string.package_list_reactivate_account_failed));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

    /**
     * Shows a titled error dialog with the given message; exceptions are printed instead of
     * propagated.
     */
    private void showErrorDialog(String iMessage) {
        try {
            new SweetAlertDialog(this.getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.prefix_error_header))
                    .setContentText(iMessage)
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a success dialog with the given title and message; exceptions are printed instead of
     * propagated.
     */
    private void showSuccessDialog(String iTitle, String iMessage) {
        try {
            new SweetAlertDialog(this.getContext(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(iTitle)
                    .setContentText(iMessage)
                    .show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps a registration error code to a message. Code "3" includes the package name and
     * formatted price; codes "12", "20", "97", "98" and "99" share the generic failure text;
     * unknown codes return null so that the caller can use its own fallback.
     */
    private String getErrorMessage(PackageItem packageItem, String errorCode) {
        switch (errorCode) {
            case "1":
                return getString(R.string.package_detail_register_error_1);
            case "3":
                return getString(R.string.package_detail_register_additional_error_3,
                        packageItem.getPackageName(),
                        decimalFormat.format(packageItem.getPrice()));
            case "4":
                return getString(R.string.package_detail_register_error_4);
            case "5":
                return getString(R.string.package_detail_register_error_5);
            case "6":
                return getString(R.string.package_detail_register_error_6);
            case "7":
                return getString(R.string.package_detail_register_error_7);
            case "12":
                return getString(R.string.package_detail_buy_package_failed);
            case "20":
                return getString(R.string.package_detail_buy_package_failed);
            case "24":
                return getString(R.string.package_detail_register_error_24);
            case "97":
                return getString(R.string.package_detail_buy_package_failed);
            case "98":
                return getString(R.string.package_detail_buy_package_failed);
            case "99":
                return getString(R.string.package_detail_buy_package_failed);
            default:
                return null;
        }
    }


    /**
     * Asks the user to register the service; on confirm with a connection it calls sendSub,
     * reActivateAccount and updateHotspotData one after another and closes the dialog, and without
     * a connection it shows the no-connection error.
     */
    private void initRegister() {
        new SweetAlertDialog(this.getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                .setCustomImage(R.drawable.ic_dialog_confirm)
                .setTitleText(this.getContext().getString(R.string.package_list_register_service_request))
                .setContentText(this.getContext().getString(R.string.package_list_register_service_please))
                .setConfirmText(this.getContext().getString(R.string.popup_confim_settings_yes))
                .setCancelText(this.getContext().getString(R.string.popup_confim_settings_no))
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        try {
                            if (WifiNearbyScanUtil.getInstance(PackageListFragment.this.getContext()).isOnlineOverWifi()
                                    || WifiNearbyScanUtil.getInstance(PackageListFragment.this.getContext()).isOnlineOverMobile()) {
                                sendSub();
                                reActivateAccount();
                                updateHotspotData();
                                sDialog.dismissWithAnimation();
                            } else {
                                new SweetAlertDialog(PackageListFragment.this.getContext(), SweetAlertDialog.ERROR_TYPE)
                                        .setTitleText(PackageListFragment.this.getContext().getString(R.string.prefix_error_header))
                                        .setContentText(PackageListFragment.this.getContext().getString(R.string.no_connection))
                                        .show();
                            }
                        } catch (Exception ex) {
                            AM.showErrorDetail(PackageListFragment.this.getContext(), ex);
                        }
                    }
                }).show();

    }

    /**
     * Shows an error dialog asking the user to register the service; it takes no further action.
     */
    private void checkRegister() {
        new SweetAlertDialog(this.getContext(), SweetAlertDialog.ERROR_TYPE)
                .setTitleText(this.getContext().getString(R.string.package_list_register_service_request))
                .setContentText(this.getContext().getString(R.string.package_list_register_service_please))
                .show();
    }


    /**
     * Sends the stored login token with the language "en" through Retrofit and handles the reply
     * asynchronously. An error code of "0" continues with reActivateAccount; any other code, or no
     * body, closes the progress dialog, restores the register button and shows the failure text
     * plus the server's message. A network failure does the same without the server message.
     */
    private void sendSub() {

        getRetrofit.getRetrofit().create(ApiResquest.class)
                .sendTokent(sharedPreferences.getString("token", ""), "en")
                .enqueue(new Callback<Sub>() {
                    @Override
                    public void onResponse(Call<Sub> call, Response<Sub> response) {
                        try {
                            // A response without a body yields a null error code, which falls to
                            // the failure branch.
                            String errorCode = response.body() != null ? response.body().getErrorCode() : null;
                            String message = response.body() != null ? response.body().getMessage() : null;

                            if ("0".equals(errorCode)) {
                                reActivateAccount();

                            } else {
                                if (authenticateAccountDialog != null) {
                                    authenticateAccountDialog.dismissWithAnimation();
                                }
                                btnRegister.setVisibility(View.VISIBLE);
                                showErrorDialog(getString(R.string.package_list_reactivate_account_failed));
                                AM.showErrorDetail(context, message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<Sub> call, Throwable t) {
                        if (authenticateAccountDialog != null) {
                            authenticateAccountDialog.dismissWithAnimation();
                        }
                        showErrorDialog(getString(R.string.package_list_reactivate_account_failed));
                        btnRegister.setVisibility(View.VISIBLE);
                    }
                });


    }

    /**
     * Shows a non-cancelable progress dialog, starts a ten-second CountDownTimer that changes the
     * progress bar colour every 800 ms, and hands the dialog to HotspotUtil.updateHotspotList.
     */
    private void updateHotspotData() {
        try {
            hotspotUtil = HotspotUtil.getInstance(this.getContext());
            prUpdateHotspotData = new SweetAlertDialog(this.getContext(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(this.getContext().getString(R.string.common_confirm_updating_hotspot))
                    .setContentText(null);
            prUpdateHotspotData.show();
            // Called after show, so back presses and outside taps cannot close the dialog while
            // the hotspot list is updated.
            prUpdateHotspotData.setCancelable(false);

            // Cycles the progress bar colour while the hotspot data is updated
            new CountDownTimer(UPDATE_HOTSPOT_TIMEOUT, 800) {
                // Starts at -1 so that the first tick, which CountDownTimer fires as soon as it
                // starts, lands on case 0.
                int tickCount = -1;

                @Override
                public void onTick(long millisUntilFinished) {
                    // Stops the countdown once the fragment is detached, since getResources would
                    // then throw an exception.
                    if (!isAdded()) { cancel(); return; }
                    tickCount++;
                    // Ticks 0 to 6 each set a colour; later ticks match no case, so the bar keeps
                    // the last colour until the countdown ends.
                    switch (tickCount) {
                        case 0:
                            prUpdateHotspotData.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
                            break;
                        case 1:
                            prUpdateHotspotData.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_50));
                            break;
                        case 2:
                            prUpdateHotspotData.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
                            break;
                        case 3:
                            prUpdateHotspotData.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_20));
                            break;
                        case 4:
                            prUpdateHotspotData.getProgressHelper().setBarColor(getResources().getColor(R.color.material_blue_grey_80));
                            break;
                        case 5:
                            prUpdateHotspotData.getProgressHelper().setBarColor(getResources().getColor(R.color.warning_stroke_color));
                            break;
                        case 6:
                            prUpdateHotspotData.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
                            break;
                    }
                }

                @Override
                public void onFinish() {
                    // Resets the counter when the countdown ends, so a later start would begin at
                    // case 0.
                    tickCount = -1;
                }

            }.start();
            hotspotUtil.updateHotspotList(prUpdateHotspotData, null);
        } catch (Exception ex) {
            AM.showErrorDetail(this.getContext(), ex);
        }
    }

}
