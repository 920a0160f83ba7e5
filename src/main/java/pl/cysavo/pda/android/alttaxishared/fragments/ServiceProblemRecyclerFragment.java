/*
 * Lists ServiceProblem entries through BaseListFragment with a ServiceProblemAdapter and the
 * service problem item layout. The adapter's editable state follows the fragment's selectable
 * flag.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.ServiceProblemAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;
import pl.cysavo.pda.android.shared.fragments.BaseListFragment;

public class ServiceProblemRecyclerFragment extends BaseListFragment<ServiceProblem>
{
	/**
	 * Read once, when the adapter is built. Later changes reach the adapter only through
	 * setSelectable.
	 */
	private boolean selectable = false;

	@Override
	protected UndoableListAdapter<ServiceProblem> createAdapter(ArrayList<ServiceProblem> items, UndoableListAdapter.ItemListener<ServiceProblem> listener)
	{
		return new ServiceProblemAdapter(getActivity(), items, selectable, listener);
	}

	@Override
    protected FrameLayout getOverlayLayout()
    {
        return null;
    }

	@Override
    protected int getItemLayoutId()
    {
        return R.layout.serviceProblemItemLayout;
    }

	@Override
	protected int getRecyclerViewId()
	{
		return R.id.recyclerViewId;
	}
	
	public void setSelectable(boolean selectable)
	{
		this.selectable = selectable;
		// Before the adapter exists, only the flag is stored, and createAdapter applies it.
		// Afterwards it is pushed at once, and the cast holds because createAdapter builds a
		// ServiceProblemAdapter.
		if (adapter != null)
		{
			((ServiceProblemAdapter)adapter).setEditable(selectable);
		}
	}
}
