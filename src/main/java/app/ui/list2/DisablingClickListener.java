/*
 * Row click handler that reports selection through the item callback, either at once or after the
 * holder's undo delay. During the delay it disables the row view, and DisablingDelayedRunnable
 * enables it again, so taps made while a selection is pending do not post more selections.
 */
package app.ui.list2;

import android.view.View;

import app.ui.list2.UndoableListAdapter.ItemCallback;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;

class DisablingClickListener implements View.OnClickListener
{
    final UndoableViewHolder holder;
    final ItemCallback callback;

    DisablingClickListener(UndoableViewHolder holder, ItemCallback callback)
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
		holder.itemView.setEnabled(false);
		UndoableViewHolder.handler.postDelayed(new DisablingDelayedRunnable(this),holder.undoDelay);
	    }
	    else
	    {
		callback.onItemSelected(holder, holder.item);
	    }
	}
    }
}
