// Stand-in for Google Play services Maps (StreetViewPanoramaLink): a neighbouring panorama.
package com.google.android.gms.maps.model;

public class StreetViewPanoramaLink {
    public final String panoId;
    public final float bearing;

    public StreetViewPanoramaLink(String panoId, float bearing) {
        this.panoId = panoId;
        this.bearing = bearing;
    }
}
