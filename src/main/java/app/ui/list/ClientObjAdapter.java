/*
 * Lists ClientObjDataExtended items with the clientObjListItem layout on top of
 * UndoableListAdapter. The adapter supplies only the layout id and builds a ClientObjViewHolder
 * for each row. The holder finds its child views once in its constructor, and bindContent refills
 * them each time a row is bound to an item. An item's selected flag drives the row background, the
 * check icon and one color shared by the texts and both icon tints. Whether the item carries
 * ClientCostData decides between a fixed-price description and a per-minute price, and the row
 * container doubles as the transition view, keyed by ObjId.
 */
package app.ui.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.ui.list2.UndoableListAdapter;
import app.util.PriceFormatter;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;

public class ClientObjAdapter extends UndoableListAdapter<ClientObjDataExtended>
{
    /**
     * Layout inflated for every row whatever the viewType, since getLayoutId ignores its argument
     * and returns this field.
     */
    private @LayoutRes int layoutRes = R.layout.clientObjListItem;

    public ClientObjAdapter(FragmentActivity context, List<ClientObjDataExtended> data,
                            final ItemListener itemListener)
    {
        super(context, data, false, itemListener);
    }

    @Override
    @LayoutRes
    protected int getLayoutId(int viewType)
    {
        return this.layoutRes;
    }

    @Override
    protected UndoableViewHolder<ClientObjDataExtended> createViewHolder(Context layoutContext, View v, ItemCallback<ClientObjDataExtended> callback,
                                                                         int viewType)
    {
        // Every row gets the same holder type, with 100 passed as undoTimeout and the base
        // adapter's callback handed straight through.
        return new ClientObjViewHolder(layoutContext, v, 100, callback);
    }

    /**
     * Holds the views of one row, so rebinding a recycled row only sets values instead of
     * searching the layout again.
     */
    public static class ClientObjViewHolder extends UndoableViewHolder<ClientObjDataExtended>
    {
        protected LinearLayout container;
        protected LinearLayout groupContainer;
        protected ObjImageView objImage;
        protected ImageView selectedIcon;
        protected TextView nameView;
        protected TextView subtitleView;
        protected ImageView leadingIcon;
        protected TextView costView;
        protected TextView extraCostView;
        protected ImageView trailingIcon;

        /**
         * The inflated row must contain every id looked up here, since bindContent uses each field
         * without a null check.
         */
        public ClientObjViewHolder(Context layoutContext, View v, long undoTimeout, ItemCallback<ClientObjDataExtended> callback)
        {
            super(layoutContext, v, false, undoTimeout, callback);

            FrameLayout fl = (FrameLayout)v.findViewById(R.id.imageFrame);
            this.container = (LinearLayout)v.findViewById(R.id.container);
            this.groupContainer = (LinearLayout)v.findViewById(R.id.groupContainer);
            this.objImage = (ObjImageView)v.findViewById(R.id.objImage);
            this.selectedIcon = (ImageView)v.findViewById(R.id.selectedIcon);
            this.nameView = (TextView)v.findViewById(R.id.notSelectableLabel);
            this.subtitleView = (TextView)v.findViewById(R.id.objName);
            this.leadingIcon = (ImageView)v.findViewById(R.id.leadingIcon);
            this.costView = (TextView)v.findViewById(R.id.cost);
            this.extraCostView = (TextView)v.findViewById(R.id.extraCost);
            this.trailingIcon = (ImageView)v.findViewById(R.id.trailingIcon);
        }

        @Override
        public View getPrimaryView()
        {
            return container;
        }

        @Override
        public View getTransitionView()
        {
            return container;
        }

        @Override
        public UndoType getUndoType()
        {
            return UndoType.NoUndo;
        }

        @Override
        protected String getTransitionKey(ClientObjDataExtended item)
        {
            // Uses the numeric ObjId as text, e.g. 42 becomes "42"; a null item yields a null key.
            return (item != null) ? Integer.toString(item.ObjId) : null;
        }

