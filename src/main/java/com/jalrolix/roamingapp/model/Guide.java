/*
 * Holds a guide title with its body text; both are fixed at construction and have no setters.
 */
package com.jalrolix.roamingapp.model;

/**
 * One guide entry: a title and the text shown under it when the row is expanded.
 */
public class Guide {

    private String title;
    private String descripstion;

    public Guide(String title, String descripstion) {
        this.title = title;
        this.descripstion = descripstion;
    }

    public String getTitle() {
        return title;
    }

    public String getDescripstion() {
        return descripstion;
    }
}
