// Stand-in for the Google Places SDK (AutocompleteActivity): a screen holding the autocomplete search row.
// The place found is returned as the activity result, read with Autocomplete.getPlaceFromIntent; an error
// returns RESULT_ERROR, backing out returns RESULT_CANCELED.
package com.google.android.libraries.places.widget;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

/**
 * Hosts the search row in place of the library's live prediction list.
 */
public class AutocompleteActivity extends FragmentActivity {
    public static final int RESULT_ERROR = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        AutocompleteSupportFragment fragment = new AutocompleteSupportFragment();
        Intent intent = getIntent();
        fragment.setCountry(intent.getStringExtra(Autocomplete.EXTRA_COUNTRY));
        if (intent.hasExtra(Autocomplete.EXTRA_BIAS)) {
            double[] b = intent.getDoubleArrayExtra(Autocomplete.EXTRA_BIAS);
            fragment.setLocationBias(new LatLngBounds(new LatLng(b[0], b[1]), new LatLng(b[2], b[3])));
        }
        fragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place));
                finish();
            }

            @Override
            public void onError(Status status) {
                // The library puts the error Status into the result intent; here no data is sent,
                // so the status is lost.
                setResult(RESULT_ERROR);
                finish();
            }
        });
        getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
    }
}
