// Stand-in for Google Play services (maps/places/common): not the real library; the stand-in map needs no native set-up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns the Play services status code, as the real call does. */
    public static synchronized int initialize(Context context) {
        // Unlike the real call, this sets nothing up and only reports the status.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
