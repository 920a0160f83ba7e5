/*
 * Shows a client track as one padded text view holding the track's string form, which the base
 * class hands over through showTrackData. The showDetails flag can be set before or after the view
 * exists: it is kept and applied to the text view whenever that view is present. The item listener
 * is only stored and returned here.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.shared.data.ClientTrackDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

/**
 * Track page for a client object. With details on, the page shows the track's description;
 * picking an event of the track goes to the item listener.
 */
public class ClientTrackFragment extends TrackDataFragment<ClientTrackDataExtended> {

    private UndoableListAdapter.ItemListener<ClientSimpleEventData> itemListener;
    private boolean showDetails = true;
    private TextView detailsText;

    public void setItemListener(UndoableListAdapter.ItemListener<ClientSimpleEventData> itemListener) {
        this.itemListener = itemListener;
    }

    public UndoableListAdapter.ItemListener<ClientSimpleEventData> getItemListener() {
        return itemListener;
    }

    public void setShowDetails(boolean showDetails) {
        this.showDetails = showDetails;
        if (detailsText != null) {
            // GONE rather than INVISIBLE, so a hidden text takes no space.
            detailsText.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        detailsText = new TextView(inflater.getContext());
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        detailsText.setPadding(padding, padding, padding, padding);
        // Applies a showDetails value set before the view existed.
        detailsText.setVisibility(showDetails ? View.VISIBLE : View.GONE);
        return detailsText;
    }

    @Override
    protected void showTrackData(ClientTrackDataExtended trackData) {
        // A null track clears the text.
        detailsText.setText(trackData != null ? trackData.toString() : null);
    }
}
