/*
 * Lists BaseData items through BaseListFragment by filling its hooks with a BaseDataAdapter, the
 * shared base item layout and the recyclerViewId view, with no overlay layout.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.BaseDataAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.alttaxishared.data.BaseData;
import pl.cysavo.pda.android.shared.fragments.BaseListFragment;

public class BaseRecyclerFragment extends BaseListFragment<BaseData>
{
	@Override
	protected UndoableListAdapter<BaseData> createAdapter(ArrayList<BaseData> items, UndoableListAdapter.ItemListener<BaseData> listener)
	{
		// getActivity() is the adapter's context, so this must run while the fragment is attached,
		// or the adapter receives null.
		return new BaseDataAdapter(getActivity(), items, listener);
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
