/*
 * Runs the package purchase screen. It builds a package from the launching intent's extras, asks
 * PackageUtil to register it, and mirrors the reported progress in a four-step HorizontalStepView.
 * Progress moves through REGISTERED, CREATED_ACCOUNT, BOUGHT_PACKAGE and UPDATED_HOTSPOT. Each
 * marks one step complete and the next one current, and the last shows a success dialog and
 * refreshes package usage. When registration succeeds a broadcast announces it. If AppConfig
 * already holds a hotspot list update time, the final step is reached at once. Failures show an
 * error dialog or, for roaming errors, offer to open HomeActivity's roaming registration. One
 * SweetAlertDialog is reused for both success and error messages.
 */
package com.jalrolix.roamingapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baoyachi.stepview.HorizontalStepView;
import com.baoyachi.stepview.bean.StepBean;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.model.PackageItem;
import com.jalrolix.roamingapp.model.PackageUsageItem;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.HotspotUtil;
import com.jalrolix.roamingapp.utils.NumberFormat;
import com.jalrolix.roamingapp.utils.PackageUtil;
import com.jalrolix.roamingapp.utils.TagUtil;
import com.jalrolix.roamingapp.utils.WifiRoamingUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegisterProcessActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = TagUtil.tag(RegisterProcessActivity.class);
    private static final int UPDATE_HOTSPOT_TIMEOUT = 10 * 1000;
    /**
     * Formats the price and duration shown in the success message.
     */
    private static final NumberFormat nf = new NumberFormat("#,###");
    private Context context;
    private HorizontalStepView horizontalStepView;
    private List<StepBean> stepsBeanList;
    private Button btnBack, btnFinish;
    private PackageItem currentPackage;
    private HotspotUtil hotspotUtil;
    private PackageUtil packageUtil;
    private WifiRoamingUtil wifiRoamingUtil;
    /**
     * Created on the first success or error message and reused afterwards, with its type switched
     * by changeAlertType.
     */
    private SweetAlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_process);

        // Any exception during setup, including the explicit one for a missing package code or
        // name, is reported through AM.showErrorDetail and skips registerPackage.
        try {
            getSupportActionBar().hide();
            context = this;
            hotspotUtil = HotspotUtil.getInstance(this);
            packageUtil = PackageUtil.getInstance(this);
            wifiRoamingUtil = WifiRoamingUtil.getInstance(this);

            // Must run before the step view is configured below, because it assigns
            // horizontalStepView.
            initWindow();

            stepsBeanList = new ArrayList<>();

            // In this class state 1 marks a completed step, 0 the current one and -1 one not yet
            // reached. Only the first step starts as current.
            StepBean stepBean0 = new StepBean(getString(R.string.package_detail_register_progress_1), 0);
            StepBean stepBean1 = new StepBean(getString(R.string.package_detail_register_progress_2), -1);
            StepBean stepBean2 = new StepBean(getString(R.string.package_detail_register_progress_3), -1);
            StepBean stepBean3 = new StepBean(getString(R.string.package_detail_register_progress_4), -1);

            stepsBeanList.add(stepBean0);
            stepsBeanList.add(stepBean1);
            stepsBeanList.add(stepBean2);
            stepsBeanList.add(stepBean3);

            horizontalStepView
                    .setStepViewTexts(stepsBeanList)
                    .setTextSize(9)
                    .setStepsViewIndicatorCompletedLineColor(ContextCompat.getColor(this, android.R.color.white))
                    .setStepsViewIndicatorUnCompletedLineColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))
                    .setStepViewComplectedTextColor(ContextCompat.getColor(this, android.R.color.white))
                    .setStepViewUnComplectedTextColor(ContextCompat.getColor(this, R.color.uncompleted_text_color))
                    .setStepsViewIndicatorCompleteIcon(ContextCompat.getDrawable(this, R.drawable.complted))
                    .setStepsViewIndicatorDefaultIcon(ContextCompat.getDrawable(this, R.drawable.default_icon))
                    .setStepsViewIndicatorAttentionIcon(ContextCompat.getDrawable(this, R.drawable.attention));

            // If the intent carries no extras this is null and the next lines throw into the
            // catch. Missing double extras read as 0.0.
            Bundle bundle = getIntent().getExtras();
            currentPackage = new PackageItem();
            currentPackage.setPackageCode(bundle.getString("In.packageCode"));
            currentPackage.setPackageName(bundle.getString("In.packageName"));
            currentPackage.setPrice(bundle.getDouble("In.price"));
            currentPackage.setDuration(bundle.getDouble("In.duration"));
            currentPackage.setDescription(bundle.getString("In.description"));
            // Empty strings count the same as missing values for both the code and the name.
            if (currentPackage.getPackageCode() == null || "".equals(currentPackage.getPackageCode())
                    || currentPackage.getPackageName() == null || "".equals(currentPackage.getPackageName())) {
                throw new NullPointerException("Package code is empty!");
            }

            registerPackage(currentPackage);
        } catch (Exception ex) {
            AM.showErrorDetail(this, ex);
        }
    }

    private void initWindow() {
        try {
            horizontalStepView = (HorizontalStepView) findViewById(R.id.hsStepView);
            btnBack = (Button) findViewById(R.id.btnBack);
            btnFinish = (Button) findViewById(R.id.btnFinish);

            btnBack.setOnClickListener(this);
            btnFinish.setOnClickListener(this);
        } catch (Exception ex) {
            AM.showErrorDetail(this, ex);
        }
    }

    /**
     * Registration is asynchronous. onProgress drives the step view, onSuccess finishes the flow,
     * and onFailure picks a dialog and reveals the back button.
     */
    private void registerPackage(PackageItem packageItem) {
        try {
            packageUtil.registerPackage(packageItem, new PackageUtil.RegisterPackageCallback() {
                @Override
                public void onSuccess(PackageItem packageItem) {
                    // The broadcast goes out before the final step is shown.
                    notifyRegisteredPackage();
                    // A stored hotspot list update time lets the flow jump straight to the final
                    // step without fetching hotspots.
                    if (AppConfig.getLastUpdateHotspotList() != null) {
                        updateProgress(PackageUtil.BuyPackageProgress.UPDATED_HOTSPOT);
                        packageUtil.notifyUpdatedHotspot();
                    } else {
                        updateHotspot();
                    }
                }

                @Override
                public void onFailure(String errCode) {
                    // Only this exact string selects the SMS failure text, which is filled with
                    // the account SMS number from PackageUtil.
                    if ("Registration Failed".equals(errCode)) {
                        showErrorDialog(getString(R.string.package_detail_buy_package_failed_sms, packageUtil.getAccSmsNumber()));
                    } else if (errCode != null && errCode.contains("roaming")) {
                        SweetAlertDialog confirmDialog = new SweetAlertDialog(context,
                                SweetAlertDialog.CUSTOM_IMAGE_TYPE);
                        confirmDialog
                                .setCustomImage(R.drawable.ic_dialog_confirm)
                                .setTitleText(getString(R.string.Register_Roaming))
                                .setContentText(context.getString(R.string.package_detail_register_error_1))
                                .setConfirmText(getString(R.string.popup_confim_settings_yes))
                                .setCancelText(getString(R.string.popup_confim_settings_no))
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        try {
                                            // HomeActivity reads "In.functionName" to open roaming
                                            // registration, and this screen then closes.
                                            Intent homeIntent = new Intent(getApplicationContext(),
                                                    HomeActivity.class);
                                            homeIntent.putExtra("In.functionName", "registerRoaming");
                                            startActivity(homeIntent);
                                            sDialog.dismiss();
                                            finish();
                                        } catch (Exception ex) {
                                            AM.showErrorDetail(context, ex);
                                        }
                                    }
                                })
                                .show();
                    } else {
                        showErrorDialog(errCode);
                    }
                    // Runs after every kind of failure, so the user can leave whichever dialog
                    // appeared.
                    btnBack.setVisibility(View.VISIBLE);
                }

                @Override
                public void onProgress(PackageUtil.BuyPackageProgress progress) {
                    updateProgress(progress);
                }
            });
        } catch (Exception ex) {
            AM.showErrorDetail(this, ex);
        }
    }

    /**
     * The first three cases change the steps on the calling thread. UPDATED_HOTSPOT posts its work
     * with runOnUiThread, so the outer catch does not cover that block.
     */
    private void updateProgress(PackageUtil.BuyPackageProgress progress) {
        try {
            switch (progress) {
                case REGISTERED:
                    // Each case completes one step and makes the next one current, then hands the
                    // list to the view again so it redraws.
                    stepsBeanList.get(0).setState(1);
                    stepsBeanList.get(1).setState(0);
                    horizontalStepView.setStepViewTexts(stepsBeanList);
                    break;
                case CREATED_ACCOUNT:
                    stepsBeanList.get(1).setState(1);
                    stepsBeanList.get(2).setState(0);
                    horizontalStepView.setStepViewTexts(stepsBeanList);
                    break;
                case BOUGHT_PACKAGE:
                    stepsBeanList.get(2).setState(1);
                    stepsBeanList.get(3).setState(0);
                    horizontalStepView.setStepViewTexts(stepsBeanList);
                    break;
                case UPDATED_HOTSPOT:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                packageUtil.notifyUpdatedHotspot();
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(new Date());
                                // The end date is today plus duration minus one day, with the
                                // duration truncated to an int. For example, a 7-day package
                                // bought on the 10th ends on the 16th. Calendar is lenient by
                                // default, so a day past the month's end rolls into the next
                                // month.
                                cal.set(Calendar.DATE, cal.get(Calendar.DATE) + ((int) currentPackage.getDuration() - 1));
                                // The last step only becomes complete; there is no next step to
                                // mark current.
                                stepsBeanList.get(3).setState(1);
                                btnFinish.setVisibility(View.VISIBLE);
                                horizontalStepView.setStepViewTexts(stepsBeanList);
                                // The format arguments go in the order name, price, description
                                // with newlines removed, duration, and end date. A null
                                // description would throw into this block's catch.
                                showSuccessDialog(getString(R.string.package_detail_buy_package2),
                                        getString(R.string.package_detail_buy_package_success,
                                                currentPackage.getPackageName(),
                                                nf.format(currentPackage.getPrice()),
                                                currentPackage.getDescription().replaceAll("\n", ""),
                                                nf.format(currentPackage.getDuration()),
                                                AppConfig.DATE_FORMAT_DAY.format(cal.getTime())));

                                // Refreshes usage after the purchase. The last package update time
                                // is set to now when usage comes back, and cleared when it is
                                // null.
                                packageUtil.getCurrentPackageUsage(new PackageUtil.CurrentPackageCallback() {
                                    @Override
                                    public void onSuccess(PackageUsageItem packageUsageItem, boolean notNeedUpdate) {
                                        AppLogger.debug(TAG, "getCurrentPackageUsage completed!");
                                        if (packageUsageItem != null) {
                                            AppConfig.setLastUpdatePackage(new Date());
                                        } else {
                                            AppConfig.setLastUpdatePackage(null);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String err) {
                                        AppLogger.debug(TAG, "getCurrentPackageUsage failed!");
                                    }
                                }, true);
                            } catch (Exception ex) {
                                AM.showErrorDetail(context, ex);
                            }
                        }
                    });
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the force-update flag before broadcasting the registration action with
     * P_IS_REGISTERED_PACKAGE set to true.
     */
    private void notifyRegisteredPackage() {
        try {
            AppConfig.setIsAllowForceUpdateUsage(true);
            Intent registeredPackageIntent = new Intent();
            registeredPackageIntent.setAction("com.jalrolix.roaming.REGISTERED_WIFI_ROAMING_PACKAGE");
            registeredPackageIntent.putExtra("P_IS_REGISTERED_PACKAGE", true);
            sendBroadcast(registeredPackageIntent);
        } catch (Exception ex) {
            AM.showErrorDetail(this, ex);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {
                case R.id.btnFinish:
                    // Finish opens HomeActivity on its wifi roaming package list and closes this
                    // screen.
                    Intent homeIntent = new Intent(getApplicationContext(), HomeActivity.class);
                    homeIntent.putExtra("In.functionName", "wifiRoaming");
                    homeIntent.putExtra("In.tabName", "packageList");
                    startActivity(homeIntent);
                    finish();
                    break;
                case R.id.btnBack:
                    onBackPressed();
                    break;
            }
        } catch (Exception ex) {
            AM.showErrorDetail(this, ex);
        }
    }

    /**
     * Reuses the shared dialog. An existing one has its text replaced and its type switched to
     * success, and the confirm listener is set again on each call to dismiss with animation.
     */
    private void showSuccessDialog(String title, String message) {
        try {
            if (alertDialog == null) {
                alertDialog = new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText(title)
                        .setContentText(message);
            } else {
                alertDialog
                        .setTitleText(title)
                        .setContentText(message)
                        .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
            }
            alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            alertDialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Works like showSuccessDialog but with the error type and a fixed error title. The message
     * may be null when the failure code was null.
     */
    private void showErrorDialog(String message) {
        try {
            if (alertDialog == null) {
                alertDialog = new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getString(R.string.prefix_error_header))
                        .setContentText(message);
            } else {
                alertDialog
                        .setTitleText(getString(R.string.prefix_error_header))
                        .setContentText(message)
                        .changeAlertType(SweetAlertDialog.ERROR_TYPE);
            }
            alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            alertDialog.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void updateHotspot() {
    }
}
