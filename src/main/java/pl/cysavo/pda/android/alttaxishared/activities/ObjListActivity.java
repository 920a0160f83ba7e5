/*
 * Shows a picker screen that lists the shared objects from AppContext and returns the chosen one
 * to the caller. Callers open it with startObjList, passing an object id to preselect.
 * setupContent inflates the layout before initViews wires up the list fragment, the toolbar
 * filters and the search fragment. Whenever base-class data arrives or shipment toasts are shown,
 * refreshObjList filters the global list and pushes it to the fragment. Tapping an item marks it
 * selected, returns its ObjId under "PICKED_OBJ_KEY" with RESULT_OK and finishes with the
 * shared-element transition. The toolbar navigation button returns RESULT_CANCELED instead.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import app.data.list.core.model.ListItem;
import app.ui.list2.UndoableListAdapter;
import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.controller.BaseController;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.BaseListFragment;
import pl.cysavo.pda.android.shared.fragments.SearchFragment;
import pl.cysavo.pda.android.shared.view.ProgressLayout;

public class ObjListActivity extends BaseSelneRiaActivity implements SearchFragment.SearchListener {

    private void initViews() {
        initListFragment();
        initToolbar();
        initSearchViews();
    }

    /**
     * Runs only while listFragment is null. The fragment is looked up in the inflated layout, so
     * this must run after setContentView, which setupContent does first. progressLayout is also
     * looked up here, so getProgressLayout returns null until then.
     */
    private void initListFragment() {
        if (listFragment == null) {
            progressLayout = findViewById(R.id.progressLayoutId);

            final FragmentManager fragmentManager = getSupportFragmentManager();
            listFragment = (BaseListFragment) fragmentManager.findFragmentById(R.id.listFragmentId);
            listFragment.setListener(new UndoableListAdapter.ItemListener<ClientObjDataExtended>() {
                @Override
                public boolean isUndoEnabled() { return false; }

                @Override
                public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> viewHolder, ClientObjDataExtended selectedItem, ClientObjDataExtended previousSelection) {
                    final AppContext appContext = AppContext.getInstance();

                    // Clears the flag on every object in the shared AppContext list, not just the
                    // filtered rows on screen. This way only the tapped object stays marked as
                    // selected.
                    for (ClientObjDataExtended item : appContext.getObjList()) item.setSelected(false);

                    selectedItem.setSelected(true);

                    // The name must match the one startObjList passes to
                    // makeSceneTransitionAnimation, so the shared-element return transition can
                    // find this row. Scene transitions need API 21 or higher.
                    if (android.os.Build.VERSION.SDK_INT >= 21) {
                        viewHolder.setTransition("OBJ_TRANSITION_NAME");
                    }

                    Intent i = new Intent();
                    i.putExtra("PICKED_OBJ_KEY", selectedItem.ObjId);

                    setResult(Activity.RESULT_OK, i);
                    supportFinishAfterTransition();
                }

                @Override
                public void onItemSwapped(ClientObjDataExtended oldItem, ClientObjDataExtended newItem) {}

                @Override
                public void onItemRemoved(UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> viewHolder, ClientObjDataExtended removedItem, int index) {}

                @Override
                public void onItemClick(UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> viewHolder, ClientObjDataExtended clickedItem, int index) {}
            });
        }
    }

    private void initSearchViews() {
        searchContainer = findViewById(R.id.searchContainerId);

        if (searchFragment == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            searchFragment = (SearchFragment) fragmentManager.findFragmentById(R.id.searchFragmentId);
        }
    }

    private void initToolbar() {
        // The menu listener maps each filter item to a mode number, for example filterAllId to 1
        // and filterModeTwoId to 2. It then passes the fragment's current data to sortObjs with
        // that mode and redraws. Any other menu item leaves handled false, so nothing is sorted.
        createToolbar(R.id.toolbarId, getString(R.string.objListTitle), null, getToolbarNavigationIcon(), true, new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean handled = false;

                int mode = 0;
                if (item.getItemId() == R.id.filterAllId) {
                    handled = true;
                    mode = 1;
                } else if (item.getItemId() == R.id.filterModeZeroId) {
                    handled = true;
                    mode = 0;
                } else if (item.getItemId() == R.id.filterModeTwoId) {
                    handled = true;
                    mode = 2;
                } else if (item.getItemId() == R.id.filterModeThreeId) {
                    handled = true;
                    mode = 3;
                } else if (item.getItemId() == R.id.filterModeFourId) {
                    handled = true;
                    mode = 4;
                }

                if (handled) {
                    sortObjs(listFragment.getData(), mode);
                    listFragment.refreshItems();
                }

                return true;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button closes the screen as cancelled, with an empty result
                // intent.
                Intent i = new Intent();
                setResult(Activity.RESULT_CANCELED, i);
                supportFinishAfterTransition();
            }
        });
    }

    /**
     * Widens the search container to the full row while search is open. shrinkSearchContainer
     * undoes this, and both do nothing before initSearchViews has found the view.
     */
    private void expandSearchContainer() {
        if (searchContainer != null) {
            ViewGroup.LayoutParams lp = searchContainer.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            searchContainer.setLayoutParams(lp);
        }
    }

    private void shrinkSearchContainer() {
        if (searchContainer != null) {
            ViewGroup.LayoutParams lp = searchContainer.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            searchContainer.setLayoutParams(lp);
        }
    }

    /**
     * Builds the visible list from the shared object list using the inherited filterMode. It then
     * either replaces the fragment's items or just redraws them, and toggles the empty view.
     */
    private void refreshObjList(int preferredSelectId) {
        final ArrayList<ClientObjDataExtended> filteredAvailableData = filterAvailableObjs(AppContext.getInstance().getObjList(), filterMode);

        // Replace the items only when the filtered list differs from the shown one
        boolean itemsChanged = false;
        // Items are compared by reference, not by value. For example, 5 filtered objects against 4
        // shown ones counts as changed. So does equal size with any position holding a different
        // instance. Otherwise only refreshItems runs, which keeps the current selection untouched.
        if (listFragment.getData() == null || filteredAvailableData.size() != listFragment.getData().size()) {
            itemsChanged = true;
        } else {
            for (int i = 0; i < filteredAvailableData.size(); i++) {
                if (filteredAvailableData.get(i) != listFragment.getData().get(i)) {
                    itemsChanged = true;
                    break;
                }
            }
        }

        if (itemsChanged) {
            // The selection is read before setItems replaces the items, so it can be restored
            // afterwards.
            ListItem prevSelection = listFragment.getSelectedItem();

            listFragment.setItems(filteredAvailableData);

            // A positive preferredSelectId wins. Zero or -1 falls back to the previously selected
            // item's id. For example, showShipmentStatusToasts passes -1, so the user's current
            // pick survives the refresh.
            if (preferredSelectId > 0) {
                listFragment.selectItem(preferredSelectId, 0);
            } else {
                if (prevSelection != null) {
                    listFragment.selectItem(prevSelection.getId(), 0);
                }
            }
        } else {
            listFragment.refreshItems();
        }

        if (filteredAvailableData.size() == 0) {
            findViewById(R.id.emptyViewId).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.emptyViewId).setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchQueryChanged(String query) {
        listFragment.filterItems(query);
    }

    private ProgressLayout progressLayout;
    private BaseListFragment listFragment;

    private SearchFragment searchFragment;
    private LinearLayout searchContainer;

    private int filterMode = 0;

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.objListLayout);

        initViews();
    }

    @Override
    protected boolean usesObjData() {
        return true;
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    @Override
    public void onSearchExpanded() {
        expandSearchContainer();

        // The cast assumes the search fragment's view sits inside a LinearLayout. Widening both
        // the container and the fragment view lets the open search box span the toolbar row.
        // onSearchCollapsed reverses both widths.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchFragment.getView().getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        searchFragment.getView().setLayoutParams(lp);
    }

    @Override
    public void onSearchCollapsed() {
        shrinkSearchContainer();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchFragment.getView().getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        searchFragment.getView().setLayoutParams(lp);
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return getProgressLayout();
    }

    @Override
    public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> finishedShipments) {
        super.showShipmentStatusToasts(finishedShipments);
        refreshObjList(-1);
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean fromCache) {
        // Bundle.getInt returns 0 when the key is absent, and refreshObjList treats 0 as no
        // preferred item. The service item is toggled here for when the menu exists before data
        // loads. onCreateOptionsMenu covers the reverse order.
        refreshObjList(getIntent().getExtras().getInt("START_OBJ_ID_KEY"));

        if (optionsMenu != null) optionsMenu.findItem(R.id.serviceMenuItemId).setVisible(AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is first offered to the search fragment, for example to close an open search. Only
        // when it declines does normal back handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && searchFragment.handleBackPressed()) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the list's first visible position before the base class saves its own state.
        outState.putInt("FIRST_ITEM_VISIBLE_POSITION_KEY", listFragment.getFirstVisiblePosition());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected BaseController createTripManager() {
        return null;
    }

    private Menu optionsMenu = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so that onSelneRiaDataReady can show or hide the service item later.
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.objListMenu, optionsMenu);
        if (AppContext.getInstance().isDataLoaded()) optionsMenu.findItem(R.id.serviceMenuItemId).setVisible(AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With a transitionView, the options bundle carries a scene transition named
     * "OBJ_TRANSITION_NAME". Without one, an empty bundle is passed. The preselect id always goes
     * in as "START_OBJ_ID_KEY".
     */
    public static void startObjList(Activity activity, int requestCode, View transitionView, int preSelectObjId) {
        Bundle bundle = null;
        if (transitionView != null) {
            bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, transitionView, "OBJ_TRANSITION_NAME").toBundle();
        } else {
            bundle = new Bundle();
        }

        Intent i = new Intent(activity, ObjListActivity.class);
        i.putExtra("START_OBJ_ID_KEY", preSelectObjId);

        // A requestCode of 0 or less starts the screen without expecting a result, so the caller
        // never receives the picked ObjId.
        if (requestCode > 0) {
            activity.startActivityForResult(i, requestCode, bundle);
        } else {
            activity.startActivity(i, bundle);
        }
    }
}
