/*
 * Click handler that setCallback puts on the first child of a ScrollView row. It reports selection
 * at once, or after the undo delay through ScrollDelayedRunnable. It never disables the view, so
 * repeated taps each post a selection.
 */
package app.ui.list2;

import android.view.View;

import app.ui.list2.UndoableListAdapter.ItemCallback;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;

class ScrollClickListener implements View.OnClickListener
{
    final UndoableViewHolder holder;
    final ItemCallback callback;

    ScrollClickListener(UndoableViewHolder holder, ItemCallback callback)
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
		UndoableViewHolder.handler.postDelayed(new ScrollDelayedRunnable(this),holder.undoDelay);
	    }
	    else
	    {
		callback.onItemSelected(holder, holder.item);
	    }
	}
    }
}
