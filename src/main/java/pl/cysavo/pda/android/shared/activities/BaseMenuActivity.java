/*
 * Hosts a list of menu entries and shows one entry's view at a time in place of the list.
 * initViews builds the toolbar and the list, then polls isReady every 300 ms before loading
 * entries from loadMenuItems into a MenuAdapter. Selecting an entry hides the list, puts the
 * entry's title in the toolbar subtitle and adds its view to the content frame. Back reverses this
 * and calls onMenuItemClosed, and the open entry's index is saved for recreation.
 */
package pl.cysavo.pda.android.shared.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.MenuAdapter;
import app.ui.list2.UndoableListAdapter;
import app.util.DelayedCalls;

import pl.cysavo.pda.android.shared.data.MenuData;
import pl.cysavo.pda.android.shared.tools.ScrollLinearLayoutManager;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public abstract class BaseMenuActivity extends ProgressActivity {

    /**
     * Filled by setupMenuAdapter, and null until isReady has returned true.
     */
    protected List < MenuData > menuItems;
    protected View currentView;
    /**
     * -1 while the list is showing; otherwise the position of the open entry in menuItems.
     */
    protected int currentIndex = -1;
    private ScrollView scrollView;
    private FrameLayout contentFrame;
    private RecyclerView recyclerView;
    private ProgressLayout progressLayout;
    private Toolbar toolbar;

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    protected abstract String getToolbarTitle();

    protected abstract String getSubtitle();

    protected abstract boolean isReady();

    protected abstract List < MenuData > loadMenuItems();

    protected abstract void onMenuItemClosed(View view);

    private void initViews() {
        toolbar = createToolbar(
            R.id.toolbar,
            getToolbarTitle(),
            getSubtitle(),
            getAccentColor(),
            false,
            null,
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BaseMenuActivity.this.onBackPressed();
                }
            }
        );
        progressLayout = (ProgressLayout) findViewById(R.id.progress_layout);
        CardView cardView = (CardView) findViewById(R.id.card_view);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        recyclerView = (RecyclerView) findViewById(R.id.menu_list);
        recyclerView.setHasFixedSize(true);

        ScrollLinearLayoutManager layoutManager = new ScrollLinearLayoutManager(this);
        layoutManager.setScrollEnabled(true);

        recyclerView.setLayoutManager(layoutManager);

        runWhenReady(new ReadyCallback() {
            public void onReady() {
                setupMenuAdapter();
            }
        });
    }

    /**
     * Reopens the saved entry only when the entries are already loaded and the index is in range;
     * otherwise nothing is opened.
     */
    private void restoreSelectedMenu(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("CURRENT_MENU_DATA_INDEX_KEY", -1);
            if (currentIndex >= 0) {
                if (menuItems != null && currentIndex < menuItems.size()) {
                    showMenuItem(menuItems.get(currentIndex));
                }
            }
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu);
        initViews();
    }

    protected void setupMenuAdapter() {
        menuItems = loadMenuItems();
        // Only selection changes open an entry; clicks, removals and swaps are ignored, and undo
        // is off.
        recyclerView.setAdapter(new MenuAdapter(this, menuItems, new UndoableListAdapter.ItemListener<MenuData>() {
            @Override
            public void onItemSwapped(MenuData newItem, MenuData oldItem) {
            }

            @Override
            public boolean isUndoEnabled() {
                return false;
            }

            @Override
            public void onItemClick(UndoableListAdapter.UndoableViewHolder < MenuData > holder, MenuData menuData, int index) {
            }

            @Override
            public void onItemRemoved(UndoableListAdapter.UndoableViewHolder < MenuData > holder, MenuData removedItem, int removedItemIndex) {
            }

            @Override
            public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder < MenuData > holder, MenuData menuData, MenuData oldMenuData) {
                showMenuItem(menuData);
            }
        }));
    }

    protected void showMenuItem(MenuData menuData) {

        // indexOf gives the entry's first position in menuItems, or -1 when the entry is not in
        // the list.
        currentIndex = menuItems.indexOf(menuData);
        recyclerView.setVisibility(View.GONE);
        toolbar.setSubtitle(menuData.titleResId);
        this.currentView = menuData.view;
        // onBackPressed removes the child at index 1, so the frame is expected to hold exactly one
        // child before this view is appended.
        contentFrame.addView(this.currentView);
    }

    /**
     * Polls isReady every 300 ms with no limit, then calls the callback once.
     */
    protected void runWhenReady(final ReadyCallback callback) {
        if (!isReady()) {
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                public void delayedMethodToCall() {
                    runWhenReady(callback);
                }
            }, 300L);
        } else {
            callback.onReady();
        }
    }

    @Override
    public void onBackPressed() {
        // While an entry is open the list is hidden, and back closes the entry: the view is
        // removed, the state reset and the subtitle restored before onMenuItemClosed receives the
        // closed view. Only while the list is showing does back go to the superclass.
        if (recyclerView.getVisibility() == View.GONE) {
            contentFrame.removeViewAt(1);
            View selectedView = this.currentView;
            this.currentView = null;
            this.currentIndex = -1;
            recyclerView.setVisibility(View.VISIBLE);
            toolbar.setSubtitle(getSubtitle());
            onMenuItemClosed(selectedView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreSelectedMenu(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves -1 while the list is showing, so a restore then opens nothing.
        outState.putInt("CURRENT_MENU_DATA_INDEX_KEY", this.currentIndex);
        super.onSaveInstanceState(outState);
    }

    public void scrollToView(final View view) {
        // Posted so the scroll runs after the pending layout pass, when view.getBottom() reflects
        // the laid-out position.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, view.getBottom());
            }
        });
    }

    protected interface ReadyCallback {
        void onReady();
    }
}
