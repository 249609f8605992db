// Stand-in for Google Play services (maps/places/common): not the real library; converts between degrees and view pixels with the Web Mercator projection (256 dp world at zoom 0).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    /**
     * Only target and zoom count here, while the real projection also applies the camera's bearing
     * and tilt.
     */
    Projection(CameraPosition camera, int width, int height, float density) {
        this.worldSize = 256.0 * density * Math.pow(2, camera.zoom);
        this.centerX = worldX(camera.target.longitude);
        this.centerY = worldY(camera.target.latitude);
        this.width = width;
        this.height = height;
    }

    private double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private LatLng fromWorld(double x, double y) {
        double clampedY = Math.max(0, Math.min(worldSize, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clampedY / worldSize))));
        return new LatLng(latitude, x / worldSize * 360.0 - 180.0);
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - centerX;
        // Take the shorter way round the world.
        if (dx > worldSize / 2) {
            dx -= worldSize;
        } else if (dx < -worldSize / 2) {
            dx += worldSize;
        }
        return new Point((int) Math.round(width / 2.0 + dx),
                (int) Math.round(height / 2.0 + worldY(location.latitude) - centerY));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromWorld(centerX + point.x - width / 2.0, centerY + point.y - height / 2.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng southwest = fromWorld(centerX - width / 2.0, centerY + height / 2.0);
        LatLng northeast = fromWorld(centerX + width / 2.0, centerY - height / 2.0);
        if (width >= worldSize) {
            // The whole world fits across the view.
            southwest = new LatLng(southwest.latitude, -180.0);
            northeast = new LatLng(northeast.latitude, 179.999999);
        }
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
