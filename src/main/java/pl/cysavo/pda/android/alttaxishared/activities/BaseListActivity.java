/*
 * Lets the user pick one base from a list and returns it to the caller. start() drops entries with
 * duplicate ids and passes the rest as an intent extra. setupContent sorts them by name and hands
 * them to a recycler fragment, whose selection callback returns the chosen base under
 * SELECTED_BASE_KEY with RESULT_OK. A search fragment filters the list as the query changes and
 * widens its container while expanded. The back key is offered to the search first, and the
 * toolbar arrow cancels.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import app.ui.list2.UndoableListAdapter;

import pl.cysavo.pda.android.alttaxishared.data.BaseData;
import pl.cysavo.pda.android.alttaxishared.fragments.BaseRecyclerFragment;
import pl.cysavo.pda.android.shared.activities.BaseActivity;
import pl.cysavo.pda.android.shared.fragments.SearchFragment;

public class BaseListActivity extends BaseActivity implements SearchFragment.SearchListener{

    private ArrayList<BaseData> baseList;
    private Toolbar toolbar;
    private BaseRecyclerFragment recyclerFragment;
    private SearchFragment searchFragment;
    private LinearLayout container;

    public static void start(Activity activity, int requestCode, ArrayList<BaseData> baseList){

        Intent intent = new Intent(activity, BaseListActivity.class);

        // Keep only the first base for each id.
        HashMap<Integer, BaseData> filtered = new HashMap<>();
        if(baseList != null) {
            for(BaseData b : baseList){
                if(!filtered.containsKey(b.Id)){
                    filtered.put(b.Id, b);
                }
            }
        }

        // A null input list still yields an empty list, so a caller using start() never passes
        // null.
        intent.putExtra("BASE_DATA_KEY", new ArrayList<>(filtered.values()));

        activity.startActivityForResult(intent, requestCode, new Bundle());
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        baseList = (ArrayList)getIntent().getSerializableExtra("BASE_DATA_KEY");
        // Sorts by Name using case-sensitive String order, so uppercase names come before
        // lowercase ones; a null Name would throw.
        Collections.sort(baseList, new Comparator<BaseData>() {
            @Override
            public int compare(BaseData b1, BaseData b2) {
                return b1.Name.compareTo(b2.Name);
            }
        });

        setContentView(R.layout.activityBaseList);

        setupViews();
    }

    /**
     * The recycler is set up first; it needs baseList, which setupContent fills before this call.
     */
    private void setupViews(){
        setupRecyclerFragment();
        setupToolbar();
        bindSearchViews();
    }

    private void bindSearchViews(){

        searchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.searchFragment);

        container = findViewById(R.id.searchContainer);
    }

    private void setupRecyclerFragment(){
        // The null checks here and in setupToolbar make each setup run only once per instance.
        if(recyclerFragment == null){
            recyclerFragment = (BaseRecyclerFragment) getSupportFragmentManager().findFragmentById(R.id.baseRecyclerFragment);

            recyclerFragment.setItemListener(new UndoableListAdapter.ItemListener<BaseData>() {
                @Override
                public boolean isUndoEnabled() {
                    return false;
                }

                @Override
                public void onItemRemoved(UndoableListAdapter.UndoableViewHolder<BaseData> holder, BaseData item, int position) {
                }

                @Override
                public void onItemSwapped(BaseData item1, BaseData item2) {
                }

                @Override
                public void onSelectionChanged(UndoableListAdapter.UndoableViewHolder<BaseData> holder, BaseData item, BaseData item2) {
                    // Any selection change returns the newly selected item and closes the list;
                    // the second item is ignored.
                    Intent result = new Intent();
                    result.putExtra("SELECTED_BASE_KEY", item);

                    setResult(Activity.RESULT_OK, result);
                    supportFinishAfterTransition();
                }

                @Override
                public void onItemClick(UndoableListAdapter.UndoableViewHolder<BaseData> holder, BaseData item, int position) {

                }
            });

            // The items are set after the listener is installed, so selections made from the start
            // are reported.
            recyclerFragment.setItems(baseList);
        }
    }

    private void setupToolbar(){
        if(toolbar == null) {
            toolbar = findViewById(R.id.listToolbar);
            // The divider is replaced by toolbar elevation; the elevation and the bottom margin
            // are both in pixels.
            findViewById(R.id.toolbarDivider).setVisibility(View.GONE);
            toolbar.setElevation(8);
            toolbar.setSubtitleTextColor(ColorUtils.getColor(this, R.color.toolbarSubtitle));
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)toolbar.getLayoutParams();
            layoutParams.setMargins(0,0,0,8);
            toolbar.setLayoutParams(layoutParams);

            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.selectBaseTitle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationIcon(R.drawable.icBack);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    // Cancelling returns an empty intent rather than null.
                    setResult(Activity.RESULT_CANCELED, result);
                    supportFinishAfterTransition();
                }
            });
        }
    }

    @Override
    public void onSearchExpanded() {
        expandContainer();
    }

    @Override
    public void onSearchCollapsed() {
        shrinkContainer();
    }

    /**
     * The search container fills the width while search is expanded and wraps its content when
     * collapsed.
     */
    private void expandContainer(){
        if(container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLayoutParams(params);
        }
    }

    private void shrinkContainer(){
        if(container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            container.setLayoutParams(params);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        handleContextAction(item.getItemId());
        return super.onContextItemSelected(item);
    }

    /**
     * Every context item refreshes the list, whatever its id.
     */
    private void handleContextAction(int itemId){
        recyclerFragment.refreshList();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Let the search view consume the back key first.
        if(keyCode == KeyEvent.KEYCODE_BACK && searchFragment.handleBackPressed()){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSearchQueryChanged(String s) {
        // Filtering is delegated to the fragment on each query change.
        recyclerFragment.filter(s);
    }
}
