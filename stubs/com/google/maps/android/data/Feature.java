// Stand-in for the Google Maps Android utility library (data.Feature): a map feature with string properties.
package com.google.maps.android.data;

import java.util.HashMap;
import java.util.Map;

public class Feature {
    protected final Map<String, String> properties = new HashMap<String, String>();

    public String getProperty(String name) {
        return properties.get(name);
    }
}
