/*
 * Static helpers for an Android app cover network and roaming checks, contact-name lookup, turning
 * phone numbers into USSD dial strings, and recording USSD calls and SMS in the local database.
 * They also handle toasts, money and date formatting, SIM checks by IMSI prefix, and permission
 * requests. The two save-log methods combine getContactName, getTime and DatabaseHandler into one
 * record. checkNumberPhoneViettel normalises through cutPhoneNumber before matching, and
 * validateDualSimViettel applies checkSIMViettel to both SIMs. The only shared state is the static
 * DecimalFormat used by formatMoney.
 */
package com.jalrolix.roamingapp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.common.askpermission.AskPermission;
import com.jalrolix.roamingapp.common.askpermission.ErrorCallback;
import com.jalrolix.roamingapp.common.askpermission.PermissionCallback;
import com.jalrolix.roamingapp.helper.DatabaseHandler;
import com.jalrolix.roamingapp.model.ContactObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * Pattern groups thousands and keeps at most two decimals, dropping trailing zeros; it is
     * shared by every formatMoney call.
     */
    private static DecimalFormat df = new DecimalFormat("#,###.##");

    public static boolean hasConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Wi-Fi is checked first, then mobile, then whatever network is active; the first
        // connected one returns true, and false comes only when all three are absent or
        // disconnected.
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null && wifiNetwork.isConnected()) {
            return true;
        }

        NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null && mobileNetwork.isConnected()) {
            return true;
        }

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }

        return false;
    }

    public static void showMessage(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Valid number
     */
    static public boolean isValidNumber(String number) {
        // A number needs more than eight characters and none of *, #, $ or %; "123456789" passes,
        // while "*101#" fails on length and symbols.
        return (number.length() > 8 && !number.contains("*") && !number.contains("#")
                && !number.contains("$") && !number.contains("%"));
    }

    public static boolean isRoaming(Context ctx) {
        // "phone" is the value of Context.TELEPHONY_SERVICE, so this obtains the TelephonyManager.
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService("phone");
        return telephonyManager.isNetworkRoaming();
    }

    public static String getContactName(Context ctx, String phone) {
        String contactName = null;
        ContentResolver cr = ctx.getContentResolver();

        // PhoneLookup matches the encoded number against stored contacts, and only the display
        // name column is requested.
        Cursor cursor = cr.query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(phone)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        if (cursor == null) {
            return null;
        }

        // Only the first matching row is read; when nothing matches, contactName stays null, which
        // callers treat as an unknown contact.
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTime() {
        Calendar c = Calendar.getInstance();
        // This local format shadows the static field and yields fourteen digits in local time,
        // such as 20240131235959.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        return df.format(c.getTime());
    }

    public static String formatDefaultCall(String number) {
        String s = Uri.encode("#");
        // Only numbers starting with * are changed: the last character is dropped and an encoded
        // "#" (%23) is appended, so "*101#" becomes "*101%23"; other numbers are returned
        // unchanged.
        if (number.startsWith("*")) {
            number = number.substring(0, number.length() - 1);
            return number + s;
        }
        return number;
    }

    public static String formatUSSDCallback(String number) {
        String s = Uri.encode("#");
        // The steps run in order, so "+84912345678" loses the plus, then the 84 prefix becomes 0
        // because its length of 11 is over 10, giving "*138*0912345678%23".
        if (number.startsWith("+")) {
            number = number.substring(1);
        }

        if (number.startsWith("00")) {
            number = number.substring(2);
        }

        // An input already wrapped as *138*…# is unwrapped first, so the prefix is not added
        // twice.
        if (number.startsWith("*138*") && number.endsWith("#")) {
            number = number.substring(5, number.length() - 1);
        }

        if (number.startsWith("84") && number.length() > 10) {
            number = "0" + number.substring(2);
        }
        return "*138*" + number + s;
    }

    public static String formatUSSDSms(String number) {
        String s = Uri.encode("#");
        if (number.startsWith("+")) {
            number = number.substring(1);
        }

        if (number.startsWith("00")) {
            number = number.substring(2);
        }

        // Same pipeline as formatUSSDCallback but with the seven-character *138*4* prefix, which
        // is stripped here when already present.
        if (number.startsWith("*138*4*") && number.endsWith("#")) {
            number = number.substring(7, number.length() - 1);
        }

        if (number.startsWith("84") && number.length() > 10) {
            number = "0" + number.substring(2);
        }

        return "*138*4*" + number + s;
    }

    public static void saveLogCallUSSD(Context context, String phoneNumber) {
        String contactNumber = phoneNumber;
        try {
            // When the contact lookup returns null, the name falls back to the contact_unknown
            // string resource; the stored number is the raw input, not the USSD-formatted one.
            String name = getContactName(context, phoneNumber);
            if (name == null) {
                name = context.getResources().getString(R.string.contact_unknown);
            }
            // The type tag "rCall" tells these rows apart from the "rSms" rows written by
            // saveLogSmsUSSD.
            String type = "rCall";
            String time = Utils.getTime();
            ContactObject contact = new ContactObject(name, contactNumber, type, time);
            DatabaseHandler db = new DatabaseHandler(context);
            db.getWritableDatabase();
            db.addContact(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveLogSmsUSSD(Context context, String phoneNumber) {
        String contactNumber = phoneNumber;
        try {
            String name = getContactName(context, phoneNumber);
            if (name == null) {
                name = context.getResources().getString(R.string.contact_unknown);
            }
            String type = "rSms";
            String time = Utils.getTime();
            ContactObject contact = new ContactObject(name, contactNumber, type, time);
            DatabaseHandler db = new DatabaseHandler(context);
            db.getWritableDatabase();
            db.addContact(contact);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMessageShort(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showMessageLong(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean checkNumberPhoneViettel(String number) {
        // Plus signs are removed before cutPhoneNumber runs, so its "+84" branch only sees numbers
        // that had no plus.
        String phone = number.trim().replace("+", "");

        // strip country code / leading zero
        phone = cutPhoneNumber(phone);

        Pattern pattern = Pattern.compile("[0-9]{9,10}$");
        Matcher matcher = pattern.matcher(phone);
        // find only needs 9 or 10 digits at the end of the string, so any leading text is not
        // checked; an empty result from cutPhoneNumber gives false.
        return matcher.find();
    }

    private static String cutPhoneNumber(String number) {
        // Lengths outside 9 to 13 give an empty string, which then fails the digit pattern.
        if (number.length() < 9 || number.length() > 13) {
            return "";
        }
        // The prefixes and size come from the original string, so "84912345678" becomes
        // "912345678" and its new leading 9 is not examined again; "0912345678" also becomes
        // "912345678".
        String temp = number.substring(0, 1);
        String temp2 = number.substring(0, 2);
        String temp3 = number.substring(0, 3);
        int size = number.length();

        if ("84".equals(temp2) && number.length() > 10) {
            number = number.substring(2, size);
        }

        if ("0".equals(temp)) {
            number = number.substring(1, size);
        }

        if ("+84".equals(temp3)) {
            number = number.substring(3, size);
        }

        return number;
    }

    public static String formatMoney(String amount) {
        try {
            // Null or empty input returns null, and text that does not parse returns as given;
            // "1234567.891" becomes "1,234,567.89" with default-locale separators.
            if (amount == null || "".equals(amount)) {
                return null;
            }

            return df.format(Double.parseDouble(amount.trim()));
        } catch (Exception ex) {
            return amount;
        }
    }

    public static boolean checkSIMViettel(String imsi) {
        try {
            // The result is true only when the first five characters equal "45204"; null or a
            // string shorter than five throws inside the try and yields false.
            if ((imsi.substring(0, 5)).equals("45204")) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static String getSIMViettel(String imsi1, String imsi2) {
        try {
            // If imsi1 matches, it is preferred; if neither matches, imsi1 is returned. If imsi1
            // is null or shorter than five, the exception path returns imsi2 without checking it.
            if ((imsi1.substring(0, 5)).equals("45204")) {
                return imsi1;
            } else if ((imsi2.substring(0, 5)).equals("45204")) {
                return imsi2;
            } else {
                return imsi1;
            }
        } catch (Exception e) {
            return imsi2;
        }
    }

    public static boolean validateDualSimViettel(Context activity) {
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(activity);
        try {
            // check both sims are ready
            if (telephonyInfo.isSIM1Ready() && telephonyInfo.isSIM2Ready() && telephonyInfo.isDualSIM()) {
                String imsi1 = telephonyInfo.getImsiSIM1();
                String imsi2 = telephonyInfo.getImsiSIM2();

                // check imsi is viettel sim ?
                if (checkSIMViettel(imsi1) && checkSIMViettel(imsi2)) {
                    return true;
                }

                return false;
            }

            return false;
        } catch (Exception ex) {
            return false;
        }
    }

    public static String convertZero(String value) {
        // Only strings made entirely of digits are stripped of leading zeros, so "0012" becomes
        // "12" and "000" becomes empty, while "a01" is returned as is.
        if (Pattern.compile("^\\d+$").matcher(value).matches()) {
            return value.replaceAll("^0+", "");
        } else {
            return value;
        }
    }

    public static boolean networkAvailable(Context context) {
        TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
        // Both operator values are logged at error level on every call.
        Log.e("DevTag", "sim1: " + telephonyInfo.getNetworkOperatorSIM1());
        Log.e("DevTag", "sim2: " + telephonyInfo.getNetworkOperatorSIM2());
        // Availability means at least one SIM reports a non-null, non-empty network operator.
        if ((telephonyInfo.getNetworkOperatorSIM1() != null && !telephonyInfo.getNetworkOperatorSIM1().equals(""))
                || (telephonyInfo.getNetworkOperatorSIM2() != null && !telephonyInfo.getNetworkOperatorSIM2().equals(""))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInVietnam(Context context) {
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // A network operator string shorter than three characters gives false.
        String operator = telManager.getNetworkOperator();
        if (operator == null || operator.length() < 3) {
            return false;
        }
        // getNetworkOperator starts with the three-digit mobile country code, which alone is
        // compared with "452".
        String mcc = operator.substring(0, 3);

        if (mcc.equalsIgnoreCase("452")) {
            return true;
        } else {
            return false;
        }
    }

    public static String convertTimestampToDate(long millis, String dateTimeFormat) {
        // The calendar uses the default locale and time zone, so the same millis can format
        // differently on different devices.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(millis);

        return DateFormat.format(dateTimeFormat, calendar).toString();
    }

    public static void showPermissionDialog(Activity context, int requestCode,
                                            String permissions,
                                            PermissionCallback callback,
                                            ErrorCallback errorCallback) {
        // Only a single permission string is passed; requestCode goes to request, and results are
        // reported to the given callback or errorCallback.
        new AskPermission.Builder(context)
                .setPermissions(permissions)
                .setCallback(callback)
                .setErrorCallback(errorCallback)
                .request(requestCode);
    }

}
