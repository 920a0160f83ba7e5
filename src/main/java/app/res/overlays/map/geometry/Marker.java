package app.res.overlays.map.geometry;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker's footprint on the map: its center and its width and height in degrees.
 */
public class Marker {
    private final LatLng center;
    private final double width;
    private final double height;

    public Marker(LatLng center, double width, double height) {
        this.center = center;
        this.width = width;
        this.height = height;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
