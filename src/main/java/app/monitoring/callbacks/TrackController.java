/*
 * Contract for a component that shows, updates and draws tracks with style options and shows
 * records and events tied to list rows. It exposes the current track, record and event selections
 * and the current view mode. It answers history queries for a day range and keeps listener
 * registrations for history, view-mode changes and pairwise comparison of tracks, records and
 * events.
 */
package app.monitoring.callbacks;

import app.ui.list2.TrackStyle;
import app.ui.list2.UndoableListAdapter;

import lib.calendar.CalendarDay;

import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.cysavo.pda.android.shared.data.HistoryExtendedData;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;
import pl.garbevio.m.comboclientmobile.model.HistoryDayData;
import pl.garbevio.m.comboclientmobile.model.Pair;

public interface TrackController {
    void showTrack(ClientTrackDataExtended data, TrackStyle.Options style);

    void updateTrack(ClientTrackDataExtended data, TrackStyle.Options style);

    void drawTrack(ClientTrackDataExtended data, TrackStyle.Options style);

    ClientTrackDataExtended getSelectedTrack();

    /**
     * The view holder is the undoable list row the record belongs to.
     */
    void showRecord(ClientRecData data, UndoableListAdapter.UndoableViewHolder viewHolder);

    ClientRecData getSelectedRecord();

    void showEvent(ClientSimpleEventData data, UndoableListAdapter.UndoableViewHolder viewHolder);

    ClientSimpleEventData getSelectedEvent();

    /**
     * Returns both history forms in one Pair, per-day first and extended second, matching the two
     * HistoryListener callbacks.
     */
    Pair<HistoryDayData, HistoryExtendedData> getHistory(CalendarDay startTime, CalendarDay endTime);

    void addHistoryListener(HistoryListener historyListener);

    void removeHistoryListener(HistoryListener historyListener);

    /**
     * These values reach ViewModeListener as the old and new modes.
     */
    enum ViewMode {
        Day,
        Trace,
        Event,
        Rec
    }

    ViewMode getViewMode();

    void addModeListener(ViewModeListener viewModeListener);

    void removeModeListener(ViewModeListener viewModeListener);

    void addTrackCompareListener(TrackCompareListener trackCompareListener);

    void removeTrackCompareListener(TrackCompareListener trackCompareListener);

    void addRecordCompareListener(RecordCompareListener recordCompareListener);

    void removeRecordCompareListener(RecordCompareListener recordCompareListener);

    void addEventCompareListener(EventCompareListener eventCompareListener);

    void removeEventCompareListener(EventCompareListener eventCompareListener);

}
