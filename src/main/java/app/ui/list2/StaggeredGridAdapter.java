/*
 * Shows StaggeredGridItem bitmaps through UndoableListAdapter, using one layout for every view
 * type. Each holder has a single ImageView that serves as both its primary view and its
 * shared-element transition view. Holders report NoUndo, so a row pending removal gets no undo UI
 * from bindItem and keeps the content it had before.
 */
package app.ui.list2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.StaggeredGridItem;

public class StaggeredGridAdapter extends UndoableListAdapter<StaggeredGridItem> {

    private int layoutId = R.layout.staggeredGridItem;


    public StaggeredGridAdapter(FragmentActivity context, List<StaggeredGridItem> items, ItemListener listener) {
	// reuseViews is false, so every holder gets a freshly inflated view and nothing enters the
	// adapter's pool.
	super(context,items,false,listener);
    }


	@Override
	protected int getLayoutId(int viewType)
	{
	    return layoutId;
	}

	@Override
	protected UndoableViewHolder<StaggeredGridItem> createViewHolder(Context context, View v, ItemCallback<StaggeredGridItem> callback,int viewType) {
	   // An undo delay of 100 makes a tap report selection through the shared handler 100 ms later
	   // instead of at once.
	   return  new StaggeredGridViewHolder(context, v, 100, callback);
	}

    public static class StaggeredGridViewHolder extends UndoableViewHolder<StaggeredGridItem>
	{
		protected ImageView imageView;

		public StaggeredGridViewHolder(final Context context,
				View itemView,
				long undoDelay,ItemCallback<StaggeredGridItem> callback) {

			// canUndo is passed as false, and getUndoType reports NoUndo to match.
			super(context,itemView, false,undoDelay,callback);

			imageView = (ImageView) itemView.findViewById(R.id.gridItemImage);
		}

		@Override
		public View getPrimaryView()
		{
			return imageView;
		}

		@Override
		public View getTransitionView()
		{
			return imageView;
		}

		@Override
		public UndoType getUndoType()
		{
		    return UndoType.NoUndo;
		}

		@Override
		protected String getTransitionKey(StaggeredGridItem item)
		{
			// The transition name is the item id as a decimal string, so id 42 gives "42". A null
			// item gives null, which clears the view's transition name.
			return (item!=null)?Long.toString(item.getId()):null;
		}


		@Override
		protected void bindContent(StaggeredGridItem item)
		{
			imageView.setImageBitmap(item.bitmap);
		}

	    /**
	     * -1 stands for no message. bindItem reads the message id only in the Standard case, which
	     * this holder never reports.
	     */
	    @Override
	    protected int getUndoMessageId()
	    {
		return -1;
	    }
	}

}
