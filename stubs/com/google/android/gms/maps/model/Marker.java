// Stand-in for Google Play services (maps/places/common): not the real library; a marker placed on a GoogleMap; changes are redrawn through the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final Runnable onChange;
    private final LatLng position;
    private final String title;
    private final String snippet;
    private boolean visible = true;
    private Object tag;

    /** Made by GoogleMap.addMarker; onChange redraws the map. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
