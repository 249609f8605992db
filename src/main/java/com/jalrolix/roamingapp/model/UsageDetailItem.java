package com.jalrolix.roamingapp.model;

/**
 * One row of the current usage summary table: the charge item, its volume and its charge in VND,
 * as the table headers "Mục cước", "Lưu lượng" and "Cước (VND)" name them.
 */
public class UsageDetailItem {

	// usage detail
	private String name;
	private String volume;
	private double charge;


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public double getCharge() {
		return charge;
	}
	public void setCharge(double charge) {
		this.charge = charge;
	}

}
