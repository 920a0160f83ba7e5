package pl.cysavo.pda.android.shared.data;

import android.view.View;

import app.core.FilterableItem;

/**
 * An entry of a menu screen: icon, title and subtitle resources, and the view it opens (null
 * for an entry that only opens a page).
 */
public class MenuData implements FilterableItem {
    public int imageResId;
    public int titleResId;
    public int detailsResId;
    public View view;

    public MenuData(int imageResId, int titleResId, int detailsResId, View view) {
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.detailsResId = detailsResId;
        this.view = view;
    }

    @Override
    public long getId() {
        return titleResId;
    }

    /**
     * Menu entries are never filtered out.
     */
    @Override
    public boolean meetsCondition(CharSequence criteria) {
        return true;
    }
}
