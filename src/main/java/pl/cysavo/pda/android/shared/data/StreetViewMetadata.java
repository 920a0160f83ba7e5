package pl.cysavo.pda.android.shared.data;

import com.google.maps.model.LatLng;

import java.io.Serializable;

/**
 * The answer of the Street View metadata API: status ("OK" when a panorama exists), the
 * panorama's id, location, date and copyright.
 */
public class StreetViewMetadata implements Serializable {
    public static final String STATUS_OK = "OK";

    public String status;
    public String pano_id;
    public LatLng location;
    public String date;
    public String copyright;

    public StreetViewMetadata() {
    }

    public boolean isOk() {
        return STATUS_OK.equals(status);
    }
}
