/*
 * Binds a list of client objects to cards that show a thumbnail, a name, an optional person limit,
 * an availability status and a price. The adapter supplies one layout and creates a
 * ClientObjViewHolder for each view. The base UndoableListAdapter drives binding and calls
 * bindContent with the item for a position. Each holder looks up its child views once in the
 * constructor and rewrites them in bindContent, so any view that can be hidden or recolored has to
 * be reset there for recycled rows. Tapping the thumbnail reports the bound item through the item
 * callback, together with the static clickPosition value.
 */
package app.ui.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.ui.list2.UndoableListAdapter;
import app.util.PriceFormatter;
import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ObjImageView;
import pl.garbevio.m.comboclientmobile.model.ClientCostData;

public class ClientObjAdapter2 extends UndoableListAdapter<ClientObjDataExtended> {
    /**
     * Assigned once in the constructor; getLayoutId returns it for every position, so all rows
     * share one layout.
     */
    private int layoutId;

    public ClientObjAdapter2(FragmentActivity activity, List<ClientObjDataExtended> items, UndoableListAdapter.ItemListener itemListener) {
        super(activity, items, false, itemListener);
        layoutId = R.layout.clientObjItem;
    }

    // Passed to the item callback when the thumbnail is clicked.
    public static int clickPosition = 1;

    @Override
    protected int getLayoutId(int position) {
        return layoutId;
    }

    @Override
    protected UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> createViewHolder(Context ctx, View v, UndoableListAdapter.ItemCallback<ClientObjDataExtended> callback, int viewType) {
        // Every holder gets 100 as its undo time, while getUndoType switches undo off with NoUndo.
        return new ClientObjViewHolder(ctx, v, 100, callback);
    }


    public static class ClientObjViewHolder extends UndoableListAdapter.UndoableViewHolder<ClientObjDataExtended> {

        protected LinearLayout rootLayout;
        protected ObjImageView thumbnail;
        protected TextView nameText;
        protected TextView maxPersonsText;
        protected TextView availabilityText;
        protected TextView emailText;
        protected TextView priceText;

