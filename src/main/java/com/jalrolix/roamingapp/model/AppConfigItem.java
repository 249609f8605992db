/*
 * Holds one appConfig row, with column-name constants taken from the columns array and a getter
 * and setter per value. The id column has a name constant but no field, so a filled item does not
 * carry its row id.
 */
package com.jalrolix.roamingapp.model;

/**
 * One row of the appConfig table: a setting value stored under a type and a code, with a
 * Vietnamese name and an English twin ending in En.
 */
public class AppConfigItem {

	// column names of app config fields
	public static final String [] columns = new String[]{
		"id",
		"type",
		"code",
		"name",
		"nameEn",
		"value"
	};

	/**
	 * Each constant reads its name by position in columns, so reordering that array changes which
	 * column every constant names.
	 */
	public static final String ID = columns[0];
	public static final String TYPE = columns[1];
	public static final String CODE = columns[2];
	public static final String NAME = columns[3];
	public static final String NAME_EN = columns[4];
	public static final String VALUE = columns[5];

	// config information
	private String type;
	private String code;
	private String name;
	private String nameEn;
	private String value;


	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNameEn() {
		return nameEn;
	}
	public void setNameEn(String nameEn) {
		this.nameEn = nameEn;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}

}
