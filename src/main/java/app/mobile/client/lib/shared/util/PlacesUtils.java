package app.mobile.client.lib.shared.util;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;

/**
 * Sets up the Places search: the country it is limited to and the area its results favour.
 */
public class PlacesUtils {

    private static final double KM_PER_DEGREE = 111.32;

    public static void setCountryRestriction(AutocompleteSupportFragment fragment, String country) {
        fragment.setCountry(country);
    }

    /**
     * Favours results within radiusKm of center. A null center leaves the bias as it is.
     */
    public static void setLocationBias(AutocompleteSupportFragment fragment, LatLng center, double radiusKm) {
        if (center != null)
            fragment.setLocationBias(boundsAround(center, radiusKm));
    }

    /**
     * The square of side 2 * radiusKm centred on center.
     */
    public static LatLngBounds boundsAround(LatLng center, double radiusKm) {
        double latDelta = radiusKm / KM_PER_DEGREE;
        double lngDelta = radiusKm / (KM_PER_DEGREE * Math.max(Math.cos(Math.toRadians(center.latitude)), 0.01));
        return new LatLngBounds(new LatLng(center.latitude - latDelta, center.longitude - lngDelta),
                new LatLng(center.latitude + latDelta, center.longitude + lngDelta));
    }
}
