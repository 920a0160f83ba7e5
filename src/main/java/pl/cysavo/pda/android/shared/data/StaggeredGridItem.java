package pl.cysavo.pda.android.shared.data;

import android.graphics.Bitmap;

import app.core.FilterableItem;

/**
 * One picture of the photo grid.
 */
public class StaggeredGridItem implements FilterableItem, Comparable<StaggeredGridItem> {
    public long id;
    public long alternativeId;
    public Bitmap bitmap;

    public StaggeredGridItem() {
    }

    @Override
    public long getId() {
        return id;
    }

    /**
     * Pictures are never filtered out.
     */
    @Override
    public boolean meetsCondition(CharSequence criteria) {
        return true;
    }

    /**
     * Pictures are ordered by id (their place in the object's gallery).
     */
    @Override
    public int compareTo(StaggeredGridItem other) {
        return Long.compare(id, other.id);
    }
}
