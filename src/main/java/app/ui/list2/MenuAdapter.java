/*
 * Shows a menu as a list of identical rows. Each row has an icon, a title and a details line,
 * taken from the resource ids in MenuData. There is a single layout and a single holder kind;
 * holders are built with swipable set to false, a delay of 100, and no undo.
 */
package app.ui.list2;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;
import pl.cysavo.pda.android.shared.data.MenuData;

public class MenuAdapter extends UndoableListAdapter<MenuData> {
    //region public constructor

    public MenuAdapter(FragmentActivity context,
                       List<MenuData> items,
                       ItemListener<MenuData> listener) {
        super(context, items, false, listener);
    }

    //endregion

    //region protected methods

    @Override
    protected int getLayoutId(int viewType) {
        // Every view type uses this layout, and createViewHolder ignores viewType as well.
        return R.layout.item_menu;
    }

    @Override
    protected UndoableViewHolder<MenuData> createViewHolder(Context context,
                                                            View itemView,
                                                            ItemCallback<MenuData> callback,
                                                            @SuppressWarnings("unused") int viewType) {
        // false and 100 become the holder's swipable and itemRemovedDelay.
        return new MenuHolder(context, itemView, false, 100, callback);
    }

    //endregion

    //region public classes

    public static class MenuHolder extends UndoableViewHolder<MenuData> {
        //region private fields

        private LinearLayout container;
        private ImageView icon;
        private TextView titleText;
        private TextView detailsText;

        //endregion

        //region public constructor

        public MenuHolder(Context context, final View itemView, boolean swipable,
                          long itemRemovedDelay, ItemCallback<MenuData> callback) {
            super(context, itemView, swipable, itemRemovedDelay, callback);

            container = itemView.findViewById(R.id.menu_item_container);
            icon = itemView.findViewById(R.id.menu_icon);
            titleText = itemView.findViewById(R.id.menu_title_text);
            detailsText = itemView.findViewById(R.id.menu_details_text);

            // The callback is also handed to the superclass constructor above; this call sets it
            // once more.
            setCallback(callback);
        }

        //endregion

        @Override
        public View getPrimaryView() {
            return container;
        }

        @Override
        public View getTransitionView() {
            return container;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected String getTransitionKey(MenuData item) {
            // The key is the title resource id, so two items with the same title share a key; a
            // null item has none.
            return item != null ? Long.toString(item.titleResId) : null;
        }

        @Override
        protected void bindContent(MenuData item) {
            // For a null item, the row keeps whatever it showed before.
            if (item == null)
                return;

            // The ids are resolved at bind time: setText(int) looks up titleResId and detailsResId
            // as string resources, so each must name an existing one.
            icon.setImageDrawable(ColorUtils.getDrawable(context, item.imageResId));
            titleText.setText(item.titleResId);
            detailsText.setText(item.detailsResId);
        }
    }

    //endregion
}
