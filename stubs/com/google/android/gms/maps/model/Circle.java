// Stand-in for Google Play services Maps (Circle): a circle kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    /**
     * Fill colour, stroke colour and z-index cannot change after creation, and stroke width is
     * dropped, whereas the real Circle has setters for each.
     */
    private final int fillColor;
    private final int strokeColor;
    private final float zIndex;
    private boolean visible;

    /** Made by the stand-in GoogleMap, which passes the list that holds its circles. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.center = options.center;
        this.radius = options.radius;
        this.fillColor = options.fillColor;
        this.strokeColor = options.strokeColor;
        this.zIndex = options.zIndex;
        this.visible = options.visible;
        owner.add(this);
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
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
}
