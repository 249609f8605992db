/*
 * Drives HomeActivity under Robolectric against the shared TestBackend server. Most tests sign in
 * by writing a new account's token into the login preferences, build the activity, then click
 * drawer rows, dashboard tiles or popup buttons. They then check which fragment fills
 * content_frame, which popup or toast appears, what was written to preferences, and which activity
 * or service was started. Clicks and fragment transactions post work to the main looper, so the
 * helpers idle it after each step. Anything that depends on a server reply is polled with
 * TestBackend.await rather than asserted at once. The phone permissions are granted before every
 * test so the screens do not stop on permission requests.
 */
package com.jalrolix.roamingapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.roamingapp.PhoneProviders;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.fragment.ContactFragmentHome;
import com.jalrolix.roamingapp.fragment.CountriesListFragment;
import com.jalrolix.roamingapp.fragment.MissCallFragment;
import com.jalrolix.roamingapp.permission.PermissionsUtil;
import com.jalrolix.roamingapp.fragment.SMSstripFragmentHome;
import com.jalrolix.roamingapp.fragment.MapFragment;
import com.jalrolix.roamingapp.fragment.SettingFragment;
import com.jalrolix.roamingapp.fragment.SettingListFragment;
import com.jalrolix.roamingapp.fragment.WifiRoamingFragment;
import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.helper.DataRoamingPriceHelper;
import com.jalrolix.roamingapp.receiver.RoamingService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Properties;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home jobs: dashboard, drawer rows, change password, log out, notification, language, settings. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    /**
     * Static so the count carries on across the per-test instances JUnit creates, and no two
     * sign-ins in one run reuse an account on the shared server.
     */
    private static int next = 300;
    private Application app;
    private String phone;
    private HomeActivity home;
    /**
     * Kept from signedInHome so the Wi-Fi test can later save state and drive the same activity
     * through pause, stop and destroy.
     */
    private ActivityController<HomeActivity> controller;

    @Before
    public void setUp() {
        // The returned port is discarded; only the call is needed before any activity is built.
        TestBackend.SERVER.getPort();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity exists; the permission-denied test takes READ_PHONE_STATE
        // away again on its own.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS, Manifest.permission.CALL_PHONE);
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private SharedPreferences login() {
        return prefs(app.getString(R.string.login_share_private));
    }

    private HomeActivity signedInHome() {
        // next++ gives 300 on the first call, padded by %05d to 00300, so the first phone is
        // 0912300300 and the next 0912300301.
        phone = "09123" + String.format("%05d", next++);
        // commit writes synchronously, so the token from addAccount, the is_login flag and the
        // phone are all stored before HomeActivity is created.
        login().edit().putString("token", TestBackend.SERVER.addAccount(phone, "secret1", false))
                .putBoolean("is_login", true).putString("phone", phone).commit();
        // setup runs the activity through create, start, resume and visible; the controller is
        // kept for later lifecycle steps.
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        return home = controller.get();
    }

    private Fragment shown() {
        // Pending fragment transactions run on the main looper; idling first lets findFragmentById
        // see the fragment just committed rather than the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Idles so whatever the click posted, such as a fragment replacement or a dialog, has
        // happened before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown popup with this text (others, e.g. the rates update offer, may come at any time). */
    private static Dialog dialogWith(String text) {
        // Several dialogs can be open at once, so every shown one is searched and both the plain
        // and the confirm text views are tried; the first exact text match wins, or null if there
        // is none.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            for (int id : new int[]{R.id.popup_text, R.id.popup_confirm_text}) {
                TextView view = (TextView) d.findViewById(id);
                if (view != null && text.equals(view.getText().toString())) return d;
            }
        }
        return null;
    }

    private static View dialogView(int id) {
        View found = null;
        // Unlike dialogWith, this keeps going and returns the view from the last shown dialog that
        // has the id, so the newest popup wins when an older one shares it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(id) != null) found = d.findViewById(id);
        }
        return found;
    }

    private void changePasswordTo(String password) {
        // Opens the change-password popup from the drawer, types the password and presses
        // popup_edit_button2 as the submit action.
        click(R.id.txvChangePass);
        ((EditText) dialogView(R.id.popup_edit_edittext)).setText(password);
        dialogView(R.id.popup_edit_button2).performClick();
    }

    private void clickRow(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) shown().getView().findViewById(R.id.list);
        // RecyclerView creates view holders only during layout; measuring and laying it out at a
        // fixed 480 by 1600 makes the first rows exist, otherwise findViewHolderForAdapterPosition
        // returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void roaming(String operator) {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The first three digits of the operator string are the country key the roaming test looks
        // up, and the operator name is what the notification test expects in the notification
        // text.
        shadowOf(tm).setNetworkOperator(operator);
        shadowOf(tm).setNetworkOperatorName("Roam Net");
        shadowOf(tm).setIsNetworkRoaming(true);
    }

    @Test
    public void firstRoamingWelcomeThenRegistrationOffer() throws Exception {
        // Roaming is set before the activity is built so the first-roaming check sees it when home
        // starts.
        roaming("310260");
        signedInHome();
        DataRoamingPriceHelper db = new DataRoamingPriceHelper(app);
        db.getReadableDatabase();
        // The expected popup text is built from the same country lookup, keyed by 310, the first
        // three digits of 310260.
        String country = db.getRoamingCountry("310");
        assertNotNull(dialogWith(String.format(app.getString(R.string.text_popup_roaming), country)));
        assertEquals("310", login().getString("first_roaming", ""));

        // back on the dashboard: the first-open check asks the server and offers registration
        click(R.id.llRoamingHome);
        String offer = app.getString(R.string.dialog_register_des);
        // The registration offer depends on a server reply, so it is polled for instead of
        // asserted at once.
        TestBackend.await(() -> dialogWith(offer) != null);
        dialogWith(offer).findViewById(R.id.popup_confirm_button1).performClick();
        // Confirming must register voice roaming on the server, then show the success toast, and
        // leave first_open false.
        TestBackend.await(() -> TestBackend.SERVER.isVoiceRoaming(phone));
        TestBackend.await(() -> app.getString(R.string.msg_roaming_reg_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login().getBoolean("first_open", true));
    }

    @Test
    public void drawerRowsAndTilesOpenCallbackUssdSmsAndMissedCalls() {
        PhoneProviders.install();
        signedInHome();
        click(R.id.llRoamingCallBack);
        assertTrue(shown() instanceof ContactFragmentHome);
        click(R.id.llUSSDSMS);
        assertTrue(shown() instanceof SMSstripFragmentHome);
        click(R.id.llMissedCall);
        assertTrue(shown() instanceof MissCallFragment);

        // The same three screens again, now from the dashboard tiles; home is shown before each
        // tile is clicked so the tile belongs to the fragment currently shown.
        click(R.id.llRoamingHome);
        shown().getView().findViewById(R.id.lltroaming_callback).performClick();
        assertTrue(shown() instanceof ContactFragmentHome);
        click(R.id.llRoamingHome);
        shown().getView().findViewById(R.id.llUSSD_SMS).performClick();
        assertTrue(shown() instanceof SMSstripFragmentHome);
        click(R.id.llRoamingHome);
        shown().getView().findViewById(R.id.llMissCall).performClick();
        assertTrue(shown() instanceof MissCallFragment);
    }

    @Test
    public void homeTilesWorkWhenThePhonePermissionIsDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        signedInHome();
        // PermissionsUtil's request fragment sits in the framework fragment manager, not the
        // support one, so the denial is delivered to it by hand, as the system would after the
        // user refuses.
        for (android.app.Fragment f : home.getFragmentManager().getFragments())
            if (f instanceof PermissionsUtil.RequestFragment)
                f.onRequestPermissionsResult(42, new String[]{Manifest.permission.READ_PHONE_STATE},
                        new int[]{PackageManager.PERMISSION_DENIED});
        // With the phone permission refused, the settings tile still has to open the settings
        // list.
        shown().getView().findViewById(R.id.lltsetting).performClick();
        assertTrue(shown() instanceof SettingListFragment);
    }

    @Test
    public void ussdSmsNeedsSignIn() {
        // No login is written, so this activity starts signed out.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        click(R.id.llUSSDSMS);
        // The SMS screen must not open; a sign-in prompt is shown instead.
        assertFalse(shown() instanceof SMSstripFragmentHome);
        assertNotNull(dialogWith(app.getString(R.string.login_before_action)));
    }

    @Test
    public void changePasswordFromTheDrawer() throws Exception {
        signedInHome();
        changePasswordTo("newpass9");
        TestBackend.await(() -> app.getString(R.string.st_changepw_success).equals(ShadowToast.getTextOfLatestToast()));

        // The new password is proved against the server by a real sign-in, which must start
        // HomeActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.editPhoneNumber_login)).setText(phone);
        ((EditText) login.findViewById(R.id.editPassword_login)).setText("newpass9");
        login.findViewById(R.id.btnLogin).performClick();
        TestBackend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changePasswordRules() throws Exception {
        signedInHome();
        // The length check is synchronous: the toast is asserted right after the click, with no
        // await.
        changePasswordTo("ab");
        assertEquals(app.getString(R.string.not_lessthree_password), ShadowToast.getTextOfLatestToast());

        // A token that addAccount never issued makes the change fail with the unauthenticated
        // popup that offers a retry.
        login().edit().putString("token", "expired").commit();
        changePasswordTo("newpass9");
        TestBackend.await(() -> dialogWith(app.getString(R.string.popup_un_authenticated_has_retry)) != null);
    }

    @Test
    public void logOutClearsTheLoginAndOpensSignIn() {
        signedInHome();
        click(R.id.txvLogOut);
        // Every key in the login preferences is removed, not just is_login.
        assertTrue(login().getAll().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void roamingStatusNotification() {
        roaming("310260");
        signedInHome();
        // With roaming on, home must have started RoamingService; the test then runs that service
        // itself with the same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RoamingService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RoamingService.class, started).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(shadowOf(n).getContentText().toString().contains("Roam Net"));

        // notification setting off: home starts no service
        prefs("dbsettings").edit().putBoolean("isnotification", false).commit();
        // The earlier start is cleared so only the new activity's starts are checked.
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void changeLanguageFromSettings() {
        signedInHome();
        click(R.id.llSettings);
        // Row 0 of the settings list opens the language list; row 1 there is expected to select
        // English.
        clickRow(0);
        assertTrue(shown() instanceof CountriesListFragment);
        clickRow(1);
        assertEquals("en", prefs("dbmanagers").getString("current_language", ""));
        // Changing the language restarts home: a new HomeActivity is started and this one
        // finishes.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void notificationAndDataLimitSettings() {
        signedInHome();
        click(R.id.llSettings);
        // Row 1 of the settings list opens the notification and data-limit screen.
        clickRow(1);
        assertTrue(shown() instanceof SettingFragment);
        View view = shown().getView();
        ((CheckBox) view.findViewById(R.id.chbNotification)).performClick();
        assertFalse(prefs("dbsettings").getBoolean("isnotification", true));

        ((EditText) view.findViewById(R.id.edThreeGNotify)).setText("700");
        // The mobile limit is saved straight away, as the typed text.
        view.findViewById(R.id.btnSaveMobile).performClick();
        assertEquals("700", prefs("dbmanagers").getString("mobilelimit", ""));

        ((EditText) view.findViewById(R.id.edRoamingNotify)).setText("50");
        view.findViewById(R.id.btnSaveRoaming).performClick();
        // The roaming limit is saved only after an item of the choice popup is picked; item 0 is
        // taken here.
        ListView choices = (ListView) dialogView(R.id.popup_choice_list);
        shadowOf(choices).performItemClick(0);
        assertEquals("50", prefs("dbmanagers").getString("roaminglimit", ""));

        ((EditText) view.findViewById(R.id.edRoamingNotify)).setText("0");
        // Zero is refused with a toast, and the stored roaming limit stays at the earlier 50.
        view.findViewById(R.id.btnSaveRoaming).performClick();
        assertEquals(app.getString(R.string.popup_notify_equals_zero), ShadowToast.getTextOfLatestToast());
        assertEquals("50", prefs("dbmanagers").getString("roaminglimit", ""));
    }

    /**
     * A fresh process has no config loaded. The Wi-Fi screens read it when their classes load
     * (MapFragment's static fields), also when the system recreates them from saved state.
     */
    @Test
    public void wifiRowOnAFreshStartAndAfterTheProcessIsRecreated() throws Exception {
        // Reads the Properties object itself, not a copy, so clearing it empties the config that
        // AppConfig reads.
        Field field = AppConfig.class.getDeclaredField("properties");
        field.setAccessible(true);
        Properties config = (Properties) field.get(null);
        config.clear();
        signedInHome();
        click(R.id.llWifiRoaming);
        TestBackend.await(() -> shown() instanceof WifiRoamingFragment);
        // its update progress colours tick for 10 s and fail once the screen is gone: let them end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        Bundle state = new Bundle();
        // Saves the fragment state into the bundle, then destroys the activity; the config is
        // cleared again so the restore meets an empty config, as a new process would.
        controller.saveInstanceState(state).pause().stop().destroy();
        config.clear();
        // An array so the anonymous callback can write the result.
        final String[] zoomWhenRestored = {null};
        // Registered on the application so it also reaches the HomeActivity built below, where it
        // adds a fragment callback as that activity is created.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {
                ((HomeActivity) a).getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                        new FragmentManager.FragmentLifecycleCallbacks() {
                            @Override
                            public void onFragmentPreAttached(FragmentManager fm, Fragment f, Context c) {
                                // Pre-attach comes before the fragment attaches, so a non-null
                                // value shows the config was loaded before the restored
                                // MapFragment attached.
                                if (f instanceof MapFragment) zoomWhenRestored[0] = AppConfig.getString("CONF_MAP_DEFAULT_ZOOM");
                            }
                        }, false);
            }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { }
        });
        // setup(state) hands the saved bundle to onCreate, so the fragments come back from saved
        // state instead of being added anew.
        Robolectric.buildActivity(HomeActivity.class).setup(state);
        assertNotNull("the restored map loads with the config in place", zoomWhenRestored[0]);
    }
}
