// Stand-in for Google Play services (maps/places/common): not the real library; a plain view that draws its GoogleMap's camera and markers (no tiles) and pans by dragging.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    /** The real MapView's map surface and my-location button carry these ids, and apps look them up. */
    private static final int MAP_SURFACE_ID = 1;
    private static final int MY_LOCATION_BUTTON_ID = 2;

    private GoogleMap map;
    private MapSurface surface;
    private ImageButton myLocationButton;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private boolean created;
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        RelativeLayout frame = new RelativeLayout(context);
        surface = new MapSurface(context);
        surface.setId(MAP_SURFACE_ID);
        frame.addView(surface, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        myLocationButton = new ImageButton(context);
        myLocationButton.setId(MY_LOCATION_BUTTON_ID);
        myLocationButton.setImageResource(android.R.drawable.ic_menu_mylocation);
        myLocationButton.setContentDescription("My location");
        myLocationButton.setVisibility(View.GONE);
        myLocationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToMyLocation();
            }
        });
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        frame.addView(myLocationButton, buttonParams);

        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new GoogleMap(this);
    }

    public void onCreate(Bundle savedInstanceState) {
        // The saved Bundle is ignored, so the camera is not restored from it as the real MapView
        // restores it.
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    /** Hands the map to the callback on the main thread; before onCreate it waits for onCreate. */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    public void onResume() {
        resumed = true;
        refresh();
    }

    public void onPause() {
        resumed = false;
    }

    public void onDestroy() {
        destroyed = true;
        waiting.clear();
    }

    /** The stand-in keeps no tile cache, so there is nothing to free. */
    public void onLowMemory() {
    }

    /** Shows the my-location button as the map's settings ask, and redraws while resumed. */
    void refresh() {
        myLocationButton.setVisibility(map.isMyLocationEnabled() && map.getUiSettings().isMyLocationButtonEnabled()
                ? View.VISIBLE : View.GONE);
        if (resumed) {
            surface.invalidate();
        }
    }

    /** Centres the camera on the newest last-known fix of the enabled location providers. */
    private void moveToMyLocation() {
        // Unlike the real button, which follows the map's own location layer, this jumps to the
        // newest last-known fix and does nothing when there is no fix or no permission.
        LocationManager manager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            return;
        }
        if (best != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(best.getLatitude(), best.getLongitude()), map.getCameraPosition().zoom));
        }
    }

    private class MapSurface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private final int touchSlop;
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        MapSurface(Context context) {
            super(context);
            density = getResources().getDisplayMetrics().density;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            paint.setTextSize(12 * density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int type = map.getMapType();
            boolean dark = type == GoogleMap.MAP_TYPE_SATELLITE || type == GoogleMap.MAP_TYPE_HYBRID;
            canvas.drawColor(type == GoogleMap.MAP_TYPE_TERRAIN ? 0xFFDDE8C8
                    : dark ? 0xFF2E3B2E : type == GoogleMap.MAP_TYPE_NONE ? Color.WHITE : 0xFFF2EFE9);

            Projection projection = map.getProjection();
            for (Marker marker : map.getMarkers()) {
                if (!marker.isVisible() || marker.getPosition() == null) {
                    continue;
                }
                Point p = projection.toScreenLocation(marker.getPosition());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFD93025);
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * density);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(p.x, p.y, 8 * density, paint);
                if (marker.getTitle() != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(dark ? Color.WHITE : Color.BLACK);
                    canvas.drawText(marker.getTitle(), p.x + 11 * density, p.y + 4 * density, paint);
                }
            }

            CameraPosition camera = map.getCameraPosition();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(dark ? Color.WHITE : 0xFF333333);
            canvas.drawText(String.format(java.util.Locale.US, "Map stand-in  %.5f, %.5f  zoom %.1f",
                    camera.target.latitude, camera.target.longitude, camera.zoom),
                    8 * density, getHeight() - 8 * density, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger drags and taps are handled, so unlike the real map, pinching and
            // double-tapping do not zoom.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) {
                        map.panBy(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        map.cameraIdle();
                    } else {
                        performClick();
                        Marker tapped = markerAt(downX, downY);
                        if (tapped != null) {
                            map.markerTapped(tapped);
                        }
                    }
                    return true;
                default:
                    return super.onTouchEvent(event);
            }
        }

        /** The visible marker nearest to the point, within 24 dp. */
        private Marker markerAt(float x, float y) {
            Projection projection = map.getProjection();
            Marker nearest = null;
            double nearestDistance = 24 * density;
            for (Marker marker : map.getMarkers()) {
                if (!marker.isVisible() || marker.getPosition() == null) {
                    continue;
                }
                Point p = projection.toScreenLocation(marker.getPosition());
                double distance = Math.hypot(p.x - x, p.y - y);
                if (distance <= nearestDistance) {
                    nearest = marker;
                    nearestDistance = distance;
                }
            }
            return nearest;
        }
    }
}
