// Stand-in for Google Play services (maps/places/common): not the real library; keeps the camera, markers, settings and listeners it is given and has its MapView draw them.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final MapView view;
    private final Runnable redraw;
    private final UiSettings uiSettings;
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMarkerClickListener onMarkerClickListener;
    private OnCameraIdleListener onCameraIdleListener;

    GoogleMap(MapView view) {
        this.view = view;
        this.redraw = new Runnable() {
            @Override
            public void run() {
                GoogleMap.this.view.refresh();
            }
        };
        this.uiSettings = new UiSettings(redraw);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
        redraw.run();
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * Unlike the real map, which throws SecurityException when location permission is missing,
     * this stub stores the flag without checking.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        redraw.run();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(),
                view.getResources().getDisplayMetrics().density);
    }

    /** Moves the camera at once; the idle listener hears of it once the move has been drawn. */
    public void moveCamera(CameraUpdate update) {
        setCamera(update.position);
        cameraIdle();
    }

    /** The stand-in does not animate: the camera jumps as in moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    private void setCamera(CameraPosition position) {
        camera = CameraPosition.fromLatLngZoom(position.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        redraw.run();
    }

    List<Marker> getMarkers() {
        return markers;
    }

    /** A drag on the view: the point under the finger follows it. */
    void panBy(float dx, float dy) {
        Point center = new Point(Math.round(view.getWidth() / 2f - dx), Math.round(view.getHeight() / 2f - dy));
        setCamera(CameraPosition.fromLatLngZoom(getProjection().fromScreenLocation(center), camera.zoom));
    }

    void cameraIdle() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onCameraIdleListener != null) {
                    onCameraIdleListener.onCameraIdle();
                }
            }
        });
    }

    /** A tap on a marker: the listener may consume it, otherwise the camera centres on the marker. */
    void markerTapped(Marker marker) {
        // Unlike the real map, an unconsumed tap here only centres the camera and opens no info
        // window.
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), camera.zoom));
    }
}
