package app.client.android.core.shared.util;

import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.Arrays;

import app.mobile.client.lib.shared.util.PlacesUtils;

/**
 * Opens the Places search screen for a result. The picked place comes back to the activity's
 * onActivityResult under requestCode and is read with Autocomplete.getPlaceFromIntent.
 */
public class PlacePickerHelper {

    /**
     * Results favour places within radiusKm of location; a null location sets no bias.
     */
    public static void open(Activity activity, int requestCode, LatLng location, double radiusKm) {
        Autocomplete.IntentBuilder builder = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY,
                Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG));
        if (location != null)
            builder.setLocationBias(PlacesUtils.boundsAround(location, radiusKm));
        activity.startActivityForResult(builder.build(activity), requestCode);
    }
}