        public ClientObjViewHolder(final Context ctx,  View itemView, long undoTimeMs, final ItemCallback<ClientObjDataExtended> callback) {
            super(ctx, itemView, false, undoTimeMs, callback);
            // This container is returned as both the primary view and the transition view below.
            rootLayout = (LinearLayout)itemView.findViewById(R.id.itemContainer);

            thumbnail = ((ObjImageView)itemView.findViewById(R.id.thumbnail));
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // item is read when the tap happens, so the callback gets the object bound at
                    // that moment rather than the one bound at construction.
                    callback.onItemClick(ClientObjViewHolder.this, item, ClientObjAdapter2.clickPosition);
                }
            });
            nameText = ((TextView) itemView.findViewById(R.id.nameText));
            maxPersonsText = ((TextView)itemView.findViewById(R.id.maxPersonsText));
            availabilityText = ((TextView)itemView.findViewById(R.id.availabilityText));
            emailText = ((TextView)itemView.findViewById(R.id.emailText));
            priceText = ((TextView)itemView.findViewById(R.id.priceText));
        }

        @Override
        protected String getTransitionKey(ClientObjDataExtended item) {
            // Rows are keyed by ObjId as a decimal string; a null item gives a null key.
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
            // No message resource is given; -1 is never a valid resource id, which matches the
            // NoUndo type above.
            return -1;
        }

        @Override
        protected void bindContent(ClientObjDataExtended obj) {
            // A null item returns early and leaves the recycled views as they were.
            if(obj == null)
                return;

            thumbnail.setData(obj);
            nameText.setText(obj.getName(context));
            // The text is cleared first so a recycled row does not keep the previous object's
            // count. The visibility line after the if then hides the view whenever no count was
            // written, for example when MaxPersons is 0.
            maxPersonsText.setText(null);
            if(obj.MaxPersons > 0) {
                maxPersonsText.setText(obj.MaxPersons + context.getString(R.string.maxPersonsLabel));
            }
            maxPersonsText.setVisibility(TextUtils.isEmpty(maxPersonsText.getText()) ? View.GONE : View.VISIBLE);

            // With cost data, the Availability code picks exactly one branch. A value below
            // Available that matches none of the listed reasons leaves availabilityText and
            // emailText as an earlier bind set them.
            if (obj.ClientCostData != null) {
                // Any Availability value at or above Available counts as available. Exactly
                // Available gives the plain available text and colorAvailable; a higher value,
                // such as Available plus one, gives the limited text and colorUnavailable. The
                // opening-hours flag replaces only the text, not the color choice.
                if(obj.ClientCostData.Availability >= ClientCostData.Availabilities.Available.getValue()) {
                    if (obj.reservationExtendToOpeningHours()) {
                        availabilityText.setText(context.getString(R.string.extendToOpeningHours).toUpperCase());
                    } else {
                        availabilityText.setText(context.getString(obj.ClientCostData.Availability == ClientCostData.Availabilities.Available.getValue() ? R.string.statusAvailable : R.string.statusAvailableLimited).toUpperCase());
                    }
                    availabilityText.setTextColor(context.getResources().getColor(obj.ClientCostData.Availability == ClientCostData.Availabilities.Available.getValue() ? R.color.colorAvailable : R.color.colorUnavailable));
                    emailText.setVisibility(View.GONE);
                } else if (obj.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableTimeRange.getValue()) {
                    // For a time-range conflict, both texts use the error color, and emailText is
                    // shown only when reservation emails exist.
                    availabilityText.setText(context.getString(R.string.statusNotAvailable).toUpperCase());
                    availabilityText.setTextColor(context.getResources().getColor(R.color.colorError));
                    emailText.setTextColor(context.getResources().getColor(R.color.colorError));
                    if (obj.ClientCostData.ReservationUserEmails != null && obj.ClientCostData.ReservationUserEmails.size() > 0) {
                        emailText.setVisibility(View.VISIBLE);
                        // Shows the first reserving user's email and, when there are more, appends
                        // " +" and the count of the rest. With three emails the line shows the
                        // first one followed by " +2"; with one email, nothing is appended.
                        emailText.setText(obj.ClientCostData.ReservationUserEmails.get(0) + (obj.ClientCostData.ReservationUserEmails.size() > 1 ? " +" + (obj.ClientCostData.ReservationUserEmails.size() - 1) : ""));
                    } else {
                        emailText.setVisibility(View.GONE);
                    }
                    availabilityText.setTextColor(context.getResources().getColor(R.color.colorError));
                } else if (obj.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableMaxPersons.getValue()) {
                    // Each remaining branch maps one unavailability reason to its own uppercased
                    // status string, uses the error color and hides emailText.
                    availabilityText.setText(context.getString(R.string.statusMaxPersonsExceeded).toUpperCase());
                    availabilityText.setTextColor(context.getResources().getColor(R.color.colorError));
                    emailText.setVisibility(View.GONE);
                } else if (obj.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableOpeningHours.getValue()) {
                    availabilityText.setText(context.getString(R.string.statusOpeningHours).toUpperCase());
                    availabilityText.setTextColor(context.getResources().getColor(R.color.colorError));
                    emailText.setVisibility(View.GONE);
                } else if (obj.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailablePaymentType.getValue()) {
                    availabilityText.setText(context.getString(R.string.statusPaymentType).toUpperCase());
                    availabilityText.setTextColor(context.getResources().getColor(R.color.colorError));
                    emailText.setVisibility(View.GONE);
                } else if (obj.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailablePaymentTypePrivate.getValue()) {
                    availabilityText.setText(context.getString(R.string.statusPaymentTypePrivate).toUpperCase());
                    availabilityText.setTextColor(context.getResources().getColor(R.color.colorError));
                    emailText.setVisibility(View.GONE);
                } else if (obj.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailablePaymentTypeCompany.getValue()) {
                    availabilityText.setText(context.getString(R.string.statusPaymentTypeCompany).toUpperCase());
                    availabilityText.setTextColor(context.getResources().getColor(R.color.colorError));
                    emailText.setVisibility(View.GONE);
                } else if (obj.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableForStart.getValue()) {
                    availabilityText.setText(context.getString(R.string.statusNotAvailableForStart).toUpperCase());
                    availabilityText.setTextColor(context.getResources().getColor(R.color.colorError));
                    emailText.setVisibility(View.GONE);
                } else if (obj.ClientCostData.Availability == ClientCostData.Availabilities.NotAvailableMaximalStartCapacityExceeded.getValue()) {
                    availabilityText.setText(context.getString(R.string.statusStartCapacityExceeded).toUpperCase());
                    availabilityText.setTextColor(context.getResources().getColor(R.color.colorError));
                    emailText.setVisibility(View.GONE);
                }
            } else {
                // Without cost data the status follows isSelectable only, and emailText is
                // hidden.
                availabilityText.setText(context.getString(obj.isSelectable() ? R.string.statusAvailable : R.string.statusNotAvailable).toUpperCase());
                availabilityText.setTextColor(context.getResources().getColor(obj.isSelectable() ? R.color.colorAvailable : R.color.colorError));
                emailText.setVisibility(View.GONE);
            }
            // Cost data takes priority, and its TotalCost is divided by 100, so 2550 becomes 25.5.
            // Without cost data, GroupMaxDailyTimeCost is used unchanged.
            double price = obj.ClientCostData != null ? obj.ClientCostData.TotalCost / 100f : obj.GroupMaxDailyTimeCost;
            // A zero or negative price hides the price view rather than showing a zero amount.
            if(price > 0) {
                priceText.setText(PriceFormatter.decimalFormat.format(price) + " " + context.getString(R.string.currencyUnit));
                priceText.setVisibility(View.VISIBLE);
            } else {
                priceText.setVisibility(View.GONE);
            }
        }
    }
}
