/*
 * Holds one app's visible-time record: app name, access type, a date-time string, a long duration
 * and a package name. Key constants are read from the keys array by position.
 */
package com.jalrolix.roamingapp.chart.model;

public class TimeVisibleAppObject {
	public static final String[] keys = { "appName", "typeAccess", "dateTime", "totalTime", "packageName" };

	public static final String APP_NAME = keys[0];
	public static final String TYPE_ACCESS = keys[1];
	public static final String DATE_TIME = keys[2];
	/**
	 * TOTAL_TIME labels the value kept in the timeShow field, so the key name and field name
	 * differ.
	 */
	public static final String TOTAL_TIME = keys[3];
	public static final String PACKAGE_NAME = keys[4];

	public String appName;
	public String typeAccess;
	public String dateTime;
	/**
	 * No constructor assigns this, so it is zero until setTimeShow is called.
	 */
	public long timeShow;
	public String packageName;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getTypeAccess() {
		return typeAccess;
	}

	public void setTypeAccess(String typeAccess) {
		this.typeAccess = typeAccess;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public long getTimeShow() {
		return timeShow;
	}

	public void setTimeShow(long timeShow) {
		this.timeShow = timeShow;
	}
}
