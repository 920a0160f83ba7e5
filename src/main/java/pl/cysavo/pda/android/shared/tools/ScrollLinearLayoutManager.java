/*
 * A RecyclerView linear layout manager whose scrolling, in either direction, can be switched off
 * by one flag while layout stays as in the parent class.
 */
package pl.cysavo.pda.android.shared.tools;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ScrollLinearLayoutManager extends LinearLayoutManager {

    private boolean scrollEnabled = true;

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public ScrollLinearLayoutManager(Context context, boolean scrollEnabled) {
        super(context);

        this.setScrollEnabled( scrollEnabled );
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    /**
     * Both directions answer false while the flag is off; when it is on, the parent's orientation
     * decides, so a vertical list still never scrolls horizontally.
     */
    @Override
    public boolean canScrollHorizontally() {
        return this.scrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean canScrollVertically() {
        return this.scrollEnabled && super.canScrollVertically();
    }
}
