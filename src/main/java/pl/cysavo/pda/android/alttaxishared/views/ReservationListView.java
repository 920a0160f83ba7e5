/*
 * Shows one day's reservations under a header with the day of month and weekday, and lists the
 * reservations vertically below it. Each call to setReservations replaces the list's adapter with
 * a new one built from the given reservations and the item listener passed at construction.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.util.DateUtils;
import app.ui.list2.UndoableListAdapter.ItemListener;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.ReservationAdapter;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataExtended;

public class ReservationListView extends FrameLayout {

    private TextView dayText;
    private TextView dateText;
    private RecyclerView list;
    private ItemListener<ReservationData> itemListener;

    public ReservationListView(Context context, ItemListener<ReservationData> listener) {
        super(context);

        init(listener);
    }

    private void init(ItemListener<ReservationData> listener) {
        itemListener = listener;

        View content = inflate(getContext(), R.layout.view_reservation_list, null);
        addView(content);

        dayText = findViewById(R.id.reservationDayTextView);
        dateText = findViewById(R.id.reservationDateTextView);
        list = findViewById(R.id.reservationsRecyclerView);

        // With nested scrolling off, an enclosing scrolling parent handles the scroll instead of
        // the list.
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void setReservations(ArrayList<ReservationDataExtended> reservations) {
        // The header comes from the first reservation only, so the list must not be empty, or
        // get(0) throws.
        dayText.setText("" + reservations.get(0).StartTime.getDayOfMonth());
        dateText.setText(DateUtils.formatWeekday(reservations.get(0).StartTime, true));

        list.setAdapter(new ReservationAdapter(getContext(), reservations, itemListener));
    }
}
