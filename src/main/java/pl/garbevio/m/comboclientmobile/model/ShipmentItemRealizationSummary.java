package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * How a shipment item was carried out: distance (km) and time along the recorded track and
 * along the optimal route.
 */
public class ShipmentItemRealizationSummary implements Serializable {
    public int ShipmentItemId;
    public double TotalDistanceFromTrack;
    public TimeSpan TotalTimeFromTrack;
    public double TotalDistanceFromOptimalRoute;
    public TimeSpan TotalTimeFromOptimalRoute;

    /**
     * A duration as the server sends it; toString gives h:mm:ss.
     */
    public static class TimeSpan implements Serializable {
        public double TotalMilliseconds;

        @Override
        public String toString() {
            long seconds = (long) (TotalMilliseconds / 1000);
            return String.format(java.util.Locale.US, "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        }
    }

    public ShipmentItemRealizationSummary() {
    }
}
