/*
 * Holds a page label as a String, so any comparison of labels is textual.
 */
package com.jalrolix.roamingapp.model;

/**
 * One page number of the charge detail page strip, held as its label ("1", "2", ...).
 */
public class IndexPage {

    private String index;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
