// Stand-in for Google Play services (maps/places/common): not the real library; entry point of the Places API.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class Places {
    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }
}
