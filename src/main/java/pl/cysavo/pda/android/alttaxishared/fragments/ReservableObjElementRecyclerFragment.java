package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import java.util.ArrayList;

import app.ui.ResourceIds;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.main.list.ReservableObjElementAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.BaseListFragment;

/**
 * Reservable element list using ReservableObjElementAdapter in the base item layout; also the
 * parent of the horizontal variant.
 */
public class ReservableObjElementRecyclerFragment extends BaseListFragment<ClientObjDataExtended>
{
	@Override
	protected UndoableListAdapter<ClientObjDataExtended> createAdapter(ArrayList<ClientObjDataExtended> items, UndoableListAdapter.ItemListener<ClientObjDataExtended> listener)
	{
		return new ReservableObjElementAdapter(getActivity(), items, listener);
	}

	@Override
    protected FrameLayout getOverlayLayout()
    {
        return null;
    }

	@Override
    protected int getItemLayoutId()
    {
        return ResourceIds.baseItemLayout;
    }

	@Override
	protected int getRecyclerViewId()
	{
		return R.id.recyclerViewId;
	}

}
