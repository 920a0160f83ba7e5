/*
 * Plugs HistoryDayData into the generic list fragment by supplying a layout, a recycler view id
 * and a HistoryDayAdapter. No container view is supplied.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.HistoryDayAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.garbevio.m.comboclientmobile.model.HistoryDayData;

public class HistoryDayRecyclerFragment extends BaseListFragment<HistoryDayData> {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history_day_recycler;
    }

    @Override
    protected int getRecyclerId() {
        return R.id.history_day_recycler_view;
    }

    @Override
    protected FrameLayout getContainerView() {
        return null;
    }

    @Override
    protected UndoableListAdapter<HistoryDayData> createAdapter(ArrayList<HistoryDayData> dataSet, UndoableListAdapter.ItemListener<HistoryDayData> listener) {
        // The true flag is passed to HistoryDayAdapter unchanged. getActivity() is null while the
        // fragment is detached, so this must run while it is attached.
        return new HistoryDayAdapter(getActivity(), dataSet, true, listener);
    }
}
