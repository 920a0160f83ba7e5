/*
 * Reports the holder's item, read at run time after the undo delay, as selected, and does not
 * change the view's enabled state.
 */
package app.ui.list2;

class ScrollDelayedRunnable implements Runnable
{
    final ScrollClickListener clickListener;

    ScrollDelayedRunnable(ScrollClickListener clickListener)
    {
	this.clickListener = clickListener;
    }

    @Override
    public void run()
    {
	clickListener.callback.onItemSelected(clickListener.holder, clickListener.holder.item);
    }
}
