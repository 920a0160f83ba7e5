/*
 * Lists ClientObjDataExtended objects through BaseListFragment with an ObjectListAdapter, the
 * shared base item layout and the recyclerViewId view, with no overlay layout.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.ObjectListAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.BaseListFragment;

public class ObjRecyclerFragment extends BaseListFragment<ClientObjDataExtended>
{
	@Override
	protected UndoableListAdapter<ClientObjDataExtended> createAdapter(ArrayList<ClientObjDataExtended> items, UndoableListAdapter.ItemListener<ClientObjDataExtended> listener)
	{
		// getActivity() supplies the context, so this depends on the fragment being attached when
		// the base class builds its adapter.
		return new ObjectListAdapter(getActivity(), items, listener);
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
