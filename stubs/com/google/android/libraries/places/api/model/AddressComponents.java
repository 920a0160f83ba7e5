// Stand-in for the Google Places SDK (AddressComponents).
package com.google.android.libraries.places.api.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Built with a public constructor here, where the library uses AddressComponents.newInstance.
 */
public final class AddressComponents {
    private final List<AddressComponent> components;

    public AddressComponents(List<AddressComponent> components) {
        this.components = Collections.unmodifiableList(new ArrayList<AddressComponent>(components));
    }

    public List<AddressComponent> asList() {
        return components;
    }
}
