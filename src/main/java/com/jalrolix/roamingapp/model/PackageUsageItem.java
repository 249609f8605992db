/*
 * Plain data holder for one package's usage record: dates, package code and names, an integer id,
 * and paired remaining and maximum amounts for SMS in and out, voice in and out, days and data,
 * all held as doubles. A shared array lists one string key per property, and public constants
 * expose each key by position so callers can name a property's key without repeating the literal.
 * Accessors store and return values exactly as given, with no checks or conversions.
 */
package com.jalrolix.roamingapp.model;

import java.util.Date;

public class PackageUsageItem {
    /**
     * Keys in a fixed order; every constant below reads its key by index, so inserting, removing
     * or reordering an entry silently changes which key each constant holds. For example
     * REMAIN_DATA is columns[11], which is "remainData"; one new entry placed before it would make
     * REMAIN_DATA read "remainDay".
     */
    public static final String[] columns = new String[]{"lastUpdate"
            , "packageCode"
            , "packageName"
            , "startDate"
            , "endDate"
            , "id"
            , "remainSmsIn"
            , "remainSmsOut"
            , "remainVoiceIn"
            , "remainVoiceOut"
            , "remainDay"
            , "remainData"
            , "maxSmsIn"
            , "maxSmsOut"
            , "maxVoiceIn"
            , "maxVoiceOut"
            , "maxDay"
            , "maxData"
            , "packageNameEn"};
    /**
     * These must stay declared after columns, because static initializers run top to bottom and
     * each constant copies its string from the array once, at class initialization.
     */
    public static final String LAST_UPDATE = columns[0];
    public static final String PACKAGE_CODE = columns[1];
    public static final String PACKAGE_NAME = columns[2];
    public static final String START_DATE = columns[3];
    public static final String END_DATE = columns[4];
    /**
     * The key here is "id", while the matching field and accessors use the name
     * packageUsageItemId.
     */
    public static final String ID = columns[5];
    public static final String REMAIN_SMS_IN = columns[6];
    public static final String REMAIN_SMS_OUT = columns[7];
    public static final String REMAIN_VOICE_IN = columns[8];
    public static final String REMAIN_VOICE_OUT = columns[9];
    public static final String REMAIN_DAY = columns[10];
    public static final String REMAIN_DATA = columns[11];
    public static final String MAX_SMS_IN = columns[12];
    public static final String MAX_SMS_OUT = columns[13];
    public static final String MAX_VOICE_IN = columns[14];
    public static final String MAX_VOICE_OUT = columns[15];
    public static final String MAX_DAY = columns[16];
    public static final String MAX_DATA = columns[17];
    public static final String PACKAGE_NAME_EN = columns[18];
    /**
     * Date fields keep the very reference passed to the setter, and getters hand back that same
     * object, so changing a returned Date changes the value held here.
     */
    private Date lastUpdate;
    private String packageCode;
    private String packageName;
    private Date startDate;
    private Date endDate;
    private int packageUsageItemId;
    /**
     * Each remaining amount pairs with the max field of the same kind further down (remainSmsIn
     * with maxSmsIn, and so on). Both are stored as given, so a share such as remainData / maxData
     * must guard against a max of zero, which in double arithmetic yields Infinity or NaN instead
     * of an error.
     */
    private double remainSmsIn;
    private double remainSmsOut;
    private double remainVoiceIn;
    private double remainVoiceOut;
    private double remainDay;
    private double remainData;
    private double maxSmsIn;
    private double maxSmsOut;
    private double maxVoiceIn;
    private double maxVoiceOut;
    private double maxDay;
    private double maxData;
    private String packageNameEn;

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public int getPackageUsageItemId() {
        return packageUsageItemId;
    }

    public void setPackageUsageItemId(int packageUsageItemId) {
        this.packageUsageItemId = packageUsageItemId;
    }

    public double getRemainSmsIn() {
        return remainSmsIn;
    }

    public void setRemainSmsIn(double remainSmsIn) {
        this.remainSmsIn = remainSmsIn;
    }

    public double getRemainSmsOut() {
        return remainSmsOut;
    }

    public void setRemainSmsOut(double remainSmsOut) {
        this.remainSmsOut = remainSmsOut;
    }

    public double getRemainVoiceIn() {
        return remainVoiceIn;
    }

    public void setRemainVoiceIn(double remainVoiceIn) {
        this.remainVoiceIn = remainVoiceIn;
    }

    public double getRemainVoiceOut() {
        return remainVoiceOut;
    }

    public void setRemainVoiceOut(double remainVoiceOut) {
        this.remainVoiceOut = remainVoiceOut;
    }

    public double getRemainDay() {
        return remainDay;
    }

    public void setRemainDay(double remainDay) {
        this.remainDay = remainDay;
    }

    public double getRemainData() {
        return remainData;
    }

    public void setRemainData(double remainData) {
        this.remainData = remainData;
    }

    public double getMaxSmsIn() {
        return maxSmsIn;
    }

    public void setMaxSmsIn(double maxSmsIn) {
        this.maxSmsIn = maxSmsIn;
    }

    public double getMaxSmsOut() {
        return maxSmsOut;
    }

    public void setMaxSmsOut(double maxSmsOut) {
        this.maxSmsOut = maxSmsOut;
    }

    public double getMaxVoiceIn() {
        return maxVoiceIn;
    }

    public void setMaxVoiceIn(double maxVoiceIn) {
        this.maxVoiceIn = maxVoiceIn;
    }

    public double getMaxVoiceOut() {
        return maxVoiceOut;
    }

    public void setMaxVoiceOut(double maxVoiceOut) {
        this.maxVoiceOut = maxVoiceOut;
    }

    public double getMaxDay() {
        return maxDay;
    }

    public void setMaxDay(double maxDay) {
        this.maxDay = maxDay;
    }

    public double getMaxData() {
        return maxData;
    }

    public void setMaxData(double maxData) {
        this.maxData = maxData;
    }

    public String getPackageNameEn() {
        return packageNameEn;
    }

    public void setPackageNameEn(String packageNameEn) {
        this.packageNameEn = packageNameEn;
    }
}
