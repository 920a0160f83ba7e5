// Stand-in for Google Play services Maps (MarkerOptions): what a new marker looks like.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /**
     * These values are readable only inside this package, while the real class offers getters such
     * as getPosition, getTitle and getAnchorU.
     */
    LatLng position;
    String title;
    String snippet;
    float rotation;
    float anchorU = 0.5f;
    float anchorV = 1f;
    float zIndex;
    boolean visible = true;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
