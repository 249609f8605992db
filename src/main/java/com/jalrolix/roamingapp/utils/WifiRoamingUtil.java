/*
 * Singleton helper for the roaming account: it reads a login token from private SharedPreferences,
 * asks a web service for the subscriber type, and wraps registration and a "call home" step with
 * progress callbacks. checkSubscriberType posts the token through RestClient and maps the JSON
 * errorCode to prepaid, postpaid or failure. register hands off to PackageUtil and reports 0 then
 * 100 percent, while callHome reports from isClientRegistered alone.
 */
package com.jalrolix.roamingapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.RequestParams;
import com.jalrolix.roamingapp.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiRoamingUtil {

    // WS methods
    private static final String WS_METHOD_CHECK_SUB_TYPE = "checkValidate";

    // General errors
    private static final String GENERAL_ERROR_CODE = "errorCode";
    private static final String GENERAL_DESCRIPTION = "description";

    // SharedPreference keys
    private static final String CONF_SUB_TYPE = "CONF_SUB_TYPE";
    private static final String CONF_IS_POST_SUB_TYPE = "CONF_IS_POST_SUB_TYPE";
    // Format số
    private static final NumberFormat nf = new NumberFormat("#,###");
    private static final String TAG = TagUtil.tag(WifiRoamingUtil.class);
    /**
     * Filled lazily by getInstance; the constructor is public, so other code can still build
     * separate instances.
     */
    private static WifiRoamingUtil instance = null;
    private Context context;
    private SharedPreferences sharedPreferences;
    private RestClient restClient;

    public WifiRoamingUtil(Context context) {
        this.context = context;

        // If building the client or opening preferences throws, the error is shown and that field
        // stays null; restClient is assigned first, so it can exist while sharedPreferences does
        // not.
        try {
            restClient = new RestClient();
            sharedPreferences = context.getSharedPreferences(context.getResources()
                    .getString(R.string.login_share_private), Context.MODE_PRIVATE);

        } catch (Exception e) {
            AM.showErrorDetail(context, e);
        }
    }

    /**
     * Return an instance of WifiRoamingUtil
     */
    public static WifiRoamingUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WifiRoamingUtil(context);
        }

        return instance;
    }

    /**
     * Check the subscriber type via web service and report it to the callback
     *
     * @param callback receives the subscriber type or a failure
     */
    public void checkSubscriberType(final SubscriberTypeCallback callback) throws Exception {
        try {
            RequestParams params = new RequestParams();
            // A missing token is sent as an empty string rather than omitted.
            params.add("token", sharedPreferences.getString("token", ""));

            // The request is asynchronous; the callback methods below run later, after this method
            // has returned.
            restClient.execute(RestClient.Method.POST, UrlHelper.ROOT_URL, WS_METHOD_CHECK_SUB_TYPE, params,
                    new RestClient.RestClientCallback() {

                        @Override
                        public void onSuccess(JSONObject result) {
                            try {
                                // A null body returns silently, so the caller's callback hears
                                // nothing.
                                if (result == null)
                                    return;

                                String errorCode = result.getString(GENERAL_ERROR_CODE);
                                // "0" maps to prepaid and "1" to postpaid; any other code throws
                                // with the server's description. A missing errorCode key also
                                // throws from getString, and both cases reach the catch below.
                                if ("0".equals(errorCode) || "1".equals(errorCode)) {
                                    if (callback != null) {
                                        if ("0".equals(errorCode)) {
                                            callback.onPrepaid();
                                        } else {
                                            callback.onPostpaid();
                                        }
                                    }

                                } else {
                                    throw new Exception(result.getString(GENERAL_DESCRIPTION));
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Calls this anonymous callback's own onFailure(String), so every
                                // parse or error-code failure ends in callback.onFailed.
                                onFailure(e.getMessage());
                            }
                        }

                        // A plain-string body produces no callback.
                        @Override
                        public void onSuccess(String str) {

                        }

                        // An array body produces no callback either.
                        @Override
                        public void onSuccess(JSONArray result) {

                        }

                        // All three failure forms map to onFailed, and the server's message is not
                        // passed on.
                        @Override
                        public void onFailure(JSONObject result) {
                            if (callback != null)
                                callback.onFailed();
                        }

                        @Override
                        public void onFailure(String str) {
                            if (callback != null)
                                callback.onFailed();
                        }

                        @Override
                        public void onFailure(JSONArray result) {
                            if (callback != null)
                                callback.onFailed();
                        }
                    });

        } catch (Exception e) {
            throw e;

        }
    }

    /**
     * Get number used to send remain account sms
     */
    public String getAccSmsNumber() {
        // Read from AppConfig on every call rather than cached.
        return AppConfig.getString("ACC_SMS_NUMBER");
    }

    /**
     * Check if current number is registered for wifi roaming
     */
    public boolean isClientRegistered() {
        // Returns true in every case.
        return true;
    }

    public void register(final RegistrationCallback callback) throws Exception {
        // 0 percent is sent before the work starts; 100 percent and onRegistered follow only when
        // PackageUtil reports success.
        if (callback != null) callback.onUpdate(0);
        PackageUtil.getInstance(context).registerSubscriber(new PackageUtil.ReactivateAccountCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onUpdate(100);
                    callback.onRegistered();
                }
            }

            @Override
            public void onFailure(String message) {
                if (callback != null) callback.onFailedRegistration(message);
            }
        });
    }

    /**
     * Since isClientRegistered returns true, a non-null callback gets onUpdate(100) followed by
     * onFinished(true), and a null callback gets nothing.
     */
    public void callHome(CallHomeCallback callback) throws Exception {
        if (!this.isClientRegistered()) {
            if (callback != null) callback.onFinished(false);
        } else if (callback != null) {
            callback.onUpdate(100);
            callback.onFinished(true);
        }
    }

    /**
     * A callback interface for getting result of checking a number is post-paid
     * or pre-paid
     */
    public interface SubscriberTypeCallback {
        /**
         * onPostpaid answers errorCode "1", onPrepaid answers "0", and onFailed covers every other
         * outcome that reaches a callback.
         */
        public void onPostpaid();

        public void onPrepaid();

        public void onFailed();
    }

    /**
     * Callback interface for registration process
     */
    public interface RegistrationCallback {
        /**
         * Percent is 0 or 100 here, and onFailedRegistration passes on PackageUtil's failure
         * message.
         */
        public void onUpdate(int percent);

        public void onRegistered();

        public void onFailedRegistration(String fault);
    }

    /**
     * A callback after performing "calling home" function
     */
    public interface CallHomeCallback {
        public void onUpdate(int percent);

        public void onFinished(boolean successful);

    }
}
