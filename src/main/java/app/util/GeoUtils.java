/*
 * Provides geometry helpers for map coordinates: a bounds-versus-marker separation test, and
 * shifts of a point by metre offsets on a sphere of radius 6378137 m. It also measures distance
 * through Android's Location, tests whether a point lies near a polyline or inside a polygon, and
 * projects to local metre offsets. The path test builds on toMetersOffset and falls back to
 * distanceMeters.
 */
package app.util;

import android.location.Location;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import app.res.overlays.map.geometry.Bounds;
import app.res.overlays.map.geometry.Marker;

public class GeoUtils {

    public static boolean isSeparated(Bounds bounds, Marker marker) {

        double distanceLng = Math.abs(bounds.getCenter().longitude
                - marker.getCenter().longitude);
        double distanceLat = Math.abs(bounds.getCenter().latitude
                - marker.getCenter().latitude);
        LatLng ne = bounds.getNorthEast();
        LatLng sw = bounds.getSouthWest();
        // The half extents of the bounds: latitude from the centre to the south-west corner,
        // longitude from the centre to the north-east corner.
        LatLng edgePoint = new LatLng(Math.abs(bounds.getCenter().latitude  - sw.latitude),
                Math.abs(bounds.getCenter().longitude - ne.longitude));

        double markerSpanLng = marker.getWidth() / 2.0;
        double markerSpanLat = marker.getHeight() / 2.0;

        // The marker is treated as a rectangle of half-width and half-height around its centre, in
        // the same units as the coordinate differences. For example, with bounds half extents of 1
        // lat and 2 lng and a 2-by-2 marker 5 lng away, 5 > 1 + 2 gives true.
        if( distanceLng > markerSpanLng + edgePoint.longitude) {
            return true;
        }
        if( distanceLat > markerSpanLat + edgePoint.latitude) {
            return true;
        }
        // If the centres are within the marker's half span on either axis, and the checks above
        // did not fail, the shapes overlap.
        if( distanceLng <= markerSpanLng) {
            return false;
        }
        if( distanceLat <= markerSpanLat) {
            return false;
        }

        double dx = distanceLng - markerSpanLng;
        double dy = distanceLat - markerSpanLat;

        // In the corner case, the squared gap is compared with the product of the two half
        // extents. For a marker at (1.5, 2.5) with half spans of 1, dx is 1.5 and dy is 0.5,
        // giving 2.5, which is greater than 1 × 2, so the result is true.
        return !(dx * dx + dy * dy <= edgePoint.latitude * edgePoint.longitude);
    }

    public static LatLng offsetSouthWest(LatLng center,
                                         double deltaLongitude, double deltaLatitude) {
        // Latitude moves by metres / R converted to degrees, and longitude is also divided by
        // cos(latitude) because meridians converge. The first delta is the longitude shift and the
        // second is the latitude shift. At the equator, 1000 m is about 0.00898 degrees; at 60
        // degrees latitude, 1000 m east is about 0.01797 degrees of longitude. Near the poles the
        // cosine nears zero and the longitude shift grows without bound.
        final double EARTH_RADIUS = 6378137;
        final double PI_180 = Math.PI / 180;
        return new LatLng(
                center.latitude  - (deltaLatitude / EARTH_RADIUS) * (180 / Math.PI),
                center.longitude -  deltaLongitude / EARTH_RADIUS * (180 / Math.PI) / Math.cos(center.latitude * PI_180));
    }

    public static LatLng offsetNorthWest(LatLng center, double deltaLongitude, double deltaLatitude) {
        // Same spherical approximation as offsetSouthWest, with latitude added and longitude
        // subtracted.
        final double EARTH_RADIUS = 6378137;
        final double PI_180 = Math.PI / 180;
        return new LatLng(
                center.latitude + (deltaLatitude / EARTH_RADIUS) * (180 / Math.PI),
                center.longitude - deltaLongitude / EARTH_RADIUS * (180 / Math.PI) / Math.cos(center.latitude * PI_180));
    }

