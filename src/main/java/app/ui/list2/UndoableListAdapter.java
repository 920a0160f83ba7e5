/*
 * Base RecyclerView adapter that adds filtering, single selection and delayed removal with an undo
 * window. scheduleRemoval marks an item as pending, redraws its row through bindItem in undo state
 * and posts a runnable that removes the item after 4000 ms unless the undo button cancels it. Rows
 * that are not pending go through bindNoUndo. Subclasses supply the layout id and the holder, and
 * onCreateViewHolder gives each holder a callback that updates the selection and notifies the
 * listener. getFilter replaces visibleItems with a filtered copy of allItems, and setItems resets
 * both to one list and clears the selection.
 */
package app.ui.list2;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.core.FilterableItem;

public abstract class UndoableListAdapter<T extends FilterableItem>  extends RecyclerView.Adapter<UndoableListAdapter.UndoableViewHolder<T>> implements Filterable {

    /**
     * Connects holders to the adapter. The click listeners and runnables call onItemSelected with
     * the holder and its current item.
     */
    public interface ItemCallback<T>{
	void onItemClick(UndoableViewHolder<T> holder,T item,int position);
	void onItemSelected(UndoableViewHolder<T> holder,T item);
    }

    /**
     * Outside observer. onItemRemoved receives a null holder and the itemType given to
     * scheduleRemoval, or 0 when the item was removed directly.
     */
    public interface ItemListener<T>{
        void onItemRemoved(UndoableViewHolder<T> holder,T item,int itemType);
		void onItemClick(UndoableViewHolder<T> holder,T item,int itemType);
		void onItemSwapped(T firstItem,T secondItem);
		boolean isUndoEnabled();
		void onSelectionChanged(UndoableViewHolder<T> holder,T selectedItem,T previousSelection);
    }

    /**
     * A holder keeps the item it last bound. bindNoUndo shows normal content, while bindItem shows
     * the undo state for an item that is pending removal.
     */
    public static abstract class UndoableViewHolder<T> extends RecyclerView.ViewHolder{


	/**
	 * NoUndo makes bindItem only store the item. Standard hides the primary view and shows the
	 * undo layout with its message and button. Custom hands the work to bindCustom.
	 */
	public static enum UndoType{
		NoUndo, Standard, Custom;
	}

	protected RelativeLayout standardLayout;
	protected Button undoButton;
	protected TextView messageView;
	protected Context context;
	protected ItemCallback<T> callback;
	protected T item;
	protected boolean canUndo;
	protected View itemView;
	/**
	 * A single handler shared by all holders for delayed selection. The no-argument constructor
	 * binds it to the looper of the thread that initializes the class.
	 */
	static Handler handler = new Handler();
	/**
	 * This is a delay in milliseconds. A value of zero or less reports selection at once.
	 */
	protected long undoDelay;

	protected String transitionName;


	public T getItem(){
	    return item;
	}

	public View getItemView(){
	    return itemView;
	}

	public UndoableViewHolder(final Context context,View itemView, boolean canUndo,long undoDelay,ItemCallback<T> callback) {
		super(itemView);
		itemView.setClickable(true);
		itemView.setFocusable(true);

		this.canUndo = canUndo;
		this.undoDelay = undoDelay;
		this.context = context;
		this.itemView = itemView;
		// These views may be missing from a layout. bindNoUndo checks standardLayout for null, but
		// the Standard branch of bindItem uses all three without a check.
		standardLayout = (RelativeLayout) itemView.findViewById(R.id.undoLayout);
		undoButton = (Button) itemView.findViewById(R.id.undoButton);
		messageView = (TextView) itemView.findViewById(R.id.undoMessage);

		// This must come after itemView is assigned, because setCallback chooses the click
		// listener from the view's type.
		setCallback(callback);
	}

	protected int getUndoMessageId()
	{
	    return R.string.undoMessage;
	}

