/*
 * Shows one track record as a marker at its start position, titled by its short start-position
 * name. The record's place in a shipment (first, middle, last, or part of a trace) picks both the
 * icon and the z-index. Subclasses such as the fuel marker replace only the icon choice and keep
 * this position and stacking.
 */
package map.items;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;

public class TrackMarkerItem extends AbstractMarkerItem {

    protected ClientTrackDataExtended track;

    protected int getIconResId() {
        // The checks run in this order, so a record matching more than one case takes the
        // earliest. First, middle and last shipment items keep the same icon whether selected or
        // not.
        if (track.clientTrackData.isShipmentItemLast()) return R.drawable.track_shipment_point;
        else if (track.clientTrackData.isShipmentItemMid(false)
                || track.clientTrackData.isShipmentItemMid(true)) {
            return R.drawable.track_shipment_point;
        } else if (track.clientTrackData.isShipmentItemFirst()) {
            return R.drawable.track_shipment_first;
        } else if (track.isPartOfShipmentTrace()) {
            return isSelected ? R.drawable.track_shipment_trace_selected : R.drawable.track_shipment_trace;
        } else {
            return isSelected ? R.drawable.track_selected : R.drawable.track;
        }
    }

    public ClientTrackDataExtended getTrack() {
        return track;
    }


    public TrackMarkerItem(ClientTrackDataExtended track) {
        this.track = track;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        return ColorUtils.getIconBitmap(context,getIconResId());
    }

    @Override
    public String getName(Context context) {
        return track.clientTrackData.getShortStartPosName();
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(((double) track.clientTrackData.StartPosLat) / 1E6D, ((double) track.clientTrackData.StartPosLon / 1E6D));
    }

    @Override
    public int getZIndex() {
        // First (101) and middle (102) shipment items keep their level even when selected; every
        // other record uses 100, or Integer.MAX_VALUE - 1 when selected.
        if (track.clientTrackData.isShipmentItemFirst()) return 101;
        else if (track.clientTrackData.isShipmentItemMid(true)
                || track.clientTrackData.isShipmentItemMid(false)) return 102;

        return isSelected ? 2147483646 : 100;
    }
}
