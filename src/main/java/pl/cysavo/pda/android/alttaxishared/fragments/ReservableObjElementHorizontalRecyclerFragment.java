/*
 * Shows reservable elements in a horizontal strip and keeps one selection in view. setItemListener
 * wraps the caller's listener: on a selection change the wrapper first clears the previous item's
 * selected flag, marks the new one and smooth-scrolls to it. The wrapper then forwards every event
 * to the caller. The ScrollLinearLayoutManager made in createLayoutManager is kept for that
 * scrolling. The view id and overlay come from ReservableObjElementRecyclerFragment.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.ClientObjAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.tools.ScrollLinearLayoutManager;

public class ReservableObjElementHorizontalRecyclerFragment extends ReservableObjElementRecyclerFragment
{
	/**
	 * This is set only by createLayoutManager. Selection changes use it, so they must not arrive
	 * before the base fragment has created its layout manager.
	 */
	protected ScrollLinearLayoutManager scrollManager;

	@Override
	public void setItemListener(final UndoableListAdapter.ItemListener<ClientObjDataExtended> listener) {
		// The base fragment receives this wrapper, not the caller's listener. The listener may be
		// null, and each method checks it before forwarding.
		super.setItemListener(new UndoableListAdapter.ItemListener<ClientObjDataExtended>()
		{
			@Override
			public boolean isUndoEnabled()
			{
				// With no listener undo is off, and every other event is dropped.
				if (listener != null)
				{
					return listener.isUndoEnabled();
				}
				
				return false;
			}

			@Override
			public void onItemClick(UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended value, int pos)
			{
				if (listener != null)
				{
					listener.onItemClick(holder, value, pos);
				}
			}

			@Override
			public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended newValue, ClientObjDataExtended prevValue)
			{
				// unselect previous obj
				if (prevValue != null)
				{
					prevValue.setSelected(false);
				}

				// set clicked item as selected
				if (newValue != null)
				{
					// Flags change before the caller is notified, so its callback already sees the
					// new state. The scroll target is newValue's index in the fragment's data
					// list.
					newValue.setSelected(true);

					// scroll to position
					scrollManager.smoothScrollToPosition(recyclerView, null, getData().indexOf(newValue));
				}

				// notify
				if (listener != null)
				{
					listener.onSelectionChanged(holder, newValue, prevValue);
				}
			}

			@Override
			public void onItemSwapped(ClientObjDataExtended oldValue, ClientObjDataExtended newValue)
			{
				if (listener != null)
				{
					listener.onItemSwapped(oldValue, newValue);
				}
			}

			@Override
			public void onItemRemoved(UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended value, int pos)
			{
				if (listener != null)
				{
					listener.onItemRemoved(holder, value, pos);
				}
			}
		});
	}

	@Override
	protected UndoableListAdapter<ClientObjDataExtended> createAdapter(ArrayList<ClientObjDataExtended> items, UndoableListAdapter.ItemListener<ClientObjDataExtended> listener)
	{
		// Replaces the parent's ClientObjAdapter2 with a ClientObjAdapter.
		return new ClientObjAdapter(getActivity(), items, listener);
	}

	@Override
    protected RecyclerView.LayoutManager createLayoutManager()
    {
        // Assigns and returns in one step, so the same manager lays out the RecyclerView and
        // drives smoothScrollToPosition.
        return scrollManager = new ScrollLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    }

	@Override
    protected int getItemLayoutId()
    {
        return R.layout.horizontalItemLayout;
    }
}
