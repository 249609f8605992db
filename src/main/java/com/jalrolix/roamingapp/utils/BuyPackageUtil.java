/*
 * Starts a roaming-status check by opening the device's messaging app with a fixed text addressed
 * to 138, then reads the replies in an SMS broadcast receiver. checkRoamingService stores the
 * callback in the shared listener field before the composer opens. The inner receiver, tied to
 * that same instance, reports onRoamingDisabled or onRoamingEnabled through that listener when a
 * reply from 138 arrives. The failure phrase comes from AppConfig and is lowercased once, at
 * construction.
 */
package com.jalrolix.roamingapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BuyPackageUtil {
    
    private Context context;
    
    /**
     * Holds the single shared instance; it keeps the Context given on the first getInstance call,
     * and contexts passed on later calls are ignored.
     */
    private static BuyPackageUtil instance;
    
    private OnSMSResultCallback listener;
    
    /**
     * Lowercased here and compared against lowercased message bodies, so the failure match ignores
     * case.
     */
    private String ROAMING_SERVICE_SMS_CONTENT_FAILED = AppConfig.getString("CONF_ROAMING_SERVICE_SMS_CONTENT_FAILED").toLowerCase();
    
    public BuyPackageUtil(Context context) {
        this.context = context;
    }
    
    public static BuyPackageUtil getInstance(Context context) throws Exception {
        if (instance == null) {
            instance = new BuyPackageUtil(context);
        }
        return instance;
    }
    
    public void checkRoamingService(OnSMSResultCallback callback) {
        try {
            // Set before the composer opens so that a reply arriving afterwards reaches this
            // callback; a later call replaces it.
            listener = callback;
            sendSMS("138", "Trang Thai");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void sendSMS(String phone_no, String msg) {
        // The SMS is not sent here; the VIEW intent opens a composer prefilled with the number and
        // body, and the user must send it.
        Intent sms_intent = new Intent("android.intent.action.VIEW", Uri.parse("sms:" + phone_no));
        sms_intent.putExtra("sms_body", msg);
        sms_intent.putExtra("address", phone_no);
        sms_intent.setType("vnd.android-dir/mms-sms");
        context.startActivity(sms_intent);
    }
    
    public interface OnSMSResultCallback {
        void onRoamingEnabled();
        
        void onRoamingDisabled();
    }
    
    
    class RoamingServiceSmsReceiver extends BroadcastReceiver {
        
        private String TAG = TagUtil.tag(getClass());
        
        /**
         * Key under which the SMS_RECEIVED broadcast carries the raw PDU byte arrays.
         */
        private final String SMS_BUNDLE = "pdus";
        
        @Override
        public void onReceive(Context context, Intent intent) {
            
            Log.d(TAG, "=> received " + intent);
            
            if (intent == null || !intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
                return;
            
            Bundle bundle = intent.getExtras();
            
            if (bundle != null) {
                Object[] pdus = (Object[]) bundle.get(SMS_BUNDLE);
                
                boolean isError = false;
                boolean fromService = false;
                SmsMessage smsMessage;
                String content = "";
                // Each PDU is one message part; content gathers the sender, date and body of each
                // part for the toast.
                for (int i = 0; i < pdus.length; i++) {
                    smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    String smsMessageText = smsMessage.getMessageBody().toString();
                    String senderNum = smsMessage.getOriginatingAddress();
                    
                    long time = smsMessage.getTimestampMillis();
                    Date messageDate = new Date(time);
                    
                    content += senderNum + " at \t" + new SimpleDateFormat("dd/MM/yyyy").format(messageDate) + "\n";
                    content += smsMessageText + "\n";
                    
                    // Only messages from 138 are checked. A batch with a message from 138 and
                    // without the failure text reports enabled.
                    if (senderNum.equals("138")) {
                        Log.d(TAG, "=> From roaming number");
                        fromService = true;
                        smsMessageText = smsMessageText.toLowerCase();
                        if (smsMessageText.contains(ROAMING_SERVICE_SMS_CONTENT_FAILED)) {
                            isError = true;
                            if (listener != null) {
                                listener.onRoamingDisabled();
                            }
                            // Stops at the first failure so that onRoamingEnabled is not also
                            // called; parts after this one are left out of the toast.
                            break;
                        }
                    }
                }
                
                // A batch with no message from 138 triggers neither callback.
                if (fromService && !isError && listener != null) {
                    listener.onRoamingEnabled();
                }
                
                Toast toast = Toast.makeText(context, content, Toast.LENGTH_LONG);
                toast.show();
            }
        }
    }
}
