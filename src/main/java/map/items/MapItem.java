/*
 * Common contract for map content: whether it has a position, visibility by zoom and screen
 * density, stacking order, selectability and a test against a view rectangle.
 */
package map.items;

import android.util.Pair;

import com.google.android.gms.maps.model.LatLng;

public interface MapItem {

    boolean hasPosition();

    boolean isVisible(boolean isHighDensity, int zoom);

    boolean supportsDynamicMapActions();

    int getZIndex();

    boolean isSelectable();

    boolean isInBounds(Pair<LatLng, LatLng> bounds);

    int visibleFromZoom(boolean isHighDensity);
}
