/*
 * Hosts the Wi-Fi roaming screen as a three-page pager (nearby Wi-Fi, package list, map) and runs
 * start-up checks while creating its view. onCreateView builds the child fragments, wires the
 * pager, and then picks one of two paths. On first launch with a connection it refreshes package
 * data, and that refresh then offers a hotspot update. Otherwise, if no hotspot list was ever
 * fetched and the device is online, it offers the hotspot update directly. It also deals with
 * Wi-Fi being off, asks for location permission, and can open the package tab from its arguments;
 * both update flows share one progress dialog field.
 */
package com.jalrolix.roamingapp.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.adapter.CustomViewPager;
import com.jalrolix.roamingapp.layout.SlidingTabLayout;
import com.jalrolix.roamingapp.model.PackageUsageItem;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.HotspotUtil;
import com.jalrolix.roamingapp.utils.LocationUtil;
import com.jalrolix.roamingapp.utils.NotificationUtil;
import com.jalrolix.roamingapp.utils.NumberFormat;
import com.jalrolix.roamingapp.utils.PackageUtil;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;
import com.jalrolix.roamingapp.utils.WifiRoamingUtil;

import java.util.Date;

public class WifiRoamingFragment extends Fragment{
    /**
     * Root view inflated in onCreateView; initWindow looks up the tab layout and pager inside it,
     * so it must be set before initWindow runs.
     */
    private View currentView;
    private WifiRoamingUtil wifiRoamingUtil;
    private HotspotUtil hotspotUtil;
    private PackageUtil packageUtil;
    private LocationUtil locationUtil;
    private NumberFormat nf = new NumberFormat("#,###");
    /**
     * Progress dialog shared by the package and hotspot update flows. The timers and callbacks
     * read this field when they fire, so they act on whichever dialog it holds at that moment.
     */
    private SweetAlertDialog prUpdateHotspotData;
    private boolean isFirstTime = true;
    /**
     * Lifetime in ms of the colour-cycling timers. With 800 ms ticks, the tick at index 6 lands at
     * about 4800 ms; later ticks change nothing until the timer ends.
     */
    private static final int UPDATE_HOTSPOT_TIMEOUT = 10000;

    // tab detail
    private SlidingTabLayout tabLayout;
    /**
     * The three child fragments are created once in initViews and returned by
     * CustomPageAdapter.getItem. They are kept here so tab changes can call their lifecycle
     * methods directly.
     */
    private CustomViewPager viewPager;
    private Fragment wifiNearbyFragment;
    private Fragment packageListFragment;
    private Fragment mapFragment;

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to this
     * value.
     */
    private static final int INITIAL_REQUEST = 1201;
    /**
     * The same two permissions that hasAllRequiredPermissions checks.
     */
    private static final String[] INITIAL_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Builds and returns the view, running start-up logic as it goes. Any exception thrown here is
     * printed and the method returns null instead of the view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // AppConfig.isFirstTime is cleared only when a package update succeeds, so this
            // welcome notification is sent again on each creation until that happens.
            if (AppConfig.isFirstTime()) {
                NotificationUtil.getInstance(getContext()).sendNotification(getString(R.string.wifi_roaming_welcome_header),
                        getString(R.string.wifi_roaming_welcome_detail));
            }

            // attachToRoot is false because the fragment framework attaches the returned view
            // itself.
            currentView = inflater.inflate(R.layout.fragment_wifi_roaming, container, false);
            wifiRoamingUtil = WifiRoamingUtil.getInstance(getContext());
            hotspotUtil = HotspotUtil.getInstance(getContext());
            packageUtil = PackageUtil.getInstance(getContext());

            // initViews must run before initWindow, since the adapter created there hands out
            // these fragment fields from getItem.
            initViews(); // init windows's views
            initWindow(); // init processing windows's events

            // update hotspot data
            if (AppConfig.isFirstTime()) {
                isFirstTime = false;
                // update package data
                if (WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverMobile()
                        || WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverWifi()) {
                    updatePackagesData();
                }
            } else if (AppConfig.getLastUpdateHotspotList() == null
                    && (WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverMobile()
                    || WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverWifi())) {
                confirmUpdateHotspotData();
            }

