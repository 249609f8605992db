/*
 * Lists nearby Wi-Fi networks in two ListViews, one for the network currently joined and one for
 * the other reachable networks, with a switch that turns Wi-Fi on or off. onCreateView gets the
 * WifiNearbyScanUtil instance and calls initWindow. initWindow wires the adapters, the
 * tap-to-connect handler, the switch and a Wi-Fi state receiver, then starts scanning once
 * location permission is held. Scans repeat on a Timer, and their results reach
 * updateAvailableWifiList through the scan listener. Permission answers come back through
 * onRequestPermissionsResult, and onDestroyView stops the timer and unregisters the receiver that
 * initWindow registered.
 */
package com.jalrolix.roamingapp.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.adapter.WifiListAdapter;
import com.jalrolix.roamingapp.exception.AppException;
import com.jalrolix.roamingapp.utils.AM;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.TagUtil;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiNearbyFragment extends Fragment {
    private WifiNearbyScanUtil wifiNearbyScanUtil;
    private WifiListAdapter availableWifiListAdapter, connectedWifiListAdapter;
    private ListView availableWifiList, connectedWifiList;
    private View currentView;
    private ProgressBar prScanningWifi;
    private Switch swtWifiStatus;
    private BroadcastReceiver wifiStateReceiver;
    private Timer scanTimer;
    /**
     * enableWifi sets this before each on/off request. While it is true, the receiver skips
     * broadcasts that report Wi-Fi as off; the first broadcast that reports Wi-Fi on clears it and
     * syncs the switch.
     */
    private boolean isEnablingWifi = false;

    /**
     * onRequestPermissionsResult uses these request codes to tell the location request apart from
     * the Wi-Fi state request.
     */
    private static final int REQUEST_PERMISSION_LOCATION_CODE = 1;
    private static final int REQUEST_PERMISSION_WIFI_STATE_CODE = 2;

    /**
     * These values are read once, when the class loads. They set the length of the connect-dialog
     * colour timer in milliseconds, the signal-level threshold used by removeLowSignalWifi, and
     * the scan period in milliseconds.
     */
    private static final int CONNECT_NETWORK_TIMEOUT = AppConfig.getInt("CONF_NETWORK_CONNECT_TIMEOUT");
    private static final int WIFI_LOW_SIGNAL_LEVEL = AppConfig.getInt("CONF_WIFI_LOW_SIGNAL_LEVEL");
    private static final int WIFI_REFRESH_TIME = AppConfig.getInt("CONF_REFRESH_WIFI_SCAN");


    /**
     * Progress dialog for the current connection attempt. It is created on CONNECTING and
     * dismissed on SUCCESSFUL or FAILED, so those two statuses rely on a CONNECTING having come
     * first.
     */
    private SweetAlertDialog prConnectNetwork;

    private String TAG = TagUtil.tag(getClass());

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view left from an earlier inflation is detached from the container before a fresh one
        // replaces it.
        if (currentView != null) container.removeView(currentView);
        currentView = inflater.inflate(R.layout.fragment_wifi_nearby, container, false);
        try {
            // If getting the util or running initWindow fails, the error is shown to the user and
            // the inflated view is still returned, possibly without its adapters or listeners.
            this.wifiNearbyScanUtil = WifiNearbyScanUtil.getInstance(getContext());
            initWindow();
        } catch (AppException ae) {
            AM.showErrorDetail(getContext(), ae.getMessage());
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
        return this.currentView;
    }

    private void initWindow() throws Exception {
        try {
            availableWifiList = (ListView) currentView.findViewById(R.id.lstAvailableSsids);
            connectedWifiList = (ListView) currentView.findViewById(R.id.lstConnectedSsids);
            prScanningWifi = (ProgressBar) currentView.findViewById(R.id.prScanningWifi);
            swtWifiStatus = (Switch) currentView.findViewById(R.id.swtWifiStatus);
            // Both lists use the same adapter type; the connected list holds at most the one
            // network found to be joined.
            availableWifiListAdapter = new WifiListAdapter(getActivity());
            connectedWifiListAdapter = new WifiListAdapter(getActivity());
            this.availableWifiList.setAdapter(availableWifiListAdapter);
            this.availableWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View htmlView, int position, long id) {
                    try {
                        // Postpaid subscribers get an error dialog and no connection attempt.
                        if (AppConfig.isPostpaidSubscriber()) {
                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getContext().getString(R.string.prefix_error_header))
                                    .setContentText(getContext().getString(R.string.common_function_is_not_allowed_to_use)).show();
                            return;
                        }
                        final ScanResult scanResult = availableWifiListAdapter.getItem(position);
                        if (scanResult != null) {
                            // An empty string is passed as the second argument. Progress is
                            // reported back through the statuses handled in onInProgress below.
                            wifiNearbyScanUtil.connectToSSID(scanResult, "", new WifiNearbyScanUtil.ConnectWifiStatusCallback() {
                                @Override
                                public void onInProgress(final WifiNearbyScanUtil.ConnectWifiStatus status, final ScanResult result) {
                                    switch (status) {
                                        case CONNECTING:
                                            // The chosen network leaves the available list, and
                                            // the connected list is emptied until SUCCESSFUL adds
                                            // the network to it.
                                            availableWifiListAdapter.remove(result);
                                            availableWifiListAdapter.notifyDataSetChanged();
                                            connectedWifiListAdapter.clear();
                                            connectedWifiListAdapter.notifyDataSetChanged();
                                            prConnectNetwork = new SweetAlertDialog(getContext(), SweetAlertDialog.PROGRESS_TYPE)
                                                    .setTitleText("...")
                                                    .setContentText(getContext().getString(R.string.wifi_nearby_connecting_to_wifi, result.SSID));
                                            prConnectNetwork.show();
                                            prConnectNetwork.setCancelable(false);

                                            // Cycles the progress bar colour while connecting
                                            final CountDownTimer timer = new CountDownTimer(CONNECT_NETWORK_TIMEOUT, 800) {
                                                // tickCount starts at -1 so the first tick sets case
                                                // 0. Ticks come every 800 ms, and any tick after the
                                                // seventh (case 6) matches no case, so the last
                                                // colour stays in place; for example, a 10000 ms
                                                // timeout gives about a dozen ticks.
                                                int tickCount = -1;

                                                public void onTick(long millisUntilFinished) {
                                                    // The timer stops once the fragment is no longer
                                                    // added, because the getResources calls below need
                                                    // an attached fragment.
                                                    if (!isAdded()) { cancel(); return; }
                                                    tickCount++;
                                                    switch (tickCount) {
                                                        case 0:
                                                            prConnectNetwork.getProgressHelper().setBarColor(getResources().getColor(R.color.blue_btn_bg_color));
                                                            break;
                                                        case 1:
                                                            prConnectNetwork.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_50));
                                                            break;
                                                        case 2:
                                                            prConnectNetwork.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
                                                            break;
                                                        case 3:
                                                            prConnectNetwork.getProgressHelper().setBarColor(getResources().getColor(R.color.material_deep_teal_20));
                                                            break;
                                                        case 4:
                                                            prConnectNetwork.getProgressHelper().setBarColor(getResources().getColor(R.color.material_blue_grey_80));
                                                            break;
                                                        case 5:
                                                            prConnectNetwork.getProgressHelper().setBarColor(getResources().getColor(R.color.warning_stroke_color));
                                                            break;
                                                        case 6:
                                                            prConnectNetwork.getProgressHelper().setBarColor(getResources().getColor(R.color.success_stroke_color));
                                                            break;
                                                    }


                                                }

                                                public void onFinish() {
                                                    tickCount = -1;
                                                }
                                            };

                                            timer.start();

                                            break;
                                        case SUCCESSFUL:
                                            // The connected list was cleared on CONNECTING, so
                                            // after this call it holds only this network, which is
                                            // also marked as selected.
                                            connectedWifiListAdapter.add(result);
                                            connectedWifiListAdapter.setSelectedItem(result);
                                            connectedWifiListAdapter.notifyDataSetChanged();
                                            prConnectNetwork.dismissWithAnimation();
                                            break;
                                        case FAILED:
                                            // On failure the progress dialog closes first, then an
                                            // error dialog names the SSID that could not be
                                            // joined.
                                            prConnectNetwork.dismissWithAnimation();
                                            new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                                    .setTitleText(getContext().getString(R.string.prefix_error_header))
                                                    .setContentText(getContext().getString(R.string.wifi_nearby_connect_to_wifi_failed, result.SSID)).show();
                                            break;
                                    }
                                }
                            });

                        }
                    } catch (Exception ex) {
                        AM.showErrorDetail(getContext(), ex);
                    }
                }
            });

            this.connectedWifiList.setAdapter(connectedWifiListAdapter);

            // The spinner stays hidden until a scan tick shows it, and a tick shows it only while
            // the switch is on.
            prScanningWifi.setVisibility(View.INVISIBLE);
            // The switch is set to the current Wi-Fi state before its listener is attached, so
            // this first setChecked does not call requestEnableDisableWifi.
            swtWifiStatus.setChecked(wifiNearbyScanUtil.isWifiEnabled());
            swtWifiStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The switch's new checked state is read later, in enableWifi, as the
                    // requested on/off state.
                    requestEnableDisableWifi();
                }
            });

            this.wifiStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (intent.getAction().equalsIgnoreCase(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                            // While a change is pending, a broadcast that still shows Wi-Fi off
                            // returns here, so the switch is not moved back to off during the
                            // change.
                            if (isEnablingWifi && !wifiNearbyScanUtil.isWifiEnabled()) {
                                return;
                            }
                            isEnablingWifi = false;
                            swtWifiStatus.setChecked(wifiNearbyScanUtil.isWifiEnabled());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

            // The receiver is registered on the context here and unregistered in onDestroyView.
            this.getContext().registerReceiver(wifiStateReceiver, filter);
            scanWifiList();
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_LOCATION_CODE) {
            // Any denied entry ends the handling here, so the list is shown only when every
            // requested location permission was granted; an empty grantResults array passes the
            // loop and shows the list.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            displayAvailableWifiList();
        } else if (requestCode == REQUEST_PERMISSION_WIFI_STATE_CODE) {
            // For the Wi-Fi state request, the current switch position is applied whatever the
            // grant result was.
            enableWifi(swtWifiStatus.isChecked());
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void scanWifiList() {
        try {
            // Only coarse location is checked, but coarse and fine location are requested
            // together. The answer arrives in onRequestPermissionsResult under
            // REQUEST_PERMISSION_LOCATION_CODE.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_LOCATION_CODE);
            } else {
                displayAvailableWifiList();
            }
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestEnableDisableWifi() {
        try {
            // Without CHANGE_WIFI_STATE the request is deferred until onRequestPermissionsResult
            // replies under REQUEST_PERMISSION_WIFI_STATE_CODE.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CHANGE_WIFI_STATE) != PackageManager.PERMISSION_GRANTED ) {
                requestPermissions(new String[]{Manifest.permission.CHANGE_WIFI_STATE},
                                REQUEST_PERMISSION_WIFI_STATE_CODE);
            } else {
                enableWifi(swtWifiStatus.isChecked());
            }
        } catch (Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    private void enableWifi(boolean enable) {
        try {
            // The flag is set before the change is requested, so the receiver already sees it when
            // the state broadcasts arrive.
            isEnablingWifi = true;
            wifiNearbyScanUtil.enableWifi(enable);
            // Turning Wi-Fi off empties both lists and hides the spinner straight away instead of
            // waiting for a scan result.
            if (!enable) {
                connectedWifiListAdapter.clear();
                connectedWifiListAdapter.notifyDataSetChanged();
                availableWifiListAdapter.clear();
                availableWifiListAdapter.notifyDataSetChanged();
                prScanningWifi.setVisibility(View.INVISIBLE);
            }
        } catch (final Exception e) {
            AM.showErrorDetail(getContext(), e);
        }
    }

    private void displayAvailableWifiList() {
        try {
            // When GPS is off, a dialog offers to open the location settings, but the scan setup
            // below runs either way.
            if (!wifiNearbyScanUtil.isGpsEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(getContext().getResources().getString(R.string.wifi_nearby_gps_network_not_enabled));
                builder.setPositiveButton(getContext().getResources().getString(R.string.wifi_nearby_open_location_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent callGPSSettingIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        getContext().startActivity(callGPSSettingIntent);
                    }
                });
                builder.setNegativeButton(getContext().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
            // Each result set replaces the list and hides the spinner that the scan tick showed.
            this.wifiNearbyScanUtil.setOnScanResultsListener(new WifiNearbyScanUtil.OnScanResultsListener() {

                @Override
                public void onScanResults(List<ScanResult> scanResult) {
                    updateAvailableWifiList(scanResult);
                    prScanningWifi.setVisibility(View.INVISIBLE);
                }
            });
            // The Handler is bound to the looper of the thread that calls this method. The
            // TimerTask runs on the Timer's own thread and posts each scan through this Handler,
            // so the view changes happen back on the calling thread.
            final Handler wHandler = new Handler();
            // Any earlier timer is cancelled first, so repeated calls, for example after a second
            // permission grant, never leave two scan loops running.
            if (scanTimer != null) scanTimer.cancel();
            scanTimer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    wHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (swtWifiStatus.isChecked()) prScanningWifi.setVisibility(View.VISIBLE);
                                wifiNearbyScanUtil.startScan(false, true);
                                if (AppConfig.isDebugModeOn())
                                    Log.d(TAG, "Scanning wifi");
                            } catch (Exception ex) {
                                AM.showErrorDetail(getContext(), ex);
                            }
                        }
                    });
                }
            };

            // The first scan runs at once, then again every WIFI_REFRESH_TIME milliseconds until
            // the timer is cancelled.
            scanTimer.schedule(timerTask, 0, WIFI_REFRESH_TIME);

        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
    }

    /**
     * The method is synchronized on the fragment, so two result deliveries are applied one after
     * the other and never interleave.
     */
    private synchronized void updateAvailableWifiList(List<ScanResult> scanResults) {
        try {
            List<ScanResult> wifiScanResults = removeLowSignalWifi(scanResults);
            ScanResult connectedSSID = null;
            // Networks are sorted by SSID with String.compareTo, so case matters; for example,
            // "Zeta" sorts before "alpha".
            Collections.sort(wifiScanResults, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {
                    return lhs.SSID.compareTo(rhs.SSID);
                }
            });

            for (ScanResult scanResult : wifiScanResults) {
                // The SSID is wrapped in double quotes, so it matches only when getConnectedSSID
                // returns the name in that quoted form. The loop stops at the first match, so at
                // most one network is treated as connected.
                if (("\"" + scanResult.SSID + "\"").equals(wifiNearbyScanUtil.getConnectedSSID())) {
                    connectedSSID = scanResult;
                }

                if (connectedSSID != null) break;
            }

            // The connected list is rebuilt on every scan, so it ends up empty when the joined
            // network is absent from, or filtered out of, this scan.
            connectedWifiListAdapter.clear();

            if (connectedSSID != null) {
                // The connected network is taken out of the available list, so it appears only in
                // the connected list.
                wifiScanResults.remove(connectedSSID);
                connectedWifiListAdapter.add(connectedSSID);
                connectedWifiListAdapter.setSelectedItem(connectedSSID);
            }

            connectedWifiList.deferNotifyDataSetChanged();

            availableWifiListAdapter.clear();
            // The available list is replaced by the filtered, sorted results rather than merged
            // with them.
            availableWifiListAdapter.addAll(wifiScanResults);
            availableWifiListAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
    }

    private List<ScanResult> removeLowSignalWifi(List<ScanResult> scanResults) {
        List<ScanResult> filteredResults = new ArrayList<>();
        for (ScanResult scanResult : scanResults) {
            // calculateSignalLevel maps the RSSI onto levels 0 to 5, and only levels strictly
            // above the threshold are kept; for example, with a threshold of 2, levels 3, 4 and 5
            // stay.
            if (WifiManager.calculateSignalLevel(scanResult.level, 6) > WIFI_LOW_SIGNAL_LEVEL)
                filteredResults.add(scanResult);
        }
        return filteredResults;
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // The guard is needed because onCreateView can fail before the util is assigned.
            if (wifiNearbyScanUtil != null) {
                this.wifiNearbyScanUtil.onPause();
            }
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
    }

    @Override
    public void onResume() {
        try {
            if (getContext() == null) return;
            super.onResume();
            if (wifiNearbyScanUtil == null) initWindow();
            // The util gets onResume only when it has been set, either in onCreateView or by the
            // initWindow call just above.
            if (this.wifiNearbyScanUtil != null) {
                this.wifiNearbyScanUtil.onResume();
            }
        } catch (Exception ex) {
            AM.showErrorDetail(getContext(), ex);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer stops further scan ticks from posting work against the destroyed
        // views.
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        try {
            // Unregistering throws an IllegalArgumentException if the receiver is not registered,
            // for example when initWindow failed before registering it; the exception is caught
            // and printed here.
            if (wifiStateReceiver != null)
                getContext().unregisterReceiver(wifiStateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
