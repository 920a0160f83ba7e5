/*
 * Describes a line by its points, colour, width and dash style, with a centre point and a
 * selection setter.
 */
package map.items;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public interface PolylineMapItem extends MapItem {

    int getStrokeColor(Context context);

    int getWidth(Context context);

    LatLng getCenterPoint();

    ArrayList<LatLng> getPoints();

    void setSelected(boolean selected);

    boolean isDotted();

    boolean isDashed();
}
