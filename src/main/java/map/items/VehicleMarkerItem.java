/*
 * Draws a vehicle's latest record as a marker whose icon shows whether it is moving and in which
 * direction, titled with its speed and the localized unit. When the record itself is flagged as
 * selected and GPS accuracy exceeds 100, an accuracy area of that radius is drawn. Unselected
 * vehicles appear only from zoom 13 on high-density screens or 14 otherwise, and isVisible and
 * visibleFromZoom share these thresholds.
 */
package map.items;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;

public class VehicleMarkerItem extends AbstractMarkerItem {

    protected ClientRecData record;

    public VehicleMarkerItem(Activity act, ClientRecData record) {
        this.record = record;
    }

    public ClientRecData getRecord() {
        return record;
    }

    private int getIconResId() {
        // Speeds up to 5 count as stopped and get the same icon regardless of direction.
        if (record.Speed <= 5) {
            return isSelected ? R.drawable.vehicle_stopped_selected : R.drawable.vehicle_stopped;
        } else {
            // Integer division picks one of eight 45-degree sectors starting at 0: Dir 100 gives 2
            // and the 90 icon, and Dir 44 still gives the 0 icon.
            switch (record.Dir / 45) {
                case 0:
                    return isSelected ? R.drawable.vehicle_dir_0_selected : R.drawable.vehicle_dir_0;
                case 1:
                    return isSelected ? R.drawable.vehicle_dir_45_selected : R.drawable.vehicle_dir_45;
                case 2:
                    return isSelected ? R.drawable.vehicle_dir_90_selected : R.drawable.vehicle_dir_90;
                case 3:
                    return isSelected ? R.drawable.vehicle_dir_135_selected : R.drawable.vehicle_dir_135;
                case 4:
                    return isSelected ? R.drawable.vehicle_dir_180_selected : R.drawable.vehicle_dir_180;
                case 5:
                    return isSelected ? R.drawable.vehicle_dir_225_selected : R.drawable.vehicle_dir_225;
                case 6:
                    return isSelected ? R.drawable.vehicle_dir_270_selected : R.drawable.vehicle_dir_270;
                case 7:
                    return isSelected ? R.drawable.vehicle_dir_315_selected : R.drawable.vehicle_dir_315;
            }
            // Directions whose sector falls outside 0 to 7, such as 360 or more, fall back to the
            // stopped icon.
            return isSelected ? R.drawable.vehicle_stopped_selected : R.drawable.vehicle_stopped;
        }
    }

    @Override
    public int getAdditionalAreaColorResId() {
        return R.color.vehicle_accuracy_area;
    }

    @Override
    public int getAdditionalAreaRange() {
        // Uses the record's own IsSelected flag, not the marker's selection; e.g. accuracy 150
        // gives a range of 150, while 80 gives none.
        return record.IsSelected && record.GpsAccuracy > 100 ? record.GpsAccuracy : 0;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        return ColorUtils.getIconBitmap(context,getIconResId());
    }

    @Override
    public String getName(Context context) {
        return String.valueOf(record.Speed) + " " + context.getResources().getString(R.string.speed_unit);
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(((double) record.Lat) / 1E6D, ((double) record.Lon / 1E6D));
    }

    @Override
    public boolean isVisible(boolean isHighDensity, int zoom) {
        return isSelected || (isHighDensity ? zoom >= 13 : zoom >= 14);
    }

    @Override
    public boolean supportsDynamicMapActions() {
        return true;
    }


    @Override
    public int visibleFromZoom(boolean isHighDensity) {
        return isSelected ? -1 : (isHighDensity ? 13 : 14);
    }

    @Override
    public int getZIndex() {
        return isSelected ? 2147483646 : 10;
    }
}
