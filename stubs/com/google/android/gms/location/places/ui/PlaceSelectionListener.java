// Stand-in for Google Play services (maps/places/common): not the real library; told which place the user picked in a PlaceAutocompleteFragment.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
