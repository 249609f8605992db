/*
 * Carries one app's traffic sample: display name, package name, a byte count, a time string and an
 * access type label, plus separate wifi, mobile and roaming capacity fields. The service in this
 * document fills name, packageName, capacityByte, typeAccess and time through setters, then hands
 * vectors of these objects to the database helper. Fields are public as well as exposed through
 * getters and setters, so either path changes the same value.
 */
package com.jalrolix.roamingapp.chart.model;

public class DataUsedAppObject {

	public long getCapacityWifi() {
		return capacityWifi;
	}

	public void setCapacityWifi(long capacityWifi) {
		this.capacityWifi = capacityWifi;
	}

	public long getCapacityMobile() {
		return capacityMobile;
	}

	public void setCapacityMobile(long capacityMobile) {
		this.capacityMobile = capacityMobile;
	}

	public long getCapacityRoaming() {
		return capacityRoaming;
	}

	public void setCapacityRoaming(long capacityRoaming) {
		this.capacityRoaming = capacityRoaming;
	}

	public String getTypeAccess() {
		return typeAccess;
	}

	public void setTypeAccess(String typeAccess) {
		this.typeAccess = typeAccess;
	}

	/**
	 * The five-argument constructor doesn't set these three per-access capacities, so they stay
	 * zero unless a setter assigns them.
	 */
	public long capacityWifi;
	public long capacityMobile;
	public long capacityRoaming;
	public String name;
	public String typeAccess;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getCapacityByte() {
		return capacityByte;
	}

	public void setCapacityByte(long capacityByte) {
		this.capacityByte = capacityByte;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String packageName;
	public long capacityByte;
	public String time;


	/**
	 * The constants below read this array by position, so reordering the keys changes the value
	 * each named constant receives.
	 */
	public static final String[] keys = { "appName", "packageName", "usedByte", "dateTime", "typeAccess"
        };

	public static final String APP_NAME = keys[0];
	public static final String PACKAGE_NAME = keys[1];
	public static final String USED_BYTE = keys[2];
	public static final String DATE = keys[3];
	public static final String TYPE_ACCESS = keys[4];


	public DataUsedAppObject(String name, String packageName, long capacityByte, String time, String typeAccess) {
		this.name = name;
		this.packageName = packageName;
		this.capacityByte = capacityByte;
		this.time = time;
		this.typeAccess = typeAccess;
	}

	public DataUsedAppObject() {
	}

}
