/*
 * Scans for nearby Wi-Fi networks, keeps only the currently connected network and networks listed
 * as known near the device's last location, and connects to a chosen network. A single instance is
 * created through getInstance, and its constructor starts everything. The constructor starts a
 * repeating timer that refills knownSsidList on the handler thread and registers a receiver for
 * scan results. startScan asks the system for a scan. The receiver then rebuilds the shared
 * scanResults list from the raw results and sends it to the listeners, with a one-time
 * notification per known SSID. connectToSSID builds a configuration from the network's
 * capabilities, enables it, and polls until it succeeds or times out. onPause and onResume
 * unregister and re-register the receiver.
 */
package com.jalrolix.roamingapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.jalrolix.roamingapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WifiNearbyScanUtil {

    public static final String NONE = "<unknown ssid>";
    public static final String ZERO = "0x";
    // Time interval to update knowable hotspots
    private static final int KNOWABLE_HOTSPOT_REFRESH_TIME = AppConfig.getInt("CONF_KNOWABLE_HOTSPOT_REFRESH_TIME");
    // Hotspots within this distance (m) of the current location are known: half the map's query diameter
    private static final int KNOWABLE_HOTSPOT_DISTANCE = AppConfig.getInt("CONF_MAP_DEFAULT_QUERY_DIAMETER") / 2;
    // Timeout value for connecting to network
    private static final int CONNECT_NETWORK_TIMEOUT = AppConfig.getInt("CONF_NETWORK_CONNECT_TIMEOUT");
    // Refresh rate for timer checking if connected successfully to network
    private static final int CONNECT_NETWORK_REFRESH = 500;
    /**
     * Set from the runtime class in the constructor, so log lines carry this class's tag.
     */
    private String TAG;

    /**
     * Lazily filled by getInstance. Every later caller gets this same object, along with the
     * Context it was first built with.
     */
    private static WifiNearbyScanUtil instance = null;
    private WifiManager wManager;  // System wifi manager
    private LocationManager lManager; // System location manager
    /**
     * Cleared and refilled in place on each scan broadcast. getScanResults and the scan listener
     * hand out this same list object, so holders see it change after each scan.
     */
    private List<ScanResult> scanResults; // List of SSID found, after filtering
    private Timer timer = null; // Reference to timer object
    private BroadcastReceiver broadcastReceiver; // Broadcast receiver
    private ScanResult selectedResult; // The chosen ScanResult object by user, to perform connection function
    /**
     * Set to true at the start of each scan broadcast. It is set back to false if any matched
     * known SSID was already notified, so one earlier-notified SSID suppresses the notification
     * for the whole scan.
     */
    private boolean notifyAvailableHotspots;
    /**
     * Tracks whether broadcastReceiver is currently registered, so onPause unregisters only a
     * receiver that was registered.
     */
    private boolean receiverRegistered;
    private OnScanResultsListener scanListener;
    private OnScanStatusChangedListener scanStatusListener;
    private Context context;
    private BroadcastReceiver connectingToSSIDBroadcastReceiver;

    private HotspotUtil hotspotUtil;
    private LocationUtil locationUtil;
    private NotificationUtil notificationUtil;

    /**
     * SSIDs within KNOWABLE_HOTSPOT_DISTANCE of the last location. The refresh task replaces its
     * contents, and the scan receiver reads them, both on the handler thread.
     */
    private List<String> knownSsidList;
    /**
     * Grows for the life of the instance and is never cleared here, so each known SSID causes at
     * most one notification.
     */
    private List<String> notifiedSSidList;

    /**
     * Steps run in this order: connect the location client, try one location update, start the
     * known-hotspot refresh, then register the scan receiver. A failed location update is only
     * printed, so construction still finishes. The refresh task then keeps the old list whenever
     * no location is available.
     */
    private WifiNearbyScanUtil(Context context) throws Exception {
        this.TAG = TagUtil.tag(getClass());
        this.timer = null;
        this.notifyAvailableHotspots = false;
        this.receiverRegistered = false;
        this.scanResults = new ArrayList<ScanResult>();
        this.knownSsidList = new ArrayList<String>();
        this.notifiedSSidList = new ArrayList<String>();
        this.context = context;
        this.wManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.lManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.hotspotUtil = HotspotUtil.getInstance(context);
        this.locationUtil = LocationUtil.getInstance(context);
        this.notificationUtil = NotificationUtil.getInstance(context);

        // Connect to location client
        this.locationUtil.connectToLocationClient();

        try {
            this.locationUtil.updateCurrentLocation();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Schedule a location update task to get knowable networks
        updateKnowableHotspotList();

        // Prepare broadcast receiver object listening for scan result event
        this.broadcastReceiver = new BroadcastReceiver() {
            // Runs on the thread that delivers broadcasts. It rebuilds scanResults from the
            // deduplicated system results, then decides whether to notify, then calls the
            // listeners.
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    String action = intent.getAction();
                    if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                        // Clear previous results
                        scanResults.clear();
                        notifyAvailableHotspots = true;

                        AppLogger.debug(TAG, "ScanResult size: " + wManager.getScanResults().size());
                        // Each deduplicated result is kept if it is the connected network or if
                        // its SSID appears in knownSsidList. All other results are dropped.
                        for (ScanResult result : removeDuplicatedSsid(wManager.getScanResults())) {
                            // getConnectedSSID returns the quoted form, so the raw SSID is wrapped
                            // in quotes before comparing. When nothing is connected it returns
                            // null, and equals(null) is false, so no result matches.
                            if (("\"" + result.SSID + "\"").equals(getConnectedSSID())) {
                                // Always show currently connected SSID
                                scanResults.add(result);

                            } else {
                                // Walks every known entry. existsInResult stops a result from
                                // being added twice when the same SSID is listed more than once.
                                // Results whose SSID is empty after removing quotes are skipped.
                                for (String ssid : knownSsidList) {
                                    // Priority for known SSIDs
                                    if (result.SSID.equals(ssid)) {
                                        if (!existsInResult(scanResults, result)
                                                && !"".equals(result.SSID.replaceAll("\"", ""))) {
                                            scanResults.add(result);
                                            // Display ring alert only once (If available Hotspots is shown)
                                            if (notifiedSSidList.contains(ssid)) {
                                                notifyAvailableHotspots = false;
                                            } else {
                                                notifiedSSidList.add(ssid);
                                            }
                                        }
                                    }
                                }
                            }

                        }

                        // Checks isOnlineOverWifi, which also counts a Wi-Fi link that is still
                        // connecting. The notification is sent only when Wi-Fi is neither
                        // connected nor connecting, the flag survived the loop, and at least one
                        // network was kept.
                        if (!isOnlineOverWifi()) {
                            // Display Hotspot available notification
                            if (notifyAvailableHotspots && scanResults.size() > 0) {
                                // Use NotificationUtil class to send available hotspot notifications
                                notificationUtil.sendNotification(context.getString(R.string.prefix_wifi_roaming), context.getString(R.string.wifi_roaming_notify_hotspot_available));
                            }

                        }

                        // Notify clients
                        if (scanListener != null) {
                            scanListener.onScanResults(scanResults);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Sits in finally, so onFinish runs after every broadcast, even when
                    // processing threw. This pairs it with the onStart that startScan sent.
                    if (scanStatusListener != null)
                        scanStatusListener.onFinish();
                }

            }
        };

        // The filter names only the scan-results action, so onReceive gets nothing else.
        context.registerReceiver(broadcastReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        this.receiverRegistered = true;
    }

    /**
     * Remove duplicated SSIDs with the same capabilities, keeping the one with
     * the strongest signal
     */
    private List<ScanResult> removeDuplicatedSsid(List<ScanResult> SSIDs) throws Exception {
        // Maps the key "SSID capabilities" to that entry's index in the output list. The same name
        // with different security therefore stays as separate entries.
        HashMap<String, Integer> ssidDetectFilterList = new HashMap<String, Integer>();
        List<ScanResult> duplicatedFreeSsidList = new ArrayList<ScanResult>();

        for (int i = 0; i < SSIDs.size(); i++) {
            String ssid = SSIDs.get(i).SSID;
            // Hidden networks report an empty SSID and are dropped here, before any key is built.
            if (!ssid.isEmpty()) {
                String key = ssid + " " + SSIDs.get(i).capabilities;
                if (!ssidDetectFilterList.containsKey(key)) {
                    // Add to filter list, remembering the position in the filtered list
                    ssidDetectFilterList.put(key, duplicatedFreeSsidList.size());
                    duplicatedFreeSsidList.add(SSIDs.get(i)); // Add directly

                } else {
                    // Keep the one with greatest signal level
                    int signalLevel = 6;
                    // The stored index stays valid because the list only grows by add, and
                    // replacement uses set on that index.
                    int index = ssidDetectFilterList.get(key);
                    ScanResult result = duplicatedFreeSsidList.get(index);
                    int oldSsidLevel = WifiManager.calculateSignalLevel(result.level, signalLevel);
                    int newSsidLevel = WifiManager.calculateSignalLevel(SSIDs.get(i).level, signalLevel);
                    if (newSsidLevel > oldSsidLevel) {
                        duplicatedFreeSsidList.set(index, SSIDs.get(i));
                    }
                }
            }

        }

        return duplicatedFreeSsidList;
    }

    /**
     * Check if an SSID exists in a list
     */
    private boolean existsInResult(List<ScanResult> result, ScanResult ssid) throws Exception {
        // A null list or a null result counts as not present, so the method returns false instead
        // of throwing.
        if ((result == null) || (ssid == null))
            return false;

        for (ScanResult r : result) {
            // Matches on SSID alone and ignores capabilities, unlike the key in
            // removeDuplicatedSsid.
            if (r.SSID.equals(ssid.SSID))
                return true;
        }

        return false;
    }

    /**
     * A Timer to retrieve new location at a specific time interval to get
     * corresponding knowable Wifi networks
     */
    private void updateKnowableHotspotList() {
        try {
            // new Handler() binds to the looper of the thread running the constructor. The Timer
            // thread posts work to it, so knownSsidList is changed on that thread, the same one
            // that reads it during scans.
            final Handler wHandler = new Handler(); // For Updating Knowable Hotspot task

            // Sub task: update knowable hotspot
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    wHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppLogger.debug(TAG, "Updating knowable hotspot...");
                                // Get current location to find corresponding hotspots
                                Location location = locationUtil.getLastLocation();
                                if (location != null) {
                                    // The list is cleared and refilled only when a location
                                    // exists. With no fix, the previous known SSIDs stay in use.
                                    knownSsidList.clear();
                                    knownSsidList.addAll(hotspotUtil.getSsidsNear(location, KNOWABLE_HOTSPOT_DISTANCE));
                                }

                            } catch (Exception e) {
                                // Lookup errors are shown through AM instead of stopping the
                                // repeating task.
                                AM.showErrorDetail(context, e);
                            }
                        }
                    });
                }
            }, 0, KNOWABLE_HOTSPOT_REFRESH_TIME);

        } catch (Exception e) {
            AM.showErrorDetail(context, e);
        }
    }

    /**
     * Return an instance of WifiNearbyScanUtil
     */
    public static WifiNearbyScanUtil getInstance(Context context) throws Exception {
        // The check is not synchronized. The first Context passed is stored, and Contexts passed
        // on later calls are ignored.
        if (instance == null) {
            instance = new WifiNearbyScanUtil(context);
        }

        return instance;
    }

    /**
     * Set a listener for get SSID from searching result
     */
    public void setOnScanResultsListener(OnScanResultsListener l) {
        this.scanListener = l;
    }

    /**
     * Set listener to listen to Scanning events: start, finish
     */
    public void setOnScanStatusChangedListener(OnScanStatusChangedListener l) {
        this.scanStatusListener = l;
    }

    /**
     * Enable(true to enable) or disable wifi
     */
    public synchronized boolean enableWifi(final boolean enable) throws Exception {
        return wManager.setWifiEnabled(enable);
    }

    /**
     * Start scan for SSIDs
     */
    public void startScan(boolean displayNonKnowableHotspot, boolean considerEncryption)
            throws Exception {
        // onStart fires before the system scan starts. Results, and then onFinish, come later
        // through the broadcast receiver registered in the constructor.
        try {
            if (scanStatusListener != null)
                scanStatusListener.onStart();

            wManager.startScan();

        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Initiate a connection to a SSID, which exists in the scanResults list
     */
    public void connectToSSID(final ScanResult result, final String pwd,
                              final ConnectWifiStatusCallback callback) {

        try {
            this.selectedResult = result;
            // Start time for the timeout. The poll compares elapsed milliseconds against
            // CONNECT_NETWORK_TIMEOUT.
            final long start = System.currentTimeMillis();

            // A cancelled Timer cannot be rescheduled, so any earlier poll is stopped and a fresh
            // Timer is made. Only the latest attempt reports a final status.
            if (timer != null)
                timer.cancel();

            final Handler wHandler = new Handler();
            timer = new Timer();
            final TimerTask task = new TimerTask() {

                @Override
                public void run() {

                    // Each 500 ms tick posts its check to the Handler of the calling thread. If
                    // that thread is the caller's looper thread, no check runs before
                    // connectToSSID returns, so CONNECTING reaches the callback first.
                    wHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                // Success needs both an active network that is a connected Wi-Fi
                                // link (not merely connecting) and a connected SSID equal to the
                                // requested SSID in quotes.
                                if (isConnectedIntent() && (getConnectedSSID().equals("\"" + result.SSID + "\""))) {
                                    if (AppConfig.isDebugModeOn()) {
                                        AppLogger.debug(TAG, "Connected to network: " + selectedResult.SSID);
                                    }

                                    if (callback != null)
                                        callback.onInProgress(ConnectWifiStatus.SUCCESSFUL, selectedResult);

                                    timer.cancel();

                                } else {
                                    // For example, with a timeout of 10000 ms and checks every 500
                                    // ms, about 20 checks run before FAILED is reported and the
                                    // timer is cancelled.
                                    if ((System.currentTimeMillis() - start) > CONNECT_NETWORK_TIMEOUT) {
                                        if (AppConfig.isDebugModeOn()) {
                                            AppLogger.debug(TAG, "Failed establishing connection to network: " + selectedResult.SSID);
                                        }

                                        if (callback != null)
                                            callback.onInProgress(ConnectWifiStatus.FAILED, selectedResult);

                                        timer.cancel();
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            };

            // The poll is scheduled before the configuration is built. If anything below throws,
            // the failure is only printed, and the caller still gets FAILED once the timeout
            // passes.
            timer.schedule(task, 0, CONNECT_NETWORK_REFRESH);

            if (AppConfig.isDebugModeOn())
                AppLogger.verb(TAG, "Connecting to SSID " + selectedResult.SSID + ", Security: " + selectedResult.capabilities);

            if (callback == null && AppConfig.isDebugModeOn())
                AppLogger.verb(TAG, "ConnectWifiStatusCallback is null!");

            String networkSSID = selectedResult.SSID;
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + networkSSID + "\"";
            conf.status = WifiConfiguration.Status.ENABLED;
            // A fixed priority is set on the new configuration.
            conf.priority = 40;

            // WEP is checked before WPA, and any capabilities string containing "WPA", such as one
            // with WPA2, takes the PSK branch. Anything else is configured as open, and pwd is
            // ignored.
            if (selectedResult.capabilities.toUpperCase().contains("WEP")) {
                if (AppConfig.isDebugModeOn())
                    AppLogger.verb(TAG, "Configuring WEP");

                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);

                // A password made only of hex digits is passed unquoted as a hex key, for example
                // 1A2B3C4D5E. Any other password is quoted as an ASCII key, so secret becomes
                // "secret". An ASCII password like abc that happens to be all hex is treated as
                // hex.
                if (pwd.matches("^[0-9a-fA-F]+$")) {
                    conf.wepKeys[0] = pwd;
                } else {
                    conf.wepKeys[0] = "\"".concat(pwd).concat("\"");
                }

                conf.wepTxKeyIndex = 0;
            } else if (selectedResult.capabilities.toUpperCase().contains("WPA")) {
                if (AppConfig.isDebugModeOn())
                    AppLogger.verb(TAG, "Configuring WPA");

                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                // Android expects a passphrase in quotes, so pwd is wrapped in quotes.
                conf.preSharedKey = "\"" + pwd + "\"";

            } else {
                if (AppConfig.isDebugModeOn())
                    AppLogger.verb(TAG, "Configuring OPEN network");

                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }

            // Notify client of current connection progress
            if (callback != null)
                callback.onInProgress(ConnectWifiStatus.CONNECTING, selectedResult);

            // The network id returned is only logged. The network actually enabled is found by the
            // SSID lookup below.
            int res = wManager.addNetwork(conf);
            if (AppConfig.isDebugModeOn()) AppLogger.verb(TAG, "Add result " + res);

            List<WifiConfiguration> wifiConfigs = wManager.getConfiguredNetworks();
            // The first configured entry whose SSID equals the quoted name is used. That may be a
            // previously saved entry for the same name rather than the one just added.
            for (WifiConfiguration newConf : wifiConfigs) {
                if (newConf.SSID != null && newConf.SSID.equals("\"" + networkSSID + "\"")) {
                    if (AppConfig.isDebugModeOn()) AppLogger.verb(TAG, "WifiConfiguration SSID " + newConf.SSID);

                    boolean disconnected = wManager.disconnect();
                    if (AppConfig.isDebugModeOn()) AppLogger.verb(TAG, "isDisconnected : " + disconnected);

                    // Passing true as the second argument makes the system prefer this network and
                    // disable the others. The reconnect that follows then joins it.
                    boolean enabled = wManager.enableNetwork(newConf.networkId, true);
                    if (AppConfig.isDebugModeOn())
                        AppLogger.verb(TAG, "isEnabled : " + enabled);

                    boolean reConnected = wManager.reconnect();
                    if (AppConfig.isDebugModeOn())
                        AppLogger.verb(TAG, "isReconnected : " + reConnected);
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check if connection is detected, using Android Intents
     */
    public boolean isConnectedIntent() {
        // Stricter than isOnlineOverWifi: it needs a fully connected link, not one that is still
        // connecting.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected() &&
                networkInfo.getType() == ConnectivityManager.TYPE_WIFI;

    }

    /**
     * Check if connection is available over mobile or wifi network
     */
    public boolean isConnectionOnlineMode(Context context) {
        // Mobile is checked first, so the log says mobile whenever both checks would pass. The
        // method returns true if either check passes.
        if (isOnlineOverMobile()) {
            if (AppConfig.isDebugModeOn())
                AppLogger.debug(TAG, "isConnectionOnlineMode: online over mobile");

            return true;

        } else if (isOnlineOverWifi()) {
            if (AppConfig.isDebugModeOn())
                AppLogger.debug(TAG, "isConnectionOnlineMode: online over wifi");

            return true;
        }

        if (AppConfig.isDebugModeOn())
            AppLogger.debug(TAG, "isConnectionOnlineMode: return false");

        return false;
    }

    /**
     * Counts a mobile link that is connected or still connecting, and only when it is the active
     * network.
     */
    public boolean isOnlineOverMobile() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public boolean isOnlineOverWifi() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting()
                && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Check current state of GPS (coordinate source 1)
     */
    public boolean isGpsEnabled() {
        if (lManager != null)
            return lManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return false;
    }

    /**
     * Check current state of Network location service (coordinate source 2)
     */
    public boolean isNetworkEnabled() {
        if (lManager != null)
            return lManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return false;
    }

    /**
     * Check if wifi is enabled
     */
    public boolean isWifiEnabled() {
        // Returns true only when the location manager was obtained and Wi-Fi is switched on.
        if (lManager != null && wManager.isWifiEnabled()) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Get SSID of current connected network
     */
    public String getConnectedSSID() {
        // Returns a value only while Wi-Fi is on and the supplicant state maps to CONNECTED or
        // OBTAINING_IPADDR. In all other cases it returns null, so callers must handle null.
        if (wManager != null && wManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wManager.getConnectionInfo();
            if (wifiInfo != null) {
                NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
                if (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
                    // Android returns the SSID in quotes when it is valid UTF-8, which is why
                    // callers compare against "\"" + SSID + "\"".
                    return wifiInfo.getSSID();
                }
            }
        }

        return null;
    }

    /**
     * All scanning results are stored in a list called scanResults. You can get
     * it using this method.
     *
     * @return List of SSID found
     */
    public List<ScanResult> getScanResults() {
        return scanResults;
    }

    /**
     * Life cycle method: on pause
     */
    public void onPause() throws Exception {
        try {
            // The flag guard avoids unregistering a receiver that is not registered, which Android
            // rejects with an exception.
            if (receiverRegistered == true) {
                context.unregisterReceiver(broadcastReceiver);
            }

            // Reset even when unregistering threw, so the next onPause skips the call.
            receiverRegistered = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Life cycle method: on resume
     */
    public void onResume() throws Exception {
        // Registers without checking receiverRegistered, so calls are expected to alternate with
        // onPause.
        context.registerReceiver(broadcastReceiver,
                new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

        receiverRegistered = true;
    }

    /**
     * Life cycle method: on destroy
     */
    public void onDestroy() throws Exception {

    }

    /**
     * Listener interface for getting result of scanning and deploy it to the UI
     */
    public interface OnScanResultsListener {

        /**
         * Get result from scanning
         */
        public void onScanResults(List<ScanResult> SSIDs);
    }

    /**
     * Listener interface for scan events: start, finish
     */
    public interface OnScanStatusChangedListener {
        /**
         * Called from startScan before the scan begins.
         */
        public void onStart();

        /**
         * Called from the receiver's finally block once scan results have been processed, or once
         * processing has failed.
         */
        public void onFinish();
    }

    /**
     * A callback interface returning progress connections to a given SSID
     */
    public interface ConnectWifiStatusCallback {
        /**
         * Receives CONNECTING once from connectToSSID, then either SUCCESSFUL or FAILED from the
         * poll on the handler thread.
         */
        public void onInProgress(ConnectWifiStatus status, ScanResult selectedResult);
    }

    /**
     * Connect Status
     */
    public enum ConnectWifiStatus {
        /**
         * CONNECTING is sent when the configuration has been built. SUCCESSFUL and FAILED each end
         * the poll.
         */
        CONNECTING, SUCCESSFUL, FAILED
    }

}
