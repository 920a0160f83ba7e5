/*
 * Runs after the undo delay on the shared handler. It reports the holder's item as read when it
 * runs, not when tapped, and then enables the row again.
 */
package app.ui.list2;

class DisablingDelayedRunnable implements Runnable
{
    final DisablingClickListener clickListener;

    DisablingDelayedRunnable(DisablingClickListener clickListener)
    {
	this.clickListener = clickListener;
    }

    @Override
    public void run()
    {
	clickListener.callback.onItemSelected(clickListener.holder, clickListener.holder.item);
	clickListener.holder.itemView.setEnabled(true);
    }
}
