/*
 * Holds one row of prices as text, with a getter and setter per value. No value is parsed or
 * computed here; each is stored and returned exactly as passed to its setter. The fields fall into
 * a voice group, an SMS group, a data group and a USSD callback group, each group carrying its own
 * block value.
 */
package com.jalrolix.roamingapp.model;

/**
 * Roaming prices of one network for one subscriber type, as read from vt_roaming_provider.
 * Prices are kept as the display text the price helper prepares.
 */
public class RoamingPrice {

    /**
     * Kept as text apart from priceZone; the two are separate values that callers set one by one.
     */
    private String strZone;
    private String countryName;
    private String networkName;
    /**
     * Block value for the voice prices that follow, from priceToVN through priceReceiveCall.
     */
    private String voiceBlock;
    private String priceZone;
    private String priceToVN;
    private String priceToOversea;
    private String priceToSatellite;
    private String priceReceiveCall;
    /**
     * The SMS prices: sending, receiving and the SMS trip price.
     */
    private String priceSendSMS;
    private String priceReceiveSMS;
    private String priceSendSMSTrip;
    /**
     * Block value paired with price3G and priceDailyData.
     */
    private String dataBlock;
    private String price3G;
    private String priceDailyData;
    /**
     * Paired with ussdBlock for the USSD callback price.
     */
    private String priceUssdCallback;
    private String ussdBlock;

    public String getStrZone() {
        return strZone;
    }

    public void setStrZone(String strZone) {
        this.strZone = strZone;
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

    public String getVoiceBlock() {
        return voiceBlock;
    }

    public void setVoiceBlock(String voiceBlock) {
        this.voiceBlock = voiceBlock;
    }

    public String getPriceZone() {
        return priceZone;
    }

    public void setPriceZone(String priceZone) {
        this.priceZone = priceZone;
    }

    public String getPriceToVN() {
        return priceToVN;
    }

    public void setPriceToVN(String priceToVN) {
        this.priceToVN = priceToVN;
    }

    public String getPriceToOversea() {
        return priceToOversea;
    }

    public void setPriceToOversea(String priceToOversea) {
        this.priceToOversea = priceToOversea;
    }

    public void setPriceToSatellite(String priceToSatellite) {
        this.priceToSatellite = priceToSatellite;
    }

    public String getPriceReceiveCall() {
        return priceReceiveCall;
    }

    public void setPriceReceiveCall(String priceReceiveCall) {
        this.priceReceiveCall = priceReceiveCall;
    }

    public String getPriceSendSMS() {
        return priceSendSMS;
    }

    public void setPriceSendSMS(String priceSendSMS) {
        this.priceSendSMS = priceSendSMS;
    }

    public String getPriceReceiveSMS() {
        return priceReceiveSMS;
    }

    public void setPriceReceiveSMS(String priceReceiveSMS) {
        this.priceReceiveSMS = priceReceiveSMS;
    }

    public String getPriceSendSMSTrip() {
        return priceSendSMSTrip;
    }

    public void setPriceSendSMSTrip(String priceSendSMSTrip) {
        this.priceSendSMSTrip = priceSendSMSTrip;
    }

    public String getDataBlock() {
        return dataBlock;
    }

    public void setDataBlock(String dataBlock) {
        this.dataBlock = dataBlock;
    }

    public String getPrice3G() {
        return price3G;
    }

    public void setPrice3G(String price3G) {
        this.price3G = price3G;
    }

    public void setPriceDailyData(String priceDailyData) {
        this.priceDailyData = priceDailyData;
    }

    public String getPriceUssdCallback() {
        return priceUssdCallback;
    }

    public void setPriceUssdCallback(String priceUssdCallback) {
        this.priceUssdCallback = priceUssdCallback;
    }

    public void setUssdBlock(String ussdBlock) {
        this.ussdBlock = ussdBlock;
    }
}
