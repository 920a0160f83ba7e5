/*
 * Describes a circle by its centre point and a radius from getRange, with fill and stroke colours
 * and an optional stroke.
 */
package map.items;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

public interface CircleMapItem extends MapItem {

    int getFillColor(Context context);

    int getStrokeColor(Context context);

    int getStrokeWidth(Context context);

    LatLng getCenterPoint();

    double getRange();

    boolean useStroke();
}
