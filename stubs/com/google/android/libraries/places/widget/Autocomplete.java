// Stand-in for the Google Places SDK (Autocomplete): builds the intent of the autocomplete screen and reads the
// place its result carries.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/**
 * Unlike the library, there is no getStatusFromIntent, and the builder's mode and field list never
 * reach the intent.
 */
public final class Autocomplete {
    static final String EXTRA_PLACE = "com.google.android.libraries.places.PLACE";
    static final String EXTRA_COUNTRY = "com.google.android.libraries.places.COUNTRY";
    static final String EXTRA_BIAS = "com.google.android.libraries.places.BIAS";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    /** Builds the intent that opens the autocomplete screen (AutocompleteActivity). */
    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private String country;
        private LatLngBounds locationBias;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        /**
         * The library's setLocationBias takes a LocationBias such as RectangularBounds, not a
         * LatLngBounds.
         */
        public IntentBuilder setLocationBias(LatLngBounds bounds) {
            this.locationBias = bounds;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, AutocompleteActivity.class);
            if (country != null) {
                intent.putExtra(EXTRA_COUNTRY, country);
            }
            if (locationBias != null) {
                intent.putExtra(EXTRA_BIAS, new double[]{locationBias.southwest.latitude, locationBias.southwest.longitude,
                        locationBias.northeast.latitude, locationBias.northeast.longitude});
            }
            return intent;
        }
    }
}
