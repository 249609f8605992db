/*
 * Joins the parts of each SMS broadcast into one sender and body, then routes it by static flags
 * that other screens set. A code from the service number goes into the keycode field, and a reset
 * SMS from the service number opens the OTP screen. Any SMS whose sender matches the open USSD
 * thread is appended to that thread. Each flag is cleared once its SMS has been handled, so one
 * request takes one matching SMS.
 */
package com.jalrolix.roamingapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.jalrolix.roamingapp.activity.ChangePassWithOtp;
import com.jalrolix.roamingapp.activity.KeycodeActivity;
import com.jalrolix.roamingapp.activity.USSDSmsActivity;
import com.jalrolix.roamingapp.model.Message;
import com.jalrolix.roamingapp.utils.UrlHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives incoming SMS (android.provider.Telephony.SMS_RECEIVED).
 * - While an account is being created (createAccount, set by RegisterActivity), the code in the SMS
 * from UrlHelper.sender is put into KeycodeActivity.editKeycode.
 * - After a password request (forgotPass and phoneForgotPass, set by ForgotPassword), the SMS from
 * UrlHelper.sender opens ChangePassWithOtp for that phone.
 * - An SMS from the contact whose thread USSDSmsActivity shows (USSDSmsActivity.ADDRESS) is added
 * to that thread.
 */
public class IncomingSms extends BroadcastReceiver {

    /**
     * Static, so they live only as long as the process; a restart drops a pending request.
     */
    public static boolean createAccount = false;
    public static boolean forgotPass = false;
    public static String phoneForgotPass;

    /**
     * The verification code: the first group of 4 or more digits in the SMS.
     */
    private static final Pattern CODE_PATTERN = Pattern.compile("\\d{4,}");

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        Object[] pdus = (Object[]) bundle.get("pdus");
        if (pdus == null) {
            return;
        }
        // Passed to the format-aware createFromPdu from Android 6 on; older systems use the
        // overload without it.
        String format = bundle.getString("format");
        // One broadcast carries the parts of one SMS: join them into the whole text.
        String address = null;
        StringBuilder body = new StringBuilder();
        for (Object pdu : pdus) {
            SmsMessage sms;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sms = SmsMessage.createFromPdu((byte[]) pdu, format);
            } else {
                sms = SmsMessage.createFromPdu((byte[]) pdu);
            }
            if (sms == null) {
                continue;
            }
            // The sender comes from the first part that decodes; later parts only add text.
            if (address == null) {
                address = sms.getDisplayOriginatingAddress();
            }
            body.append(sms.getDisplayMessageBody());
        }
        handleMessage(context, address, body.toString());
    }

    private void handleMessage(Context context, String address, String body) {
        if (address == null || body == null) {
            return;
        }
        // PhoneNumberUtils.compare tolerates formatting differences, such as a country prefix,
        // between the sender and UrlHelper.sender.
        boolean fromService = PhoneNumberUtils.compare(address, UrlHelper.sender);

        if (createAccount && fromService) {
            Matcher matcher = CODE_PATTERN.matcher(body);
            // The flag stays set when no code is found or the keycode screen is not showing, so a
            // later SMS can still fill it; "Code 123456 valid 5 min" gives "123456", since the 5
            // is a single digit.
            if (matcher.find() && KeycodeActivity.editKeycode != null) {
                KeycodeActivity.editKeycode.setText(matcher.group());
                KeycodeActivity.editKeycode.setSelection(KeycodeActivity.editKeycode.getText().length());
                createAccount = false;
            }
        } else if (forgotPass && fromService) {
            // Cleared before the screen starts, so a repeated SMS from the service does not open
            // it twice.
            forgotPass = false;
            // ChangePassWithOtp reads the phone again from here when it reports the OTP limit.
            SharedPreferences.Editor editor = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
            editor.putString("phone_forgot", phoneForgotPass);
            // commit writes synchronously, so the value is stored before the activity starts.
            editor.commit();

            Intent changePass = new Intent(context, ChangePassWithOtp.class);
            changePass.putExtra("phone_forgot", phoneForgotPass);
            changePass.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(changePass);
        }

        // Runs whatever the branches above did, so a service SMS can also be added to an open
        // thread for that address.
        USSDSmsActivity thread = USSDSmsActivity.instance();
        // Uses contains, not equality, so a sender "+1555123" matches ADDRESS "555123".
        if (thread != null && USSDSmsActivity.ADDRESS != null && address.contains(USSDSmsActivity.ADDRESS)) {
            Message message = new Message();
            message.setContent(body);
            // The date is the time of arrival on this device, not the timestamp carried in the
            // SMS.
            message.setDate(new SimpleDateFormat("HH:mm:ss dd-MM-yyyy").format(new Date()));
            message.setIsSent(false);
            thread.updateList(message);
        }
    }
}
