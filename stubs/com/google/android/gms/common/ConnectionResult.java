// Stand-in for Google Play services (maps/places/common): not the real library; the result of connecting a client to Play services.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int statusCode;
    private final PendingIntent resolution;

    public ConnectionResult(int statusCode, PendingIntent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    /** True when the failure carries an intent that lets the user fix it. */
    public boolean hasResolution() {
        return statusCode != SUCCESS && resolution != null;
    }

    /** Starts the resolution intent; its result comes back to the activity under requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (hasResolution()) {
            activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
        }
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + ", resolution=" + resolution + "}";
    }
}
