/*
 * ParkingData variant that shows its raw Name and uses its own map marker image.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.graphics.Bitmap;

import app.util.ColorUtils;
import pl.cysavo.pda.android.easysharebusiness.R;

public class ChargingStationData extends ParkingData {
    @Override
    public String getName(Context context) {
        // Ignores the context and returns Name as stored, including null.
        return Name;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        // Uses the chargingStationMarker drawable instead of the parent's map image.
        return ColorUtils.loadBitmap(context, R.drawable.chargingStationMarker);
    }
}
