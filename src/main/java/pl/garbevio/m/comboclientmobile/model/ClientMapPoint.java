/*
 * Stores a map position as integer millionths of a degree, built from a LatLng and compared
 * exactly, field by field.
 */
package pl.garbevio.m.comboclientmobile.model;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * A point in millionths of a degree: X longitude, Y latitude.
 */
public class ClientMapPoint implements Serializable {
    public int X;
    public int Y;

    public ClientMapPoint() {
    }

    public ClientMapPoint(LatLng position) {
        // Rounds to the nearest millionth: longitude 21.0122287 gives 21012229.
        this.X = (int) Math.round(position.longitude * 1E6);
        this.Y = (int) Math.round(position.latitude * 1E6);
    }

    public boolean isTheSame(ClientMapPoint other) {
        return other != null && other.X == X && other.Y == Y;
    }
}
