/*
 * Holds one price_discount row. Every field is set only in the constructor and there are no
 * setters, so a row cannot change once read.
 */
package com.jalrolix.roamingapp.fragment.dummy;

/**
 * One price discount row of the price_discount table: the country and network it applies to and
 * its text.
 */
public class PriceDiscount {

    private int id;
    private String country;
    private String content;
    private String network;

    public PriceDiscount(int id, String country, String content, String network) {
        this.id = id;
        this.country = country;
        this.content = content;
        this.network = network;
    }

    public int getId() {
        return id;
    }

    public String getCountry() {
        return country;
    }

    public String getContent() {
        return content;
    }

    public String getNetwork() {
        return network;
    }
}