        @Override
        protected void bindContent(ClientObjDataExtended clientObjDataExtended)
        {
            // A null item leaves the row exactly as it was last bound.
            if (clientObjDataExtended == null)
                return;

            // Every item-dependent property is set on each call, because holders are reused and
            // would otherwise keep the previous row's state.
            this.container.setBackgroundResource(clientObjDataExtended.isSelected() ? R.drawable.itemBackgroundSelected : R.drawable.itemBackground);
            this.objImage.setData(clientObjDataExtended);
            this.selectedIcon.setVisibility(clientObjDataExtended.isSelected() ? View.VISIBLE : View.GONE);
            // nameView and groupContainer are mutually exclusive: a non-selectable item shows only
            // the plain label, a selectable one only the group container.
            this.nameView.setVisibility(!clientObjDataExtended.isSelectable() ? View.VISIBLE : View.GONE);
            this.groupContainer.setVisibility(clientObjDataExtended.isSelectable() ? View.VISIBLE : View.GONE);
            this.subtitleView.setText(clientObjDataExtended.getName(context));

            // With ClientCostData the price is TotalCost divided by 100 plus the currency unit,
            // e.g. 1250 is formatted from 12.5, with a fuel suffix only when GroupFuelCostUnit is
            // above zero; without it, GroupUsageCostPerHour is divided by 60 for a per-minute
            // price, e.g. 30 per hour gives 0.5 per minute.
            if (clientObjDataExtended.ClientCostData != null)
            {
                // Object with its own price & price formula
                // Price: <cost>[ + fuel]
                this.costView.setText(this.context.getString(R.string.priceWithCost,
                        PriceFormatter.twoDecimalZeroFormat.format(clientObjDataExtended.ClientCostData.TotalCost / 100.0f) + " " + this.context.getString(R.string.currencyUnit)
                                +	((clientObjDataExtended.GroupFuelCostUnit > 0.0) ? " + " + this.context.getString(R.string.fuel) : "")
                        ).toLowerCase());

                // Sub-price (including how much is included in the fixed costs, and the cost per kilometer for the rest)
                if (clientObjDataExtended.ClientCostData.DistanceIncludedInTotalCost > 0)
                {
                    // Shows the distance already covered by TotalCost and the per-kilometer rate
                    // charged beyond it; when no distance is included the no-extra-cost text is
                    // used instead.
                    this.extraCostView.setText(this.context.getString(R.string.includedDistanceAndCost,
                            clientObjDataExtended.ClientCostData.DistanceIncludedInTotalCost + " " + "km",
                            PriceFormatter.formatPriceWithUnit(clientObjDataExtended.ClientCostData.CostPerKilometerNotIncludedInTotalCost,
                                    this.context.getString(R.string.distanceUnit)).toLowerCase()));
                }
                else
                {
                    this.extraCostView.setText(this.context.getString(R.string.noExtraCost).toLowerCase());
                }
            }
            else
            {
                // normal price calculations
                this.costView.setText(PriceFormatter.formatPriceWithUnit(clientObjDataExtended.GroupUsageCostPerHour / 60.0, context.getString(R.string.perMinuteUnit)).toLowerCase());
                this.extraCostView.setText(R.string.noExtraCost);
            }

            // Selected rows take their color from the theme data via ResourceUtils, unselected
            // rows from the itemText color resource; the same value colors all three texts.
            int objColor = clientObjDataExtended.isSelected() ? ResourceUtils.getThemeData(context, R.color.selectedText) : context.getResources().getColor(R.color.itemText);
            this.subtitleView.setTextColor(objColor);
            this.costView.setTextColor(objColor);
            this.extraCostView.setTextColor(objColor);
            // Every listed state maps to objColor, so the icon tint stays the same whether the
            // view is enabled, disabled, unchecked or pressed.
            ColorStateList csl = new ColorStateList(new int[][] {
                    new int[] {android.R.attr.state_enabled}, // enabled
                    new int[] {-android.R.attr.state_enabled}, // disabled
                    new int[] {-android.R.attr.state_checked}, // unchecked
                    new int[] { android.R.attr.state_pressed}  // pressed
            }, new int[] {
                    objColor,
                    objColor,
                    objColor,
                    objColor
            });
            // Tinting both icons with the same list keeps icons and text in one color for each
            // selection state.
            this.leadingIcon.setImageTintList(csl);
            this.trailingIcon.setImageTintList(csl);
        }

        @Override
        protected int getUndoMessageId()
        {
            return -1;
        }
    }
}
