// Stand-in for Google Play services (maps/places/common): not the real library; one of the places the stand-in's GeoDataApi knows.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Unlike the real Place, which is an interface, this is a class with no public address getter.
 */
public final class Place {
    private final String id;
    private final String name;
    /** Where the place lies, without its own name: "Soc Son, Hanoi, Vietnam". */
    final String address;
    private final LatLng latLng;

    Place(String id, String name, String address, LatLng latLng) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }
}
