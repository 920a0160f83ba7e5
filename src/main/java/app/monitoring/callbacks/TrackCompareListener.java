/*
 * Callback that receives two extended tracks to compare.
 */
package app.monitoring.callbacks;

import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;

public interface TrackCompareListener {
    void compareTracks(ClientTrackDataExtended data0, ClientTrackDataExtended data1);
}
