// Stand-in for the Google Maps Android utility library (KmlPlacemark): a KML Placemark - its name, description
// and ExtendedData as properties, its geometries and resolved style.
package com.google.maps.android.data.kml;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.Feature;

import java.util.ArrayList;
import java.util.List;

public class KmlPlacemark extends Feature {
    static final int POINT = 0;
    static final int LINE = 1;
    static final int POLYGON = 2;

    /** One geometry: for polygons the outer ring comes first, inner rings follow. */
    static final class Geometry {
        final int type;
        final List<List<LatLng>> rings = new ArrayList<List<LatLng>>();

        Geometry(int type) {
            this.type = type;
        }
    }

    final List<Geometry> geometries = new ArrayList<Geometry>();
    String styleUrl;
    KmlStyle inlineStyle;

    void setProperty(String name, String value) {
        properties.put(name, value);
    }
}
