/*
 * Shows a single DrivingStyleData item through a DrivingStyleHolder created for the base details
 * fragment. It also lets callers switch the holder's label on or off, before or after the holder
 * exists.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.DrivingStyleAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.shared.data.DrivingStyleData;

public class DrivingStyleDetailsFragment extends BaseDetailsFragment<DrivingStyleData> {

    /**
     * Starts as true and is read when the holder is built, so a value set before the view exists
     * still takes effect.
     */
    private boolean showDetails = true;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_driving_style_details;
    }

    @Override
    protected UndoableListAdapter.UndoableViewHolder<DrivingStyleData> createHolder(final Context context, final FragmentManager fragmentManager, final View itemView,
                                                                                    final UndoableListAdapter.ItemCallback<DrivingStyleData> itemCallback) {
        return new DrivingStyleAdapter.DrivingStyleHolder(context, itemView, false, showDetails, 0L, itemCallback);
    }

    /**
     * Stores the flag for any holder created later and, if a holder already exists, updates its
     * label at once. The cast holds because createHolder is the only place holders come from here.
     */
    public void setShowDetails(final boolean showDetails) {
        this.showDetails = showDetails;

        if (getViewHolder() != null) {
            ((DrivingStyleAdapter.DrivingStyleHolder) getViewHolder()).setLabelVisible(showDetails);
        }
    }

}
