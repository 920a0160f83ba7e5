/*
 * Fills BaseListFragment's hooks for ClientObjDataExtended items with a ClientObjAdapter2, given
 * the activity as context and the base's listener, the shared base item layout, the recyclerViewId
 * view and no overlay layout. The horizontal subclass overrides the adapter, layout manager and
 * item layout, but keeps the view id and overlay defined here.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.ClientObjAdapter2;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.BaseListFragment;

/**
 * Reservable element list using ClientObjAdapter2 in the base item layout; also the
 * parent of the horizontal variant.
 */
public class ReservableObjElementRecyclerFragment extends BaseListFragment<ClientObjDataExtended>
{
	@Override
	protected UndoableListAdapter<ClientObjDataExtended> createAdapter(ArrayList<ClientObjDataExtended> items, UndoableListAdapter.ItemListener<ClientObjDataExtended> listener)
	{
		return new ClientObjAdapter2(getActivity(), items, listener);
	}

	@Override
    protected FrameLayout getOverlayLayout()
    {
        return null;
    }

	@Override
    protected int getItemLayoutId()
    {
        return R.layout.baseItemLayout;
    }

	@Override
	protected int getRecyclerViewId()
	{
		return R.id.recyclerViewId;
	}

}
