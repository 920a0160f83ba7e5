/*
 * Mutable holder for a start and an end coordinate; the constructor goes through the setters and
 * does not check for null.
 */
package map.items;

import com.google.android.gms.maps.model.LatLng;

public class LatLngPair {

    public LatLngPair(LatLng start, LatLng end) {
        setStart(start);
        setEnd(end);
    }

    public LatLng getStart() {
        return start;
    }

    public LatLng getEnd() {
        return end;
    }

    public void setStart(LatLng start) {
        this.start = start;
    }

    public void setEnd(LatLng end) {
        this.end = end;
    }

    private LatLng start;
    private LatLng end;


}
