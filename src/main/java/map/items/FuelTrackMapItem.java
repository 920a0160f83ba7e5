/*
 * Track marker that swaps in fuel icons: emptying tracks get the emptying icon, then tracks with a
 * parent get the child icon, and the rest get the plain fuel icon; selection does not change the
 * icon.
 */
package map.items;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;

public class FuelTrackMapItem extends TrackMarkerItem {

    public FuelTrackMapItem(ClientTrackDataExtended track) {
        super(track);
    }

    @Override
    protected int getIconResId() {
        return track.clientTrackData.IsFuelEmpting ? R.drawable.track_fuel_emptying : (track.parent != null ? R.drawable.track_fuel_child : R.drawable.track_fuel);
    }
}