    public static LatLng offsetNorthEast(LatLng center, double deltaLongitude, double deltaLatitude) {
        // Same approximation, with both deltas added.
        final double EARTH_RADIUS = 6378137;
        final double PI_180 = Math.PI / 180;
        return new LatLng(
                center.latitude + (deltaLatitude / EARTH_RADIUS) * (180 / Math.PI),
                center.longitude + deltaLongitude / EARTH_RADIUS * (180 / Math.PI) / Math.cos(center.latitude * PI_180));
    }

    public static LatLng offsetSouthEast(LatLng center, double deltaLongitude, double deltaLatitude) {
        // Same approximation, with latitude subtracted and longitude added.
        final double EARTH_RADIUS = 6378137;
        final double PI_180 = Math.PI / 180;
        return new LatLng(
                center.latitude - (deltaLatitude / EARTH_RADIUS) * (180 / Math.PI),
                center.longitude + deltaLongitude / EARTH_RADIUS * (180 / Math.PI) / Math.cos(center.latitude * PI_180));
    }

    public static double distanceMeters(LatLng point1, LatLng point2) {
        // distanceBetween writes the distance in metres to slot 0; the other slots receive
        // bearings and are ignored.
        float[] result = new float[5];
        Location.distanceBetween(point1.latitude, point1.longitude, point2.latitude, point2.longitude, result);
        return result[0];
    }

    /**
     * True when the point lies within tolerance metres of a segment of the path. Segments are
     * taken as straight lines in the local metre plane (geodesic is not told apart).
     */
    public static boolean isLocationOnPath(LatLng point, java.util.List<LatLng> path, boolean geodesic, double tolerance) {
        // The point is the origin of each segment's local frame, so the nearest point on the
        // segment is the origin projected onto it, with t clamped to [0, 1]. For example, a =
        // (-10, 5) and b = (10, 5) give t = 0.5 and a nearest point of (0, 5), which is 5 m away.
        // An empty path returns false.
        for (int i = 0; i + 1 < path.size(); i++) {
            Pair<Double, Double> a = toMetersOffset(point, path.get(i));
            Pair<Double, Double> b = toMetersOffset(point, path.get(i + 1));
            double dx = b.first - a.first;
            double dy = b.second - a.second;
            double lengthSq = dx * dx + dy * dy;
            // A zero-length segment, where both ends are the same point, uses t = 0 instead of
            // dividing by zero.
            double t = lengthSq == 0 ? 0 : Math.max(0, Math.min(1, -(a.first * dx + a.second * dy) / lengthSq));
            double x = a.first + t * dx;
            double y = a.second + t * dy;
            if (Math.sqrt(x * x + y * y) <= tolerance) {
                return true;
            }
        }
        // A one-point path has no segments, so it is checked by direct distance.
        return path.size() == 1 && distanceMeters(point, path.get(0)) <= tolerance;
    }

    /**
     * True when the point is inside the polygon (even-odd rule on latitude and longitude).
     */
    public static boolean containsLocation(LatLng point, java.util.List<LatLng> polygon, boolean geodesic) {
        boolean inside = false;
        // Ray casting: j trails i, so every edge, including the closing edge from the last vertex
        // to the first, is tested once. Each edge that straddles the point's latitude and crosses
        // east of it flips the result. An empty polygon returns false. The geodesic flag is
        // ignored.
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            // The straddle test ensures the two latitudes differ before the division, so the
            // division is never by zero.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static Pair<Double, Double> toMetersOffset(LatLng a, LatLng b) {
        // Equirectangular projection: x grows east of a, scaled by the cosine of b's latitude, and
        // y grows as b lies further south of a. For example, b 0.001 degrees east of a at the
        // equator gives x of about 111.3 m.
        double metersX = ((b.longitude - a.longitude) * Math.PI / 180) * Math.cos(b.latitude * (Math.PI / 180)) * 6378137.0;
        double metersY = (a.latitude - b.latitude) * 6378137.0 * Math.PI / 180;
        return new Pair<>(metersX, metersY);
    }
}
