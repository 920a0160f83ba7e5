/*
 * Supplies default behaviour for point markers: a centred anchor, no extra area or details,
 * visibility at every zoom, and a selection state that subclasses read when choosing icons and
 * z-index. Subclasses provide the image, name and position, and both hasPosition and isInBounds
 * are derived from getPosition.
 */
package map.items;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

public abstract class AbstractMarkerItem implements MarkerMapItem {

    /**
     * Selection starts off and selectability on; subclasses read isSelected directly rather than
     * through the getter.
     */
    protected boolean isSelectable = true, isSelected;

    @Override
    public float anchorX() {
        return 0.5f;
    }

    @Override
    public float anchorY() {
        return 0.5f;
    }

    @Override
    public boolean hasPosition() {
        return getPosition() != null;
    }

    @Override
    public int getAdditionalAreaColorResId() {
        return 0;
    }

    @Override
    public int getAdditionalAreaRange() {
        return 0;
    }

    @Override
    public String getDetails(Context context) {
        return null;
    }

    @Override
    public boolean isVisible(boolean isHighDensity, int zoom) {
        return true;
    }

    @Override
    public boolean isInBounds(Pair<LatLng, LatLng> bounds) {
        LatLng position = getPosition();
        // Inclusive test where bounds.first is the corner with the largest latitude and smallest
        // longitude, and bounds.second is the opposite one; e.g. ((52, 20), (51, 21)) contains
        // (51.5, 20.5).
        return position != null && (position.longitude >= bounds.first.longitude && position.longitude <= bounds.second.longitude && (position.latitude <= bounds.first.latitude && position.latitude >= bounds.second.latitude));

    }

    public boolean isSelectable() {
        return isSelectable;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelectable(boolean selectable) {
        isSelectable = selectable;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean supportsDynamicMapActions() {
        return true;
    }

    @Override
    public int visibleFromZoom(boolean isHighDensity) {
        return -1;
    }
}
