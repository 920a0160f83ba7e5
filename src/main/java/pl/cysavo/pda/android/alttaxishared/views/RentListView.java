/*
 * Shows a list of rentals under a header with the first rental's start time, and passes item
 * events to the listener given at construction. Scrolling is turned off in the list's own layout
 * manager, so the list does not scroll by itself.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.ui.list2.UndoableListAdapter;
import app.util.DateUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.RentAdapter;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.shared.tools.ScrollLinearLayoutManager;

public class RentListView extends FrameLayout {
    private TextView startTimeText;
    private UndoableListAdapter.ItemListener rentListener;
    private RecyclerView rentList;

    public RentListView(Context context, UndoableListAdapter.ItemListener rentListener) {
        super(context);
        setup(rentListener);
    }

    private void setup(UndoableListAdapter.ItemListener rentListener) {
        this.rentListener = rentListener;

        addView(FrameLayout.inflate(getContext(), R.layout.rentListLayout, null));
        startTimeText = findViewById(R.id.rentStartTime);
        rentList = findViewById(R.id.rentList);

        ScrollLinearLayoutManager l = new ScrollLinearLayoutManager(getContext());
        l.setScrollEnabled(false);
        rentList.setLayoutManager(l);
    }

    public void showRents(final ArrayList<RentData> rents) {
        // The header uses only the first rental's UserStartTime, so rents must not be empty;
        // get(0) on an empty list throws.
        startTimeText.setText(DateUtils.formatDayMonthWeekday((rents.get(0).UserStartTime)));

        // A new adapter is built on every call and replaces the previous list contents.
        rentList.setAdapter(new RentAdapter(getContext(), rents, rentListener));
    }
}
