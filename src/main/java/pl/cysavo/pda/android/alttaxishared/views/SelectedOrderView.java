/*
 * Shows a service order with the object it belongs to: name, address, order details, a photo,
 * distance, travel time, range and either the order status or an action button. bind stores the
 * order and object and fills the views; the photo and action click handlers use whatever order the
 * last bind stored, so bind must run before either is clicked. setColor tints the name, address
 * and action button.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list.ObjectListAdapter.ObjectViewHolder;

import pl.cysavo.pda.android.alttaxishared.activities.PhotoStaggeredGridActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;

public class SelectedOrderView extends FrameLayout {
    private MaterialButton actionButton;
    private TextView nameView;
    private TextView addressView;
    private TextView distanceValueView;
    private TextView distanceView;
    private TextView detailsView;
    private TextView rangeView;
    private TextView statusView;
    private ImageView placeholderImageView;
    private TextView photoCountView;
    private RoundedImageView photoView;
    private ClientObjDataExtended obj;
    private ClientServiceOrder order;

    private View slidingView;

    public interface SelectedOrderActionListener {
        void onActionClicked(ClientServiceOrder order);
    }

    private SelectedOrderActionListener actionListener;

    public SelectedOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent and then added as the only child of this frame.
        View root = FrameLayout.inflate(getContext(), R.layout.selectedOrderView, null);
        addView(root);
        nameView = (TextView)root.findViewById(R.id.orderObjName);
        addressView = (TextView)root.findViewById(R.id.orderObjAddress);
        detailsView = (TextView)root.findViewById(R.id.orderDetails);
        distanceView = (TextView)root.findViewById(R.id.orderObjTravelTime);
        distanceValueView = (TextView)root.findViewById(R.id.orderObjDistance);
        placeholderImageView = (ImageView)root.findViewById(R.id.orderPlaceholderImage);
        placeholderImageView.setVisibility(View.GONE);
        photoCountView = (TextView)root.findViewById(R.id.orderPhotoCount);
        photoCountView.setVisibility(View.GONE);
        rangeView = (TextView)root.findViewById(R.id.orderObjRange);
        statusView = (TextView)root.findViewById(R.id.orderStatus);
        photoView = (RoundedImageView)root.findViewById(R.id.orderPhoto);

        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a grid of all the order's photo URLs, titled with the name shown on
                // screen.
                PhotoStaggeredGridActivity.startPhotoGrid((Activity)getContext(), nameView.getText().toString(), order.getPhotoUrls(), 2);
            }
        });

        actionButton = (MaterialButton)root.findViewById(R.id.orderActionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the order from the last bind, which is null before any bind.
                if(actionListener !=null)
                    actionListener.onActionClicked(order);
            }
        });
        slidingView = root.findViewById(R.id.slidingView);
    }

    /**
     * aOrder and aObj must be non-null, since both are read without checks. A missing last sample
     * leaves the address empty.
     */
    public void bind(ClientServiceOrder aOrder, ClientObjDataExtended aObj) {
        order = aOrder;
        obj = aObj;
        nameView.setText(obj.ObjName);
        ClientRecData lastSample = obj.LastSampleRec;
        addressView.setText(lastSample != null ? lastSample.getShortAddress() : null);
        detailsView.setText(order.getDetails(getContext()));

        // Only the first photo URL is loaded into the thumbnail; without photos the order's
        // default drawable is shown.
        if(order.hasPhotoUrl()) {
            Picasso.get().load(order.getPhotoUrls().get(0)).into(photoView);
        }
        else {
            photoView.setImageResource(order.getDefaultDrawableResId());
        }

        // Distance and travel time are cleared unless the object has a valid position and a valid
        // distance, so stale values from an earlier order never stay.
        if(!obj.hasValidPosition() || !obj.isDistanceValid) {
            distanceValueView.setText(null);
            distanceView.setText(null);
        }
        else {
            distanceValueView.setText(ObjectViewHolder.formatDistance(obj.distance, true));
            distanceView.setText(ObjectViewHolder.formatTravelTime(getContext(), obj, true));
        }
        rangeView.setText(obj.RangeWithoutRefuel(true)+" "+getContext().getString(R.string.kilometerUnit));
        statusView.setText(order.getStatusText(getContext()));
        // A new order shows the action button and hides its status; any other order shows the
        // status and hides the button.
        statusView.setVisibility(order.isNew() ? View.GONE : View.VISIBLE);
        actionButton.setVisibility(order.isNew() ? View.VISIBLE : View.GONE);
    }

    public ClientObjDataExtended getObj() { return obj; }

    public ClientServiceOrder getOrder() { return order; }

    public void setColor(int color) {
        nameView.setTextColor(color);
        addressView.setTextColor(color);

        final int[][] states = new int[][] {
                new int[]{android.R.attr.state_enabled}, // enabled
                new int[]{-android.R.attr.state_enabled}, // disabled
                new int[]{-android.R.attr.state_checked}, // unchecked
                new int[]{android.R.attr.state_pressed}  // pressed
        };

        // The disabled state uses the shared disabled colour, so a disabled action button looks
        // different; the enabled, unchecked and pressed states all use color.
        int textColor = getContext().getResources().getColor(R.color.disabledButton);
        final int[] btnColors = new int[] {
                color,
                textColor,
                color,
                color
        };
        ColorStateList ls = new ColorStateList(states, btnColors);
        actionButton.setBackgroundTintList(ls);
    }

    public void setOnActionListener(SelectedOrderActionListener listener) {
        actionListener = listener;
    }

    public void setSlidingViewVisible(boolean visible) {
        slidingView.setVisibility(visible ? VISIBLE : GONE);
    }
}
