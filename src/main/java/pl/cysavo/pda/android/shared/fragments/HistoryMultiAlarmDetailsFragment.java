/*
 * Shows an event's details while following the host's event comparisons. It registers with the
 * TrackController on attach and unregisters on detach. When two events are compared, it displays
 * the second one.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;

import app.monitoring.callbacks.EventCompareListener;
import app.monitoring.callbacks.TrackController;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

public class HistoryMultiAlarmDetailsFragment extends BaseEventDetailsFragment implements EventCompareListener {

    private TrackController listener;

    @Override
    public void compareEvents(final ClientSimpleEventData ev1, final ClientSimpleEventData ev2) {
        updateEvent(ev2, true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement TrackController, or this cast throws
        // ClassCastException.
        listener = (TrackController) context;
        listener.addEventCompareListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener.removeEventCompareListener(this);
        listener = null;
    }

}
