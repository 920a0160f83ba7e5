/*
 * Draws a list of points as a map polyline whose colour, width and z-index follow its selected and
 * thin flags. getBounds reduces the points to a corner pair, which getCenterPoint averages and
 * isInBounds compares against a view rectangle. Pixel widths come in two sizes chosen by
 * DisplayUtils.isHighDensity. The list is stored without copying, so later changes to it show up
 * in the next bounds or centre computation.
 */
package map.items;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class DefaultPolylineItem implements PolylineMapItem {

    /**
     * Line style flags reported by isDotted and isDashed; they are protected so subclasses can
     * change them.
     */
    protected boolean dotted, dashed;

    private boolean thin = false, selected = false, selectable = true;
    private ArrayList<LatLng> points;
    /**
     * width starts at 0, which makes getWidth pick a width from the current state.
     */
    private int selectedStrokeColor, strokeColor, width = 0;

    public DefaultPolylineItem(ArrayList<LatLng> points, boolean selectable, int selectedStrokeColor, int strokeColor, boolean dotted, boolean dashed) {
        setPoints(points);
        setSelectable(selectable);
        this.selectedStrokeColor = selectedStrokeColor;
        this.strokeColor = strokeColor;
        this.dotted = dotted;
        this.dashed = dashed;
    }

    public Pair<LatLng, LatLng> getBounds() {
        // Returns null when no list is set; an empty list instead returns the untouched seeds
        // (-90, 180) and (90, -180).
        if (points == null) return null;

        double maxLat = -90D;
        double minLng = 180D;
        double minLat = 90D;
        double maxLng = -180D;

        for (LatLng point : points) {
            if (point.latitude < minLat) {
                minLat = point.latitude;
            }
            if (point.longitude < minLng) {
                minLng = point.longitude;
            }

            if (point.latitude > maxLat) {
                maxLat = point.latitude;
            }

            if (point.longitude > maxLng) {
                maxLng = point.longitude;
            }
        }

        // first carries the largest latitude with the smallest longitude, and second carries the
        // smallest latitude with the largest longitude, the same corner order that
        // AbstractMarkerItem.isInBounds uses.
        LatLng northEast = new LatLng(maxLat, minLng);
        LatLng southWest = new LatLng(minLat, maxLng);
        return new Pair<>(northEast, southWest);
    }

    protected int getDefaultWidth(Context context) {
        return DisplayUtils.isHighDensity(context) ? 28 : 12;
    }

    protected int getThinWidth(Context context) {
        return DisplayUtils.isHighDensity(context) ? 14 : 6;
    }

    protected int getSelectedWidth(Context context) {
        return DisplayUtils.isHighDensity(context) ? 32 : 16;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setThin(boolean thin) {
        this.thin = thin;
    }

    public void setPoints(ArrayList<LatLng> points) {
        this.points = points;
    }

    @Override
    public LatLng getCenterPoint() {
        Pair<LatLng, LatLng> coordinates = getBounds();
        double maxLat = coordinates.first.latitude;
        double minLat = coordinates.second.latitude;
        double minLng = coordinates.second.longitude;
        double maxLng = coordinates.first.longitude;

        // This is the midpoint of the bounding box, not the mean of the points: latitudes 50, 50,
        // 52 and longitudes 19, 19, 21 give (51, 20).
        double latCenter = (double) ((double) (maxLat + minLat) / 2);
        double lonCenter = (double) ((double) (maxLng + minLng) / 2);

        return new LatLng(latCenter, lonCenter);
    }

    @Override
    public ArrayList<LatLng> getPoints() {
        return points;
    }

    @Override
    public int getStrokeColor(Context context) {
        return isSelected() ? selectedStrokeColor : strokeColor;
    }

    @Override
    public int getWidth(Context context) {
        // a non-positive width means the width follows the current state
        int width = this.width;
        if (width <= 0) {
            // thin is checked first, so a thin selected line still uses the thin width; on a
            // high-density screen, a selected line that is not thin gets 32.
            width = thin ? getThinWidth(context) : (selected ? getSelectedWidth(context) : getDefaultWidth(context));
        }
        return width;
    }

    @Override
    public boolean hasPosition() {
        return points != null && points.size() > 0;
    }

    @Override
    public boolean isVisible(boolean isHighDensity, int zoom) {
        return true;
    }

    @Override
    public boolean isInBounds(Pair<LatLng, LatLng> bounds) {
        Pair<LatLng, LatLng> myBounds = getBounds();
        // Strict overlap of two rectangles laid out as in getBounds: they overlap unless one lies
        // wholly beyond the other, and rectangles that only touch at an edge do not count.
        return bounds.first.latitude > myBounds.second.latitude && bounds.second.latitude < myBounds.first.latitude && (bounds.first.longitude < myBounds.second.longitude && bounds.second.longitude > myBounds.first.longitude);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean supportsDynamicMapActions() {
        return true;
    }

    public int visibleFromZoom(boolean isHighDensity) {
        return -1;
    }

    public int getZIndex() {
        // Thin lines go lowest (0) and selected ones highest (2); thin wins when both flags are
        // set.
        return thin ? 0 : (selected ? 2 : 1);
    }

    public boolean isSelectable() {
        return selectable;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isDotted() {
        return dotted;
    }

    @Override
    public boolean isDashed() {
        return dashed;
    }
}
