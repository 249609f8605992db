/*
 * Drives the roaming registration screen, item 7 of HomeActivity, against TestBackend's server,
 * both for a signed-in phone and for a SIM with no sign-in. setUp grants READ_PHONE_STATE and sets
 * the SIM ready, the network operator and not roaming; a test that signs in writes its token
 * before open builds the activity. Without sign-in the SIM's subscriber id is used, with a captcha
 * the test reads back from the server by session id, and some requests go out as text messages to
 * 138 instead. Each action is press then message; server state is checked with isVoiceRoaming and
 * isDataRoaming.
 */
package com.jalrolix.roamingapp.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.activity.HomeActivity;
import com.jalrolix.roamingapp.activity.LoginActivity;
import com.jalrolix.roamingapp.model.PopupAlert;
import com.jalrolix.roamingapp.model.PopupConfirm;
import com.jalrolix.roamingapp.model.PopupRegister;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterRoamingTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    /**
     * Shared by every test for unique numbers: signedIn gives 0913400001, 0913400002 and so on,
     * and IMSIs take the same counter, padded to ten digits after "45204".
     */
    private static int next = 1;
    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() {
        TestBackend.SERVER.getPort();
        app = RuntimeEnvironment.getApplication();
        // Granted here so the subscriber id can be read; one test denies it again before open.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setNetworkOperator("52001");
        shadowOf(tm).setIsNetworkRoaming(false);
    }

    private String signedIn() {
        String phone = "09134" + String.format("%05d", next++);
        String token = TestBackend.SERVER.addAccount(phone, "secret1", false);
        // commit writes synchronously; each test calls signedIn before open builds HomeActivity.
        prefs().edit().putString("token", token).putBoolean("is_login", true).putString("phone", phone).commit();
        return phone;
    }

    private android.content.SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.login_share_private), Context.MODE_PRIVATE);
    }

    private void open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestBackend.quiet();
        home.selectItem(7);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks voice (0) or data (1) on a spinner, presses the button and confirms the popup. */
    private void press(int spinner, int type, int button) {
        ((Spinner) home.findViewById(spinner)).setSelection(type);
        // Only a PopupConfirm is confirmed; any other latest dialog is left for the caller.
        home.findViewById(button).performClick();
        if (ShadowDialog.getLatestDialog() instanceof PopupConfirm) click(R.id.popup_confirm_button1);
    }

    private void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Waits for the message popup the user gets, returns its text and closes it. */
    private String message() throws Exception {
        TestBackend.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing PopupAlert or PopupConfirm ends the wait; one closed in an earlier
            // step does not count.
            return (d instanceof PopupAlert || d instanceof PopupConfirm) && d.isShowing();
        });
        Dialog d = ShadowDialog.getLatestDialog();
        // The text view id differs between the two popup kinds.
        TextView text = d.findViewById(d instanceof PopupAlert ? R.id.popup_text : R.id.popup_confirm_text);
        // An alert is closed here; a confirm stays open for the caller to answer, as
        // signedInServerRefusalsAreExplained does.
        if (d instanceof PopupAlert) click(R.id.popup_alert_button);
        return text.getText().toString();
    }

    /** Waits for the captcha picture in the registration popup; returns the field to type it in. */
    private EditText captchaPopup() throws Exception {
        // Picasso hands the picture over after a short batching delay: let the clock run
        TestBackend.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // The wait ends once a sessionId is stored; the captcha text for that session is then
            // read from the server.
            return !prefs().getString("sessionId", "").isEmpty();
        });
        return ((PopupRegister) ShadowDialog.getLatestDialog()).getEdtCaptcha();
    }

    @Test
    public void signedInRegistersChecksAndCancelsRoaming() throws Exception {
        String phone = signedIn();
        open();
        press(R.id.spinner, 0, R.id.btnRegisterRoaming);
        // Voice (0) registration by a signed-in user succeeds at once, with no captcha.
        assertEquals(app.getString(R.string.register_roaming_msg_reg_roaming_success), message());
        assertTrue(TestBackend.SERVER.isVoiceRoaming(phone));

        press(R.id.spinner, 1, R.id.btnRegisterRoaming);
        message();
        assertTrue(TestBackend.SERVER.isDataRoaming(phone));
        // With both voice and data on, the check reports dialog_registered_des2.
        home.findViewById(R.id.btnCheckRoaming).performClick();
        assertEquals(app.getString(R.string.dialog_registered_des2), message());

        // Cancelling data (spinner2, 1) leaves voice roaming on.
        press(R.id.spinner2, 1, R.id.btnUnregisterRoaming);
        assertEquals(app.getString(R.string.on_off_data_roaming_unreg_data_success), message());
        assertFalse(TestBackend.SERVER.isDataRoaming(phone));
        assertTrue(TestBackend.SERVER.isVoiceRoaming(phone));
        press(R.id.spinner2, 0, R.id.btnUnregisterRoaming);
        assertEquals(app.getString(R.string.register_roaming_msg_unreg_roaming_success), message());
        assertFalse(TestBackend.SERVER.isVoiceRoaming(phone));
        assertFalse(TestBackend.SERVER.isDataRoaming(phone));
    }

    @Test
    public void notSignedInRegistersTheSimWithCaptcha() throws Exception {
        // A 15-digit IMSI from the counter, 452040000000001 when the counter is 1.
        String imsi = "45204" + String.format("%010d", next++);
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
        open();
        press(R.id.spinner, 0, R.id.btnRegisterRoaming);
        // The captcha is answered with the server's own text for the stored session.
        captchaPopup().setText(TestBackend.SERVER.captcha(prefs().getString("sessionId", "")));
        click(R.id.popup_register_btn_ok);
        assertEquals(app.getString(R.string.register_roaming_msg_reg_roaming_success), message());
        assertTrue(TestBackend.SERVER.isVoiceRoaming(imsi));

        home.findViewById(R.id.btnCheckRoaming).performClick();
        // Voice only and not signed in: the check reports dialog_registered_des rather than
        // dialog_registered_des2.
        assertEquals(app.getString(R.string.dialog_registered_des), message());

        // data roaming goes by text message to 138, and its cancel leaves voice roaming
        prefs().edit().remove("sessionId").commit();
        // sessionId was removed above, so captchaPopup waits for this press's new session instead
        // of returning at once with the old one.
        press(R.id.spinner, 1, R.id.btnRegisterRoaming);
        captchaPopup().setText(TestBackend.SERVER.captcha(prefs().getString("sessionId", "")));
        click(R.id.popup_register_btn_ok);
        // Data registration is handed to a started messaging activity whose body is "DATA".
        assertEquals("DATA", shadowOf(home).getNextStartedActivity().getStringExtra("sms_body"));
        press(R.id.spinner2, 1, R.id.btnUnregisterRoaming);
        assertEquals("HUY DATA", shadowOf(home).getNextStartedActivity().getStringExtra("sms_body"));
        // Settling lets any request the cancel started finish before voice roaming is checked.
        TestBackend.settle();
        assertTrue(TestBackend.SERVER.isVoiceRoaming(imsi));

        press(R.id.spinner2, 0, R.id.btnUnregisterRoaming);
        assertEquals(app.getString(R.string.register_roaming_msg_unreg_roaming_success), message());
        assertFalse(TestBackend.SERVER.isVoiceRoaming(imsi));
    }

    @Test
    public void notSignedInWithoutThePhonePermissionIsToldTheSimIsUnknown() throws Exception {
        // Denied before open: without the permission both buttons show error popups and no captcha
        // is asked for.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        open();
        press(R.id.spinner, 0, R.id.btnRegisterRoaming);
        assertEquals(app.getString(R.string.popup_error_regRoaming), message());
        home.findViewById(R.id.btnCheckRoaming).performClick();
        assertEquals(app.getString(R.string.popup_error_checkRoaming), message());
    }

    @Test
    public void signedInServerRefusalsAreExplained() throws Exception {
        String phone = signedIn();
        open();
        press(R.id.spinner2, 0, R.id.btnUnregisterRoaming);
        // Cancelling voice roaming that was never registered is refused with
        // register_roaming_msg_not_reg_roaming.
        assertEquals(app.getString(R.string.register_roaming_msg_not_reg_roaming), message());

        // data roaming needs voice roaming first: the app offers to register it
        press(R.id.spinner, 1, R.id.btnRegisterRoaming);
        // The refusal comes as a confirm; pressing its first button registers voice roaming only.
        assertEquals(app.getString(R.string.on_off_data_error_21), message());
        click(R.id.popup_confirm_button1);
        assertEquals(app.getString(R.string.register_roaming_msg_reg_roaming_success), message());
        assertTrue(TestBackend.SERVER.isVoiceRoaming(phone));
        assertFalse(TestBackend.SERVER.isDataRoaming(phone));

        press(R.id.spinner, 0, R.id.btnRegisterRoaming);
        // A second voice registration is refused as already existing.
        assertEquals(app.getString(R.string.msg_roaming_reg_exist), message());

        // A token the server does not know makes the next request unauthenticated, and confirming
        // the retry popup opens LoginActivity.
        prefs().edit().putString("token", "stale").commit();
        press(R.id.spinner2, 0, R.id.btnUnregisterRoaming);
        assertEquals(app.getString(R.string.popup_un_authenticated_has_retry), message());
        click(R.id.popup_confirm_button1);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notSignedInWrongCaptchaOrAbroad() throws Exception {
        String imsi = "45204" + String.format("%010d", next++);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSubscriberId(imsi);
        open();
        press(R.id.spinner, 0, R.id.btnRegisterRoaming);
        // A leading "x" makes the captcha wrong; the message shown is not checked, only that
        // nothing was registered.
        captchaPopup().setText("x" + TestBackend.SERVER.captcha(prefs().getString("sessionId", "")));
        click(R.id.popup_register_btn_ok);
        message();
        assertFalse(TestBackend.SERVER.isVoiceRoaming(imsi));

        // abroad the registration goes by text message to 138
        shadowOf(tm).setIsNetworkRoaming(true);
        press(R.id.spinner, 0, R.id.btnRegisterRoaming);
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals("138", sms.getStringExtra("address"));
        assertEquals("CVQT", sms.getStringExtra("sms_body"));
    }
}
