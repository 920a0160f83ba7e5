/*
 * Holds one object's history over a period. The constructor wraps each server track in a
 * ClientTrackDataExtended with no parent, while the event list is kept as it is passed.
 */
package pl.cysavo.pda.android.shared.data;

import java.io.Serializable;
import java.util.ArrayList;

import org.joda.time.DateTime;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.ClientTrackData;

/**
 * An object's history over a period: its tracks and events.
 */
public class HistoryExtendedData implements Serializable {
    private final ClientObjDataExtended obj;
    private final DateTime startTime;
    private final DateTime stopTime;
    private final ArrayList<ClientTrackDataExtended> tracks = new ArrayList<>();
    private final ArrayList<ClientSimpleEventData> events;

    public HistoryExtendedData(ClientObjDataExtended obj, DateTime startTime, DateTime stopTime,
                               ArrayList<ClientTrackData> tracks, ArrayList<ClientSimpleEventData> events) {
        this.obj = obj;
        this.startTime = startTime;
        this.stopTime = stopTime;
        // A null tracks list throws NullPointerException here; the tracks keep their order, and
        // each wrapper starts as a track of its own.
        for (ClientTrackData track : tracks) {
            this.tracks.add(new ClientTrackDataExtended(track));
        }
        // The events list is stored as given and may be null; getEvents returns that same list.
        this.events = events;
    }

    public ClientObjDataExtended getObj() {
        return obj;
    }

    public DateTime getStartTime() {
        return startTime;
    }

    public DateTime getStopTime() {
        return stopTime;
    }

    /**
     * Returns the list this object holds, so a caller that changes it changes this history.
     */
    public ArrayList<ClientTrackDataExtended> getTracks() {
        return tracks;
    }

    public ArrayList<ClientSimpleEventData> getEvents() {
        return events;
    }
}
