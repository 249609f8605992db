/*
 * Handles each incoming intent on the IntentService worker thread by running one probe-and-login
 * pass, skipping null intents. A busy flag is raised around the pass; an intent that finds it
 * raised is logged in debug mode and dropped rather than queued. Exceptions from the pass are
 * logged and swallowed, so one failed pass does not end the service. A separate helper reads the
 * last location known to the network provider and tolerates a missing location permission.
 */
package com.jalrolix.roamingapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.jalrolix.roamingapp.utils.AppConfig;
import com.jalrolix.roamingapp.utils.AppLogger;
import com.jalrolix.roamingapp.utils.TagUtil;

public class WisprLoginService extends IntentService {

    private static final String TAG = TagUtil.tag(WisprLoginService.class);

    private boolean doingWork = false;

    public WisprLoginService() {
        super("WisprLoginService");
    }

    @Override
    protected final void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }

        if (doingWork) {
            if (AppConfig.isDebugModeOn()) {
                AppLogger.debug(TAG, "Already have a probe/login in progress");
            }
            return;
        }

        try {
            doingWork = true;

            checkProbeAndMaybeLogin();
        } catch (Exception e) {
            AppLogger.err(TAG, "Uncaught exception", e);
        }
        // Cleared after the try/catch, so a pass that ended in a caught exception still leaves the
        // service ready for the next intent.
        doingWork = false;
    }

    private void checkProbeAndMaybeLogin() {
    }

    private void doLogin() {
        LocationManager lm  = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            // Without location permission this call throws SecurityException, which the catch
            // below absorbs; with no cached fix it returns null and both coordinates stay null.
            Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // Boxed Double so each coordinate can stay null when no location is available.
            Double lastKnownLat = null, lastKnownLng = null;

            if(lastKnownLocation != null) {
                lastKnownLat = lastKnownLocation.getLatitude();
                lastKnownLng = lastKnownLocation.getLongitude();
            }
        }
        catch(SecurityException e) {
        }
    }
}
