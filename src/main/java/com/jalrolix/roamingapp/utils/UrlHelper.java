/*
 * Builds every server endpoint URL by appending a path segment to one root, so all request targets
 * share a base and move together when that base changes.
 */
package com.jalrolix.roamingapp.utils;

public class UrlHelper {
    /**
     * Read once at class initialization, the system property roaming.url overrides the built-in
     * default, so it must be set before this class is first used; it should end with a slash
     * because segments are appended without one.
     */
    public static final String ROOT_URL = System.getProperty("roaming.url", "https://203.0.113.10/roaming.php/");

    /**
     * Each constant below is fixed when the class loads, so later changes to the property do not
     * reach them.
     */
    public static final String Signin = ROOT_URL + "signin";

    public static final String Register = ROOT_URL + "register";

    public static final String OtpVerification = ROOT_URL + "otpVerification";

    public static final String ReceivePassword = ROOT_URL + "receivePassword";

    public static final String ValidateToken = ROOT_URL + "validateToken";

    public static final String GetSumRoaming = ROOT_URL + "getSumRoaming";

    public static final String RegRoaming = ROOT_URL + "regRoaming";

    public static final String UnRegRoaming = ROOT_URL + "unregRoaming";

    public static final String RegRoamingData = ROOT_URL + "regDataRoaming";

    public static final String UnRegRoamingData = ROOT_URL + "unRegDataRoaming";

    public static final String CheckRegRoaming = ROOT_URL + "checkRegRoaming";

    public static final String SentOtpResetPass = ROOT_URL + "sentOtpResetPass";

    public static final String ChangePassWithOtpCode = ROOT_URL + "changePassWithOtpCode";

    public static final String ChangePassword = ROOT_URL + "changePassword";

    public static final String SendReport = ROOT_URL + "sendReportCus";

    public static final String GetCaptcha = ROOT_URL + "getCaptcha";

    public static final String SearchDetailRoaming = ROOT_URL + "searchDetalRoaming";

    public static final String GuidLineData = ROOT_URL + "GetCategoryManual";

    public static final String GuidData = ROOT_URL + "GetDetailManual";

    public static final String getAllRates = ROOT_URL + "getAllRates";

    public static final String checkRatesChanged = ROOT_URL + "checkNewRates";

    public static final String checkGuidelineChanged = ROOT_URL + "checkNewGuideLine";

    public static final String checkRoamingStatus = ROOT_URL + "checkRoaming";

    public static final String GetHotspots = ROOT_URL + "getHotspots";

    /**
     * Unlike the URLs, this is neither final nor built from ROOT_URL, so any code can reassign it
     * at runtime.
     */
    public static String sender = "+176";
}
