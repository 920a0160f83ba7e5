/*
 * Map marker for a parking area. Its position comes from integer coordinates, and its icon comes
 * from the bitmap cache or a fallback drawable. It is always selectable, drawn at z-index -1 and
 * visible from zoom 12. Two markers are equal when they share a PointId.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.soldarel.commands.BitmapCache;
import app.util.ColorUtils;
import map.items.AbstractMarkerItem;

public class ParkingData extends AbstractMarkerItem {

    private LatLng position = null;

    public long PointId;
    public long ChangeId;
    public String Name;
    public long IconId;
    public int Lat;
    public int Lon;
    public String Kml;

    @Override
    public LatLng getPosition() {

        // Lat and Lon are millionths of a degree, so Lat 52229700 becomes 52.2297. The LatLng is
        // built once and cached, so later changes to Lat or Lon do not move it.
        if (position == null)
            position = new LatLng((double) Lat / 1e6, (double) Lon / 1e6);

        return position;
    }

    @Override
    public Bitmap getMapImage(Context context) {

        // When nothing is cached under IconId, it falls back to the parkingMarker drawable passed
        // through ColorUtils.getColoredBitmap.
        if (BitmapCache.getBitmap(IconId) != null)
            return BitmapCache.getBitmap(IconId);
        else
            return ColorUtils.getColoredBitmap(context, R.drawable.parkingMarker);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    /**
     * Dwa obszary parkingowe o tym samym PointId traktujemy jako ten sam obszar.
     */
    @Override
    public boolean equals(Object obj) {

        if (!(obj instanceof ParkingData))
            return false;

        return PointId == ((ParkingData) obj).PointId;
    }

    @Override
    public int hashCode() {
        // Derived from PointId alone, which keeps it consistent with equals.
        return (int) PointId;
    }

    @Override
    public int getZIndex() {
        return -1;
    }

    @Override
    public String getDetails(Context context) {
        return context.getString(R.string.parkingDetails);
    }

    @Override
    public String getName(Context context) {
        return Name;
    }

    @Override
    public int visibleFromZoom(boolean showOtherMapItems) {
        return 12;
    }
}
