/*
 * Application class that lazily creates one Tracker shared by all screens. The method is
 * synchronized so that concurrent first calls still create only one.
 */
package com.jalrolix.roamingapp.activity;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: holds the analytics tracker the screens report to.
 */
public class MyApplicationActivity extends Application {

    private static Tracker tracker;

    public static synchronized Tracker tracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }
}