	/**
	 * Calling this again replaces the click listener. For ScrollView and NestedScrollView rows,
	 * the listener goes on the first child instead of on the row.
	 */
	public void setCallback(ItemCallback<T> callback)
	{
		this.callback = callback;

		if (itemView instanceof ScrollView)
		{
			((ScrollView) itemView).getChildAt(0).setOnClickListener(new ScrollClickListener(this,callback));
		}
		else if (itemView instanceof NestedScrollView)
		{
			((NestedScrollView) itemView).getChildAt(0).setOnClickListener(new NestedScrollClickListener(this,callback));
		}
		else
		{
			itemView.setOnClickListener(new DisablingClickListener(this,callback));
		}
	}


	/**
	 * Once an explicit name is set, bindNoUndo stops giving the transition view a name per item.
	 */
	@TargetApi(21)
	public void setTransition(String transition)
	{
		this.transitionName = transition;

		if (Build.VERSION.SDK_INT>=21)
		{
			if (getTransitionView()!=null)
				getTransitionView().setTransitionName(transition);
		}
	}

	/**
	 * Hides the undo layout, shows the primary view, fills in the content and, without an explicit
	 * transition name, names the transition view from the item's key.
	 */
	public void bindNoUndo(T item)
	{

	    if (standardLayout!=null)
		   standardLayout.setVisibility(View.GONE);

	    if (getPrimaryView()!=null)
		   getPrimaryView().setVisibility(View.VISIBLE);

	    final T oldItem = this.item;

	    // This compares references, so rebinding the same instance skips onItemChanged but still
	    // runs bindContent.
	    if (oldItem!=item){

		    this.item=item;

		    onItemChanged(oldItem,item);

		 }
	    bindContent(item);


		if  (transitionName==null && Build.VERSION.SDK_INT>=21)
		{

		if (getTransitionView()!=null)
			{
				getTransitionView().setTransitionName(getTransitionKey(item));
			}
		}

	}

	protected void onItemChanged(T oldItem,T newItem){

	}

	public abstract View getPrimaryView();

	public abstract View getTransitionView();


	/**
	 * Stores the item without calling onItemChanged or bindContent, so content from earlier
	 * bindings stays under the undo UI.
	 */
	public void bindItem(T item,final View.OnClickListener undoClickListener)
	{
		this.item = item;


		switch(getUndoType())
		{
		case NoUndo:
			break;
		case Standard:
			getPrimaryView().setVisibility(View.GONE);
			standardLayout.setVisibility(View.VISIBLE);

			messageView.setText(getUndoMessageId());

			undoButton.setOnClickListener(undoClickListener);
			break;
		case Custom:
			bindCustom(item,undoClickListener);
			break;
		}
	}

	public abstract UndoType getUndoType();

	protected abstract String getTransitionKey(T item);
	protected abstract void bindContent(T item);

	protected void bindCustom(T item,View.OnClickListener undoClickListener) { }

    }

    /**
     * Kept by this adapter and keyed by layout id. A pooled view is handed out only
     * while it has no parent and no holder.
     */
    public HashMap<Integer,ArrayList<View>> viewPool = new HashMap<>();

    /**
     * This is the adapter's own handler for removal runnables. removeCallbacks must be called on
     * this same handler to cancel them.
     */
    protected Handler handler;
    /**
     * Both maps are keyed by the item's equals and hashCode, so equal items share a single pending
     * entry. pendingRemovals maps an item to the itemType it was scheduled with.
     */
    protected HashMap<T,Runnable> pendingRunnables;
    protected HashMap<T,Integer> pendingRemovals;
    protected Context context = null;
    protected T selectedItem;

    private boolean reuseViews = true;

    protected ItemListener<T> listener;
    protected List<T> allItems  = null;

    protected List<T> visibleItems = null;

    /**
     * Records the last holder bound to each item. A recycled holder can stay mapped to an item it
     * no longer shows, which is why callers compare the holder's current item.
     */
    private HashMap<T,UndoableViewHolder<T>> holders = new HashMap<>();

    public UndoableListAdapter(Context context,List<T> items,boolean reuseViews,ItemListener<T> listener){

	 super();
     pendingRemovals = new HashMap<>();
	 handler = new Handler();
	 pendingRunnables = new HashMap<>();
	 this.context = context;
	 this.reuseViews = reuseViews;
	 this.allItems = items;
	 this.visibleItems = items;
	 this.listener = listener;
	 
    }


