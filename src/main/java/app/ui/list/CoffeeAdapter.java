/*
 * Lists CoffeeData entries as rows with an image, name, description, price and two buttons,
 * through UndoableListAdapter's getLayoutId and createViewHolder hooks. Each CoffeeViewHolder
 * looks up its views once in the constructor. It reports taps on the two buttons to the item
 * callback with button numbers 1 and 2, so one listener can tell them apart. bindContent then
 * refills the image and texts for whichever item the holder currently shows.
 */
package app.ui.list;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.List;

import app.ui.ResourceIds;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.UndoableListAdapter;
import app.util.PriceFormatter;

import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;
import pl.cysavo.pda.android.alttaxishared.views.CoffeeImageView;

public class CoffeeAdapter extends UndoableListAdapter<CoffeeData> {
    private int layoutResId = ResourceIds.itemCoffee;

    /**
     * Takes a plain Context, whereas the other adapters here take a FragmentActivity.
     */
    public CoffeeAdapter(Context context, List<CoffeeData> objects, ItemListener itemListener) {
        super(context, objects, false, itemListener);
    }

    @Override
    protected int getLayoutId(int pos) {
        return layoutResId;
    }

    @Override
    protected UndoableViewHolder<CoffeeData> createViewHolder(Context context, View view, ItemCallback<CoffeeData> callback, int pos) {
        return new CoffeeViewHolder(context, view, 100, callback);
    }

    public static class CoffeeViewHolder extends UndoableViewHolder<CoffeeData> {
        protected LinearLayout rootLayout;
        protected TextView nameText;
        protected TextView descriptionText;
        protected TextView priceText;
        protected MaterialButton firstButton;
        protected MaterialButton secondButton;
        protected CoffeeImageView imageView;

        public CoffeeViewHolder(Context context, View itemView, long defaultUndoDuration, ItemCallback callback) {
            super(context, itemView, false, defaultUndoDuration, callback);

            FrameLayout flo = itemView.findViewById(R.id.coffeeFrame);
            MaterialCardView layout = itemView.findViewById(R.id.coffeeCard);

            rootLayout = itemView.findViewById(R.id.itemRoot);
            imageView = itemView.findViewById(R.id.coffeeImage);
            nameText = itemView.findViewById(R.id.coffeeName);
            descriptionText = itemView.findViewById(R.id.coffeeDescription);
            priceText = itemView.findViewById(R.id.coffeePrice);
            firstButton = itemView.findViewById(R.id.coffeeFirstButton);
            // The listener reads the holder's item field at click time, not when it is created, so
            // after a rebind the tap reports the newly bound item. A null callback argument makes
            // the tap do nothing.
            firstButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onItemClick(CoffeeViewHolder.this, item, 1);
                    }
                }
            });
            secondButton = itemView.findViewById(R.id.coffeeSecondButton);
            // Works like the first button's listener but passes 2 as the button number.
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) {
                        callback.onItemClick(CoffeeViewHolder.this, item, 2);
                    }
                }
            });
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
            return R.string.coffeeUndoMessage;
        }

        @Override
        protected String getTransitionKey(CoffeeData item) {
            // The coffee type number is the transition key, so two items of the same type share a
            // key, e.g. type 3 gives "3" for both. A null item gives null.
            return item != null ? Integer.toString(item.getCoffeeType()) : null;
        }

        @Override
        protected void bindContent(CoffeeData item) {
            if (item == null) {
                return;
            }

            // The image view receives the whole item. The price text goes through
            // PriceFormatter.formatPrice rather than the priceFormat field BaseDataAdapter uses.
            imageView.setCoffeeData(item);
            nameText.setText(item.getName());
            priceText.setText(PriceFormatter.formatPrice(item.getPrice()));
            descriptionText.setText(item.getDescription());
        }
    }
}
