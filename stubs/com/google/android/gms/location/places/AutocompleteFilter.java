// Stand-in for Google Play services (maps/places/common): not the real library; a place-type filter; the app passes none (null), so the stand-in offers no way to build one.
package com.google.android.gms.location.places;

public final class AutocompleteFilter {
    private AutocompleteFilter() {
    }
}
