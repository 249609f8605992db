// Stand-in for Google Play services (maps/places/common): not the real library; which map controls are shown.
package com.google.android.gms.maps;

public final class UiSettings {
    private final Runnable onChange;
    private boolean myLocationButtonEnabled = true;
    private boolean zoomControlsEnabled = false;
    private boolean mapToolbarEnabled = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        onChange.run();
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        // The value is only stored, because unlike the real map no zoom controls or toolbar are
        // drawn.
        zoomControlsEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
