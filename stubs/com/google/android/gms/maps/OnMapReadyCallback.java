// Stand-in for Google Play services (maps/places/common): not the real library; told when a MapView's map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
