/*
 * Lists service orders. Each row shows the order's first photo, the object name, either the
 * distance or a progress icon, the rent status, the details and a short address.
 * ServiceOrderAdapter returns one layout and creates a ServiceOrderViewHolder for each view, and
 * the base adapter calls bindContent with each order. Tapping the photo opens a photo grid of all
 * the order's photo URLs. This holder reports the Standard undo type, with undoMessage as its
 * text.
 */
package app.ui.list;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

import app.ui.list2.UndoableListAdapter;
import pl.cysavo.pda.android.easysharebusiness.R;

import pl.cysavo.pda.android.alttaxishared.activities.PhotoStaggeredGridActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;

public class ServiceOrderAdapter extends UndoableListAdapter<ClientServiceOrder> {

    public ServiceOrderAdapter(FragmentActivity activity, List<ClientServiceOrder> items, UndoableListAdapter.ItemListener itemListener) {
        super(activity, items, false, itemListener);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.serviceOrderItem;
    }

    @Override
    protected UndoableListAdapter.UndoableViewHolder<ClientServiceOrder> createViewHolder(Context ctx, View v, UndoableListAdapter.ItemCallback<ClientServiceOrder> callback, int viewType) {
        return new ServiceOrderViewHolder(ctx, v, 100, callback);
    }

    public static class ServiceOrderViewHolder extends UndoableListAdapter.UndoableViewHolder<ClientServiceOrder> {

        protected LinearLayout rootLayout;
        protected RoundedImageView thumbnail;
        protected ImageView statusIcon;
        protected TextView nameText;
        protected TextView rentStatusText;
        protected TextView detailsText;
        protected TextView addressText;
        protected TextView distanceText;

        public ServiceOrderViewHolder(final Context context, View itemView, long undoTimeMs, final ItemCallback<ClientServiceOrder> callback) {
            super(context, itemView, false, undoTimeMs, callback);

            rootLayout = (LinearLayout)itemView.findViewById(R.id.itemContainer);

            thumbnail = ((RoundedImageView)itemView.findViewById(R.id.photo));
            thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads nameText and item at tap time, after the constructor has
                    // assigned both. context is cast to Activity, so the holder must be created
                    // with an Activity context.
                    PhotoStaggeredGridActivity.startPhotoGrid((Activity)context, nameText.getText().toString(), item.getPhotoUrls(), 2);
                }
            });
            statusIcon = (ImageView)itemView.findViewById(R.id.statusView);
            nameText = (TextView) itemView.findViewById(R.id.nameText);
            rentStatusText = (TextView) itemView.findViewById(R.id.rentStatusText);
            detailsText = (TextView) itemView.findViewById(R.id.detailsText);
            addressText = (TextView) itemView.findViewById(R.id.addressText);
            distanceText = (TextView) itemView.findViewById(R.id.distanceText);

        }

        @Override
        protected String getTransitionKey(ClientServiceOrder item) {
            // Keyed by the order id as a decimal string; a null item gives a null key.
            return item != null ? Long.toString(item.getId()) : null;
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
            return UndoType.Standard;
        }

        @Override
        protected int getUndoMessageId() {
            return R.string.undoMessage;
        }

        public String formatDistance(double distance) {
            // The unit is chosen from the raw value. Below 1000 it prints whole meters, so 999.6
            // still prints as 1000 meters. From 1000 up it prints kilometers with one decimal, so
            // 2340 becomes 2.3. String.format uses the default locale, so the decimal separator
            // follows that locale.
            if(distance < 1000) return String.format("%.0f", distance) + " " + context.getResources().getString(R.string.unitMeters);
            else return String.format("%.1f", distance / 1000.0) + " " + context.getResources().getString(R.string.unitKilometers);
        }

        @Override
        protected void bindContent(ClientServiceOrder order) {
            if(order == null)
                return;

            // The first photo URL is loaded with Picasso. With no photos the default object image
            // is set, so a recycled row does not keep an earlier photo.
            if(order.getPhotoUrls().size() > 0) Picasso.get().load(order.getPhotoUrls().get(0)).into(thumbnail);
            else thumbnail.setImageResource(R.drawable.defaultObjImage);

            // The status icon and the distance are shown in turn. An order that is in progress or
            // finished shows the icon and hides the distance; any other order shows the distance
            // and hides the icon.
            statusIcon.setVisibility(order.isInProgress() || order.isFinished() ? View.VISIBLE : View.GONE);
            distanceText.setText(formatDistance(order.getObj().distance));
            distanceText.setVisibility(order.isInProgress() || order.isFinished() ? View.GONE : View.VISIBLE);
            nameText.setText(order.getObj().ObjName);
            // Rent status is hidden only when the object is available and has no current rent.
            rentStatusText.setVisibility(order.getObj().isAvailable() && order.getCurrentRentForObj() == null ? View.GONE : View.VISIBLE);
            detailsText.setText(order.getDetails(context));
            if(order.getObj().getClientRecData() != null) {
                addressText.setText(order.getObj().getClientRecData().getShortAddress());
                addressText.setVisibility(View.VISIBLE);
            } else {
                addressText.setVisibility(View.GONE);
            }

            // Finished takes precedence over in progress when both hold. In all other cases the
            // icon image is cleared, matching its GONE state above.
            if(order.isFinished()) statusIcon.setImageResource(R.drawable.statusFinished);
            else if(order.isInProgress()) statusIcon.setImageResource(R.drawable.statusInProgress);
            else statusIcon.setImageBitmap(null);
        }

    }
}
