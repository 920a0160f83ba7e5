/*
 * Reports the holder's item, read when it runs after the undo delay, as selected, and leaves the
 * view's enabled state alone.
 */
package app.ui.list2;

class NestedScrollDelayedRunnable implements Runnable
{
    final NestedScrollClickListener clickListener;

    NestedScrollDelayedRunnable(NestedScrollClickListener clickListener)
    {
	this.clickListener = clickListener;
    }

    @Override
    public void run()
    {
	clickListener.callback.onItemSelected(clickListener.holder, clickListener.holder.item);
    }
}
