/*
 * Keeps app-wide settings in static fields: properties loaded from a file in assets, plus boolean
 * flags and two timestamps mirrored in preferences through PreferenceHelper. initConfig must run
 * first; it stores the application context, loads the properties and reads each flag from
 * preferences as a "true"/"false" string with its own default. Each setter updates the field in
 * memory and, once a context is stored, writes its string form back, so the next initConfig reads
 * it. The typed getters parse property text and return null for missing or unparsable values,
 * except getBoolean. The debug flag lives in memory only.
 */
package com.jalrolix.roamingapp.utils;

import android.content.Context;

import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Chứa toàn bộ các cấu hình hệ thống, thuộc tính ứng dụng, ...
 */
public class AppConfig {
    public static final String ACTION_SHOW_HOTSPOT_TYPE = "com.jalrolix.roaming.SHOW_HOTSPOT_TYPE";
    public static final String ACTION_REGISTERED_PACKAGE = "com.jalrolix.roaming.REGISTERED_WIFI_ROAMING_PACKAGE";
    public static final String ACTION_UPDATED_CURRENT_USAGE_CHART = "com.jalrolix.roaming.UPDATED_CURRENT_USAGE_CHART";

    /**
     * Public preference keys; KEY_LAST_UPDATE_PACKAGE also backs lastUpdatePackage here, read in
     * initConfig and written by setLastUpdatePackage.
     */
    public static final String KEY_IS_SHOW_PUBLIC_HOTSPOT = "P_IS_SHOW_PUBLIC_HOTSPOT";
    public static final String KEY_IS_REGISTERED_PACKAGE = "P_IS_REGISTERED_PACKAGE";
    public static final String KEY_LAST_UPDATE_PACKAGE = "P_LAST_UPDATE_PACKAGE";
    public static final String KEY_LAST_VISITED_LOCATION = "P_LAST_VISITED_LOCATION";

    /**
     * Text form for both stored timestamps, day/month/year then 24-hour time, in the default
     * locale and time zone; the setters format with it and initConfig parses with it, so changing
     * the pattern makes values saved earlier unparsable and leaves those fields null.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT_DAY = new SimpleDateFormat("dd/MM/yyyy");


    /**
     * Private preference keys, one for each persisted flag below, each holding the string "true"
     * or "false".
     */
    private final static String KEY_IS_FIRST_TIME = "P_IS_FIRST_TIME";
    private final static String KEY_IS_POSTPAID_SUBSCRIBER = "P_IS_POSTPAID_SUBSCRIBER";
    private final static String KEY_IS_NEW_LOGIN = "P_IS_NEW_LOGIN";
    private static final String KEY_IS_TURN_ON_WIFI_STARTUP = "P_IS_TURN_ON_WIFI_STARTUP";
    private static final String KEY_IS_DISPLAY_PUBLIC_HOTSPOT = "P_IS_DISPLAY_PUBLIC_HOTSPOT";
    private static final String KEY_IS_ENABLE_AUTO_LOGIN = "P_IS_ENABLE_AUTO_LOGIN";
    private static final String KEY_IS_ENABLE_NOTIFY = "P_IS_ENABLE_NOTIFY";
    private static final String KEY_IS_ENABLE_DISCONNECT_NOTIFY = "P_IS_ENABLE_DISCONNECT_NOTIFY";

    /**
     * Value is stored as text in DATE_FORMAT.
     */
    private static final String KEY_LAST_UPDATE_HOTSPOT_LIST = "P_LAST_UPDATE_HOTSPOT_LIST";
    private static final String KEY_IS_ALLOW_FORCE_UPDATE_USAGE = "P_IS_ALLOW_FORCE_UPDATE_USAGE";

    /**
     * Application context saved by initConfig; while it is null the setters change memory only, so
     * changes made before init are not persisted.
     */
    private static Context context;

    /**
     * Filled in place by initConfig from the assets file; until then it is empty, so every getter
     * sees a missing key.
     */
    private static Properties properties = new Properties();
    /**
     * Memory only: never read from or written to preferences, so it starts as false in each new
     * process.
     */
    private static boolean debugMode = false;
    /**
     * These initial values hold only until initConfig replaces them with stored or default values,
     * and some of its defaults differ, such as first time, public hotspot display, auto login and
     * both notifications, which default to true there.
     */
    private static boolean isPostpaidSubscriber = false;
    private static boolean isFirstTime = false;
    private static boolean isNewLogin = true;
    private static boolean isTurnOnWifiStartup = false;
    private static boolean isDisplayPublicHotspot = false;
    private static boolean isEnableAutoLogin = false;
    private static boolean isEnableNotification = false;
    private static boolean isEnableDisconnectNotify = false;
    private static boolean isAllowForceUpdateUsage = false;

    /**
     * Each stays null until a stored value parses.
     */
    private static Date lastUpdateHotspotList = null;
    private static Date lastUpdatePackage = null;

    private static boolean initialized = false;

