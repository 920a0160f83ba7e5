/*
 * Holds a map rectangle by its two corners and derives its center as the mean of their latitudes
 * and of their longitudes.
 */
package app.res.overlays.map.geometry;

import com.google.android.gms.maps.model.LatLng;

/**
 * A rectangle of the map given by its south-west and north-east corners.
 */
public class Bounds {
    private final LatLng southWest;
    private final LatLng northEast;

    public Bounds(LatLng southWest, LatLng northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    public LatLng getSouthWest() {
        return southWest;
    }

    public LatLng getNorthEast() {
        return northEast;
    }

    public LatLng getCenter() {
        // Corners (10, 20) and (14, 30) give the center (12, 25).
        return new LatLng((southWest.latitude + northEast.latitude) / 2.0,
                (southWest.longitude + northEast.longitude) / 2.0);
    }
}
