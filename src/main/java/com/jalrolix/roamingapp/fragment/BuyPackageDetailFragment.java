/*
 * Shows one purchasable package, built from the fragment's arguments, and runs the purchase flow
 * for it. onCreateView inflates the layout, binds the views in initWindow, rebuilds a PackageItem
 * from the "in.*" argument keys and renders it with displayPackageItem. The buy button leads to a
 * connectivity check, a confirmation dialog and then PackageUtil.registerPackage, with a progress
 * dialog showing while it runs. The shared alertDialog field holds whichever progress, error or
 * success dialog was shown last, and the register callbacks dismiss it before showing the result.
 * On success a broadcast goes out, and confirming the success dialog swaps in PackageListFragment.
 */
package com.jalrolix.roamingapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.adapter.BuyPackageDescListAdapter;
import com.jalrolix.roamingapp.model.PackageItem;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.NumberFormat;
import com.jalrolix.roamingapp.utils.PackageUtil;
import com.jalrolix.roamingapp.utils.TagUtil;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;
import com.jalrolix.roamingapp.utils.WifiRoamingUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class BuyPackageDetailFragment extends Fragment {
    /**
     * Static, so one formatter is shared by all instances; it formats price and duration in the
     * confirmation and success texts.
     */
    private static NumberFormat df = new NumberFormat("#,###");
    /**
     * Root of the inflated layout; initWindow looks up every view in it, so it must be set before
     * initWindow runs.
     */
    private View currentView = null;

    private TextView txtPackageName;
    private LinearLayout llBuyPackageDescriptionList;
    private TextView txtPackageDetail;
    private TextView txtPackageWarn;
    private LinearLayout llPackageWarning;
    private TextView txtStartDate;
    private TextView txtEndDate;
    private Button btnBuy;
    private PackageItem packageItem;
    private PackageUtil packageUtil;
    private WifiNearbyScanUtil wifiUtil;


    /**
     * Null until the first progress, error or success dialog is shown; each of those methods
     * overwrites it, so it only ever refers to the latest one.
     */
    private SweetAlertDialog alertDialog = null;
    private WifiRoamingUtil wifiRoamingUtil;
    private String TAG = TagUtil.tag(getClass());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        currentView = inflater.inflate(R.layout.fragment_buy_package_detail, container, false);
        // Must run before displayPackageItem, which writes into the view fields bound here.
        initWindow();
        try {
            this.packageItem = new PackageItem();
            packageUtil = PackageUtil.getInstance(getContext());
            wifiUtil = WifiNearbyScanUtil.getInstance(getContext());
            wifiRoamingUtil = WifiRoamingUtil.getInstance(getContext());
            // Each missing key falls back to a default: -1 for the id, 0 for price and duration,
            // and an empty string for the text fields. If there are no arguments at all, the
            // exception lands in the catch below.
            Bundle data = getArguments();
            packageItem.setPackageId(data.getInt("in.packageId", -1));
            packageItem.setPackageCode(data.getString("in.packageCode", ""));
            packageItem.setPackageName(data.getString("in.packageName", ""));
            packageItem.setPrice(data.getDouble("in.packagePrice", 0));
            packageItem.setDescription(data.getString("in.description", ""));
            packageItem.setDuration(data.getDouble("in.packageDuration", 0));
            packageItem.setBasicInfo(data.getString("in.basicInfo", ""));
            packageItem.setDetailInfo(data.getString("in.detailInfo", ""));
            packageItem.setNote(data.getString("in.note", ""));
            packageItem.setType(data.getString("in.type", ""));
            displayPackageItem(packageItem);
        } catch (Exception ex) {
           // The view is still returned after an error, so the screen appears with whatever was
           // filled in before the failure.
           AM.showErrorDetail(getContext(), ex);
        }
        return currentView;
    }

    /**
     * Any lookup or cast failure is reported, and later fields stay null, which makes
     * displayPackageItem fail in its own catch.
     */
    private void initWindow() {
        try{
            llPackageWarning = (LinearLayout) currentView.findViewById(R.id.llPackageWarning);
            llBuyPackageDescriptionList = (LinearLayout) currentView.findViewById(R.id.lstPackageDescription);
            txtPackageName = (TextView) currentView.findViewById(R.id.txtPackageName);
            txtPackageDetail = (TextView) currentView.findViewById(R.id.txtPackageDetail);
            txtPackageWarn = (TextView) currentView.findViewById(R.id.txtPackageWarn);
            txtStartDate = (TextView) currentView.findViewById(R.id.txtStartDate);
            txtEndDate = (TextView) currentView.findViewById(R.id.txtEndDate);
            btnBuy = (Button) currentView.findViewById(R.id.btnBuy);
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buyPackage();
                }
            });
        }catch (Exception ex){
            AM.showErrorDetail(getContext(), ex);
        }
    }

    private void displayPackageItem(final PackageItem packageItem) {
        try{
            // Cleared first so that displaying again does not stack duplicate description rows.
            llBuyPackageDescriptionList.removeAllViews();
            if(packageItem != null){
                txtPackageName.setText(packageItem.getPackageName());
                txtPackageDetail.setText(packageItem.getBasicInfo());

                // The warning panel is shown only for a non-null, non-empty note, and is hidden
                // otherwise.
                if(packageItem.getNote()!= null && !packageItem.getNote().equals("")){
                    txtPackageWarn.setText(packageItem.getNote());
                    llPackageWarning.setVisibility(View.VISIBLE);
                }else{
                    llPackageWarning.setVisibility(View.GONE);
                }

                if(packageItem.getDetailInfo() != null){
                    // Each line becomes one row, and blank lines are skipped; for example
                    // "1GB\n\nCalls" gives the two rows "1GB" and "Calls".
                    String[] items = packageItem.getDetailInfo().split("\n");
                    List<String> lstDesc = new ArrayList<>();
                    for(String item: items){
                        if(item != null && !"".equals(item)){
                            lstDesc.add(item);
                        }
                    }

                    // Rows are built by calling the adapter's getView by hand and adding each
                    // result at full width to a plain LinearLayout. A null convertView means a
                    // fresh view is made for every row.
                    BuyPackageDescListAdapter descListAdapter = new BuyPackageDescListAdapter(getContext(), lstDesc, R.layout.item_buy_package_package_desc_large, R.id.imgPackageDesc, R.id.txtPackageDesc);
                    for(int i = 0; i < descListAdapter.getCount(); i++){
                        View view = descListAdapter.getView(i, null, null);
                        llBuyPackageDescriptionList.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                }
                // The period starts today and is formatted with the shared day format.
                String startDate = AppConfig.DATE_FORMAT_DAY.format(new Date());
                txtStartDate.setText(startDate);
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                // The end date is today plus duration minus one, so today counts as day one. A
                // duration of 7 on the 10th gives the 16th. The cast drops any fraction (2.9
                // becomes 2), and a day past the end of the month rolls into the next month.
                c.set(Calendar.DATE, c.get(Calendar.DATE) + ((int)packageItem.getDuration() -1));
                String endDate = AppConfig.DATE_FORMAT_DAY.format(c.getTime());
                txtEndDate.setText(endDate);
            }else{
                // Only the text fields are cleared here; the dates and the warning panel's
                // visibility keep their previous state.
                txtPackageName.setText("");
                txtPackageDetail.setText("");
                txtPackageWarn.setText("");
            }
        }catch (Exception ex){
            AM.showErrorDetail(getContext(), ex);
        }
    }


    /**
     * Nothing is registered here. The method only checks connectivity and asks for confirmation;
     * the request itself starts from the confirm listener.
     */
    private void buyPackage(){
        try{
            // At least one of WiFi or mobile data must be online; otherwise an error dialog
            // appears and the flow stops.
            if(!WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverWifi() && !WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverMobile()){
                new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                        .setTitleText(getContext().getString(R.string.prefix_error_header))
                        .setContentText(getContext().getString(R.string.no_connection))
                        .show();
                return;
            }
            // Same end-date computation as in displayPackageItem, used in the confirmation text.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.set(Calendar.DATE, c.get(Calendar.DATE) + ((int)packageItem.getDuration() -1));

            SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE);
            dialog.setCustomImage(R.drawable.ic_dialog_confirm)
                    .setTitleText(getContext().getString(R.string.package_detail_buy_package2))
                    .setContentText(
                            wifiUtil.isOnlineOverMobile()?
                                    getString(R.string.package_detail_buy_package_desc_data,
                                            packageItem.getPackageName(),
                                            df.format(packageItem.getPrice()),
                                            packageItem.getDetailInfo().replaceAll("\n", " "+getString(R.string.common_label_and) + " "),
                                            df.format(packageItem.getDuration()),
                                            AppConfig.DATE_FORMAT_DAY.format(c.getTime())):
                                    getContext().getString(R.string.package_detail_buy_package_desc,
                                            packageItem.getPackageName(),
                                            df.format(packageItem.getPrice()),
                                            packageItem.getDetailInfo().replaceAll("\n", ""),
                                            df.format(packageItem.getDuration()),
                                            AppConfig.DATE_FORMAT_DAY.format(c.getTime())))
                    .setConfirmText(getContext().getString(R.string.popup_confim_settings_yes))
                    .setCancelText(getContext().getString(R.string.popup_confim_settings_no))
                    .showCancelButton(true)
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog dialog) {
                            try {
                                // The confirmation is dismissed before registering, so it does not
                                // sit under the progress dialog.
                                dialog.dismissWithAnimation();
                                // When no last package update is recorded, the call goes through
                                // registerPackageWithProgress, which validates the code and name
                                // first. Otherwise registerPackage is called directly, without
                                // that check.
                                if (AppConfig.getLastUpdatePackage() == null) {
                                    registerPackageWithProgress(packageItem);
                                } else {
                                    registerPackage(packageItem);
                                }
                            } catch (Exception ex) {
                                AM.showErrorDetail(getContext(), ex);
                            }
                        }
                    })
                    .show();
        }catch (Exception ex){
            AM.showErrorDetail(getContext(), ex);
        }
    }

    private void registerPackageWithProgress(PackageItem packageItem){
        try{
            // Null and empty values both fail, for either the package code or the package name.
            if(packageItem.getPackageCode() == null || "".equals(packageItem.getPackageCode())
                    || packageItem.getPackageName() == null || "".equals(packageItem.getPackageName())){
                // Thrown on purpose so that the catch below shows the error; registerPackage is
                // then never reached.
                throw new NullPointerException("Package code is empty!");
            }

            registerPackage(packageItem);
        }catch (Exception ex){
            AM.showErrorDetail(getContext(), ex);
        }
    }

    private void registerPackage(final PackageItem packageItem){
        try{
            // The progress dialog is stored in alertDialog before the request starts, so both
            // callbacks can dismiss it.
            showProgressDialog(getString(R.string.package_detail_buy_package2), getString(R.string.package_detail_buy_package_in_progress));
            packageUtil.registerPackage(packageItem, new PackageUtil.RegisterPackageCallback() {
                @Override
                public void onSuccess(PackageItem packageItem) {
                    // Runs before the dialog work, so the force-update flag and the broadcast
                    // happen even if building the success text throws.
                    notifyRegisteredPackage();
                    try {
                        if(alertDialog != null)  alertDialog.dismissWithAnimation();
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        c.set(Calendar.DATE, c.get(Calendar.DATE) + ((int)packageItem.getDuration() -1));
                        // Uses the callback's packageItem, which hides the field, and its
                        // description rather than its detail info, with newlines removed. The end
                        // date is computed the same way as in displayPackageItem.
                        showSuccessDialog(getString(R.string.package_detail_buy_package2), getString(R.string.package_detail_buy_package_success,
                                packageItem.getPackageName(), df.format(packageItem.getPrice()), packageItem.getDescription().replaceAll("\n", ""),
                                df.format(packageItem.getDuration()), AppConfig.DATE_FORMAT_DAY.format(c.getTime())));
                    } catch (Exception ex) {
                       AM.showErrorDetail(getContext(), ex);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    if (alertDialog != null) {
                        alertDialog.dismissWithAnimation();
                    }
                    // The exact message "Registration Failed" maps to an SMS-failure text that
                    // includes PackageUtil's SMS number. Any message containing the lowercase word
                    // "roaming" leads to the roaming prompt. Anything else, null included, is
                    // shown as is.
                    if ("Registration Failed".equals(msg)){
                        showErrorDialog(getString(R.string.package_detail_buy_package_failed_sms, packageUtil.getAccSmsNumber()));
                    }else if (msg!=null && msg.contains("roaming")){
                        SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE);
                        dialog.setCustomImage(R.drawable.ic_dialog_confirm)
                                .setTitleText(getString(R.string.Register_Roaming))
                                .setContentText(getString(R.string.package_detail_register_error_1))
                                .setConfirmText(getString(R.string.popup_confim_settings_yes))
                                .setCancelText(getString(R.string.popup_confim_settings_no))
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog dialog) {
                                        try {
                                            // HomeActivity receives the extra key
                                            // "In.functionName" with the value "registerRoaming".
                                            // The dialog is dismissed only after startActivity
                                            // succeeds.
                                            Intent intent = new Intent(getContext().getApplicationContext(), HomeActivity.class);
                                            intent.putExtra("In.functionName", "registerRoaming");
                                            startActivity(intent);
                                            dialog.dismiss();
                                        } catch (Exception ex) {
                                           AM.showErrorDetail(getContext(), ex);
                                        }
                                    }
                                })
                                .show();

                    }else{
                        showErrorDialog(msg);
                    }
                }

                @Override
                public void onProgress(PackageUtil.BuyPackageProgress status) {

                }
            });

        }catch (Exception ex){
            AM.showErrorDetail(getContext(), ex);
        }
    }

    /**
     * Overwrites alertDialog. Failures here are only printed to the log, not shown through AM.
     */
    private void showErrorDialog(String errorMessage){
        try{
            alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.prefix_error_header))
                    .setContentText(errorMessage);
            alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            alertDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The stored dialog is the one the register callbacks later dismiss; its confirm listener just
     * dismisses it.
     */
    private void showProgressDialog(String title, String content){
        try{
            alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(title)
                    .setContentText(content) ;
            alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            alertDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Confirming the dialog both dismisses it and navigates to a new PackageListFragment through
     * changeTab.
     */
    private void showSuccessDialog(String title, String content){
        try{
            alertDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.SUCCESS_TYPE)
                    .setTitleText(title)
                    .setContentText(content) ;
            alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    changeTab(new PackageListFragment());
                }
            });
            alertDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The flag is set before the broadcast. The intent carries the action and
     * P_IS_REGISTERED_PACKAGE set to true. A detached fragment makes getActivity null, which lands
     * in the catch.
     */
    private void notifyRegisteredPackage(){
        try {
            //After registered a package, the application will force update package information
            AppConfig.setIsAllowForceUpdateUsage(true);

            Intent i = new Intent();
            i.setAction("com.jalrolix.roaming.REGISTERED_WIFI_ROAMING_PACKAGE");
            i.putExtra("P_IS_REGISTERED_PACKAGE", true);
            getActivity().sendBroadcast(i);
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
    }

    /**
     * Replaces the contents of llPackageListContainer, tagged with the new fragment's class name.
     * Adding the transaction to the back stack lets Back return to this screen.
     */
    public void changeTab(Fragment fragment) {
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.llPackageListContainer, fragment, fragment.getClass().getName());
            transaction.addToBackStack(null);
            transaction.commit();
        } catch (Exception ex) {
           AM.showErrorDetail(getContext(), ex);
        }
    }
}
