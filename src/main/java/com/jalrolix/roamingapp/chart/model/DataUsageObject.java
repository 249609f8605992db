/*
 * Holds one app's traffic record as plain mutable fields: separate byte counts for wifi, data and
 * dataR, a timestamp string and a usedByte total. The static strings give names usable as column
 * or map keys. Getters and setters only copy values, so nothing here is checked or derived.
 */
package com.jalrolix.roamingapp.chart.model;

public class DataUsageObject {
	private String appName;
	private String packageName;
	private long wifi;
	private long data;
	private long dataR;
	private String dateTime;
	private long usedByte;

	/**
	 * The full constructor takes its arguments in field order. The no-argument one leaves the
	 * strings null and the counts zero, to be filled through setters.
	 */
	public DataUsageObject(String appName, String packageName, long wifi,
			long data, long dataR, String dateTime, long usedByte) {
		this.appName = appName;
		this.packageName = packageName;
		this.wifi = wifi;
		this.data = data;
		this.dataR = dataR;
		this.dateTime = dateTime;
		this.usedByte = usedByte;
	}

	public DataUsageObject() {

	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getWifi() {
		return wifi;
	}

	public void setWifi(long wifi) {
		this.wifi = wifi;
	}

	public long getData() {
		return data;
	}

	public void setData(long data) {
		this.data = data;
	}

	public long getDataR() {
		return dataR;
	}

	public void setDataR(long dataR) {
		this.dataR = dataR;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public long getUsedByte() {
		return usedByte;
	}

	public void setUsedByte(long usedByte) {
		this.usedByte = usedByte;
	}

	/**
	 * Each constant's value equals the name of the field it labels. For example, DATE is
	 * "dateTime" and matches the dateTime field.
	 */
	public static final String DATA = "data";
	public static final String DATA_R = "dataR";
	public static final String APP_NAME = "appName";
	public static final String PACKAGE_NAME = "packageName";
	public static final String WIFI = "wifi";
	public static final String DATE = "dateTime";
	public static final String USED_BYTE = "usedByte";
}
