// Stand-in for Google Play services (maps/places/common): not the real library; looks places up in a small list of cities and airports kept here.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Places are matched against the fixed PLACES list, not fetched from Google's online Places
 * service as the real GeoDataApi does, and the client and filter arguments are never read, while
 * the real API sends its requests through the client and narrows predictions by the filter.
 */
public final class GeoDataApi {
    /** Everything the stand-in can find, in the order suggestions are offered. */
    private static final Place[] PLACES = {
            new Place("standin-hanoi", "Hanoi", "Vietnam", new LatLng(21.0285, 105.8542)),
            new Place("standin-han", "Noi Bai International Airport", "Soc Son, Hanoi, Vietnam", new LatLng(21.2212, 105.8072)),
            new Place("standin-hcmc", "Ho Chi Minh City", "Vietnam", new LatLng(10.8231, 106.6297)),
            new Place("standin-sgn", "Tan Son Nhat International Airport", "Tan Binh, Ho Chi Minh City, Vietnam", new LatLng(10.8185, 106.6588)),
            new Place("standin-danang", "Da Nang", "Vietnam", new LatLng(16.0544, 108.2022)),
            new Place("standin-bangkok", "Bangkok", "Thailand", new LatLng(13.7563, 100.5018)),
            new Place("standin-bkk", "Suvarnabhumi Airport", "Bang Phli, Samut Prakan, Thailand", new LatLng(13.6900, 100.7501)),
            new Place("standin-singapore", "Singapore", "Singapore", new LatLng(1.3521, 103.8198)),
            new Place("standin-sin", "Singapore Changi Airport", "Airport Boulevard, Singapore", new LatLng(1.3644, 103.9915)),
            new Place("standin-tokyo", "Tokyo", "Japan", new LatLng(35.6762, 139.6503)),
            new Place("standin-seoul", "Seoul", "South Korea", new LatLng(37.5665, 126.9780)),
            new Place("standin-paris", "Paris", "France", new LatLng(48.8566, 2.3522)),
            new Place("standin-london", "London", "United Kingdom", new LatLng(51.5074, -0.1278)),
            new Place("standin-lhr", "Heathrow Airport", "Hounslow, London, United Kingdom", new LatLng(51.4700, -0.4543)),
            new Place("standin-newyork", "New York", "NY, United States", new LatLng(40.7128, -74.0060)),
    };

    GeoDataApi() {
    }

    /**
     * Places whose name or address contains the query, ignoring case. Places inside the bounds,
     * when given, come first. No filter can be built, so filter is always null.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
            String query, LatLngBounds bounds, AutocompleteFilter filter) {
        String needle = query.trim().toLowerCase(Locale.ROOT);
        List<AutocompletePrediction> inside = new ArrayList<>();
        List<AutocompletePrediction> outside = new ArrayList<>();
        if (!needle.isEmpty()) {
            for (Place place : PLACES) {
                if (place.getName().toString().toLowerCase(Locale.ROOT).contains(needle)
                        || place.address.toLowerCase(Locale.ROOT).contains(needle)) {
                    AutocompletePrediction prediction = new AutocompletePrediction(place, needle);
                    if (bounds == null || bounds.contains(place.getLatLng())) {
                        inside.add(prediction);
                    } else {
                        outside.add(prediction);
                    }
                }
            }
        }
        inside.addAll(outside);
        return new PendingResult<>(new AutocompletePredictionBuffer(new Status(Status.SUCCESS), inside));
    }

    /** The places with the given ids; a NOT_FOUND error when none of them is known. */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> found = new ArrayList<>();
        for (String placeId : placeIds) {
            for (Place place : PLACES) {
                if (place.getId().equals(placeId)) {
                    found.add(place);
                }
            }
        }
        Status status = found.isEmpty() ? new Status(Status.ERROR, "NOT_FOUND") : new Status(Status.SUCCESS);
        return new PendingResult<>(new PlaceBuffer(status, found));
    }
}
