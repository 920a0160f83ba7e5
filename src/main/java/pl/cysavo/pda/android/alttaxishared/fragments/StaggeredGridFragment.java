/*
 * Lists StaggeredGridItem entries in a vertical staggered grid built from StaggeredGridAdapter and
 * StaggeredGridLayoutManager. The column count defaults to two and is read only inside
 * createLayoutManager. Any change through setColumnCount therefore has to come before the layout
 * manager is created.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.StaggeredGridAdapter;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.shared.data.StaggeredGridItem;
import pl.cysavo.pda.android.shared.fragments.BaseListFragment;

public class StaggeredGridFragment extends BaseListFragment<StaggeredGridItem> {

    /**
     * Columns in the grid; used only when the layout manager is created.
     */
    private int columnCount = 2;

    @Override
    protected UndoableListAdapter<StaggeredGridItem> createAdapter(ArrayList<StaggeredGridItem> data, UndoableListAdapter.ItemListener<StaggeredGridItem> itemListener) {
        return new StaggeredGridAdapter(getActivity(), data, itemListener);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
    }

    @Override
    protected int getListLayoutResId() {
        return R.layout.fragment_staggered_grid;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.recycler_view;
    }

    @Override
    protected FrameLayout getProgressContainer() {
        // No progress container is supplied.
        return null;
    }

    /**
     * Takes effect only for a layout manager created after this call.
     */
    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }
}
