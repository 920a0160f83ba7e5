/*
 * Lists KnownDamage entries through BaseListFragment with a DamageAdapter, its own damage item
 * layout and the shared recyclerViewId view, and supplies no overlay layout.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.DamageAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.cysavo.pda.android.shared.fragments.BaseListFragment;

public class KnownDamageRecyclerFragment extends BaseListFragment<KnownDamage>
{
	@Override
	protected UndoableListAdapter<KnownDamage> createAdapter(ArrayList<KnownDamage> items, UndoableListAdapter.ItemListener<KnownDamage> listener)
	{
		// The base fragment's listener is handed to the adapter as given, so item events reach it
		// without any handling here.
		return new DamageAdapter(getActivity(), items, listener);
	}

	@Override
    protected FrameLayout getOverlayLayout()
    {
        return null;
    }

	@Override
    protected int getItemLayoutId()
    {
        return R.layout.damageItemLayout;
    }

	@Override
	protected int getRecyclerViewId()
	{
		return R.id.recyclerViewId;
	}
}
