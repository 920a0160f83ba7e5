// Stand-in for the Google Maps Android utility library (KmlContainer): a KML Document or Folder.
package com.google.maps.android.data.kml;

import java.util.ArrayList;
import java.util.List;

public class KmlContainer {
    final List<KmlPlacemark> placemarks = new ArrayList<KmlPlacemark>();
    final List<KmlContainer> containers = new ArrayList<KmlContainer>();

    public Iterable<KmlPlacemark> getPlacemarks() {
        return placemarks;
    }
}
