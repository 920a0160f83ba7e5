// Stand-in for the Google Places SDK (AutocompleteSupportFragment): a search row (icon, text field). Without
// Google's Places service, typed text is looked up with the platform Geocoder, limited to the set country and
// biased to the set area; the first match is the selected place, and no match reports an error status.
package com.google.android.libraries.places.widget;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the library fragment, there is no setPlaceFields, setHint or setText, and no prediction
 * list: a search runs only on the keyboard action.
 */
public class AutocompleteSupportFragment extends Fragment {
    private PlaceSelectionListener listener;
    private String country;
    private LatLngBounds locationBias;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    public AutocompleteSupportFragment setCountry(String country) {
        this.country = country;
        return this;
    }

    /**
     * The library version takes a LocationBias such as RectangularBounds rather than a
     * LatLngBounds.
     */
    public AutocompleteSupportFragment setLocationBias(LatLngBounds bounds) {
        this.locationBias = bounds;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        ImageView icon = new ImageView(inflater.getContext());
        icon.setImageResource(android.R.drawable.ic_menu_search);
        row.addView(icon);
        final AppCompatEditText input = new AppCompatEditText(inflater.getContext());
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(String.valueOf(input.getText()));
                return true;
            }
        });
        row.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return row;
    }

    private void search(String query) {
        if (listener == null) return;
        Place place = null;
        if (Geocoder.isPresent() && query.trim().length() > 0) {
            try {
                List<Address> found = locationBias != null
                        ? new Geocoder(requireContext()).getFromLocationName(query, 5,
                        locationBias.southwest.latitude, locationBias.southwest.longitude,
                        locationBias.northeast.latitude, locationBias.northeast.longitude)
                        : new Geocoder(requireContext()).getFromLocationName(query, 5);
                if (found != null) {
                    for (Address address : found) {
                        // The country is compared, ignoring case, with each geocoder result's
                        // country code, and the first match among up to five results wins; no
                        // match, or no geocoder, ends in the ERROR status.
                        if (country == null || country.equalsIgnoreCase(address.getCountryCode())) {
                            place = toPlace(query, address);
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                listener.onError(new Status(CommonStatusCodes.NETWORK_ERROR, e.toString()));
                return;
            }
        }
        if (place != null) {
            listener.onPlaceSelected(place);
        } else {
            listener.onError(new Status(CommonStatusCodes.ERROR, "no place found for \"" + query + "\""));
        }
    }

    private static Place toPlace(String query, Address address) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            if (line.length() > 0) line.append(", ");
            line.append(address.getAddressLine(i));
        }
        List<AddressComponent> components = new ArrayList<AddressComponent>();
        if (address.getCountryCode() != null) {
            components.add(new AddressComponent(address.getCountryName(), address.getCountryCode(), Arrays.asList("country", "political")));
        }
        if (address.getLocality() != null) {
            components.add(new AddressComponent(address.getLocality(), address.getLocality(), Arrays.asList("locality", "political")));
        }
        // Falls back to the typed query when the geocoder gives no feature name.
        String name = address.getFeatureName() != null ? address.getFeatureName() : query;
        return new Place(name, line.toString(), new LatLng(address.getLatitude(), address.getLongitude()), new AddressComponents(components));
    }
}
