/*
 * Checks the account screens end to end against TestBackend's server. Each test builds an activity
 * with Robolectric, types into its fields and clicks, then waits for the activity start, toast or
 * saved login preference that the reply produces. Replies arrive off the main thread, so waits go
 * through TestBackend.await rather than a single looper idle. Verification codes are read from the
 * server with SERVER.otp and fed back as a received SMS broadcast built by sms, which is how the
 * code screens get filled. Started intents are only recorded, so each next screen is built by hand
 * from the recorded intent.
 */
package com.jalrolix.roamingapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.TestBackend;
import com.jalrolix.roamingapp.utils.UrlHelper;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Account jobs: sign in, create an account (code from the SMS), recover a password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @After
    public void settle() throws Exception {
        TestBackend.settle();
    }

    private Application app;

    @Before
    public void setUp() {
        // The port is not used; the call only touches TestBackend.SERVER before any activity sends
        // a request.
        TestBackend.SERVER.getPort();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the private preferences file named by R.string.login_share_private, where the tests
     * read the saved token, is_login flag and phone.
     */
    private SharedPreferences login() {
        return app.getSharedPreferences(app.getString(R.string.login_share_private), Context.MODE_PRIVATE);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Polls until an activity start has been recorded, then pops it with getNextStartedActivity,
     * so a later call sees the following start and not the same one again.
     */
    private static Intent nextStarted(final Activity a) throws Exception {
        TestBackend.await(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Returns as soon as the button is clicked, without waiting; callers wait for the toast or the
     * started activity themselves.
     */
    private LoginActivity signIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.editPhoneNumber_login, phone);
        type(login, R.id.editPassword_login, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    /** An SMS_RECEIVED broadcast holding one GSM 7-bit SMS-DELIVER PDU. */
    private static Intent sms(String from, String body) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        // Zero service-centre address length, so the SMS-DELIVER first octet written next starts
        // the message.
        p.write(0);
        p.write(0x04);
        // The address length counts digits, not bytes: "+12345" gives 5.
        p.write(digits.length());
        // Type of address: 0x91 for a number given with "+", 0x81 otherwise.
        p.write(from.startsWith("+") ? 0x91 : 0x81);
        // Digits go two per byte in swapped nibbles, and an odd count is padded with 0xF: "12345"
        // becomes 0x21, 0x43, 0xF5.
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            p.write(high << 4 | (digits.charAt(i) - '0'));
        }
        // Protocol identifier and data coding scheme, both zero; a zero coding scheme means the
        // GSM 7-bit default alphabet.
        p.write(0);
        p.write(0);
        // Seven fixed bytes fill the timestamp field.
        p.write(new byte[]{0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00}, 0, 7);
        // The user data length counts characters (septets), not the packed bytes.
        p.write(body.length());
        // Packs 7-bit characters low bits first: acc holds bits not yet written and bits is their
        // count. For "AB", 'A' (0x41) leaves bits at 7; 'B' makes acc 0x2141 and bits 14, so 0x41
        // is written and 0x21 stays with 6 bits. The bodies here hold only letters, digits, spaces
        // and colons, whose codes in the GSM default alphabet match ASCII.
        int acc = 0, bits = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            for (bits += 7; bits >= 8; bits -= 8, acc >>>= 8) p.write(acc & 0xFF);
        }
        // Writes the leftover bits; for "AB" this is the final 0x21.
        if (bits > 0) p.write(acc);
        // "pdus" holds one PDU per message part, and "format" "3gpp" tells the platform's parser
        // to read it as GSM.
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{p.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    private void receiveSms(String body) {
        // UrlHelper.sender is used as the originating address; idling the main looper delivers the
        // broadcast to registered receivers before the caller asserts.
        app.sendBroadcast(sms(UrlHelper.sender, body));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInOpensHomeAndStoresToken() throws Exception {
        LoginActivity login = signIn("0900000001", "demo123");
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // A successful sign-in stores a non-empty token, sets is_login and keeps the phone exactly
        // as typed.
        assertFalse(login().getString("token", "").isEmpty());
        assertTrue(login().getBoolean("is_login", false));
        assertEquals("0900000001", login().getString("phone", ""));
    }

    @Test
    public void signInRules() throws Exception {
        final LoginActivity wrong = signIn("0900000002", "nope123");
        // The wrong-password toast comes with the reply, so it is awaited; no screen may be
        // started.
        TestBackend.await(() -> "Sai mật khẩu".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wrong).getNextStartedActivity());

        final LoginActivity stranger = signIn("12345", "demo123");
        // A number the app does not accept shows the login_message_notviettel string and again
        // opens nothing.
        TestBackend.await(() -> app.getString(R.string.login_message_notviettel).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(stranger).getNextStartedActivity());

        signIn("0900000002", "ab");
        // A two-character password is refused at once: the toast is checked without waiting, and
        // no token gets stored.
        assertEquals(app.getString(R.string.not_lessthree_password), ShadowToast.getTextOfLatestToast());
        assertEquals("", login().getString("token", ""));
    }

    @Test
    public void createAccountWithTheCodeFromTheSms() throws Exception {
        String phone = "0912000101";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.editPhoneNumber_new, phone);
        type(register, R.id.editPassword_new, "secret1");
        register.findViewById(R.id.btnContinue).performClick();
        assertEquals(KeycodeActivity.class.getName(), nextStarted(register).getComponent().getClassName());

        // The recorded start is not launched by Robolectric, so KeycodeActivity is built here to
        // receive the SMS.
        KeycodeActivity keycode = Robolectric.buildActivity(KeycodeActivity.class).setup().get();
        String otp = TestBackend.SERVER.otp(phone);
        receiveSms("Ma xac thuc cua quy khach: " + otp);
        // The code screen copies the code out of the received SMS text into editKeycode.
        assertEquals(otp, ((EditText) keycode.findViewById(R.id.editKeycode)).getText().toString());

        keycode.findViewById(R.id.btnContinue_keycode).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(keycode).getComponent().getClassName());
        assertEquals(phone, login().getString("phone", ""));
        assertFalse(login().getString("token", "").isEmpty());
        assertTrue(login().getBoolean("is_login", false));
        assertFalse(login().contains("password")); // never kept on the phone in plain text
    }

    @Test
    public void recoverPasswordWithTheCodeFromTheSms() throws Exception {
        String phone = "0912000201";
        // The account must exist on the server before recovery is asked for.
        TestBackend.SERVER.addAccount(phone, "oldpass", false);
        final ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class).setup().get();
        type(forgot, R.id.editPhoneNumber_forgot, phone);
        forgot.findViewById(R.id.btnSend_forgot).performClick();
        // The wait ends when ForgotPassword finishes itself after sending the phone.
        TestBackend.await(forgot::isFinishing);

        String otp = TestBackend.SERVER.otp(phone);
        receiveSms("Ma xac thuc: " + otp);
        // The SMS opens ChangePassWithOtp from outside any activity, so the start is recorded on
        // the application, with the phone in phone_forgot.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ChangePassWithOtp.class.getName(), open.getComponent().getClassName());
        assertEquals(phone, open.getStringExtra("phone_forgot"));

        // Built from the recorded intent so phone_forgot reaches the screen.
        ChangePassWithOtp change = Robolectric.buildActivity(ChangePassWithOtp.class, open).setup().get();
        type(change, R.id.etNewPass, "newpass1");
        type(change, R.id.etEnterNewPass, "newpass1");
        type(change, R.id.etOtpCode, otp);
        change.findViewById(R.id.btnExcept).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());

        // Signing in with the new password reaches HomeActivity, showing the server kept the
        // change.
        assertEquals(HomeActivity.class.getName(), nextStarted(signIn(phone, "newpass1")).getComponent().getClassName());
    }
}
