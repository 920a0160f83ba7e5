/*
 * Shows BaseData items as rows with a name and a cost, built on UndoableListAdapter, which asks
 * getLayoutId and createViewHolder for each position. Every position gets the same row layout and
 * a BaseDataViewHolder, whose bindContent fills the two text views from the item.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.ui.ResourceIds;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.UndoableListAdapter;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.BaseData;

public class BaseDataAdapter extends UndoableListAdapter<BaseData> {
    /**
     * Private and only read in getLayoutId, so every position uses the itemBaseData row.
     */
    private int layoutResId = ResourceIds.itemBaseData;

    public BaseDataAdapter(androidx.fragment.app.FragmentActivity activity, List<BaseData> objects, ItemListener itemListener) {
        super(activity, objects, false, itemListener);
    }

    @Override
    protected int getLayoutId(int pos) {
        return layoutResId;
    }

    @Override
    protected UndoableViewHolder<BaseData> createViewHolder(Context context, View view, ItemCallback<BaseData> callback, int pos) {
        // 100 is passed as defaultUndoDuration, the same value every adapter here passes.
        return new BaseDataViewHolder(context, view, 100, callback);
    }

    public static class BaseDataViewHolder extends UndoableViewHolder<BaseData> {
        protected LinearLayout rootLayout;
        protected TextView nameText;
        protected TextView costText;

        public BaseDataViewHolder(Context context, View itemView, long defaultUndoDuration, ItemCallback<BaseData> callback) {
            super(context, itemView, false, defaultUndoDuration, callback);
            rootLayout = itemView.findViewById(R.id.itemRoot);
            nameText = itemView.findViewById(R.id.itemName);
            costText = itemView.findViewById(R.id.itemCost);
        }

        @Override
        public View getPrimaryView() {
            return rootLayout;
        }

        @Override
        public View getTransitionView() {
            return rootLayout;
        }

        @Override
        public UndoType getUndoType() {
            return UndoType.NoUndo;
        }

        @Override
        protected int getUndoMessageId() {
            return -1;
        }

        @Override
        protected String getTransitionKey(BaseData item) {
            // The item's Id in decimal is the transition key, e.g. Id 42 gives "42". A null item
            // gives a null key.
            return item != null ? Integer.toString(item.Id) : null;
        }

        @Override
        protected void bindContent(BaseData item) {
            if (item == null) {
                return;
            }

            nameText.setText(item.Name);

            // A Cost above zero becomes costPrefix, the priceFormat output and costSuffix joined
            // by single spaces. A Cost of 0, or a negative one such as -3, shows the noCost string
            // instead.
            String costString = item.Cost > 0 ? context.getString(R.string.costPrefix) + " " + PriceFormatter.priceFormat.format(item.Cost) + " " + context.getString(R.string.costSuffix) : context.getString(R.string.noCost);

            costText.setText(costString);
        }
    }
}
