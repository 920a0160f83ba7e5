// Stand-in for Google Play services Maps (Polygon): an area kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library Polygon, points, colours, z-index and clickability have no setters, and
 * stroke width, geodesic and pattern are dropped.
 */
public final class Polygon {
    private final List<Polygon> owner;
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;
    private final float zIndex;
    private boolean visible;
    private boolean clickable;

    /** Made by the stand-in GoogleMap, which passes the list that holds its polygons. */
    public Polygon(PolygonOptions options, List<Polygon> owner) {
        this.owner = owner;
        this.points = new ArrayList<LatLng>(options.points);
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
        this.clickable = options.clickable;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isClickable() {
        return clickable;
    }
}
