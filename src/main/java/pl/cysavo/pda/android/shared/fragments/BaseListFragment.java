/*
 * Keeps the item list, listener and selection in fields that outlive the view, and applies them to
 * an adapter whenever one exists. The adapter is built lazily: by onCreateView when items were
 * already set, or by the first setItems after the view exists; later setItems calls hand the list
 * to that same adapter. onDestroyView drops the view and adapter but keeps data and selection, so
 * the next onCreateView rebuilds the adapter with them. Several public methods only forward to
 * setItems, setItemListener, refresh or filter.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.core.FilterableItem;
import app.ui.list2.UndoableListAdapter;

/**
 * Fragment holding one RecyclerView of items. Subclasses give the adapter, the layout with the
 * recycler and, optionally, the layout manager; callers set the items and the item listener.
 */
public abstract class BaseListFragment<T extends FilterableItem> extends Fragment {
    protected RecyclerView recyclerView;
    protected UndoableListAdapter<T> adapter;
    private ArrayList<T> data;
    private UndoableListAdapter.ItemListener<T> itemListener;
    private T pendingSelection;
    private T selectedItem;
    /**
     * The three flags are protected for subclasses; this class only stores them through the
     * setters.
     */
    protected boolean editable = true;
    protected boolean multiSelectEnabled = false;
    protected boolean swipeEnabled = true;

    protected abstract UndoableListAdapter<T> createAdapter(ArrayList<T> items, UndoableListAdapter.ItemListener<T> listener);

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /** Layout of the fragment that holds the recycler view. */
    protected int getItemLayoutId() {
        // By default this chain ends at getListLayoutResId, which returns 0, and a 0 makes
        // onCreateView build a bare RecyclerView instead of inflating a layout.
        return getLayoutId();
    }

    protected int getLayoutId() {
        return getListLayoutResId();
    }

    protected int getListLayoutResId() {
        return 0;
    }

    protected int getRecyclerViewId() {
        // Used only when a layout is inflated; it must name a RecyclerView inside that layout.
        return getRecyclerId();
    }

    protected int getRecyclerId() {
        return 0;
    }

    /** Layout laid over the list (empty/progress view); null when there is none. */
    protected FrameLayout getOverlayLayout() {
        // Falls through getContainerView to getProgressContainer, which returns null unless
        // overridden.
        return getContainerView();
    }

    protected FrameLayout getContainerView() {
        return getProgressContainer();
    }

    protected FrameLayout getProgressContainer() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (getItemLayoutId() != 0) {
            view = inflater.inflate(getItemLayoutId(), container, false);
            recyclerView = (RecyclerView) view.findViewById(getRecyclerViewId());
        } else {
            recyclerView = new RecyclerView(inflater.getContext());
            view = recyclerView;
        }
        recyclerView.setLayoutManager(createLayoutManager());
        // Items set before the view existed are shown now; with none set yet the adapter waits for
        // setItems.
        if (data != null) {
            buildAdapter();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing both makes setItems and setSelectedItem store their values for the next view
        // instead of touching a destroyed one.
        recyclerView = null;
        adapter = null;
    }

    private void buildAdapter() {
        adapter = createAdapter(data, itemListener);
        recyclerView.setAdapter(adapter);
        // Restores a selection made while there was no adapter or before the view was recreated.
        if (selectedItem != null) {
            adapter.setSelectedItem(selectedItem);
            pendingSelection = null;
        }
    }

    public void setItems(List<T> items) {
        // the caller's list is kept, so items it adds later show on refresh (as the adapter keeps it)
        data = items == null ? null : items instanceof ArrayList ? (ArrayList<T>) items : new ArrayList<>(items);
        // A null list becomes an empty one, so getData is non-null after the first setItems and
        // the adapter is never given null.
        if (data == null) {
            data = new ArrayList<>();
        }
        if (adapter != null) {
            adapter.setItems(data);
        } else if (recyclerView != null) {
            buildAdapter();
        }
    }

    public void setData(List<T> items) {
        setItems(items);
    }

    public void setProblems(List<T> items) {
        setItems(items);
    }

    public void setOrders(List<T> items) {
        setItems(items);
    }

    /** The items last set; null before the first setItems. */
    public ArrayList<T> getData() {
        return data;
    }

    public void setItemListener(UndoableListAdapter.ItemListener<T> listener) {
        itemListener = listener;
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    public void setListener(UndoableListAdapter.ItemListener<T> listener) {
        setItemListener(listener);
    }

    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshList() {
        refresh();
    }

    public void refreshItems() {
        refresh();
    }

    public void filter(String query) {
        if (adapter != null) {
            adapter.getFilter().filter(query);
        }
    }

    public void filterItems(String query) {
        filter(query);
    }

    public T getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(T item) {
        // the adapter reports a new selection to the listener, which may select the same item here again
        if (item == selectedItem) {
            return;
        }
        selectedItem = item;
        if (adapter != null) {
            adapter.setSelectedItem(item);
        } else {
            // Held until an adapter exists; selectedItem already carries it for buildAdapter.
            pendingSelection = item;
        }
    }

    /**
     * Selects the item with the given id and scrolls it to the given offset from the top.
     */
    public void selectItem(long id, int offset) {
        if (data == null) {
            return;
        }
        // Linear search by id; only the first match is selected, and an unknown id changes
        // nothing.
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId() == id) {
                setSelectedItem(data.get(i));
                // Scrolling needs a LinearLayoutManager; other layout managers get the selection
                // without the scroll.
                if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, offset);
                }
                return;
            }
        }
    }

    public int getFirstVisiblePosition() {
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }
        // Also 0 with no view or another layout manager, so callers cannot tell that apart from
        // the first row.
        return 0;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setMultiSelectEnabled(boolean multiSelectEnabled) {
        this.multiSelectEnabled = multiSelectEnabled;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
