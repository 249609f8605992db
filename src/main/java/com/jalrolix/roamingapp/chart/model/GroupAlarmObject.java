/*
 * Describes an alarm group record: a name, a start date, a period, a byte threshold, a package
 * list kept as one string, an int state, a next date and an int id. The named key constants are
 * read from the keys array by index, so stored names are kept in one place.
 */
package com.jalrolix.roamingapp.chart.model;

public class GroupAlarmObject {
	/**
	 * Order matters: NAME through ID each read one fixed slot, so inserting a key here shifts
	 * every later constant.
	 */
	public static final String[] keys = { "Name", "StartDate", "Period", "UseByte", "packageNameList", "State",
										  "NextDate", "id" };

	public static final String NAME = keys[0];
	public static final String START_DATE = keys[1];
	public static final String PERIOD = keys[2];
	public static final String USE_BYTE = keys[3];
	public static final String NAME_PACKAGE_LIST = keys[4];
	public static final String STATE = keys[5];
	public static final String NEXT_DATE = keys[6];
	public static final String ID = keys[7];

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The constructor below never sets id, so it stays zero until setId or a direct field write
	 * assigns it.
	 */
	public int id;

	public String getNextDate() {
		return nextDate;
	}

	public void setNextDate(String nextDate) {
		this.nextDate = nextDate;
	}

	public String nextDate;
	public String name;

	public String getPackageNameList() {
		return packageNameList;
	}

	public void setPackageNameList(String packageNameList) {
		this.packageNameList = packageNameList;
	}

	public String startDate;
	public String period;
	public long useByte;
	public String packageNameList;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public long getUseByte() {
		return useByte;
	}

	public void setUseByte(long useByte) {
		this.useByte = useByte;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int state;

	/**
	 * The constructor leaves id at zero and nextDate null. Those two are set only through their
	 * setters or the public fields.
	 */
	public GroupAlarmObject(String name, String startDate, String period, long useByte,
							String packageNameList, int state) {
		this.name = name;
		this.startDate = startDate;
		this.packageNameList = packageNameList;
		this.period = period;
		this.useByte = useByte;
		this.state = state;
	}

	public GroupAlarmObject() {
	}
}
