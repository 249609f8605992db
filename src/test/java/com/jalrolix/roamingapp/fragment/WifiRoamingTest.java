/*
 * Robolectric tests for the Wi-Fi roaming features reached from HomeActivity's menu: the hub (item
 * 3) with its package list, nearby-network and map tabs, and the settings screen (item 2). The
 * tests run against TestBackend.SERVER, an HTTP server that holds accounts, payment state and
 * package usage. setUp clears app singletons and static flags by reflection so state from one test
 * cannot leak into the next. Each test then signs in a fresh account by writing a token into
 * shared preferences and building a new HomeActivity. It drives views, dialogs and broadcasts and
 * waits for asynchronous results with TestBackend.await, and it uses post to set up or check the
 * server side directly. Private fields such as googleMap, markerIdMappping and timer are read by
 * reflection to observe what the UI itself does not expose.
 */
package com.jalrolix.roamingapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListView;
import com.jalrolix.roamingapp.utils.WifiNearbyScanUtil;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import java.util.Arrays;
import java.util.List;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.github.mikephil.charting.charts.PieChart;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.adapter.WifiListAdapter;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.helper.WifiRoamingDBHelper;
import com.jalrolix.roamingapp.model.PackageUsageItem;
import com.jalrolix.roamingapp.utils.AppConfig;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** Wi-Fi roaming jobs: open the hub, packages and usage, buying, activation, settings, nearby networks, the map. */
@RunWith(RobolectricTestRunner.class)
public class WifiRoamingTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    /**
     * Each signIn formats the counter into the phone number and then increments it. A value of 100
     * gives "0912400100", the next "0912400101", so each sign-in within a run gets its own
     * account.
     */
    private static int next = 100;
    /**
     * Both are set by signIn. post sends the token and the server helpers take the phone number.
     */
    String phone, token;
    Application app;
    HomeActivity home;

    @Before
    public void setUp() throws Exception {
        // Reading a member of TestBackend.SERVER initialises it before AppConfig loads
        // config.properties and before any screen makes a request.
        TestBackend.SERVER.getPort();
        app = RuntimeEnvironment.getApplication();
        AppConfig.initConfig(app, "config.properties");
        // Each named class has its static self-typed field nulled, so the next getInstance builds
        // a new object for this test's application.
        for (String c : new String[]{"utils.WifiRoamingUtil", "utils.PackageUtil", "utils.WifiNearbyScanUtil", "utils.HotspotUtil",
                "utils.LocationUtil", "utils.NotificationUtil", "helper.WifiRoamingDBHelper"}) {
            resetSingleton("com.jalrolix.roamingapp." + c);
        }
        // The tables-created flag is static. Left at true, it would carry over from an earlier
        // test into this one.
        java.lang.reflect.Field created = com.jalrolix.roamingapp.helper.WifiRoamingDBHelper.class.getDeclaredField("tableCreated");
        created.setAccessible(true);
        created.set(null, false);
        // This is set to null so each test starts with no hotspot-list date, which
        // hubHotspotPromptUpdatesAndDatesTheList asserts before it opens the hub.
        java.lang.reflect.Field last = AppConfig.class.getDeclaredField("lastUpdateHotspotList");
        last.setAccessible(true);
        last.set(null, null);
    }

    /** App singletons (and the DB helper's tables-made flag) outlive a test in Robolectric's class loader. */
    static void resetSingleton(String name) throws Exception {
        // Only static fields whose declared type is the class itself are nulled, such as a static
        // HotspotUtil field in HotspotUtil. Other statics keep their values. A misspelt name makes
        // Class.forName throw and fail setUp.
        for (java.lang.reflect.Field f : Class.forName(name).getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType().getName().equals(name)) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
    }

    void signIn(boolean postpaid) {
        // The number is "09124" plus the counter padded to five digits, so ten digits in all.
        phone = "09124" + String.format("%05d", next++);
        // The server registers the account with a fixed password and the given postpaid flag, and
        // returns the token that requests must carry.
        token = TestBackend.SERVER.addAccount(phone, "secret1", postpaid);
        // commit writes synchronously, so the HomeActivity built on the next line already sees the
        // token, the phone number and is_login=true.
        app.getSharedPreferences(app.getString(R.string.login_share_private), Context.MODE_PRIVATE).edit()
                .putString("token", token).putBoolean("is_login", true).putString("phone", phone).commit();
        // setup() takes the new activity through create, start and resume.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The operator's side of an earlier purchase (activation, payment, a main package). */
    void ownPackage(String code) throws Exception {
        // Three steps run in this order: activation through activeSub, marking the account paid on
        // the server, then registering the package. Each answer must contain errorCode "0",
        // otherwise the test fails here.
        assertTrue(post("activeSub").contains("\"errorCode\":\"0\""));
        TestBackend.SERVER.setPaid(phone, true);
        assertTrue(post("regPackage", "packageCode", code, "lang", "en").contains("\"errorCode\":\"0\""));
    }

    String post(String method, String... kv) throws Exception {
        // The body is form-encoded with the token first, then the key/value pairs. Only the values
        // are URL-encoded. For example, post("regPackage", "packageCode", "WR1", "lang", "en")
        // sends "token=<token>&packageCode=WR1&lang=en". An odd number of kv strings fails on kv[i
        // + 1].
        StringBuilder body = new StringBuilder("token=" + token);
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        // The method name is appended directly to the server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(TestBackend.SERVER.getBaseUrl() + method).openConnection();
        // Allowing output makes HttpURLConnection send the body as a POST.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes("UTF-8"));
        }
        // The delimiter "\\A" matches only at the start of input, so next() returns the whole
        // response as one string. An empty body makes next() throw, and an error status makes
        // getInputStream throw.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    Fragment current() {
        // This is the fragment currently shown in content_frame, the container that the menu items
        // switch.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** The newest fragment of that type (an earlier visit's may still be listed). */
    <T extends Fragment> T fragment(Class<T> type) {
        T found = null;
        // found is overwritten on each match, so the last match in the manager's list wins. The
        // result is null if no fragment of that type exists.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) found = type.cast(f);
        return found;
    }

    static SweetAlertDialog dialog(String text) {
        // This returns the first SweetAlertDialog that is still showing and whose content text
        // equals text exactly, or null.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof SweetAlertDialog && d.isShowing() && text.equals(((SweetAlertDialog) d).getContentText()))
                return (SweetAlertDialog) d;
        return null;
    }

    static void confirm(SweetAlertDialog d) {
        // The looper is drained after the click so the confirm listener's posted work has run
        // before the caller checks anything.
        d.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void idle() {
        // This advances the main looper by 500 ms, running tasks posted with delays up to that
        // point, not just those due now.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Menu item 3 for a prepaid user: the tabs open on the package list. */
    PackageListFragment openPackages() throws Exception {
        home.selectItem(3);
        // The hub has to be the current fragment before its pager can be found.
        TestBackend.await(() -> current() instanceof WifiRoamingFragment);
        ((ViewPager) home.findViewById(R.id.customViewPager)).setCurrentItem(1);
        // Idling after the page switch lets the pager create the package list page.
        idle();
        final PackageListFragment list = fragment(PackageListFragment.class);
        // The wait lasts until the main package list has rows, so callers can read or click row 0
        // straight away.
        TestBackend.await(() -> ((ViewGroup) list.getView().findViewById(R.id.lstPackages)).getChildCount() > 0);
        return list;
    }

    static String rowName(ViewGroup list, int i) {
        // This reads the package name from the i-th row view of a list laid out as a ViewGroup.
        return ((TextView) list.getChildAt(i).findViewById(R.id.txtPackageName)).getText().toString();
    }

    static String centre(View root, int chart) {
        // PieChart centre texts carry the figures the tests check, such as a percentage on the
        // first line or "used/total".
        return ((PieChart) root.findViewById(chart)).getCenterText().toString();
    }

    @Test
    public void prepaidOpensTabs() throws Exception {
        signIn(false);
        home.selectItem(3);
        TestBackend.await(() -> current() instanceof WifiRoamingFragment);
        assertFalse(AppConfig.isPostpaidSubscriber());
        // A prepaid account is let into the hub, and its pager holds three pages.
        assertEquals(3, ((ViewPager) home.findViewById(R.id.customViewPager)).getAdapter().getCount());
    }

    @Test
    public void postpaidIsToldPrepaidOnly() throws Exception {
        signIn(true);
        home.selectItem(3);
        // A postpaid account gets a dialog with the prepaid-only text and the hub is never shown.
        TestBackend.await(() -> dialog(home.getString(R.string.wifi_roaming_applied_prepaid_only)) != null);
        assertTrue(AppConfig.isPostpaidSubscriber());
        assertFalse(current() instanceof WifiRoamingFragment);
    }

    @Test
    public void packagesAndWhatIsLeft() throws Exception {
        signIn(false);
        ownPackage("WR1");
        TestBackend.SERVER.usePackage(phone, "Data", 100);
        PackageListFragment list = openPackages();
        final View v = list.getView();
        // With 100 of WR1's data used, the chart reads 400/500 left. That is 80%, which the check
        // further down asserts on the chart's first line.
        TestBackend.await(() -> centre(v, R.id.chartCenter).contains("400/500"));
        ViewGroup main = v.findViewById(R.id.lstPackages), addOns = v.findViewById(R.id.lstAdditionalPackages);
        // The main list holds two packages and the add-on list starts with the 1GB add-on.
        assertEquals(2, main.getChildCount());
        assertEquals("Gói 1 ngày", rowName(main, 0));
        assertEquals("Thêm 1GB", rowName(addOns, 0));
        assertEquals("Gói 1 ngày", ((TextView) v.findViewById(R.id.txtPackageType)).getText().toString());
        assertTrue(centre(v, R.id.chartCenter).startsWith("80%"));
        // a manual update within the cache window is refused with the wait time
        v.findViewById(R.id.btnUpdateCurrentUsage).performClick();
        // The usage was just fetched, so the manual update is refused with a dialog that names a
        // 30-minute wait.
        assertNotNull(dialog(home.getString(R.string.package_list_update_current_usage_wait_min, "30")));
    }

    @Test
    public void noPackageOrNoEndDateShowsEmptyChartsNotAnError() throws Exception {
        signIn(false);
        PackageListFragment list = openPackages();
        idle();
        // An account with no package produces no toast, and the centre chart shows 0%.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("0%", centre(list.getView(), R.id.chartCenter).split("\n")[0]);

        // a stored usage whose end date the server left empty, shown from the cache on the next visit
        PackageUsageItem item = new PackageUsageItem();
        item.setLastUpdate(new java.util.Date());
        item.setPackageCode("WR1");
        item.setPackageName("Gói 1 ngày");
        item.setStartDate(new java.util.Date());
        WifiRoamingDBHelper.getInstance(app).insertPackageUsage(item);
        // A new activity opens the list from this cached row, and the empty end date shows as
        // empty text with no toast.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        final View v = openPackages().getView();
        TestBackend.await(() -> "Gói 1 ngày".equals(((TextView) v.findViewById(R.id.txtPackageType)).getText().toString()));
        assertEquals("", ((TextView) v.findViewById(R.id.txtEndDate)).getText().toString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyPackageUnpaidThenPaid() throws Exception {
        signIn(false);
        PackageListFragment list = openPackages();
        ViewGroup main = list.getView().findViewById(R.id.lstPackages);
        // Buying from the first main row opens the detail screen for that package.
        main.getChildAt(0).findViewById(R.id.btnBuy).performClick();
        idle();
        final BuyPackageDetailFragment detail = fragment(BuyPackageDetailFragment.class);
        assertEquals("Gói 1 ngày", ((TextView) detail.getView().findViewById(R.id.txtPackageName)).getText().toString());

        // unpaid: the account is activated first (server answer "2"), then billing refuses
        detail.getView().findViewById(R.id.btnBuy).performClick();
        // The confirmation prompt is the latest dialog shown, so it is confirmed directly.
        confirm((SweetAlertDialog) ShadowDialog.getLatestDialog());
        TestBackend.await(() -> dialog("Chưa thanh toán được gói cước") != null);
        // After the refusal, the server's package info lists no WR1 with a start date, so nothing
        // was registered.
        assertFalse(post("getPackageInfor").contains("WR1\",\"startDate"));

        TestBackend.SERVER.setPaid(phone, true);
        detail.getView().findViewById(R.id.btnBuy).performClick();
        confirm((SweetAlertDialog) ShadowDialog.getLatestDialog());
        // Once the account is paid, the same purchase ends on a SweetAlertDialog of success type.
        TestBackend.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() == SweetAlertDialog.SUCCESS_TYPE);
        // The newest broadcast is the registration notice, and its extra flags the package as
        // registered.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.jalrolix.roaming.REGISTERED_WIFI_ROAMING_PACKAGE", sent.getAction());
        assertTrue(sent.getBooleanExtra("P_IS_REGISTERED_PACKAGE", false));
        confirm((SweetAlertDialog) ShadowDialog.getLatestDialog());
        final View v = fragment(PackageListFragment.class).getView();
        TestBackend.await(() -> "Gói 1 ngày".equals(((TextView) v.findViewById(R.id.txtPackageType)).getText().toString()));
        // Closing the success dialog brings back the package list, which now shows the full
        // 500/500 of WR1.
        assertTrue(centre(v, R.id.chartCenter).contains("500/500"));
    }

    @Test
    public void buyAddOn() throws Exception {
        signIn(false);
        ownPackage("WR1");
        PackageListFragment list = openPackages();
        final View v = list.getView();
        // The base package has to show before the add-on is bought, so the later total can only
        // come from the purchase.
        TestBackend.await(() -> centre(v, R.id.chartCenter).contains("500/500"));
        ((ViewGroup) v.findViewById(R.id.lstAdditionalPackages)).getChildAt(0).findViewById(R.id.btnBuy).performClick();
        confirm((SweetAlertDialog) ShadowDialog.getLatestDialog());
        // Both digit groupings are accepted because the grouping separator depends on the locale.
        // The total of 1524 is 500 plus the add-on's 1024.
        TestBackend.await(() -> centre(v, R.id.chartCenter).contains("1.524/1.524") || centre(v, R.id.chartCenter).contains("1,524/1,524"));
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType());
    }

    @Test
    public void settingsRowOpensWifiSettingsActivateAndSwitches() throws Exception {
        signIn(false);
        home.selectItem(2);
        idle();
        android.support.v7.widget.RecyclerView rows = current().getView().findViewById(R.id.list);
        // Measuring and laying out the RecyclerView makes it create row views. Without this,
        // getChildCount would be 0 and no row could be clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 1600);
        boolean clicked = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // The Wi-Fi roaming row is found by its title text, since its position in the settings
            // list is not fixed here.
            if (String.valueOf(((TextView) row.findViewById(R.id.title)).getText()).equals(home.getString(R.string.setting_wifi_roaming))) {
                row.performClick();
                clicked = true;
            }
        }
        assertTrue(clicked);
        idle();
        View s = fragment(WifiRoamingSettingsFragment.class).getView();

        ((android.widget.CompoundButton) s.findViewById(R.id.swtTurnOnWifiStartup)).setChecked(true);
        ((android.widget.CompoundButton) s.findViewById(R.id.swtDisplayPublicHotspot)).setChecked(false);
        // Toggling the switches writes AppConfig at once, and the public-hotspot switch broadcasts
        // the new choice.
        assertTrue(AppConfig.isTurnOnWifiStartup());
        assertFalse(AppConfig.isDisplayPublicHotspot());
        Intent shown = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.jalrolix.roaming.SHOW_HOTSPOT_TYPE", shown.getAction());
        assertFalse(shown.getBooleanExtra("P_IS_SHOW_PUBLIC_HOTSPOT", true));

        // activation: Retrofit activeSub, then the account is registered through the server
        // Retrofit posts its callbacks on the main thread only where the VM is Android's
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            s.findViewById(R.id.btnRegisterServiceSetting).performClick();
        } finally {
            // The VM name is restored in finally, so a failed click cannot leave it changed for
            // later tests.
            System.setProperty("java.vm.name", vm);
        }
        // Activation succeeds, and the server then accepts a package registration for the paid
        // account.
        TestBackend.await(() -> dialog(home.getString(R.string.package_list_reactivate_account_success)) != null);
        TestBackend.SERVER.setPaid(phone, true);
        assertTrue(post("regPackage", "packageCode", "WR1").contains("\"errorCode\":\"0\""));

        // the log viewer
        s.findViewById(R.id.btnOpenLogger).performClick();
        // The logger button starts LogCatReaderActivity. Built with that intent, the activity's
        // first request is for READ_LOGS.
        Intent log = shadowOf(home).getNextStartedActivity();
        assertEquals(com.jalrolix.roamingapp.activity.LogCatReaderActivity.class.getName(), log.getComponent().getClassName());
        com.jalrolix.roamingapp.activity.LogCatReaderActivity viewer = Robolectric.buildActivity(
                com.jalrolix.roamingapp.activity.LogCatReaderActivity.class, log).setup().get();
        assertEquals(android.Manifest.permission.READ_LOGS, shadowOf(viewer).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void nearbyScanShowsConnectedNetworkAndConnectAddsIt() throws Exception {
        // The location and Wi-Fi permissions are granted before sign-in, so the nearby scan can
        // read results and add networks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The device reports itself connected to "Cafe", and the scan lists Cafe at -50 dBm and
        // Airport at -55 dBm.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setSupplicantState(android.net.wifi.SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult cafe = ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -50, 2412);
        ScanResult airport = ShadowScanResult.newInstance("Airport", "00:00:00:00:00:02", "[ESS]", -55, 2437);
        shadowOf(wifi).setScanResults(Arrays.asList(cafe, airport));
        signIn(false);
        home.selectItem(3);
        TestBackend.await(() -> current() instanceof WifiRoamingFragment);
        idle();
        // The scan broadcast makes the nearby tab read the shadow's results. Only the connected
        // network goes to the connected list.
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        final ListView connected = fragment(WifiNearbyFragment.class).getView().findViewById(R.id.lstConnectedSsids);
        TestBackend.await(() -> connected.getAdapter().getCount() == 1);
        assertEquals("Cafe", ((ScanResult) connected.getAdapter().getItem(0)).SSID);
        // An RSSI of -50 maps to the strongest signal icon.
        assertEquals(R.drawable.ic_wifi_level_4, ((WifiListAdapter) connected.getAdapter()).getSignalIconResource(cafe.level));

        // A one-element array lets the lambda record the status it is given.
        final WifiNearbyScanUtil.ConnectWifiStatus[] status = {null};
        WifiNearbyScanUtil.getInstance(app).connectToSSID(airport, "", (s, r) -> status[0] = s);
        // CONNECTING is reported before connectToSSID returns.
        assertEquals(WifiNearbyScanUtil.ConnectWifiStatus.CONNECTING, status[0]);
        List<WifiConfiguration> nets = wifi.getConfiguredNetworks();
        // The newest configured network is Airport, with the SSID in double quotes as
        // WifiConfiguration stores it.
        assertEquals("\"Airport\"", nets.get(nets.size() - 1).SSID);
    }

    @Test
    public void mapSearchMovesToThePlace() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        signIn(false);
        home.selectItem(3);
        TestBackend.await(() -> current() instanceof WifiRoamingFragment);
        ((ViewPager) home.findViewById(R.id.customViewPager)).setCurrentItem(2);
        idle();
        // The map tab first asks before using data, and the map is created only after that dialog
        // is confirmed.
        SweetAlertDialog useData = dialog(home.getString(R.string.map_confirm_access_map_use_data_detail));
        confirm(useData);
        MapFragment map = fragment(MapFragment.class);
        java.lang.reflect.Field f = MapFragment.class.getDeclaredField("googleMap");
        f.setAccessible(true);
        // googleMap stays null until the map is ready, so the test waits on the private field.
        TestBackend.await(() -> f.get(map) != null);
        final com.google.android.gms.maps.GoogleMap googleMap = (com.google.android.gms.maps.GoogleMap) f.get(map);
        PlacesAutoCompleteFragment search = (PlacesAutoCompleteFragment) map.getChildFragmentManager().findFragmentById(R.id.frPlaceAutocomplete);
        ((android.widget.TextView) search.getView().findViewById(R.id.txtPlaceAutoComplete)).setText("Hanoi");
        idle();
        search.getView().findViewById(R.id.btnSearch).performClick();
        // The camera moves to the searched place, with its latitude checked to within 0.001.
        TestBackend.await(() -> googleMap.getCameraPosition() != null
                && Math.abs(googleMap.getCameraPosition().target.latitude - 21.0285) < 0.001);
        // The ready map also uses terrain type and shows the device's location.
        assertEquals(com.google.android.gms.maps.GoogleMap.MAP_TYPE_TERRAIN, googleMap.getMapType());
        assertTrue(googleMap.isMyLocationEnabled());
    }

    static SweetAlertDialog titled(String title) {
        // This matches by title instead of content text, and otherwise works like dialog.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof SweetAlertDialog && d.isShowing() && title.equals(((SweetAlertDialog) d).getTitleText()))
                return (SweetAlertDialog) d;
        return null;
    }

    /** Waits for the hotspot prompt, confirms it, then for the update to end: the list dated, its progress dialog closed. */
    void confirmHotspotUpdate() throws Exception {
        // The progress dialog's title is fetched first, because the loop below checks that this
        // dialog has closed.
        final String updating = home.getString(R.string.common_confirm_updating_hotspot);
        TestBackend.await(() -> titled(home.getString(R.string.common_confirm_update_hotspot)) != null);
        confirm(titled(home.getString(R.string.common_confirm_update_hotspot)));
        TestBackend.await(() -> {
            // Each check idles the looper for 500 ms, so the update's delayed steps advance
            // between checks.
            idle();
            return AppConfig.getLastUpdateHotspotList() != null && titled(updating) == null;
        });
        // The progress dialog must have been shown at some point, even though it has closed by
        // now.
        boolean shown = false;
        for (Dialog d : ShadowDialog.getShownDialogs())
            shown |= d instanceof SweetAlertDialog && updating.equals(((SweetAlertDialog) d).getTitleText());
        assertTrue(shown);
    }

    @Test
    public void hubHotspotPromptUpdatesAndDatesTheList() throws Exception {
        signIn(false);
        // setUp cleared the date, so before the prompt is confirmed no hotspot list is dated.
        assertNull(AppConfig.getLastUpdateHotspotList());
        home.selectItem(3);
        confirmHotspotUpdate();
        // leaving the hub while its progress colours still change stops nothing
        home.onBackPressed();
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(10));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void mapShowsTheHotspotsOfAFoundCity() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        signIn(false);
        // Clearing the first-time flag means the map tab is reached with no first-run step before
        // it.
        AppConfig.setIsFirstTime(false);
        home.selectItem(3);
        TestBackend.await(() -> current() instanceof WifiRoamingFragment);
        ((ViewPager) home.findViewById(R.id.customViewPager)).setCurrentItem(2);
        idle();
        confirm(dialog(home.getString(R.string.map_confirm_access_map_use_data_detail)));
        MapFragment map = fragment(MapFragment.class);
        map.getView().findViewById(R.id.btnUpdateHotspot).performClick();
        confirmHotspotUpdate();

        // A Bangkok search yields three markers. Each marker's tag equals the id it is mapped to,
        // and the snippets cover one of each hotspot type.
        final java.util.Map<com.google.android.gms.maps.model.Marker, Long> markers = search(map, "Bangkok", 3);
        java.util.Set<String> snippets = new java.util.HashSet<>();
        for (com.google.android.gms.maps.model.Marker m : markers.keySet()) {
            snippets.add(m.getSnippet());
            assertEquals(markers.get(m), m.getTag());
        }
        assertEquals(new java.util.HashSet<>(Arrays.asList("PARTNER", "PORTAL", "PUBLIC")), snippets);

        // a tap on a marker names its hotspot
        java.lang.reflect.Field g = MapFragment.class.getDeclaredField("googleMap");
        g.setAccessible(true);
        com.google.android.gms.maps.model.Marker first = markers.keySet().iterator().next();
        // The first marker's position is projected to a screen point, and a down-up pair at that
        // point taps it.
        android.graphics.Point p = ((com.google.android.gms.maps.GoogleMap) g.get(map)).getProjection().toScreenLocation(first.getPosition());
        View mapView = map.getView().findViewById(R.id.mapViewMain);
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP})
            mapView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, p.x, p.y, 0));
        // The tap shows a toast with the marker's title.
        assertEquals(first.getTitle(), ShadowToast.getTextOfLatestToast());

        // the public ones follow the setting's broadcast
        app.sendBroadcast(new Intent("com.jalrolix.roaming.SHOW_HOTSPOT_TYPE").putExtra("P_IS_SHOW_PUBLIC_HOTSPOT", false));
        idle();
        for (com.google.android.gms.maps.model.Marker m : markers.keySet())
            assertEquals(!"PUBLIC".equals(m.getSnippet()), m.isVisible());
    }

    /** Types a place into the map's search field, searches, and waits for that many markers. */
    @SuppressWarnings("unchecked")
    java.util.Map<com.google.android.gms.maps.model.Marker, Long> search(MapFragment map, String place, int count) throws Exception {
        PlacesAutoCompleteFragment search = (PlacesAutoCompleteFragment) map.getChildFragmentManager().findFragmentById(R.id.frPlaceAutocomplete);
        View field = search.getView().findViewById(R.id.txtPlaceAutoComplete);
        // The field is focused before typing, as a user would, and idled so any text-change work
        // runs before the search.
        field.requestFocus();
        ((TextView) field).setText(place);
        idle();
        search.getView().findViewById(R.id.btnSearch).performClick();
        // The fragment's own marker map is returned, not a copy, so the await sees it fill as the
        // search results arrive.
        java.lang.reflect.Field f = MapFragment.class.getDeclaredField("markerIdMappping");
        f.setAccessible(true);
        final java.util.Map<com.google.android.gms.maps.model.Marker, Long> markers =
                (java.util.Map<com.google.android.gms.maps.model.Marker, Long>) f.get(map);
        TestBackend.await(() -> markers.size() == count);
        return markers;
    }

    @Test
    public void backAfterAMapSearchReturnsHomeAndLetsGoOfTheMap() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        signIn(false);
        home.selectItem(3);
        confirmHotspotUpdate();
        ((ViewPager) home.findViewById(R.id.customViewPager)).setCurrentItem(2);
        idle();
        confirm(dialog(home.getString(R.string.map_confirm_access_map_use_data_detail)));
        MapFragment map = fragment(MapFragment.class);
        search(map, "Bangkok", 3);
        // The map view is kept so the test can check, after leaving the hub, that this exact view
        // was destroyed.
        View firstMap = map.getView().findViewById(R.id.mapViewMain);
        // the search field still has the focus when the hub is left
        map.getView().findViewById(R.id.txtPlaceAutoComplete).requestFocus();
        // With the search field still focused, back returns to HomeFragment.
        home.onBackPressed();
        idle();
        assertTrue(current() instanceof HomeFragment);
        // the map view left with the hub is released
        java.lang.reflect.Field destroyed = com.google.android.gms.maps.MapView.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        assertTrue((Boolean) destroyed.get(firstMap));

        // with no connection the next visit opens on the place last seen
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.selectItem(3);
        TestBackend.await(() -> current() instanceof WifiRoamingFragment);
        ((ViewPager) home.findViewById(R.id.customViewPager)).setCurrentItem(2);
        idle();
        final MapFragment next = fragment(MapFragment.class);
        final java.lang.reflect.Field g = MapFragment.class.getDeclaredField("googleMap");
        g.setAccessible(true);
        TestBackend.await(() -> g.get(next) != null);
        assertEquals(13.7563, ((com.google.android.gms.maps.GoogleMap) g.get(next)).getCameraPosition().target.latitude, 0.001);
    }

    @Test
    public void mapSearchWorksOnASecondVisit() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        signIn(false);
        home.selectItem(3);
        confirmHotspotUpdate();
        home.onBackPressed();
        idle();
        home.selectItem(3);
        TestBackend.await(() -> current() instanceof WifiRoamingFragment);
        ((ViewPager) home.findViewById(R.id.customViewPager)).setCurrentItem(2);
        idle();
        confirm(dialog(home.getString(R.string.map_confirm_access_map_use_data_detail)));
        // On the second visit a Changi search yields two markers, both near latitude 1.36.
        for (com.google.android.gms.maps.model.Marker m : search(fragment(MapFragment.class), "Changi", 2).keySet())
            assertEquals(1.36, m.getPosition().latitude, 0.01);
    }

    @Test
    public void nearbyListsAKnownHotspotAndConnects() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CHANGE_WIFI_STATE);
        // The last known GPS fix is put at Bangkok so the downloaded hotspot list has nearby
        // entries.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        // the list is downloaded from the Wi-Fi roaming settings, then the app starts anew
        signIn(false);
        // The settings fragment is opened directly. Its last-update text reads "--" until a list
        // has been downloaded.
        home.ChangeFragment("", new WifiRoamingSettingsFragment());
        idle();
        final TextView last = fragment(WifiRoamingSettingsFragment.class).getView().findViewById(R.id.txtLastUpdateHotspot);
        assertEquals("--", last.getText().toString());
        fragment(WifiRoamingSettingsFragment.class).getView().findViewById(R.id.llUpdateHotspotList).performClick();
        confirmHotspotUpdate();
        // After the update, the text shows the stored update time in AppConfig.DATE_FORMAT.
        assertEquals(AppConfig.DATE_FORMAT.format(AppConfig.getLastUpdateHotspotList()), last.getText().toString());
        // Only these three singletons are reset, so the restarted activity builds new scanner,
        // hotspot and location helpers. The stored list and configuration are kept.
        for (String c : new String[]{"utils.WifiNearbyScanUtil", "utils.HotspotUtil", "utils.LocationUtil"})
            resetSingleton("com.jalrolix.roamingapp." + c);

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("WiFiRoaming_Democracy", "00:00:00:00:00:03", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Neighbour", "00:00:00:00:00:04", "[ESS]", -50, 2437)));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.selectItem(3);
        TestBackend.await(() -> current() instanceof WifiRoamingFragment);
        idle();
        final ListView available = fragment(WifiNearbyFragment.class).getView().findViewById(R.id.lstAvailableSsids);
        // The scan broadcast is resent on each check, so a receiver registered late still gets
        // one.
        TestBackend.await(() -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            return available.getAdapter().getCount() == 1;
        });
        // Of the two networks scanned, only the known hotspot reaches the available list.
        assertEquals("WiFiRoaming_Democracy", ((ScanResult) available.getAdapter().getItem(0)).SSID);

        // Tapping it shows the connecting dialog named after the SSID and adds it, quoted, as the
        // newest configured network.
        available.performItemClick(null, 0, 0);
        assertNotNull(dialog(home.getString(R.string.wifi_nearby_connecting_to_wifi, "WiFiRoaming_Democracy")));
        List<WifiConfiguration> nets = wifi.getConfiguredNetworks();
        assertEquals("\"WiFiRoaming_Democracy\"", nets.get(nets.size() - 1).SSID);
    }

    @Test
    public void nearbyScanAlertsOfAKnownHotspotSeenAmongOtherNetworks() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(13.7563);
        here.setLongitude(100.5018);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);
        // a kept hotspot list with two nearby hotspots of one name
        com.jalrolix.roamingapp.utils.PreferenceHelper.save("P_HOTSPOT_LIST",
                "[{\"ssid\":\"WiFiRoaming_Democracy\",\"latitude\":13.7567,\"longitude\":100.5018},"
                        + "{\"ssid\":\"WiFiRoaming_Democracy\",\"latitude\":13.7580,\"longitude\":100.5030}]", app);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("WiFiRoaming_Democracy", "00:00:00:00:00:03", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Neighbour", "00:00:00:00:00:04", "[ESS]", -50, 2437)));
        // The scanner is created with no activity running, so only it can react to the scan
        // broadcasts below.
        WifiNearbyScanUtil.getInstance(app);
        final android.app.NotificationManager notes = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestBackend.await(() -> {
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            idle();
            // The wait lasts until the scanner keeps exactly one result, the known hotspot.
            return WifiNearbyScanUtil.getInstance(app).getScanResults().size() == 1;
        });
        // The duplicate list entries still produce exactly one notification.
        assertEquals(1, shadowOf(notes).getAllNotifications().size());
    }

    @Test
    public void dayChartShowsDaysLeftAndTheUpdatePromptComesBackAfterBack() throws Exception {
        signIn(false);
        ownPackage("WR1");
        final View v = openPackages().getView();
        TestBackend.await(() -> centre(v, R.id.chartCenter).contains("500/500"));
        // a one-day package bought today has all of its day left
        assertTrue(centre(v, R.id.chartLeft).startsWith("100%\n"));

        // the stored usage is an hour old, so a manual update is offered; back closes the offer
        WifiRoamingDBHelper db = WifiRoamingDBHelper.getInstance(app);
        // The first stored usage row for "vi" is backdated by one hour (3,600,000 ms), outside the
        // cache window that refused the update in packagesAndWhatIsLeft.
        PackageUsageItem usage = db.getPackageUsage("vi").get(0);
        usage.setLastUpdate(new java.util.Date(System.currentTimeMillis() - 3600000));
        db.updatePackageUsage(usage);
        final String title = home.getString(R.string.package_list_update_current_usage);
        v.findViewById(R.id.btnUpdateCurrentUsage).performClick();
        SweetAlertDialog offer = titled(title);
        // Back closes the offer without accepting it. A second press of the button must show the
        // offer again.
        offer.onBackPressed();
        idle();
        assertFalse(offer.isShowing());
        v.findViewById(R.id.btnUpdateCurrentUsage).performClick();
        assertNotNull(titled(title));
    }

    @Test
    public void packageRefreshTimerEndsWithTheScreen() throws Exception {
        signIn(false);
        PackageListFragment list = openPackages();
        // The package list's private timer is read before and after the registration broadcast,
        // which can give the list a new timer.
        java.lang.reflect.Field f = PackageListFragment.class.getDeclaredField("timer");
        f.setAccessible(true);
        java.util.Timer first = (java.util.Timer) f.get(list);
        app.sendBroadcast(new Intent("com.jalrolix.roaming.REGISTERED_WIFI_ROAMING_PACKAGE").putExtra("P_IS_REGISTERED_PACKAGE", true));
        idle();
        java.util.Timer second = (java.util.Timer) f.get(list);
        home.onBackPressed();
        idle();
        assertTrue(current() instanceof HomeFragment);
        // Timer.schedule throws IllegalStateException on a cancelled timer. Each timer must
        // therefore be cancelled once the list is closed, or the AssertionError fails the test.
        for (java.util.Timer t : new java.util.Timer[]{first, second}) {
            try {
                t.schedule(new java.util.TimerTask() {
                    @Override
                    public void run() {
                    }
                }, 60000);
                throw new AssertionError("a timer of the closed package list still runs");
            } catch (IllegalStateException cancelled) {
                // as it should be
            }
        }
    }

    @Test
    public void activationAnsweredWithAnErrorStatusBringsBackTheRegisterButton() throws Exception {
        signIn(false);
        final View v = openPackages().getView();
        // The backend's HttpServer is reached by reflection so the test can add its own handler.
        java.lang.reflect.Field f = backend.RoamingBackend.class.getDeclaredField("server");
        f.setAccessible(true);
        com.sun.net.httpserver.HttpServer http = (com.sun.net.httpserver.HttpServer) f.get(TestBackend.SERVER);
        // the operator's server fails: activeSub answers 503 with no body
        http.createContext("/roaming.php/activeSub", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            // the register card is hidden while WifiRoamingUtil counts every client registered
            v.findViewById(R.id.btnRegisterService).performClick();
            TestBackend.await(() -> dialog(home.getString(R.string.package_list_reactivate_account_failed)) != null);
            idle();
            // After the failure, the register button is visible again and no activation header
            // dialog remains showing.
            assertEquals(View.VISIBLE, v.findViewById(R.id.btnRegisterService).getVisibility());
            assertNull(titled(home.getString(R.string.package_list_reactivate_account_header)));

            // the same reply to the activation on the Wi-Fi roaming settings screen
            dialog(home.getString(R.string.package_list_reactivate_account_failed)).dismiss();
            home.ChangeFragment("", new WifiRoamingSettingsFragment());
            idle();
            fragment(WifiRoamingSettingsFragment.class).getView().findViewById(R.id.btnRegisterServiceSetting).performClick();
            TestBackend.await(() -> dialog(home.getString(R.string.package_list_reactivate_account_failed)) != null);
        } finally {
            System.setProperty("java.vm.name", vm);
            // Removing the context in finally gives back the path even if an assertion failed.
            http.removeContext("/roaming.php/activeSub");
        }
    }
}
