/*
 * Holds one preferential rate: the numeric country and network ids, together with their display
 * names, a type, an SMS trip price as a double, and a validity range from fromDate to toDate.
 * Callers choose between content and contentEn to get the text in the needed language. Every field
 * is filled through setters.
 */
package com.jalrolix.roamingapp.model;

import java.util.Date;

/**
 * One preferential (discounted) roaming rate from vt_preferential_rates. content and contentEn
 * hold the HTML text in Vietnamese and English.
 */
public class RoamingPreferentialRate {

    private int id;
    private int countryId;
    private int networkId;
    private String type;
    private String content;
    private String contentEn;
    /**
     * Kept as a number, unlike RoamingPrice, which stores its prices as prepared text.
     */
    private double smsTripPrice;
    /**
     * Display name kept next to countryId, so the rate can be shown without looking the country up
     * again.
     */
    private String countryName;
    private String networkName;
    private Date fromDate;
    private Date toDate;

    public void setId(int id) {
        this.id = id;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentEn() {
        return contentEn;
    }

    public void setContentEn(String contentEn) {
        this.contentEn = contentEn;
    }

    public void setSmsTripPrice(double smsTripPrice) {
        this.smsTripPrice = smsTripPrice;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }
}