            // check wifi -> turn on if this option auto enable
            if (!WifiNearbyScanUtil.getInstance(getContext()).isWifiEnabled() &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {

                // Automatic mode switches Wi-Fi on without asking and shows an error dialog only
                // if enableWifi returns false.
                if (AppConfig.isTurnOnWifiStartup()) {
                    if (!WifiNearbyScanUtil.getInstance(getContext()).enableWifi(true)) {
                        SweetAlertDialog dialog = new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE);
                        dialog.setTitleText(getContext().getString(R.string.common_confirm_enable_wifi_connection));
                        dialog.setContentText(getContext().getString(R.string.common_wifi_roaming_enable_wifi_failed));
                        dialog.setConfirmText(getContext().getString(R.string.popup_confim_settings_yes));
                        dialog.showCancelButton(false);
                        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                try {
                                    sweetAlertDialog.dismissWithAnimation();
                                } catch (Exception ex) {
                                    AM.showErrorDetail(getContext(), ex);
                                }
                            }
                        });
                        dialog.show();
                    }
                } else {
                    // confirm dialog
                    SweetAlertDialog confirmDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE);
                    confirmDialog.setCustomImage(R.drawable.ic_dialog_confirm);
                    confirmDialog.setTitleText(getContext().getString(R.string.common_confirm_enable_wifi_connection));
                    confirmDialog.setContentText(getContext().getString(R.string.common_confirm_enable_wifi_connection_detail));
                    confirmDialog.setConfirmText(getContext().getString(R.string.popup_confim_settings_yes));
                    confirmDialog.setCancelText(getContext().getString(R.string.popup_confim_settings_no));
                    confirmDialog.showCancelButton(true);
                    confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            try {
                                // On failure the same dialog is turned into an error dialog
                                // instead of opening a new one. Its confirm listener is swapped
                                // for a plain dismiss, so a second tap closes it rather than
                                // retrying.
                                if (!WifiNearbyScanUtil.getInstance(getContext()).enableWifi(true)) {
                                    sweetAlertDialog.setTitleText(getContext().getString(R.string.common_confirm_enable_wifi_connection));
                                    sweetAlertDialog.setContentText(getContext().getString(R.string.common_wifi_roaming_enable_wifi_failed));
                                    sweetAlertDialog.setConfirmText(getContext().getString(R.string.popup_confim_settings_yes));
                                    sweetAlertDialog.showCancelButton(false);
                                    sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            try {
                                                sweetAlertDialog.dismissWithAnimation();
                                            } catch (Exception ex) {
                                                AM.showErrorDetail(getContext(), ex);
                                            }
                                        }
                                    });
                                    // Type change comes after the new texts and listener are set,
                                    // so the error view shows the updated content.
                                    sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                                } else {
                                    // close this dialog
                                    sweetAlertDialog.dismissWithAnimation();
                                }
                            } catch (Exception ex) {
                                AM.showErrorDetail(getContext(), ex);
                            }
                        }
                    });
                    confirmDialog.show();
                }
            }

            // Ensures locationUtil exists before permissions are requested, because
            // onRequestPermissionsResult calls it.
            assetLocationUtil();
            // check permission
            if (!hasAllRequiredPermissions()) {
                requestPermissions(INITIAL_PERMS, INITIAL_REQUEST);
            }

            // Select package tab if requested by the arguments
            Bundle data = this.getArguments();
            if (data != null) {
                String tabName = data.getString("In.tabName");
                if ("packageList".equals(tabName)) {
                    viewPager.setCurrentItem(1);
                }
            }

        }catch (Exception e){
            // Returning null here leaves the fragment without a view.
            e.printStackTrace();
            return null;
        }

        return currentView;
    }

    // check permission
    private boolean hasAllRequiredPermissions() {
        // True only if both the fine and coarse location permissions are granted.
        return (hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) &&
                hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION));
    }
    private boolean hasPermission(String perm){
        return(ActivityCompat.checkSelfPermission(getContext(), perm)==PackageManager.PERMISSION_GRANTED);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // grantResults is not inspected; the location client connect runs whenever this request
        // code comes back.
        if (requestCode == INITIAL_REQUEST) {
                locationUtil.connectToLocationClient();
        }
    }


    /**
     * Lazily fetches the shared LocationUtil once and keeps it for later calls.
     */
    private void assetLocationUtil() {
        try {
            if (locationUtil == null) {
                locationUtil = LocationUtil.getInstance(getContext());
            }
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    /**
     * Wires the pager and tab strip, then sets the home title. A failure in the title step is
     * printed without undoing the tab setup.
     */
    private void initWindow() {
        try {
            tabLayout= (SlidingTabLayout) currentView.findViewById(R.id.slidingTabLayout);
            viewPager = (CustomViewPager) currentView.findViewById(R.id.customViewPager);

            viewPager.setPagingEnabled(false);
            // The adapter covers three pages and uses the activity's fragment manager, not the
            // child manager.
            viewPager.setAdapter(new CustomPageAdapter(getActivity().getSupportFragmentManager(), 3));
            // With three pages, a limit of 3 keeps every page retained, so switching tabs does not
            // tear down the child fragments.
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(0);
            tabLayout.setViewPager(viewPager);
            // Selecting a page resumes its fragment and pauses the other two, so only the visible
            // child stays active. The index-to-fragment mapping must match getItem.
            tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                @Override
                public void onPageSelected(int position) {
                    try {
                        switch (position) {
                            case 0:
                                wifiNearbyFragment.onResume();
                                packageListFragment.onPause();
                                mapFragment.onPause();
                                break;
                            case 1:
                                packageListFragment.onResume();
                                ((PackageListFragment)packageListFragment).resumePopup();
                                wifiNearbyFragment.onPause();
                                mapFragment.onPause();
                                break;
                            case 2:
                                mapFragment.onResume();
                                ((MapFragment)mapFragment).resumeMap();
                                wifiNearbyFragment.onPause();
                                packageListFragment.onPause();
                                break;
                        }
                    } catch (Exception e) {
                        AM.showErrorDetail(getContext(), e);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            try {

                // Works only when hosted by HomeActivity; in any other activity the cast throws
                // and is caught just below.
                HomeActivity homeActivity = (HomeActivity) getActivity();
                String headerTitle = getResources().getString(R.string.prefix_wifi_roaming);
                homeActivity.txvTitleHome.setText(headerTitle);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    /**
     * Creates the three page fragments once; CustomPageAdapter returns these same instances.
     */
    private void initViews() {
        try {
            wifiNearbyFragment = new WifiNearbyFragment();
            packageListFragment = new PackageListFragment();
            mapFragment = new MapFragment();
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    /**
     * Shows a non-cancelable progress dialog, starts the colour timer, and passes the dialog to
     * hotspotUtil.updateHotspotList along with null.
     */
    private void updateHotspotData() {
        try {
            prUpdateHotspotData = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
            prUpdateHotspotData.setTitleText(getContext().getString(R.string.common_confirm_updating_hotspot));
            prUpdateHotspotData.setContentText(null);
            prUpdateHotspotData.show();
            // Not cancelable, so the back key cannot close the dialog while the update runs.
            prUpdateHotspotData.setCancelable(false);

            // Changes the progress bar colour on each of the first seven ticks, 800 ms apart, as
            // visual feedback only.
            new CountDownTimer(UPDATE_HOTSPOT_TIMEOUT, 800) {
                // Starts at -1 so the first tick, which fires at start, becomes index 0.
                int tickCount = -1;
                public void onTick(long millisUntilFinished) {
                    // Stops once the fragment is detached, because getResources needs an attached
                    // fragment.
                    if (!isAdded()) { cancel(); return; }
                    tickCount++;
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
                        default:
                            break;
                    }
                }
                // Resets the counter at the end; the timer is not restarted.
                public void onFinish() {
                    tickCount = -1;
                }
            }.start();
            hotspotUtil.updateHotspotList(prUpdateHotspotData, null);
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }

    }

    /**
     * Refreshes package usage behind a progress dialog. Success or an acknowledged failure both
     * lead on to the hotspot update prompt.
     */
    private void updatePackagesData() {
        try {
            // Closes any earlier progress dialog before the field is replaced, so it is not left
            // on screen with no reference.
            if (prUpdateHotspotData != null) {
                prUpdateHotspotData.dismiss();
            }

            // update package list
            prUpdateHotspotData = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE);
            prUpdateHotspotData.setTitleText("...");
            prUpdateHotspotData.setContentText(getContext().getString(R.string.package_list_updating_package_list));
            prUpdateHotspotData.show();
            prUpdateHotspotData.setCancelable(false);
            // Same colour cycle as in updateHotspotData, applied to the new package dialog.
            new CountDownTimer(UPDATE_HOTSPOT_TIMEOUT, 800) {
                int tickCount = -1;
                public void onTick(long millisUntilFinished) {
                    if (!isAdded()) { cancel(); return; }
                    tickCount++;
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
                        default:
                            break;
                    }
                }
                public void onFinish() {
                    tickCount = -1;
                }
            }.start();

            // The callback is the only path that closes this dialog or moves on to the hotspot
            // prompt.
            packageUtil.getCurrentPackageUsage(new PackageUtil.CurrentPackageCallback() {
                @Override
                public void onSuccess(PackageUsageItem packageUsageItem, boolean cached) {
                    // Stores the current time as the last package update when usage came back, and
                    // clears it when the item is null.
                    if (packageUsageItem != null) {
                        AppConfig.setLastUpdatePackage(new Date());
                    } else {
                        AppConfig.setLastUpdatePackage(null);
                    }

                    // Closes the progress dialog, offers the hotspot update, and refreshes the
                    // package tab if it exists.
                    prUpdateHotspotData.dismissWithAnimation();
                    confirmUpdateHotspotData();
                    if (packageListFragment != null) {
                        ((PackageListFragment)packageListFragment).refreshPackagesList();
                    }
                    // The first-launch flag is cleared only here, so a failed first refresh
                    // repeats the first-launch path on the next creation.
                    AppConfig.setIsFirstTime(false);
                }

                @Override
                public void onFailure(String message) {
                    // onFailure switches to the UI thread before changing the dialog.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Turns the progress dialog into an error dialog in place, with new
                            // title and text.
                            prUpdateHotspotData.setTitleText(getContext().getString(R.string.prefix_error_header));
                            prUpdateHotspotData.setContentText(getContext().getString(R.string.package_list_updating_package_list_error));
                            // Confirming the error still leads to the hotspot update prompt,
                            // matching the success path.
                            prUpdateHotspotData.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    confirmUpdateHotspotData();
                                }
                            });
                            prUpdateHotspotData.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        }
                    });
                }
            }, true);
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    /**
     * Asks whether to download hotspot data. The wording depends on whether the connection is
     * mobile.
     */
    private void confirmUpdateHotspotData() {
        try {
            String message;
            // Checks mobile first; every other case, including Wi-Fi, uses the Wi-Fi wording.
            if (WifiNearbyScanUtil.getInstance(getContext()).isOnlineOverMobile()) {
                message = getContext().getString(R.string.common_confirm_update_hotspot_3g_first_time);
            } else {
                message = getContext().getString(R.string.common_confirm_update_hotspot_wifi_first_time);
            }
            SweetAlertDialog confirmDialog = new SweetAlertDialog(getContext(), SweetAlertDialog.CUSTOM_IMAGE_TYPE);
            confirmDialog.setCustomImage(R.drawable.ic_dialog_confirm);
            confirmDialog.setTitleText(getContext().getString(R.string.common_confirm_update_hotspot));
            confirmDialog.setContentText(message);
            confirmDialog.setConfirmText(getContext().getString(R.string.popup_confim_settings_yes));
            confirmDialog.setCancelText(getContext().getString(R.string.popup_confim_settings_no));
            confirmDialog.showCancelButton(true);
            confirmDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    try {
                        // Closes the prompt and then starts the hotspot update; the cancel button
                        // keeps the library default.
                        sweetAlertDialog.dismissWithAnimation();
                        updateHotspotData();
                    } catch (Exception ex) {
                        AM.showErrorDetail(getContext(), ex);
                    }
                }
            });
            confirmDialog.show();
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    /**
     * Also calls onDestroyView on each child fragment, matching the manual onResume and onPause
     * calls made on tab changes.
     */
    @Override
    public void onDestroyView() {
        AppLogger.debug("ContentValues", "onDestroyView");
        super.onDestroyView();

        try {
            // Null checks guard against initViews having failed before the children were created.
            if(wifiNearbyFragment != null){
                wifiNearbyFragment.onDestroyView();
            }
            if(packageListFragment != null){
                packageListFragment.onDestroyView();
            }
            if(mapFragment != null){
                mapFragment.onDestroyView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // tab detail
    public class CustomPageAdapter extends FragmentStatePagerAdapter {

        /**
         * Page count given to the constructor; initWindow passes 3.
         */
        int mNumOfTabs;

        public CustomPageAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 to 2 get an empty title.
            CharSequence title = "";
            switch (position) {
                case 0:
                    title = getString(R.string.roaming_wifi_tabs_wifi_nearby);
                    break;
                case 1:
                    title = getString(R.string.roaming_wifi_tabs_package_list);
                    break;
                case 2:
                    title = getString(R.string.roaming_wifi_tabs_map);
                    break;
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instances kept in the outer fields, so the same object is returned for a
            // position every time; other positions get null.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = wifiNearbyFragment;
                    break;
                case 1:
                    fragment = packageListFragment;
                    break;
                case 2:
                    fragment = mapFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Equals the value given to the constructor, so it must agree with the three cases in
            // getItem and getPageTitle.
            return mNumOfTabs;
        }
    }
}
