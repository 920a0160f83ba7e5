/*
 * Shows a record's details while following the host's record comparisons. It registers with the
 * TrackController on attach and unregisters on detach. When two records are compared, it displays
 * the second one.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;

import app.monitoring.callbacks.RecordCompareListener;
import app.monitoring.callbacks.TrackController;

import pl.garbevio.m.comboclientmobile.model.ClientRecData;

public class HistoryMultiRecDetailsFragment extends BaseRecordDetailsFragment implements RecordCompareListener {

    private TrackController listener;

    @Override
    public void compareRecords(final ClientRecData rec1, final ClientRecData rec2) {
        updateRecord(rec2, true);
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement TrackController, or this cast throws
        // ClassCastException.
        listener = (TrackController) context;
        listener.addRecordCompareListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener.removeRecordCompareListener(this);
        listener = null;
    }

}
