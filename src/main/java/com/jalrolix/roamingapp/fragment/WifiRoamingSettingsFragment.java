/*
 * Settings screen for the roaming feature. It loads four switches from AppConfig, writes each
 * change back, and broadcasts the new value when the public-hotspot switch changes. Tapping the
 * hotspot row checks the active network first: on mobile data it asks for confirmation, and with
 * no network it shows an error. It then opens a progress dialog with a colour-cycling timer and
 * asks HotspotUtil to refresh the list. The register button sends the stored token through
 * Retrofit, and an errorCode of "0" leads to account reactivation through PackageUtil, which is
 * followed by package, hotspot and callHome refreshes. All views and helpers are assigned once in
 * onCreateView/initWindow, and every click handler depends on that having completed.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.LogCatReaderActivity;
import com.jalrolix.roamingapp.exception.AppException;
import com.jalrolix.roamingapp.model.PackageUsageItem;
import com.jalrolix.roamingapp.retrofit.ApiResquest;
import com.jalrolix.roamingapp.retrofit.Sub;
import com.jalrolix.roamingapp.retrofit.getRetrofit;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.HotspotUtil;
import com.jalrolix.roamingapp.utils.NumberFormat;
import com.jalrolix.roamingapp.utils.PackageUtil;
import com.jalrolix.roamingapp.utils.TagUtil;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;
import com.jalrolix.roamingapp.utils.WifiRoamingUtil;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onCheckedChanged method serves all four switches and tells them apart by view id.
 */
