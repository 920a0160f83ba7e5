/*
 * Shows one shipment as a fixed-icon marker at its coordinates, given in millionths of a degree.
 * The marker is titled by the shipment and surrounded by an area whose radius is the shipment's
 * Range.
 */
package map.items;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;

public class ShipmentMarkerItem extends AbstractMarkerItem {

    protected ShipmentItem shipment;

    public ShipmentMarkerItem(ShipmentItem shipment) {
        this.shipment = shipment;
    }

    @Override
    public int getAdditionalAreaColorResId() {
        // This colour resource tints the area drawn with the radius from getAdditionalAreaRange.
        return R.color.shipment_range_area;
    }

    @Override
    public int getAdditionalAreaRange() {
        return shipment.Range;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        return ColorUtils.getIconBitmap(context,R.drawable.shipment_marker);
    }

    @Override
    public String getName(Context context) {
        return shipment.Title;
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(((double) shipment.Latitude) / 1E6D, ((double) shipment.Longitude / 1E6D));
    }

    @Override
    public int getZIndex() {
        // 100 places unselected shipments level with plain track markers and above unselected
        // vehicles (10); selected ones jump to Integer.MAX_VALUE - 1.
        return isSelected ? 2147483646 : 100;
    }
}
