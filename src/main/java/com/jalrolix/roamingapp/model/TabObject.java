/*
 * A value holder whose private nameTab is set once, by the constructor.
 */
package com.jalrolix.roamingapp.model;

/**
 * One entry of HomeActivity's tab history: the name of the tab that was opened.
 */
public class TabObject {
    private String nameTab;

    public TabObject(String nameTab) {
        this.nameTab = nameTab;
    }
}
