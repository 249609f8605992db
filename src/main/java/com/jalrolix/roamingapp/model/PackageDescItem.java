/*
 * Holds one generalInfo row, with column-name constants taken from the columns array.
 * packageDescId carries the id column, and the order value is kept as a String.
 */
package com.jalrolix.roamingapp.model;

/**
 * One general note line shown under the package list, stored in the generalInfo table with its
 * language type ("VI" or "EN") and its order.
 */
public class PackageDescItem {

	// column names of general info fields; the order column is named orderNo because "order" is
	// an SQL keyword
	public static final String [] columns = new String[]{
		"id",
		"orderNo",
		"description",
		"type"
	};

	/**
	 * Each constant reads its name by position in columns, so ORDER holds "orderNo" and reordering
	 * the array changes every constant.
	 */
	public static final String ID = columns[0];
	public static final String ORDER = columns[1];
	public static final String DESCRIPTION = columns[2];
	public static final String TYPE = columns[3];

	// general info
	private int packageDescId;
	private String order;
	private String description;
	private String type;


	public int getPackageDescId() {
		return packageDescId;
	}
	public void setPackageDescId(int packageDescId) {
		this.packageDescId = packageDescId;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}

}
