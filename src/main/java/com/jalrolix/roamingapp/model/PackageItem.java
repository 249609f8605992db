/*
 * A plain data holder for one package. The columns array lists fifteen field names, and each
 * constant below picks one of them by position. The private fields, with their getters and
 * setters, carry the values, and the English variants sit in the *En fields beside the
 * default-language ones. No method in this class uses the column names.
 */
package com.jalrolix.roamingapp.model;

public class PackageItem {

	// column names of package fields
	public static final String [] columns = new String[]{
		"id", 
		"code", 
		"name", 
		"duration",
		"price",
		"description",
		"basicInfo",
		"detailInfo",
		"note",
		"type",
		"nameEn",
		"descriptionEn",
		"basicInfoEn",
		"detailInfoEn",
		"noteEn"
	};

	/**
	 * Each constant is read from columns by index, so reordering the array changes what every
	 * constant holds; swapping "code" and "name" would make CODE equal "name".
	 */
	public static final String ID = columns[0];
	public static final String CODE = columns[1];
	public static final String NAME = columns[2];
	public static final String DURATION = columns[3];
	public static final String PRICE = columns[4];
	public static final String DESCRIPTION = columns[5];
	public static final String BASIC_INFO = columns[6];
	public static final String DETAIL_INFO = columns[7];
	public static final String NOTE = columns[8];
	public static final String TYPE = columns[9];
	public static final String NAME_EN = columns[10];
	public static final String DESCRIPTION_EN = columns[11];
	public static final String BASIC_INFO_EN = columns[12];
	public static final String DETAIL_INFO_EN = columns[13];
	public static final String NOTE_EN = columns[14];
	
	// package information
	private int packageId;
	/**
	 * Nothing in the class ties a field to its column name.
	 */
	private String packageName;
	private String packageCode;
	/**
	 * Stored as a double; no unit is stated here.
	 */
	private double duration;
	/**
	 * Held as a double; no rounding or currency is applied.
	 */
	private double price;
	private String description;
	private String basicInfo;
	private String detailInfo;
	private String note;
	/**
	 * Free-form string; no set of allowed values is checked.
	 */
	private String type;
	/**
	 * English counterparts of name, description, basicInfo, detailInfo and note; they are separate
	 * fields and are not filled from the defaults.
	 */
	private String packageNameEn;
	private String descriptionEn;
	private String basicInfoEn;
	private String detailInfoEn;
	private String noteEn;
	
	
	/**
	 * Zero until set; every setter stores its value as given, including null for the strings.
	 */
	public int getPackageId() {
		return packageId;
	}
	public void setPackageId(int packageId) {
		this.packageId = packageId;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getPackageCode() {
		return packageCode;
	}
	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}
	
	public double getDuration() {
		return duration;
	}
	public void setDuration(double duration) {
		this.duration = duration;
	}
	
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getBasicInfo() {
		return basicInfo;
	}
	public void setBasicInfo(String basicInfo) {
		this.basicInfo = basicInfo;
	}
	public String getDetailInfo() {
		return detailInfo;
	}
	public void setDetailInfo(String detailInfo) {
		this.detailInfo = detailInfo;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPackageNameEn() {
		return packageNameEn;
	}
	public void setPackageNameEn(String packageNameEn) {
		this.packageNameEn = packageNameEn;
	}

	public String getDescriptionEn() {
		return descriptionEn;
	}
	public void setDescriptionEn(String descriptionEn) {
		this.descriptionEn = descriptionEn;
	}
	public String getBasicInfoEn() {
		return basicInfoEn;
	}
	public void setBasicInfoEn(String basicInfoEn) {
		this.basicInfoEn = basicInfoEn;
	}
	public String getDetailInfoEn() {
		return detailInfoEn;
	}
	public void setDetailInfoEn(String detailInfoEn) {
		this.detailInfoEn = detailInfoEn;
	}
	public String getNoteEn() {
		return noteEn;
	}
	public void setNoteEn(String noteEn) {
		this.noteEn = noteEn;
	}


	
}