    /**
     * Must run before the flags reflect stored settings. A missing or unreadable assets file
     * throws and is rethrown to the caller, which leaves initialized false and the flags at their
     * earlier values, though the context is already stored. Calling it again loads into the same
     * Properties, overwriting matching keys and keeping the rest.
     */
    public static void initConfig(Context context, String configFile) throws Exception {
        try {
            AppConfig.context = context.getApplicationContext();
            InputStream rawResource = context.getAssets().open(configFile);
            properties.load(rawResource);

            // Each flag reads its stored string with its own default and is true only for "true"
            // in any letter case: a stored "TRUE" gives true, while "yes" or any other text gives
            // false. With nothing stored, postpaid, wifi at startup and force update default to
            // false and the rest to true.
            isPostpaidSubscriber = Boolean.TRUE.toString().equalsIgnoreCase(PreferenceHelper.read(KEY_IS_POSTPAID_SUBSCRIBER, Boolean.FALSE.toString(), context));
            isFirstTime = Boolean.TRUE.toString().equalsIgnoreCase(PreferenceHelper.read(KEY_IS_FIRST_TIME, Boolean.TRUE.toString(), context));
            isNewLogin = Boolean.TRUE.toString().equalsIgnoreCase(PreferenceHelper.read(KEY_IS_NEW_LOGIN, Boolean.TRUE.toString(), context));
            isTurnOnWifiStartup = Boolean.TRUE.toString().equalsIgnoreCase(PreferenceHelper.read(KEY_IS_TURN_ON_WIFI_STARTUP, Boolean.FALSE.toString(), context));
            isDisplayPublicHotspot = Boolean.TRUE.toString().equalsIgnoreCase(PreferenceHelper.read(KEY_IS_DISPLAY_PUBLIC_HOTSPOT, Boolean.TRUE.toString(), context));
            isEnableAutoLogin = Boolean.TRUE.toString().equalsIgnoreCase(PreferenceHelper.read(KEY_IS_ENABLE_AUTO_LOGIN, Boolean.TRUE.toString(), context));
            isEnableNotification = Boolean.TRUE.toString().equalsIgnoreCase(PreferenceHelper.read(KEY_IS_ENABLE_NOTIFY, Boolean.TRUE.toString(), context));
            isEnableDisconnectNotify = Boolean.TRUE.toString().equalsIgnoreCase(PreferenceHelper.read(KEY_IS_ENABLE_DISCONNECT_NOTIFY, Boolean.TRUE.toString(), context));
            isAllowForceUpdateUsage = Boolean.TRUE.toString().equalsIgnoreCase(PreferenceHelper.read(KEY_IS_ALLOW_FORCE_UPDATE_USAGE, Boolean.FALSE.toString(), context));

            // With nothing stored, the default "" fails to parse, the ParseException is ignored,
            // and the field keeps its earlier value, which is null on a first start.
            try {
                lastUpdateHotspotList = DATE_FORMAT.parse(PreferenceHelper.read(KEY_LAST_UPDATE_HOTSPOT_LIST, "", context));
            } catch (ParseException e) {
            }

            try {
                lastUpdatePackage = DATE_FORMAT.parse(PreferenceHelper.read(KEY_LAST_UPDATE_PACKAGE, "", context));
            } catch (ParseException e) {
            }
            // Reached only after the assets file loaded; it stays false if anything above threw.
            initialized = true;
        } catch (Exception e) {
            throw e;
        }
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Null when the key is absent, including before initConfig.
     */
    public static String getString(String key) {
        if (properties != null) {
            return properties.getProperty(key);
        } else {
            return null;
        }
    }

    /**
     * An absent key and text that is not a plain decimal integer both give null, with the stack
     * trace printed: "42" gives 42, while "4.2", " 42" or a value past the int range give null.
     */
    public static Integer getInt(String key) {
        try {
            if (properties != null) {
                return Integer.parseInt(properties.getProperty(key));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Float.parseFloat trims surrounding whitespace, so " 1.5" gives 1.5; an absent key makes it
     * throw, which is caught and returns null.
     */
    public static Float getFloat(String key) {
        try {
            if (properties != null) {
                return Float.parseFloat(properties.getProperty(key));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same rules as getFloat, at double precision.
     */
    public static Double getDouble(String key) {
        try {
            if (properties != null) {
                return Double.parseDouble(properties.getProperty(key));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Follows the same rules as getInt, over the long range.
     */
    public static Long getLong(String key) {
        try {
            if (properties != null) {
                return Long.parseLong(properties.getProperty(key));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the other getters, this one never returns null for a missing key:
     * Boolean.parseBoolean gives false for null and for any text other than "true" in any letter
     * case.
     */
    public static Boolean getBoolean(String key) {
        try {
            if (properties != null) {
                return Boolean.parseBoolean(properties.getProperty(key));
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setDebugModeOn(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isDebugModeOn() {
        return debugMode;
    }

    public static boolean isPostpaidSubscriber() {
        return isPostpaidSubscriber;
    }

    /**
     * Every flag setter follows this order: it updates memory first, then stores "true" or "false"
     * under the flag's key when a context is present, so the value survives the next initConfig.
     */
    public static void setIsPostpaidSubscriber(boolean isPostpaidSubscriber) {
        AppConfig.isPostpaidSubscriber = isPostpaidSubscriber;
        if (context != null) {
            PreferenceHelper.save(KEY_IS_POSTPAID_SUBSCRIBER, isPostpaidSubscriber ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), context);
        }
    }

    public static boolean isFirstTime() {
        return isFirstTime;
    }

    public static void setIsFirstTime(boolean isFirstTime) {
        AppConfig.isFirstTime = isFirstTime;
        if (context != null) {
            PreferenceHelper.save(KEY_IS_FIRST_TIME, isFirstTime ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), context);
        }
    }

    public static boolean isNewLogin() {
        return isNewLogin;
    }

    public static void setIsNewLogin(boolean isNewLogin) {
        AppConfig.isNewLogin = isNewLogin;
        if (context != null) {
            PreferenceHelper.save(KEY_IS_NEW_LOGIN, isNewLogin ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), context);
        }
    }

    public static boolean isTurnOnWifiStartup() {
        return isTurnOnWifiStartup;
    }

    public static void setIsTurnOnWifiStartup(boolean isTurnOnWifiStartup) {
        AppConfig.isTurnOnWifiStartup = isTurnOnWifiStartup;
        if (context != null) {
            PreferenceHelper.save(KEY_IS_TURN_ON_WIFI_STARTUP, isTurnOnWifiStartup ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), context);
        }
    }

    public static boolean isDisplayPublicHotspot() {
        return isDisplayPublicHotspot;
    }

    public static void setIsDisplayPublicHotspot(boolean isDisplayPublicHotspot) {
        AppConfig.isDisplayPublicHotspot = isDisplayPublicHotspot;
        if (context != null) {
            PreferenceHelper.save(KEY_IS_DISPLAY_PUBLIC_HOTSPOT, isDisplayPublicHotspot ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), context);
        }
    }

    public static boolean isEnableAutoLogin() {
        return isEnableAutoLogin;
    }

    public static void setIsEnableAutoLogin(boolean isEnableAutoLogin) {
        AppConfig.isEnableAutoLogin = isEnableAutoLogin;
        if (context != null) {
            PreferenceHelper.save(KEY_IS_ENABLE_AUTO_LOGIN, isEnableAutoLogin ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), context);
        }
    }

    public static boolean isEnableNotification() {
        return isEnableNotification;
    }

    public static void setIsEnableNotification(boolean isEnableNotification) {
        AppConfig.isEnableNotification = isEnableNotification;
        if (context != null) {
            PreferenceHelper.save(KEY_IS_ENABLE_NOTIFY, isEnableNotification ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), context);
        }
    }

    public static boolean isEnableDisconnectNotify() {
        return isEnableDisconnectNotify;
    }

    public static void setIsEnableDisconnectNotify(boolean isEnableDisconnectNotify) {
        AppConfig.isEnableDisconnectNotify = isEnableDisconnectNotify;
        if (context != null) {
            PreferenceHelper.save(KEY_IS_ENABLE_DISCONNECT_NOTIFY, isEnableDisconnectNotify ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), context);
        }
    }

    public static Date getLastUpdateHotspotList() {
        return lastUpdateHotspotList;
    }

    /**
     * Needs a non-null date once a context is stored, because the value is formatted without a
     * null check; setLastUpdatePackage below does check.
     */
    public static void setLastUpdateHotspotList(Date lastUpdateHotspotList) {
        AppConfig.lastUpdateHotspotList = lastUpdateHotspotList;
        if (context != null) {
            PreferenceHelper.save(KEY_LAST_UPDATE_HOTSPOT_LIST, DATE_FORMAT.format(lastUpdateHotspotList), context);
        }
    }

    public static Date getLastUpdatePackage() {
        return lastUpdatePackage;
    }

    public static void setLastUpdatePackage(Date lastUpdatePackage) {
        AppConfig.lastUpdatePackage = lastUpdatePackage;
        if (context != null) {
            // A null date reaches PreferenceHelper as a null value rather than being formatted.
            PreferenceHelper.save(KEY_LAST_UPDATE_PACKAGE, lastUpdatePackage != null ? DATE_FORMAT.format(lastUpdatePackage) : null, context);
        }
    }

    public static boolean isAllowForceUpdateUsage() {
        return isAllowForceUpdateUsage;
    }

    public static void setIsAllowForceUpdateUsage(boolean isAllowForceUpdateUsage) {
        AppConfig.isAllowForceUpdateUsage = isAllowForceUpdateUsage;
        if (context != null) {
            PreferenceHelper.save(KEY_IS_ALLOW_FORCE_UPDATE_USAGE, isAllowForceUpdateUsage ? Boolean.TRUE.toString() : Boolean.FALSE.toString(), context);
        }
    }
}
