/*
 * Builds a vertical layout in code with a name line and a time line, then fills them from the
 * stored event. updateEvent always records the event first, so an event passed before onCreateView
 * is drawn when the view is built.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.DateUtils;

import pl.garbevio.m.comboclientmobile.model.ClientSimpleEventData;

/**
 * Shows one event: its name and its start and stop times. An event set before the view exists is
 * shown once it does.
 */
public abstract class BaseEventDetailsFragment extends Fragment {

    private ClientSimpleEventData event;
    private TextView nameText;
    private TextView timeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.widget.LinearLayout root = new android.widget.LinearLayout(inflater.getContext());
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        // Sixteen density-independent pixels in physical pixels, e.g. 32 at density 2.0; top and
        // bottom get half of it.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding / 2, padding, padding / 2);
        nameText = new TextView(inflater.getContext());
        nameText.setTextAppearance(inflater.getContext(), android.R.style.TextAppearance_Medium);
        timeText = new TextView(inflater.getContext());
        root.addView(nameText);
        root.addView(timeText);
        // Draws an event handed over before the view existed, without the fade.
        updateEvent(event, false);
        return root;
    }

    public ClientSimpleEventData getEvent() {
        return event;
    }

    /**
     * A null event clears the texts. With animate the texts fade in.
     */
    public void updateEvent(ClientSimpleEventData event, boolean animate) {
        this.event = event;
        // Without a view the event is only kept for onCreateView.
        if (nameText == null) {
            return;
        }
        if (event == null) {
            nameText.setText(null);
            timeText.setText(null);
            return;
        }
        // The displayed name wins; the plain name is used only when it is null.
        nameText.setText(event.DisplayedEventName != null ? event.DisplayedEventName : event.EventName);
        // The range needs both ends; with either missing the time line is cleared.
        timeText.setText(event.StartTime != null && event.StopTime != null
                ? DateUtils.formatDateRange(event.StartTime.toDate(), event.StopTime.toDate()) : null);
        if (animate && getView() != null) {
            getView().setAlpha(0f);
            getView().animate().alpha(1f).setDuration(200).start();
        }
    }
}
