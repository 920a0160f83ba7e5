/*
 * A polyline that can be filled and may leave out its outline.
 */
package map.items;

import android.content.Context;

public interface PolygonMapItem extends PolylineMapItem {

    boolean useStroke();

    int getFillColor(Context context);
}
