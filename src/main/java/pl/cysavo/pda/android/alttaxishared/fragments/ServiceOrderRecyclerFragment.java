/*
 * Lists ClientServiceOrder entries through BaseListFragment with a ServiceOrderAdapter, the
 * service order item layout and the shared recyclerViewId view, and supplies no overlay layout.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.ServiceOrderAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.shared.fragments.BaseListFragment;

public class ServiceOrderRecyclerFragment extends BaseListFragment<ClientServiceOrder>
{
	@Override
	protected UndoableListAdapter<ClientServiceOrder> createAdapter(ArrayList<ClientServiceOrder> items, UndoableListAdapter.ItemListener<ClientServiceOrder> listener)
	{
		// The activity is the context and the base's listener passes through as given, so this
		// needs an attached fragment.
		return new ServiceOrderAdapter(getActivity(), items, listener);
	}

	@Override
    protected FrameLayout getOverlayLayout()
    {
        return null;
    }

	@Override
    protected int getItemLayoutId()
    {
        return R.layout.serviceOrderItemLayout;
    }

	@Override
	protected int getRecyclerViewId()
	{
		return R.id.recyclerViewId;
	}
}