    /**
     * Locks the allItems list object while reading it, and returns a new list of the items whose
     * meetsCondition accepts the constraint.
     */
    private List<T> filterItems(CharSequence constraint)
    {
	   List<T> filteredList = new ArrayList<>();

	   List<T> source = allItems;

	   synchronized (source)
	   {
	   for (T item : source)
	   {
		if (item.meetsCondition(constraint))
		{
		    filteredList.add(item);
		}
	   }
	   }

	   return filteredList;
    }

    public UndoableViewHolder<T> getHolderFor(T item)
    {
	   return holders.get(item);
    }

    public boolean isPendingUndo(int position)
    {
	   T item = visibleItems.get(position);
	   return (pendingRemovals.containsKey(item));
    }

    @Override
    public Filter getFilter() {
	   return new Filter()
	   {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

		    List<T> filteredItems =  filterItems(constraint);
		    FilterResults searchResults = new FilterResults();

		    searchResults.values = filteredItems;

		    return searchResults;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,FilterResults results) {

		   // After filtering, visibleItems is a separate list from allItems, so later removals
		   // change only the filtered view. Before any filtering, both fields hold the same list.
		   visibleItems = (List<T>)results.values;
		   notifyDataSetChanged();

		}
	   };
    }

    @Override
    public int getItemCount() {
        return (visibleItems!=null)?visibleItems.size():0;
    }

	@Override
	public void onBindViewHolder(UndoableViewHolder<T> holder,int position) {

	   final T item = visibleItems.get(position);

	   // A row is drawn in undo state exactly while its item is in pendingRemovals.
	   boolean undo = pendingRemovals.containsKey(item);

	   if (undo)
	   {
		   holder.bindItem(item, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // user wants to undo the removal, let's cancel the pending task

			    Runnable pendingRemovalRunnable = pendingRunnables.get(item);

			    // Clearing the entry together with removeCallbacks stops the removal from running
			    // and lets the item be scheduled again.
			    pendingRunnables.remove(item);

			    if (pendingRemovalRunnable != null)
			    {
				    handler.removeCallbacks(pendingRemovalRunnable);
			    }

			    pendingRemovals.remove(item);

			    // this will rebind the row in "normal" state
			    notifyItemChanged(visibleItems.indexOf(item));
			}
		    });
	   }
	   else
	   {
		   holder.bindNoUndo(item);
	   }

	   // remember the holder currently bound to this item
	   if (Build.VERSION.SDK_INT >= 24)
	   {
		holders.remove(item);
		holders.put(item, holder);
	   }
	   else
	   {
		holders.remove(item);
		holders.put(item, holder);
	   }
	}

	protected abstract int getLayoutId(int viewType);

	protected abstract UndoableViewHolder<T> createViewHolder(Context context, View v,ItemCallback<T> callback,int viewType);

	@Override
	public UndoableViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {

	   // Create a new view.
	   View v = null;

	   // reuse a pooled view that is not attached to any parent
	   ArrayList<View> pool = null;

	   // Reuses an inflated view that has no parent and no holder. When reuseViews is false, every
	   // call inflates a new view.
	   if (reuseViews)
	   {
		   // The pool is keyed by layout id, so view types that share a layout also share pooled
		   // views.
		   pool = viewPool.get(getLayoutId(viewType));

		   if (pool!=null)
		   {
			for (View cachedView : pool)
			{
				// A view counts as free only if it has no parent and the RecyclerView has no
				// holder for it.
				if (cachedView.getParent()==null && ((RecyclerView) parent).getChildViewHolder(cachedView)==null)
				{
					v = cachedView;
					break;
				}
			}
		   }
		   else
		   {
			// Creating the empty list here ensures that the add below finds a list to add to.
			viewPool.put(getLayoutId(viewType), new ArrayList<View>());
		   }
	   }

	   if (v==null)
	   {
		   v = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);

		   if (reuseViews)
		   {
			viewPool.get(getLayoutId(viewType)).add(v);
		   }
	   }

	   return createViewHolder(context,v,new ItemCallback<T>()
		   {
			@Override
			public void onItemClick(UndoableViewHolder<T> holder, T item,int position) {
			    if (listener!=null)
			    {
				  listener.onItemClick(holder, item, position);
			    }
			}

			@Override
			public void onItemSelected(UndoableViewHolder<T> holder, T item) {

			    // For example, selecting B while A is selected sets selectedItem to B, tells the
			    // listener (holder of B, B, A), rebinds A's holder only if it still shows A, and
			    // then rebinds B's holder.
			    T oldSelection = selectedItem;

			    selectedItem = item;

			    if (listener!=null)
			    {
				  listener.onSelectionChanged(holder, item,oldSelection);
			    }

			    if (oldSelection!=null)
			    {
				  if (getHolderFor(oldSelection)!=null && oldSelection.equals(getHolderFor(oldSelection).getItem()))
				  {
				      getHolderFor(oldSelection).bindNoUndo(oldSelection);
				  }
			    }

			    holder.bindNoUndo(item);
			}

		   },viewType);
	}

	@Override
	public void onViewDetachedFromWindow(UndoableViewHolder<T> holder)
	{
		super.onViewDetachedFromWindow(holder);
	}

	/**
	 * A second call for an item that is already pending does nothing, so the first timer and
	 * itemType stay in place. The 4000 ms delay is fixed.
	 */
	public void scheduleRemoval(int position, final int itemType)
	{
	   final T item = visibleItems.get(position);

	   if (!pendingRemovals.containsKey(item))
	   {

		pendingRemovals.put(item, itemType);

		// this will redraw row in "undo" state
		notifyItemChanged(position);

		// carefull - position may change while you're waiting (i.e. order of events), so we
		// should pass the item itself, rahter than it's position!!! Otherwise we may end up
		// removing a wrong item...
		Runnable pendingRemovalRunnable = new Runnable()
		{

		    @Override
		    public void run()
		    {
			// The index is looked up again when the runnable runs. If the item is no longer
			// visible, for example after filtering or setItems, the runnable does nothing.
			int updatedIndex = visibleItems.indexOf(item);
			if (updatedIndex >= 0)
			{
			    removeItem(updatedIndex);
			}
		    }
		};
		handler.postDelayed(pendingRemovalRunnable, 4000);

		pendingRunnables.put(item, pendingRemovalRunnable);
	   }
	}

	public void removeItem(int position)
	{
	   // Stays 0 when the item was not pending removal, as when removeItem is called directly.
	   int type = 0;

	   T item = visibleItems.get(position);

	   if (pendingRemovals.containsKey(item))
	   {
		type = pendingRemovals.get(item);
		pendingRemovals.remove(item);
	   }

	   if (visibleItems.contains(item))
	   {
		synchronized (visibleItems)
		{
			visibleItems.remove(position);
		}
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, visibleItems.size());

		// The holder is passed as null because the removed row's holder is not looked up.
		if (listener!=null)
			listener.onItemRemoved(null, item,type);
	   }


	}

	/**
	 * Pending removals and their runnables remain scheduled. A runnable whose item is missing from
	 * the new list finds index -1 and does nothing.
	 */
	public void setItems(List<T> items)
	{
		this.visibleItems=items;
		this.allItems=items;
		this.selectedItem=null;
		notifyDataSetChanged();

	}

	public void setListener(ItemListener<T> listener)
	{
	   this.listener = listener;
	}

	/**
	 * The holder passed to the listener is null if the item was never bound. Every row is then
	 * redrawn, rather than only the two affected holders as in onItemSelected.
	 */
	public void setSelectedItem(T item)
	{
	    T previousSelection = selectedItem;
	    selectedItem=item;

	    if (listener!=null)
	    {
		   listener.onSelectionChanged(item!=null?getHolderFor(item):null, item,previousSelection);
	    }

	    notifyDataSetChanged();
	}

	/**
	 * Does nothing when no holder has been recorded for the item.
	 */
	public void rebindItem(T item)
	{
	    UndoableViewHolder<T> holder = getHolderFor(item);

		if (holder!=null)
			holder.bindNoUndo(item);
	}



}