public class WifiRoamingSettingsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = TagUtil.tag(WifiRoamingSettingsFragment.class);
    private View currentView;
    private Switch swtTurnOnWifiStartup;
    private Switch swtDisplayPublicHotspot;
    private Switch swtAutoLogin;
    private Switch swtEnableDisconnectNotify;
    private TextView txtLastUpdateHotspot;
    private LinearLayout llUpdateHotspotList;
    private Button btnOpenLogger;
    /**
     * hotspotUtil is set in onCreateView before initWindow; the other two helpers are set inside
     * initWindow, so any of them stays null if an earlier step throws.
     */
    private HotspotUtil hotspotUtil;
    private WifiRoamingUtil wifiRoamingUtil;
    private PackageUtil packageUtil;
    /**
     * Holds the latest update-hotspot dialog, whether error or progress. Each new one dismisses
     * the previous instance first, so at most one is showing. The progress version is also handed
     * to HotspotUtil.updateHotspotList.
     */
    private SweetAlertDialog prUpdateHotspotData;
    private NumberFormat nf = new NumberFormat("#,###");
    /**
     * Opened in initWindow under the login_share_private resource name; sendSub reads the "token"
     * entry from it.
     */
    private SharedPreferences sharedPreferences;
    private ImageView btnRegisterServiceSetting;
    /**
     * Total run time in milliseconds of the colour timer in updateHotspotData. With 800 ms ticks,
     * only the first seven ticks (0..6) change the colour, about 5 seconds; later ticks leave the
     * last colour in place.
     */
    private static final int UPDATE_HOTSPOT_TIMEOUT = 10000;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        currentView = inflater.inflate(R.layout.fragment_wifi_roaming_settings, container, false);
        // Errors are shown, but currentView is still returned, so the screen appears even when
        // setup stopped partway and some listeners were never attached.
        try {
            // If this throws, initWindow never runs: switches keep their layout defaults and no
            // click handlers exist.
            hotspotUtil = HotspotUtil.getInstance(getContext());
            initWindow();
        } catch (AppException ex) {
            AM.showErrorDetail(getContext(), ex.getMessage());
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
        return currentView;
    }

    /**
     * Order matters here. Views are looked up, switch states are loaded, and only then are
     * listeners attached, and initRegisterService runs last because it needs
     * btnRegisterServiceSetting.
     */
    private void initWindow() throws Exception {
        try {
            packageUtil =  PackageUtil.getInstance(this.getContext());
            wifiRoamingUtil = WifiRoamingUtil.getInstance(this.getContext());
            sharedPreferences = getContext().getSharedPreferences(getContext().getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);

            swtTurnOnWifiStartup = currentView.findViewById(R.id.swtTurnOnWifiStartup);
            swtDisplayPublicHotspot = currentView.findViewById(R.id.swtDisplayPublicHotspot);
            swtAutoLogin = currentView.findViewById(R.id.swtAutoLogin);
            swtEnableDisconnectNotify = currentView.findViewById(R.id.swtEnableDisconnectNotify);
            btnOpenLogger = currentView.findViewById(R.id.btnOpenLogger);
            txtLastUpdateHotspot = currentView.findViewById(R.id.txtLastUpdateHotspot);
            llUpdateHotspotList = currentView.findViewById(R.id.llUpdateHotspotList);
            btnRegisterServiceSetting = currentView.findViewById(R.id.btnRegisterServiceSetting);

            // setChecked runs before the listeners are set, so loading stored values does not call
            // onCheckedChanged, write the same values back, or send the broadcast.
            swtTurnOnWifiStartup.setChecked(AppConfig.isTurnOnWifiStartup());
            swtDisplayPublicHotspot.setChecked(AppConfig.isDisplayPublicHotspot());
            swtAutoLogin.setChecked(AppConfig.isEnableAutoLogin());
            swtEnableDisconnectNotify.setChecked(AppConfig.isEnableDisconnectNotify());
            // When no last-update date is stored or formatting fails, the label falls back to "--"
            // rather than aborting setup.
            try {
                txtLastUpdateHotspot.setText(AppConfig.DATE_FORMAT.format(AppConfig.getLastUpdateHotspotList()));
            } catch (Exception ex) {
                txtLastUpdateHotspot.setText("--");
            }
            swtTurnOnWifiStartup.setOnCheckedChangeListener(this);
            swtDisplayPublicHotspot.setOnCheckedChangeListener(this);
            swtAutoLogin.setOnCheckedChangeListener(this);
            swtEnableDisconnectNotify.setOnCheckedChangeListener(this);
            // The whole row, not just the label, starts the update; exceptions are caught here so
            // a failed click does not crash the screen.
            llUpdateHotspotList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        updateHotspot();
                    } catch (Exception ex) {
                        AM.showErrorDetail(WifiRoamingSettingsFragment.this.getContext(), ex);
                    }
                }
            });
            // Opens the log viewer activity using the fragment's context.
            btnOpenLogger.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent showLogIntent = new Intent(WifiRoamingSettingsFragment.this.getContext(), LogCatReaderActivity.class);
                    startActivity(showLogIntent);
                }
            });
            initRegisterService();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Chooses one of three paths from the active network. Wi-Fi updates at once, mobile asks
     * first, and none shows an error. Example: active network is TYPE_MOBILE, so the outer test is
     * true, the Wi-Fi test is false, and the confirm dialog is shown.
     */
    private void updateHotspot() {
        try {
            // Both helpers query the same active network, so at most one of them is true at a
            // time.
            if (isOnlineOverMobile(getContext()) || isOnlineOverWifi(getContext())) {
                if (isOnlineOverWifi(getContext())) {
                    updateHotspotData();
                } else {
                    // Mobile path: the update only starts if the user presses the confirm button;
                    // cancel just closes the dialog.
                    String msg = getContext().getString(R.string.common_confirm_update_hotspot_3g_detail);
                    new SweetAlertDialog(getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE)
                            .setCustomImage(R.drawable.ic_dialog_confirm)
                            .setTitleText(getContext().getString(R.string.common_confirm_update_hotspot))
                            .setContentText(msg)
                            .setConfirmText(getContext().getString(R.string.popup_confim_settings_yes))
                            .setCancelText(getContext().getString(R.string.popup_confim_settings_no))
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    try {
                                        // The confirm dialog is closed before updateHotspotData
                                        // opens its own progress dialog.
                                        sDialog.dismissWithAnimation();
                                        updateHotspotData();
                                    } catch (Exception ex) {
                                        AM.showErrorDetail(getContext(), ex);
                                    }
                                }
                            })
                            .show();
                }
            } else {
                // Any earlier update dialog is dismissed so the new error dialog does not stack on
                // top of it.
                if (prUpdateHotspotData != null) {
                    prUpdateHotspotData.dismiss();
                }
                prUpdateHotspotData = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getContext().getString(R.string.common_confirm_update_hotspot))
                        .setContentText(getContext().getString(R.string.no_connection))
                        .setConfirmText(getContext().getString(R.string.popup_confim_settings_yes))
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();
                            }
                        });
                prUpdateHotspotData.show();
                // No-network path ends here without starting any update.
                return;
            }
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
    }

    /**
     * Shows a non-cancelable progress dialog and starts the colour timer. It then passes the
     * dialog and a label-refresh Runnable to HotspotUtil.updateHotspotList. It is also reached
     * from the package-usage callback after reactivation.
     */
    private void updateHotspotData() {
        try {
            if (prUpdateHotspotData != null) {
                prUpdateHotspotData.dismiss();
            }
            prUpdateHotspotData = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(getContext().getString(R.string.common_confirm_updating_hotspot))
                    .setContentText(null);
            // Back-press cannot close it; closing is left to whoever holds prUpdateHotspotData,
            // including HotspotUtil, which receives it.
            prUpdateHotspotData.setCancelable(false);
            prUpdateHotspotData.show();

            // Cycle the progress bar colour while the update is running
            new CountDownTimer(UPDATE_HOTSPOT_TIMEOUT, 800) {
                // Starts at -1 so the first tick increments it to 0 and sets the first colour.
                int i = -1;

                @Override
                public void onTick(long millisUntilFinished) {
                    // getResources needs the fragment to be attached; once it is detached the
                    // timer cancels itself instead of throwing on later ticks.
                    if (!isAdded()) { cancel(); return; }
                    i++;
                    // Each tick moves to the next colour in a fixed sequence; success_stroke_color
                    // appears twice, at ticks 2 and 6.
                    switch (i) {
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
                        // Ticks 7 and later land here and leave the bar colour unchanged until the
                        // timer ends.
                        default:
                            break;
                    }
                }

                @Override
                public void onFinish() {
                    // Resets the tick counter when the 10-second run completes.
                    i = -1;
                }
            }.start();
            // The Runnable reads the stored last-update date again and formats it with the same
            // DATE_FORMAT as initWindow; when it runs is decided by HotspotUtil.
            hotspotUtil.updateHotspotList(prUpdateHotspotData, new Runnable() {
                @Override
                public void run() {
                    txtLastUpdateHotspot.setText(AppConfig.DATE_FORMAT.format(AppConfig.getLastUpdateHotspotList()));
                }
            });
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
    }

    /**
     * True only when an active network exists, is connected or still connecting, and is of mobile
     * type; a connecting network counts as online.
     */
    public boolean isOnlineOverMobile(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting() && netInfo.getType() == (ConnectivityManager.TYPE_MOBILE)) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isOnlineOverMobile but for TYPE_WIFI; a null active network yields false.
     */
    public boolean isOnlineOverWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting() && netInfo.getType() == (ConnectivityManager.TYPE_WIFI)) {
            return true;
        }
        return false;
    }

    /**
     * Each switch writes its own AppConfig flag; buttonView.isChecked() carries the same value as
     * the isChecked argument.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        try {
            switch (buttonView.getId()) {
                case R.id.swtTurnOnWifiStartup:
                    AppConfig.setIsTurnOnWifiStartup(buttonView.isChecked());
                    break;
                case R.id.swtDisplayPublicHotspot:
                    AppConfig.setIsDisplayPublicHotspot(buttonView.isChecked());
                    // Any receiver registered for this action gets the new state in the boolean
                    // extra P_IS_SHOW_PUBLIC_HOTSPOT.
                    Intent iResult = new Intent();
                    iResult.setAction("com.jalrolix.roaming.SHOW_HOTSPOT_TYPE");
                    iResult.putExtra("P_IS_SHOW_PUBLIC_HOTSPOT", buttonView.isChecked());
                    getContext().sendBroadcast(iResult);
                    break;
                case R.id.swtAutoLogin:
                    AppConfig.setIsEnableAutoLogin(buttonView.isChecked());
                    break;
                case R.id.swtEnableDisconnectNotify:
                    AppConfig.setIsEnableDisconnectNotify(buttonView.isChecked());
                    break;
            }
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
    }

    /**
     * Connectivity here is checked through WifiNearbyScanUtil's own methods rather than this
     * fragment's two helpers; the request is sent only if either reports online.
     */
    private void initRegisterService() {
        btnRegisterServiceSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (!WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverWifi() && !WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverMobile()) {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getContext().getString(R.string.prefix_error_header))
                                .setContentText(getContext().getString(R.string.no_connection))
                                .show();
                    } else {
                        // Online on Wi-Fi or mobile: send the token request, whose result decides
                        // whether reactivation runs.
                        sendSub();
                    }
                } catch (Exception ex) {
                    AM.showErrorDetail(getContext(), ex);
                }
            }
        });
    }

    /**
     * Shows a progress dialog while PackageUtil reactivates the account. On success it shows a
     * success dialog, then starts a package-usage refresh and callHome one after another without
     * waiting for either; on failure it picks an error message.
     */
    private void reActivateAccount() {
        try {
            final SweetAlertDialog alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(getContext().getString(R.string.package_list_reactivate_account_header))
                    .setContentText(getString(R.string.package_list_reactivate_account_in_progress));
            alertDialog.show();
            packageUtil.reActivateAccount(new PackageUtil.ReactivateAccountCallback() {
                @Override
                public void onSuccess() {
                    try {
                        alertDialog.dismissWithAnimation();
                        showSuccessDialog(getString(R.string.package_list_reactivate_account_header), getString(R.string.package_list_reactivate_account_success));

                        // Update package list when re-activate successfully
                        packageUtil.getCurrentPackageUsage(new PackageUtil.CurrentPackageCallback() {
                            @Override
                            public void onSuccess(PackageUsageItem packageUsageItem, boolean isRefreshData) {
                                AppLogger.debug(TAG, "getCurrentPackageUsage completed!");
                                // Restarts the hotspot refresh, which replaces any update dialog
                                // still showing.
                                updateHotspotData();
                                // A non-null usage item stamps the current time; null clears the
                                // stored date.
                                if (packageUsageItem != null) {
                                    AppConfig.setLastUpdatePackage(new Date());
                                } else {
                                    AppConfig.setLastUpdatePackage(null);
                                }
                            }

                            @Override
                            public void onFailure(String message) {
                                AppLogger.debug(TAG, "getCurrentPackageUsage failed!");
                            }
                        }, true);
                        // callHome's progress and completion are only logged; nothing on screen
                        // waits for them.
                        wifiRoamingUtil.callHome(new WifiRoamingUtil.CallHomeCallback() {
                            @Override
                            public void onFinished(boolean executed) {
                                AppLogger.debug(TAG, "callHome Finished: " + (executed ? "Finished" : "Not Yet"));
                            }

                            @Override
                            public void onUpdate(int percentage) {
                                AppLogger.debug(TAG, "callHome Progress: " + percentage);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String message) {
                    try {
                        alertDialog.dismissWithAnimation();
                        // The exact text "Registration Failed" selects the SMS-specific message
                        // that includes the account SMS number; any other message, including null,
                        // gets the generic failure text.
                        if ("Registration Failed".equals(message)) {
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
            AM.showErrorDetail(getContext(), ex);
        }
    }

    /**
     * Exceptions, such as getString being called after the fragment is detached, are printed
     * instead of propagated.
     */
    private void showErrorDialog(String message) {
        try {
            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.prefix_error_header))
                    .setContentText(message)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same guard as showErrorDialog, for the success variant with a caller-supplied title.
     */
    private void showSuccessDialog(String title, String message) {
        try {
            new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(title)
                    .setContentText(message)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the saved token, or "" if none is stored, with language "en". The call is asynchronous
     * and its callbacks decide between reactivation and an error.
     */
    private void sendSub() {
        ApiResquest client = getRetrofit.getRetrofit().create(ApiResquest.class);
        Call<Sub> call = client.sendTokent(sharedPreferences.getString("token", ""), "en");
        call.enqueue(new Callback<Sub>() {
            @Override
            public void onResponse(Call<Sub> call, Response<Sub> response) {
                try {
                    // Success is decided only by errorCode being exactly "0". Retrofit returns a
                    // null body for a non-2xx reply, which then gets the failure dialog.
                    String errorCode = response.body() != null ? response.body().getErrorCode() : null;
                    String message = response.body() != null ? response.body().getMessage() : null;
                    // Example: a body with errorCode "0" runs reActivateAccount; errorCode "1", or
                    // a missing body, shows the failure dialog plus a detail dialog with the
                    // server message, which may be null.
                    if ("0".equals(errorCode)) {
                        reActivateAccount();
                    } else {
                        showErrorDialog(getString(R.string.package_list_reactivate_account_failed));
                        AM.showErrorDetail(getContext(), message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Sub> call, Throwable t) {
                // Network or conversion failure: only the generic failure text is shown, and the
                // Throwable is not displayed.
                showErrorDialog(getString(R.string.package_list_reactivate_account_failed));
            }
        });
    }
}
