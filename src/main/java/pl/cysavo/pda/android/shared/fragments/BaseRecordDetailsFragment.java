/*
 * Builds a vertical layout in code with a time line and a details line and fills them from the
 * stored record. updateRecord keeps the record even before the view exists and onCreateView
 * replays it, so the two calls may come in either order.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.Locale;

import pl.garbevio.m.comboclientmobile.model.ClientRecData;

/**
 * Shows one track record: its time, speed, road type and position. A record set before the view
 * exists is shown once it does.
 */
public abstract class BaseRecordDetailsFragment extends Fragment {

    private ClientRecData record;
    private TextView timeText;
    private TextView detailsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        android.widget.LinearLayout root = new android.widget.LinearLayout(inflater.getContext());
        root.setOrientation(android.widget.LinearLayout.VERTICAL);
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding / 2, padding, padding / 2);
        timeText = new TextView(inflater.getContext());
        timeText.setTextAppearance(inflater.getContext(), android.R.style.TextAppearance_Medium);
        detailsText = new TextView(inflater.getContext());
        root.addView(timeText);
        root.addView(detailsText);
        // Draws a record handed over before the view existed, without the fade.
        updateRecord(record, false);
        return root;
    }

    public ClientRecData getRecord() {
        return record;
    }

    /**
     * A null record clears the texts. Positions are stored in millionths of a degree. With animate
     * the texts fade in.
     */
    public void updateRecord(ClientRecData record, boolean animate) {
        this.record = record;
        if (timeText == null) {
            return;
        }
        if (record == null) {
            timeText.setText(null);
            detailsText.setText(null);
            return;
        }
        // Date and time in the device's default locale and style; cleared when the record has no
        // time.
        timeText.setText(record.RecTime != null ? DateFormat.getDateTimeInstance().format(record.RecTime.toDate()) : null);
        // Speed, an optional road-type suffix, then the position with six decimals, e.g. Speed 57,
        // no road type and Lat 52229676 give 57 km/h on the first line and 52.229676 as the
        // latitude.
        detailsText.setText(String.format(Locale.getDefault(), "%d km/h%s\n%.6f, %.6f", record.Speed,
                record.RoadTypeName != null ? " · " + record.RoadTypeName : "", record.Lat / 1000000.0, record.Lon / 1000000.0));
        // Fades the whole fragment view from transparent to opaque over 200 ms.
        if (animate && getView() != null) {
            getView().setAlpha(0f);
            getView().animate().alpha(1f).setDuration(200).start();
        }
    }
}
