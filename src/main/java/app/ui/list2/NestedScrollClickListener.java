/*
 * Click handler that setCallback puts on the first child of a NestedScrollView row. It reports
 * selection at once, or after the undo delay through NestedScrollDelayedRunnable. The view stays
 * enabled, so each tap during the delay posts another selection.
 */
package app.ui.list2;

import android.view.View;

import app.ui.list2.UndoableListAdapter.ItemCallback;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;

class NestedScrollClickListener implements View.OnClickListener
{
    final UndoableViewHolder holder;
    final ItemCallback callback;

    NestedScrollClickListener(UndoableViewHolder holder, ItemCallback callback)
    {
	this.holder = holder;
	this.callback = callback;
    }

    @Override
    public void onClick(View view)
    {
	if (callback!=null)
	{
	    if (holder.undoDelay>0)
	    {
		UndoableViewHolder.handler.postDelayed(new NestedScrollDelayedRunnable(this),holder.undoDelay);
	    }
	    else
	    {
		callback.onItemSelected(holder, holder.item);
	    }
	}
    }
}
