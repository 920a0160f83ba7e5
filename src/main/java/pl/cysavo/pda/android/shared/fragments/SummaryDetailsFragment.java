/*
 * Supplies SummaryDetailsFragment's layout and row holder to BaseDetailsFragment, and
 * setSummaryRow hands a loaded SummaryRow on to the base class through setData.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.SummaryRowViewHolder;
import app.ui.list2.UndoableListAdapter;

import pl.garbevio.m.comboclientmobile.model.SummaryRow;

/**
 * Distance, working time and, for fuel vehicles, average fuel use and fillings of one summary row.
 */
public class SummaryDetailsFragment extends BaseDetailsFragment<SummaryRow> {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_summary_details;
    }

    /**
     * Builds a SummaryRowViewHolder for the item view and forwards the item callback; every other
     * argument is a fixed constant, so each row gets the same holder setup.
     */
    @Override
    protected UndoableListAdapter.UndoableViewHolder<SummaryRow> createHolder(Context context, FragmentManager fragmentManager, View itemView,
                                                                               UndoableListAdapter.ItemCallback<SummaryRow> itemCallback) {
        return new SummaryRowViewHolder(context, itemView, false, 0L, false, null, itemCallback);
    }

    /**
     * SummaryFragment calls this once a row has loaded; it only forwards to setData.
     */
    public void setSummaryRow(SummaryRow summaryRow) {
        setData(summaryRow);
    }
}
