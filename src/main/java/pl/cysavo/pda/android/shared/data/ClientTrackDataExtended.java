package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;

import pl.garbevio.m.comboclientmobile.model.ClientTrackData;

/**
 * A track as the map and the track pages show it: the server's track, and the joined track it is
 * part of (parent, null for a track of its own).
 */
public class ClientTrackDataExtended implements Serializable {
    public ClientTrackData clientTrackData;
    public ClientTrackDataExtended parent;

    public ClientTrackDataExtended(ClientTrackData clientTrackData) {
        this.clientTrackData = clientTrackData;
    }

    public ClientTrackDataExtended(ClientTrackData clientTrackData, ClientTrackDataExtended parent) {
        this.clientTrackData = clientTrackData;
        this.parent = parent;
    }

    /**
     * The track was driven for a shipment item.
     */
    public boolean isPartOfShipmentTrace() {
        return clientTrackData.ShipmentItemId > 0;
    }

    /**
     * Start and stop time, distance and the start and stop places, one per line.
     */
    @Override
    public String toString() {
        return clientTrackData.StartTime + " - " + clientTrackData.StopTime + "\n"
                + clientTrackData.Distance + " km\n"
                + clientTrackData.StartPosName + " - " + clientTrackData.StopPosName;
    }
}
