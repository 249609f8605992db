/*
 * Keeps the user's roaming package usage and package catalogue in step with a POST web service,
 * and drives package purchase and account registration. getCurrentPackageUsage serves the stored
 * usage row if it is younger than the refresh duration read from app config. Otherwise it posts
 * the login token and the last-update stamps, then rewrites the usage, main-package,
 * additional-package and general-note tables from the reply. registerPackage posts a purchase;
 * when the server asks for registration first, it registers through WifiRoamingUtil and calls
 * itself again. All methods share one instance, the DB helper, the login preferences holding the
 * token, and the "dbmanagers" preferences holding the language and stamps. Results reach callers
 * through the callback interfaces at the end.
 */
package com.jalrolix.roamingapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.RequestParams;
import com.jalrolix.roamingapp.R;
import com.jalrolix.roamingapp.helper.WifiRoamingDBHelper;
import com.jalrolix.roamingapp.model.AppConfigItem;
import com.jalrolix.roamingapp.model.PackageDescItem;
import com.jalrolix.roamingapp.model.PackageItem;
import com.jalrolix.roamingapp.model.PackageUsageItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageUtil {

    private static final String TAG = TagUtil.tag(PackageUtil.class);

    /**
     * Parses the server's startDate and endDate strings: day, month, four-digit year, a space,
     * then 24-hour time without separators.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("ddMMyyyy HHmmss");

    /**
     * Sends every web-service call, each naming one of the WS_METHOD_* operations under
     * UrlHelper.ROOT_URL.
     */
    private RestClient restClient;
    /**
     * Handles account registration and callHome when the server refuses a purchase with error code
     * 2.
     */
    private WifiRoamingUtil wifiRoamingUtil;


    /**
     * Built on the first getInstance call; the Context of that call is the one kept.
     */
    private static PackageUtil instance;
    private WifiRoamingDBHelper wifiRoamingDBHelper;
    private SharedPreferences sharedPreferences;
    private SharedPreferences mSharedLangPreferences;
    private Context context;
    private String lastErrorCode;

    /**
     * Operation names passed to RestClient.execute along with the root URL.
     */
    private static final String WS_METHOD_REG_PACKAGE = "regPackage";
    private static final String WS_METHOD_GET_PACKAGE_INFO = "getPackageInfor";
    private static final String WS_METHOD_UPDATE_PROGRESS = "updateProcess";
    private static final String WS_METHOD_REGISTER_SUB = "activeSub";

    /**
     * Maximum age, in milliseconds, of a cached usage row that getCachedPackageUsage will still
     * return. It is static, so every constructor call overwrites it.
     */
    private static double PACKAGE_CACHE_REFRESH_DURATION;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms, i.e. thirty minutes; used when no config row exists or a
     * value does not parse.
     */
    private static double DEFAULT_PACKAGE_CACHE_REFRESH_DURATION = 30 * 60 * 1000;

    /**
     * Lazily creates the shared instance; later contexts are ignored once it exists.
     */
    public static PackageUtil getInstance(Context context) throws Exception {
        if (instance == null) {
            instance = new PackageUtil(context);
        }
        return instance;
    }

    /**
     * Rejects a null context up front, because every preference and DB access below depends on it.
     */
    public PackageUtil(Context context) throws Exception {
        if (context == null) {
            throw new NullPointerException();
        }
        this.context = context;
        restClient = new RestClient();

        wifiRoamingDBHelper = WifiRoamingDBHelper.getInstance(context);
        wifiRoamingUtil = WifiRoamingUtil.getInstance(context);

        // With several config rows the loop keeps the last one. A row holding "abc" fails to parse
        // and sets the default of 1,800,000 ms instead.
        List<AppConfigItem> appConfigItems = wifiRoamingDBHelper.getAppConfig("CONF_CACHE", "PACKAGE_CACHE_REFRESH_DURATION");
        if (appConfigItems.size() > 0) {
            for (AppConfigItem item : appConfigItems) {
                try {
                    PACKAGE_CACHE_REFRESH_DURATION = Double.parseDouble(item.getValue());
                } catch (NumberFormatException ex) {
                    PACKAGE_CACHE_REFRESH_DURATION = DEFAULT_PACKAGE_CACHE_REFRESH_DURATION;
                }
            }
        } else {
            PACKAGE_CACHE_REFRESH_DURATION = DEFAULT_PACKAGE_CACHE_REFRESH_DURATION;
        }
        // Login preferences, named by a string resource; their "token" entry is sent with every
        // request, or an empty string if none is stored.
        sharedPreferences = context.getSharedPreferences(context.getResources().getString(R.string.login_share_private), Context.MODE_PRIVATE);
        // Same file that PreferenceHelper writes; here it supplies current_language for
        // getCurrentLanguage.
        mSharedLangPreferences = context.getSharedPreferences("dbmanagers", Context.MODE_PRIVATE);
    }


    /**
     * With isGui true the cache is skipped and the server is always asked. Otherwise a fresh
     * cached row goes to the callback with true, and a cache miss falls through to the network,
     * whose result arrives with false. Exceptions from the request setup are rethrown to the
     * caller.
     */
    public void getCurrentPackageUsage(final CurrentPackageCallback callback, boolean isGui) throws Exception {
        try {
            if (isGui) {
                getCurrentPackageUsage(callback);
                return;
            }
            PackageUsageItem packageUsageItem = getCachedPackageUsage();
            if (packageUsageItem != null) {
                if (callback != null)
                    callback.onSuccess(packageUsageItem, true);
            } else {
                getCurrentPackageUsage(callback);
            }
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Posts the token together with the two last-update stamps. The reply's data is written to the
     * DB before the callback runs.
     */
    private void getCurrentPackageUsage(final CurrentPackageCallback callback) throws Exception {

        RequestParams requestParams = new RequestParams();


        String token = sharedPreferences.getString("token", "");

        requestParams.add("token", token);

        // Both stamps are saved only after a successful refresh, formatted with
        // AppConfig.DATE_FORMAT. Until then the fixed defaults are sent.
        requestParams.add("updateTimePackage", PreferenceHelper.read("LAST_UPDATE_PACKAGE", "01/01/1970", context));
        requestParams.add("updateTimeNote", PreferenceHelper.read("LAST_UPDATE_GENERAL_NOTE", "01/01/1970", context));


        restClient.execute(RestClient.Method.POST, UrlHelper.ROOT_URL,
                WS_METHOD_GET_PACKAGE_INFO, requestParams, new RestClient.RestClientCallback() {


            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // A missing body goes through the String failure handler, so the caller's
                    // onFailure receives this message.
                    if (response == null) {
                        onFailure("Package info is empty!");
                        return;
                    }

                    // Any errorCode other than "0" becomes an exception. The catch below turns it
                    // into onFailure carrying the server's message.
                    String errorCode = response.getString("errorCode");
                    if (!"0".equals(errorCode)) {
                        throw new Exception(response.getString("message"));
                    }

                    JSONObject data = response.getJSONObject("data");
                    // A null remainInfor means no current package, so packageUsageItem stays null.
                    // The callback then receives null.
                    JSONObject details = data.isNull("remainInfor") ? null : data.getJSONObject("remainInfor");
                    JSONArray packages = data.getJSONArray("listOfPackage");
                    JSONObject notes = data.getJSONObject("note");

                    PackageUsageItem packageUsageItem = null;
                    if (details != null) {
                        packageUsageItem = new PackageUsageItem();
                        packageUsageItem.setLastUpdate(new Date());
                        packageUsageItem.setPackageCode(details.getString("packageCode"));
                        // The name starts as the package code. The catalogue loop below replaces
                        // it with the Vietnamese and English names when a listed package has the
                        // same code.
                        packageUsageItem.setPackageName(packageUsageItem.getPackageCode());
                        // A null or empty date is stored as null. A date that does not match
                        // DATE_FORMAT throws ParseException, which ends in onFailure.
                        packageUsageItem.setStartDate(details.isNull("startDate") || "".equals(details.getString("startDate")) ? null : DATE_FORMAT.parse(details.getString("startDate")));
                        packageUsageItem.setEndDate(details.isNull("endDate") || "".equals(details.getString("endDate")) ? null : DATE_FORMAT.parse(details.getString("endDate")));
                        // remain* fields hold what is left; the number* fields below are stored as
                        // the package maxima.
                        packageUsageItem.setRemainSmsIn(details.getDouble("remainSMSIn"));
                        packageUsageItem.setRemainSmsOut(details.getDouble("remainSMSOut"));
                        packageUsageItem.setRemainVoiceIn(details.getDouble("remainVoiceIn"));
                        packageUsageItem.setRemainVoiceOut(details.getDouble("remainVoiceOut"));
                        packageUsageItem.setRemainDay(details.getDouble("remainDay"));
                        packageUsageItem.setRemainData(details.getDouble("remainData"));

                        packageUsageItem.setMaxSmsIn(details.getDouble("numberSMSIn"));
                        packageUsageItem.setMaxSmsOut(details.getDouble("numberSMSOut"));
                        packageUsageItem.setMaxVoiceIn(details.getDouble("numberVoiceIn"));
                        packageUsageItem.setMaxVoiceOut(details.getDouble("numberVoiceOut"));
                        packageUsageItem.setMaxDay(details.getDouble("numberDay"));
                        packageUsageItem.setMaxData(details.getDouble("numberData"));
                    }

                    // All three tables are emptied before the reply's rows go in, so only packages
                    // from this reply remain. With no current package the usage table stays empty,
                    // and the next non-GUI call misses the cache.
                    wifiRoamingDBHelper.truncatePackageUsage();
                    wifiRoamingDBHelper.truncateMainPackages();
                    wifiRoamingDBHelper.truncateAdditionalPackages();

                    for (int i = 0; i < packages.length(); i++) {
                        JSONObject pack = packages.getJSONObject(i);
                        // Matching on code copies the catalogue names onto the usage item before
                        // it is stored below.
                        if (packageUsageItem != null && pack.getString("code").equals(packageUsageItem.getPackageCode())) {
                            packageUsageItem.setPackageName(pack.getString("name_vi"));
                            packageUsageItem.setPackageNameEn(pack.getString("name_en"));
                        }

                        PackageItem packageItem = new PackageItem();
                        packageItem.setPackageId(pack.getInt("id"));
                        packageItem.setPackageCode(pack.getString("code"));
                        packageItem.setPackageName(pack.getString("name_vi"));
                        packageItem.setPackageNameEn(pack.getString("name_en"));
                        packageItem.setDuration(pack.getDouble("duration"));
                        packageItem.setPrice(pack.getDouble("price"));
                        packageItem.setDescription(pack.getString("description_vi"));
                        packageItem.setBasicInfo(pack.getString("basic_infor_vi"));
                        packageItem.setDetailInfo(pack.getString("detail_infor_vi"));
                        packageItem.setNote(pack.getString("note_vi"));

                        packageItem.setDescriptionEn(pack.getString("description_en"));
                        packageItem.setBasicInfoEn(pack.getString("basic_infor_en"));
                        packageItem.setDetailInfoEn(pack.getString("detail_infor_en"));
                        packageItem.setNoteEn(pack.getString("note_en"));

                        packageItem.setType(pack.getString("pck_type"));

                        // pck_type "1" goes to the main-package table; any other value goes to the
                        // additional-package table.
                        if ("1".equals(packageItem.getType())) {
                            wifiRoamingDBHelper.insertMainPackage(packageItem);
                        } else {
                            wifiRoamingDBHelper.insertAdditionalPackage(packageItem);
                        }
                    }
                    // Inserted only after the loop, so the stored row carries the catalogue names.
                    if (packageUsageItem != null)
                        wifiRoamingDBHelper.insertPackageUsage(packageUsageItem);

                    JSONArray noteVI = notes.getJSONArray("noteVI");
                    JSONArray noteEN = notes.getJSONArray("noteEN");

                    PackageDescItem packageDescItem;

                    // Each note's par_value becomes the text and its description field becomes the
                    // order value.
                    List<PackageDescItem> noteList = new ArrayList<PackageDescItem>();
                    for (int i = 0; i < noteVI.length(); i++) {
                        JSONObject note = noteVI.getJSONObject(i);
                        packageDescItem = new PackageDescItem();
                        packageDescItem.setType("VI");
                        packageDescItem.setDescription(note.getString("par_value"));
                        packageDescItem.setOrder(note.getString("description"));
                        noteList.add(packageDescItem);
                    }
                    // The general-info table is cleared once; Vietnamese and English rows are then
                    // both inserted, and getGeneralInfo picks by language when reading.
                    wifiRoamingDBHelper.truncateGeneralInfo();
                    wifiRoamingDBHelper.insertGeneralInfo(noteList);

                    noteList = new ArrayList<PackageDescItem>();
                    for (int i = 0; i < noteEN.length(); i++) {
                        JSONObject note = noteEN.getJSONObject(i);
                        packageDescItem = new PackageDescItem();
                        packageDescItem.setType("EN");
                        packageDescItem.setDescription(note.getString("par_value"));
                        packageDescItem.setOrder(note.getString("description"));
                        noteList.add(packageDescItem);
                    }
                    wifiRoamingDBHelper.insertGeneralInfo(noteList);

                    // For any language other than "vi" (case-insensitive) the callback's item
                    // shows the English name. The stored row was already written with the
                    // Vietnamese name.
                    if (packageUsageItem != null && !"vi".equalsIgnoreCase(getCurrentLanguage()))
                        packageUsageItem.setPackageName(packageUsageItem.getPackageNameEn());

                    // false tells the caller the item came from the server, not the cache.
                    if (callback != null)
                        callback.onSuccess(packageUsageItem, false);

                    // Runs after the callback, so an exception thrown inside the callback skips
                    // saving the stamps and also triggers onFailure.
                    String date = AppConfig.DATE_FORMAT.format(new Date());
                    PreferenceHelper.save("LAST_UPDATE_PACKAGE", date, context);
                    PreferenceHelper.save("LAST_UPDATE_GENERAL_NOTE", date, context);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    onFailure(ex.getMessage());
                }
            }

            // String and JSONArray replies are only logged; the caller's callback is not invoked
            // for them.
            @Override
            public void onSuccess(String response) {
                try {
                    AppLogger.debug(TAG, response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onSuccess(JSONArray response) {
                try {
                    AppLogger.debug(TAG, response.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Failures of every body type are forwarded to the caller as text.
            @Override
            public void onFailure(JSONObject response) {
                try {
                    if (callback != null)
                        callback.onFailure(response.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
                try {
                    if (callback != null)
                        callback.onFailure(response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONArray response) {
                try {
                    if (callback != null)
                        callback.onFailure(response.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the first stored row whose age is within the refresh duration. For example, with
     * 1,800,000 ms a row 600,000 ms old is returned, while one 2,400,000 ms old gives null. Any DB
     * error also yields null, which sends the caller to the network.
     */
    private PackageUsageItem getCachedPackageUsage() {
        try {
            List<PackageUsageItem> usageList = wifiRoamingDBHelper.getPackageUsage(getCurrentLanguage());
            for (PackageUsageItem item : usageList) {
                if (DateUtil.getDateDiff(item.getLastUpdate(), new Date(), TimeUnit.MILLISECONDS) <= PACKAGE_CACHE_REFRESH_DURATION) {
                    return item;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Age in seconds of the first stored usage row, or -1 when there is none or the read fails.
     * The long division truncates first, so 90,500 ms gives 90.
     */
    public long getUpdateRemainSecond() {
        long result = -1;
        try {
            List<PackageUsageItem> usageList = wifiRoamingDBHelper.getPackageUsage(getCurrentLanguage());
            for (PackageUsageItem item : usageList) {
                result = DateUtil.getDateDiff(item.getLastUpdate(), new Date(), TimeUnit.MILLISECONDS);
                return Math.round(result / 1000);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Refresh duration in seconds; the default 1,800,000 ms gives 1800.
     */
    public long getUpdateRefreshSecond() {
        long result = Math.round(PACKAGE_CACHE_REFRESH_DURATION / 1000);
        return result;
    }

    private String getPackageNameByCode(String packageCode) {
        try {
            List<PackageItem> mainList = wifiRoamingDBHelper.getMainPackages(getCurrentLanguage());
            for (PackageItem item : mainList) {
                if (item.getPackageCode().equals(packageCode)) {
                    return item.getPackageName();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Non-empty note texts for the current language, in the order the DB helper returns them. Read
     * errors give an empty list.
     */
    public List<String> getPackageDescList() {
        List<String> result = new ArrayList<String>();
        try {
            List<PackageDescItem> lst = wifiRoamingDBHelper.getGeneralInfo(getCurrentLanguage());
            for (PackageDescItem item : lst) {
                if (item.getDescription() != null && !"".equals(item.getDescription()))
                    result.add(item.getDescription());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public double getPackageCacheRefreshDuration() {
        return PACKAGE_CACHE_REFRESH_DURATION;
    }

    /**
     * A null package or package code throws here; the outer catch turns it into onFailure.
     * REGISTERED is reported before the request is sent, and again on each retry.
     */
    public void registerPackage(final PackageItem packageItem, final RegisterPackageCallback callback) {
        try {
            if (packageItem == null || packageItem.getPackageCode() == null) {
                throw new NullPointerException("Package code is null");
            }

            if (callback != null)
                callback.onProgress(BuyPackageProgress.REGISTERED);

            RequestParams requestParams = new RequestParams();
            String token = sharedPreferences.getString("token", "");
            requestParams.add("token", token);
            requestParams.add("packageCode", packageItem.getPackageCode());
            requestParams.add("lang", getCurrentLanguage());
            // The request also carries the current language, so the server can reply in it.
            requestParams.add("isRegister", "2");


            restClient.execute(RestClient.Method.POST, UrlHelper.ROOT_URL,
                    WS_METHOD_REG_PACKAGE, requestParams, new RestClient.RestClientCallback() {


                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // A null body returns without notifying the callback.
                        if (response == null) {
                            return;
                        }
                        String errorCode = response.getString("errorCode");
                        String message = response.getString("message");

                        // "0" means bought and "2" leads to the registration branch; any other
                        // code throws, and the catch reports the server message through onFailure.
                        if (!"0".equals(errorCode) && !"2".equals(errorCode)) {
                            throw new Exception(message);
                        } 
                        // Reports CREATED_ACCOUNT and then BOUGHT_PACKAGE before onSuccess, in
                        // that order.
                        if ("0".equals(errorCode)) {
                            if (callback != null) {

                                callback.onProgress(BuyPackageProgress.CREATED_ACCOUNT);
                                callback.onProgress(BuyPackageProgress.BOUGHT_PACKAGE);
                                callback.onSuccess(packageItem);
                            }
                        }else {
                            // errorCode 2: the account has to be registered first
                            wifiRoamingUtil.register(new WifiRoamingUtil.RegistrationCallback() {
                                @Override
                                public void onRegistered() {
                                    try {
                                        if (callback != null) {
                                            callback.onProgress(BuyPackageProgress.CREATED_ACCOUNT);
                                        }
                                        // callHome is started but not awaited; its outcome is only
                                        // logged. The purchase is retried at once with the same
                                        // package and callback.
                                        wifiRoamingUtil.callHome(new WifiRoamingUtil.CallHomeCallback() {
                                            @Override
                                            public void onFinished(boolean finished) {

                                                AppLogger.debug(TAG, "callHome Finished: " + (finished ? "Finished" : "Not Yet"));
                                            }

                                            @Override
                                            public void onUpdate(int progress) {
                                                AppLogger.debug(TAG, "callHome Progress: " + progress);
                                            }
                                        });
                                        registerPackage(packageItem, callback);
                                    } catch (Exception ex) {
                                        // Exceptions here are handed to AM.showErrorDetail and do
                                        // not reach the purchase callback.
                                        AM.showErrorDetail(context, ex);
                                    }
                                }

                                @Override
                                public void onFailedRegistration(String message) {
                                    AppLogger.debug(TAG, "registerPackage failed: " + message);
                                    if (callback != null) {
                                        callback.onFailure(message);
                                    }
                                }

                                @Override
                                public void onUpdate(int progress) {
                                    AppLogger.debug(TAG, "registerPackage progress: " + progress);
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        AppLogger.debug(TAG, response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        AppLogger.debug(TAG, response.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject response) {
                    try {
                        if (callback != null)
                            callback.onFailure(response.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String response) {
                    try {
                        if (callback != null)
                            callback.onFailure(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONArray response) {
                    try {
                        if (callback != null)
                            callback.onFailure(response.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            if (callback != null)
                callback.onFailure(ex.getMessage());
        }
    }

    /**
     * Runs WifiRoamingUtil's registration and maps its result onto the callback. An exception from
     * starting the registration is only printed, and the callback is never called.
     */
    public void reActivateAccount(final ReactivateAccountCallback callback) {
        try {
            wifiRoamingUtil.register(new WifiRoamingUtil.RegistrationCallback() {
                @Override
                public void onRegistered() {
                    try {
                        if (callback != null) callback.onSuccess();
                    } catch (Exception ex) {
                        AM.showErrorDetail(context, ex);
                    }
                }

                @Override
                public void onFailedRegistration(String message) {
                    AppLogger.debug(TAG, "reActivateAccount failed: " + message);
                    if (callback != null) {
                        callback.onFailure(message);
                    }
                }

                @Override
                public void onUpdate(int progress) {
                    AppLogger.debug(TAG, "reActivateAccount progress: " + progress);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts only the token to the activeSub operation; errorCode "0" calls onSuccess, and any
     * other code calls onFailure with the server message.
     */
    public void registerSubscriber(final ReactivateAccountCallback callback) {
        try {
            RequestParams requestParams = new RequestParams();
            String token = sharedPreferences.getString("token", "");
            requestParams.add("token", token);

            restClient.execute(RestClient.Method.POST, UrlHelper.ROOT_URL,
                    WS_METHOD_REGISTER_SUB, requestParams, new RestClient.RestClientCallback() {


                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // This path calls the callback without a null check. With a null callback
                        // the exception is caught, and the null-checked onFailure then does
                        // nothing.
                        if (response == null) {
                            callback.onFailure("Response is empty!");
                            return;
                        }
                        String errorCode = response.getString("errorCode");
                        String message = response.getString("message");
                        if ("0".equals(errorCode)) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure(message);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        onFailure(ex.getMessage());
                    }
                }

                @Override
                public void onSuccess(String response) {
                    try {
                        AppLogger.debug(TAG, response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONArray response) {
                    try {
                        AppLogger.debug(TAG, response.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject response) {
                    try {
                        if (callback != null)
                            callback.onFailure(response.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String response) {
                    try {
                        if (callback != null)
                            callback.onFailure(response);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONArray response) {
                    try {
                        if (callback != null)
                            callback.onFailure(response.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only logs, and only when lastErrorCode holds "2".
     */
    public void notifyUpdatedHotspot() {
        try {
            if ("2".equals(lastErrorCode)) {
                AppLogger.debug(TAG, "Notifying updated hotspots!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Defaults to "vi"; the value selects which language's rows the DB helper returns and which
     * name is shown.
     */
    private String getCurrentLanguage() {
        return mSharedLangPreferences.getString("current_language", "vi");
    }

    public String getAccSmsNumber() {
        return wifiRoamingUtil.getAccSmsNumber();
    }

    /**
     * Steps reported through RegisterPackageCallback.onProgress; registerPackage emits REGISTERED,
     * CREATED_ACCOUNT and BOUGHT_PACKAGE in that order.
     */
    public enum BuyPackageProgress {
        REGISTERED,
        CREATED_ACCOUNT,
        BOUGHT_PACKAGE,
        UPDATED_HOTSPOT
    }

    public interface ReactivateAccountCallback {
        void onSuccess();

        void onFailure(String message);
    }

    public interface RegisterPackageCallback {
        void onSuccess(PackageItem packageItem);

        void onProgress(BuyPackageProgress progress);

        void onFailure(String errorMessage);

    }

    /**
     * isLastCurrentPackage is true when the item came from the local cache and false when it was
     * just fetched.
     */
    public interface CurrentPackageCallback {
        void onSuccess(PackageUsageItem item, boolean isLastCurrentPackage);

        void onFailure(String message);
    }


}
