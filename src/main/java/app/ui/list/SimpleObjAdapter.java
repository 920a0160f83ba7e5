/*
 * Lists client objects in a reduced card with only a thumbnail, a name and a price line.
 * SimpleObjAdapter returns one layout for every position and creates a SimpleObjViewHolder for
 * each view, and the base adapter passes each item to bindContent. Undo is off through NoUndo, and
 * this holder attaches no click handler of its own.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.ui.list2.UndoableListAdapter;
import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class SimpleObjAdapter extends UndoableListAdapter<ClientObjDataExtended> {
    /**
     * Assigned once in the constructor and returned for every position.
     */
    private int layoutId;

    public SimpleObjAdapter(FragmentActivity activity, List<ClientObjDataExtended> items, UndoableListAdapter.ItemListener itemListener) {
        super(activity, items, false, itemListener);
        layoutId = R.layout.simpleObjItem;
    }

    @Override
    protected int getLayoutId(int position) {
        return layoutId;
    }

    @Override
    protected UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> createViewHolder(Context ctx, View v, UndoableListAdapter.ItemCallback<ClientObjDataExtended> callback, int viewType) {
        // Holders get 100 as their undo time, while getUndoType turns undo off.
        return new SimpleObjViewHolder(ctx, v, 100, callback);
    }

    public static class SimpleObjViewHolder extends UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> {

        protected LinearLayout rootLayout;
        protected ObjImageView thumbnail;
        protected TextView nameText;
        protected TextView priceText;

        public SimpleObjViewHolder(final Context ctx,  View itemView, long undoTimeMs, final ItemCallback callback) {
            super(ctx, itemView, false, undoTimeMs, callback);
            rootLayout = (LinearLayout)itemView.findViewById(R.id.itemContainer);

            thumbnail = ((ObjImageView)itemView.findViewById(R.id.thumbnail));
            nameText = ((TextView) itemView.findViewById(R.id.nameText));
            TextView maxPersonsText = (TextView)itemView.findViewById(R.id.maxPersonsText);
            priceText = (TextView)itemView.findViewById(R.id.priceText);
        }

        @Override
        protected String getTransitionKey(ClientObjDataExtended item) {
            // Keyed by ObjId as a decimal string; a null item gives a null key.
            return item != null ? Integer.toString(item.ObjId) : null;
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
            // No message resource is given; -1 is never a valid resource id, which matches NoUndo.
            return -1;
        }

        @Override
        protected void bindContent(ClientObjDataExtended obj) {
            // A null item returns early and leaves the recycled views unchanged.
            if(obj == null)
                return;

            thumbnail.setData(obj);
            // The name is resolved through the object with the holder's context.
            nameText.setText(obj.getName(context));
            priceText.setText("200 " + context.getString(R.string.currencyUnit));
        }
    }
}
