/*
 * Adds what a point marker needs: a bitmap, title, details, anchor fractions and an optional
 * coloured area of a given range around the position.
 */
package map.items;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

public interface MarkerMapItem extends MapItem {

    Bitmap getMapImage(Context context);

    String getName(Context context);

    String getDetails(Context context);

    LatLng getPosition();

    float anchorX();

    float anchorY();

    int getAdditionalAreaColorResId();

    int getAdditionalAreaRange();
}
