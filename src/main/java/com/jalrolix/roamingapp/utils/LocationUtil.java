/*
 * A lazily built singleton registers itself with LocationManager for the GPS and network
 * providers. It keeps the newest Location in currentLocation, fed by update callbacks and by
 * reading each provider's last fix. The connected flag makes connectToLocationClient return at
 * once when it is already registered, and lets onStop unregister only once; callers pair onStart
 * and onStop with their own lifecycle. Events go to a single listener that can be replaced at any
 * time, and updates arrive on the main looper.
 */
package com.jalrolix.roamingapp.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.List;

/**
 * The device's location, one per process, read through the system LocationManager. While
 * connected it receives updates from every enabled provider (GPS, network) and passes them on to
 * the one listener set.
 */
public class LocationUtil implements LocationListener {

    private static final String TAG = TagUtil.tag(LocationUtil.class);

    // Location update interval and distance
    private static final long UPDATE_INTERVAL = 10 * 1000;
    /**
     * Metres; with UPDATE_INTERVAL in milliseconds, an update comes no sooner than 10 s after the
     * previous one and only after a move of at least 10 m.
     */
    private static final float UPDATE_DISTANCE = 10;

    private static LocationUtil instance;
    private Context context;
    private LocationManager locationManager;
    private LocationUtilListener locationUtilListener;
    private Location currentLocation;
    /**
     * True only while updates are registered: set after a registration succeeds and cleared in
     * onStop.
     */
    private boolean connected;

    /**
     * Built once, on the application context of the first caller.
     */
    public static LocationUtil getInstance(Context context) {
        if (instance == null) {
            instance = new LocationUtil(context);
        }
        return instance;
    }

    private LocationUtil(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.connected = false;
    }

    /**
     * One listener only: the last one set gets the events.
     */
    public void setLocationUtilListener(LocationUtilListener listener) {
        this.locationUtilListener = listener;
    }

    /**
     * Starts location updates from the enabled providers and reports onConnected. Without a
     * location permission it does nothing, so it can be called again once the permission is
     * granted.
     */
    public void connectToLocationClient() {
        if (connected) {
            return;
        }
        if (!hasLocationPermission()) {
            AppLogger.debug(TAG, "connectToLocationClient: no location permission");
            return;
        }
        try {
            boolean requested = false;
            // getProviders(true) lists only enabled providers; all but GPS and network are skipped
            // here.
            for (String provider : locationManager.getProviders(true)) {
                if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                    // The main looper makes callbacks run on the UI thread, whichever thread calls
                    // this.
                    locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, UPDATE_DISTANCE, this, Looper.getMainLooper());
                    requested = true;
                }
            }
            // With both providers off nothing is registered and connected stays false; since
            // onProviderEnabled does nothing, enabling one later does not connect until the next
            // call.
            if (!requested) {
                AppLogger.debug(TAG, "connectToLocationClient: no location provider enabled");
                return;
            }
            connected = true;
            // Fills currentLocation from the last fixes before onConnected, so a listener that
            // calls getLastLocation there gets a value if any provider has one.
            updateCurrentLocation();
            if (locationUtilListener != null) {
                locationUtilListener.onConnected();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * The newest location known: the last update received, or else the providers' last fix.
     * Null when none is known yet.
     */
    public Location getLastLocation() {
        if (currentLocation == null) {
            // Reads the providers only while nothing is held; after that, newer locations come
            // from onLocationChanged or a direct updateCurrentLocation.
            updateCurrentLocation();
        }
        return currentLocation;
    }

    /**
     * Takes the newest last fix of the providers as the current location, if it is newer than the
     * one held.
     */
    public void updateCurrentLocation() {
        if (!hasLocationPermission()) {
            return;
        }
        try {
            List<String> providers = locationManager.getProviders(true);
            // Goes through every enabled provider and keeps the fix with the latest getTime: 5000
            // ms wins over a held 3000 ms, and an equal time keeps the held one.
            for (String provider : providers) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (currentLocation == null || location.getTime() > currentLocation.getTime())) {
                    currentLocation = location;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Life cycle method: on start, reconnects.
     */
    public void onStart() {
        connectToLocationClient();
    }

    /**
     * Life cycle method: on stop, stops the location updates.
     */
    public void onStop() {
        if (connected) {
            // removeUpdates unregisters this listener from every provider in one call.
            locationManager.removeUpdates(this);
            connected = false;
        }
    }

    /**
     * Status of Google Play services on the device (ConnectionResult.SUCCESS when usable).
     */
    public int getGooglePlayServicesStatus() {
        // Separate from the LocationManager connection above, which does not need Play services.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Replaces the held location without comparing times, unlike updateCurrentLocation.
        currentLocation = location;
        if (locationUtilListener != null) {
            locationUtilListener.onLocationChanged(location);
        }
    }

    /**
     * Status, enable and disable events are ignored and change neither connected nor the held
     * location.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /**
     * Events of the location connection.
     */
    public interface LocationUtilListener {
        void onConnected();

        void onLocationChanged(Location location);

        void onConnectionFailed(@NonNull ConnectionResult result);

        void onConnectionSuspended(int cause);
    }
}
