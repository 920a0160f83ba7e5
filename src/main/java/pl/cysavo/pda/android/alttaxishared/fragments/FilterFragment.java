/*
 * Holds four filter choices as checkboxes in a dialog. Each setter stores its flag in a field and,
 * if the view exists, ticks the box at once. initViews copies the stored flags onto the boxes, so
 * values set before the view is built still show. The getters read the boxes, not the fields, so
 * they reflect the user's taps and need the view. Box lookups go through findCachedView, which
 * keeps views by id until onDestroyView clears the cache.
 */
package pl.cysavo.pda.android.alttaxishared.fragments;

import android.view.View;
import android.widget.CheckBox;

import java.util.HashMap;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;

public final class FilterFragment extends AsyncDialogFragment {

    private boolean myOrders;
    private boolean otherOrders;
    private boolean distance;
    private boolean name;
    /**
     * Raw map from Integer view id to View. Created on first lookup and emptied when the view is
     * destroyed.
     */
    private HashMap viewCache;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_filter;
    }

    @Override
    protected int getSubmitTextResId() {
        return R.string.confirm;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void initViews(View view) {
        // Applies the flags stored by the setters, which may have been called before the view
        // existed.
        CheckBox checkBox = (CheckBox) findCachedView(R.id.my_orders);
        checkBox.setChecked(myOrders);
        CheckBox checkBox2 = (CheckBox) findCachedView(R.id.other_orders);
        checkBox2.setChecked(otherOrders);
        CheckBox checkBox3 = (CheckBox) findCachedView(R.id.distance);
        checkBox3.setChecked(distance);
        CheckBox checkBox4 = (CheckBox) findCachedView(R.id.name);
        checkBox4.setChecked(name);
    }

    /**
     * Reads the live checkbox, so the result includes user changes made since initViews.
     */
    public final boolean isDistanceChecked() {
        CheckBox checkBox = (CheckBox) findCachedView(R.id.distance);
        return checkBox.isChecked();
    }

    public final boolean isMyOrdersChecked() {
        CheckBox checkBox = (CheckBox) findCachedView(R.id.my_orders);
        return checkBox.isChecked();
    }

    public final boolean isNameChecked() {
        CheckBox checkBox = (CheckBox) findCachedView(R.id.name);
        return checkBox.isChecked();
    }

    public final boolean isOtherOrdersChecked() {
        CheckBox checkBox = (CheckBox) findCachedView(R.id.other_orders);
        return checkBox.isChecked();
    }

    /**
     * The field keeps the value for a later initViews. The box is updated now only when
     * findCachedView finds it.
     */
    public final void setDistance(boolean value) {
        distance = value;
        if ((CheckBox) findCachedView(R.id.distance) != null) {
            CheckBox checkBox = (CheckBox) findCachedView(R.id.distance);
            checkBox.setChecked(value);
        }
    }

    public final void setMyOrders(boolean value) {
        myOrders = value;
        if ((CheckBox) findCachedView(R.id.my_orders) != null) {
            CheckBox checkBox = (CheckBox) findCachedView(R.id.my_orders);
            checkBox.setChecked(value);
        }
    }

    public final void setName(boolean value) {
        name = value;
        if ((CheckBox) findCachedView(R.id.name) != null) {
            CheckBox checkBox = (CheckBox) findCachedView(R.id.name);
            checkBox.setChecked(value);
        }
    }

    public final void setOtherOrders(boolean value) {
        otherOrders = value;
        if ((CheckBox) findCachedView(R.id.other_orders) != null) {
            CheckBox checkBox = (CheckBox) findCachedView(R.id.other_orders);
            checkBox.setChecked(value);
        }
    }

    public void clearViewCache() {
        HashMap hashMap = viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks a view up by id once and keeps it until the view is destroyed.
    public View findCachedView(int viewId) {
        // The map is created lazily, so lookups work even before any clear.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View root = getView();
            // Without a root view nothing is cached and callers get null; the setters treat this
            // as no view to update.
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
            // A null result from findViewById is stored too, but a null entry reads as a miss, so
            // that id is looked up again next time.
            viewCache.put(Integer.valueOf(viewId), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps views from the old hierarchy from being
        // returned for the next one.
        clearViewCache();
    }
}
