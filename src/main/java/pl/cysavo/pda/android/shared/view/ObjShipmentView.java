/*
 * Shows one shipment item of an object: a status icon, title and route line, or a realization
 * summary table when one exists for that item. setObjData and setDirectionsResult both store their
 * input and rebind through bindData, which reads the item and summary from the data, so either may
 * be called first. The realize button asks for confirmation, sends the realize request with a
 * progress indicator and reports the item to the listener on success; dismiss only notifies the
 * listener. The hosting context must be a ProgressActivity, since binding and realizing cast it.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DateUtils;
import app.util.DialogUtils;
import app.dashboard.viewmodel.AppContext;

import pl.cysavo.pda.android.shared.activities.ProgressActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ShipmentItem;
import pl.garbevio.m.comboclientmobile.model.ShipmentItemRealizationSummary;

public class ObjShipmentView extends FrameLayout {

	private ClientObjDataExtended data;
	private ShipmentItem shipmentItem;
	private ShipmentItemRealizationSummary realizationSummary;
	/**
	 * Route to the object, kept so that a later setObjData can rebind with it; it may be null,
	 * which changes the route line.
	 */
	private ClientMapPointNavigationRouteExtended directionsResult;

	private ImageView statusIcon;
	private TextView titleText;
	private TextView routeText;
	private TextView trackTimeText;
	private TextView trackDistanceText;
	private TextView routeTimeText;
	private TextView routeDistanceText;
	private LinearLayout summaryLayout;

	private ImageButton realizeButton;
	private ImageButton dismissButton;

	private TableLayout itemTable;
	private TableLayout summaryTable;

	/**
	 * Remembered so that bindData can restore the host's chosen visibility on open items after
	 * hiding the realize button for statuses 3 and 4.
	 */
	private int buttonsVisibility = View.VISIBLE;

	private ItemListener listener;

	/**
	 * Status 3 gets the done drawable; every other status, including 4, gets the pending one.
	 */
	private int getStatusIconRes(ShipmentItem shipmentItem) {
		return shipmentItem.Status == 3 ? R.drawable.shipment_done : R.drawable.shipment_pending;
	}

	public interface ItemListener {
		void onDismiss();
		void onRealize(ShipmentItem item);
	}

	public ObjShipmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		View rootView = FrameLayout.inflate(getContext(), R.layout.obj_shipment_view, null);

		itemTable = (TableLayout)rootView.findViewById(R.id.item_table);
		summaryTable = (TableLayout)rootView.findViewById(R.id.summary_table);
		summaryLayout = (LinearLayout)rootView.findViewById(R.id.summary_layout);

		summaryTable.setVisibility(View.GONE);

		trackTimeText = (TextView)rootView.findViewById(R.id.track_time);
		trackDistanceText = (TextView)rootView.findViewById(R.id.track_distance);
		routeTimeText = (TextView)rootView.findViewById(R.id.route_time);
		routeDistanceText = (TextView)rootView.findViewById(R.id.route_distance);
		statusIcon = (ImageView)rootView.findViewById(R.id.status_icon);
		titleText = (TextView)rootView.findViewById(R.id.title);
		routeText = (TextView)rootView.findViewById(R.id.route_info);
		realizeButton = (ImageButton)rootView.findViewById(R.id.realize_button);
		realizeButton.setVisibility(buttonsVisibility);
		realizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
		public void onClick(final View view) {
				DialogUtils.showMessageDialog(getContext(), R.string.confirm_shipment_realize, new DialogUtils.DialogListener() {
					@Override
					public void onPositive() {
						// Nothing is sent if no data has been bound by the time the dialog is
						// confirmed.
						if(data == null) {return;}
						// Captured at confirmation, so the listener receives this item even if a
						// rebind replaces shipmentItem before the request returns.
						final ShipmentItem item = shipmentItem;
						((ProgressActivity)getContext()).showProgress();
						// Uses the object's id and the shipment id from its last sample record,
						// not the bound item's own id.
						AppContext.getInstance().realizeShipmentItem(data.ObjId, data.LastSampleRec.ShipmentId, new AppContext.RequestCallback() {
							@Override
							public void onFinished() {
								((ProgressActivity)getContext()).hideProgress();
							}
							@Override
							public void onSuccess(Boolean success) {
								if(listener != null) {listener.onRealize(item);}
							}
							@Override
							public void onError(int errorCode, Exception ex) { }
						});
					}
					@Override
					public void onNegative() {}
				});
			}
		});

		dismissButton = (ImageButton)rootView.findViewById(R.id.dismiss_button);
		dismissButton.setVisibility(buttonsVisibility);
		dismissButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null) {listener.onDismiss();}
			}
		});

		if(rootView != null && data != null) {
			bindData(data, directionsResult);
		}

		addView(rootView);
	}

	/**
	 * Refreshes the summary first, then sets the route line and realize button by status. When the
	 * data has no shipment item, updateSummary blanks the title, route and icon, and the button
	 * keeps its current visibility.
	 */
	private void bindData(ClientObjDataExtended data, ClientMapPointNavigationRouteExtended directionsResult) {
		((ProgressActivity)getContext()).hideProgress();

		shipmentItem = data.getShipmentItem();
		realizationSummary = data.getShipmentItemRealizationSummary();

		updateSummary();
		if(shipmentItem != null) {

			if(shipmentItem.Status == 3) {
				routeText.setText(getContext().getString(R.string.shipment_completed) + " • " + DateUtils.formatHourMinute(shipmentItem.StopTime));
				realizeButton.setVisibility(GONE);
			}
			else if(shipmentItem.Status == 4) {
				routeText.setText(getContext().getString(R.string.shipment_closed) + " • " + DateUtils.formatTime(DateUtils.now()));
				realizeButton.setVisibility(GONE);
			}
			else {
				// The route length is integer-divided by 1000, so 12,345 shows as 12 followed by
				// the km unit, then the arrival time, which is now plus the route's final travel
				// time in seconds. Without a route the text says the route is unavailable when the
				// object has a position, and is empty otherwise.
				routeText.setText(directionsResult != null
					? directionsResult.Length.intValue()/1000 + getContext().getString(R.string.unit_km) + " • "+ DateUtils.formatTime(DateUtils.addSeconds(DateUtils.now(), (int)directionsResult.getFinalTravelTime()))
					: data.hasPosition() ? getContext().getString(R.string.route_unavailable) : null);
				realizeButton.setVisibility(buttonsVisibility);
			}
		}
	}

	/**
	 * The summary table and the item table with its summary layout are mutually exclusive.
	 */
	private void showSummary(boolean showSummary) {
		if(showSummary) {
			itemTable.setVisibility(GONE);
			summaryLayout.setVisibility(GONE);
			summaryTable.setVisibility(VISIBLE);
		}
		else {
			itemTable.setVisibility(VISIBLE);
			summaryLayout.setVisibility(VISIBLE);
			summaryTable.setVisibility(GONE);
		}

	}

	private void updateSummary() {

		if(shipmentItem != null) {
			// A summary is shown only when it belongs to the current item; a summary left over
			// from another item falls back to the title view.
			if(realizationSummary != null && realizationSummary.ShipmentItemId == shipmentItem.ShipmentItemId) {
				showSummary(true);

				// Two decimals, so a distance of 3.456 shows as 3.46 km.
				trackDistanceText.setText(String.format("%.2f", realizationSummary.TotalDistanceFromTrack) + " km");
				trackTimeText.setText("" + realizationSummary.TotalTimeFromTrack.toString());

				routeDistanceText.setText(String.format("%.2f", realizationSummary.TotalDistanceFromOptimalRoute) + " km");
				routeTimeText.setText("" + realizationSummary.TotalTimeFromOptimalRoute.toString());

			} else {
				showSummary(false);

				titleText.setText(shipmentItem.Title);
			}

			statusIcon.setImageResource(getStatusIconRes(shipmentItem));
		} else {
			titleText.setText(null);
			routeText.setText(null);
			statusIcon.setImageDrawable(null);
		}
	}

	public ClientMapPointNavigationRouteExtended getDirectionsResult() {
		return directionsResult;
	}

	/**
	 * Applies at once to both buttons and is kept for later binds; bindData still hides realize
	 * for statuses 3 and 4.
	 */
	public void setButtonsVisibility(int buttonsVisibility) {
		this.buttonsVisibility = buttonsVisibility;
		if(realizeButton != null) {
			realizeButton.setVisibility(buttonsVisibility);
		}
		if(dismissButton != null) {
			dismissButton.setVisibility(buttonsVisibility);
		}
	}

	public void setDirectionsResult(ClientMapPointNavigationRouteExtended directionsResult) {
		this.directionsResult = directionsResult;
		if(data != null) {
			bindData(data, directionsResult);
		}
	}

	public void setListener(ItemListener listener) {
		this.listener = listener;
	}

	public void setObjData(ClientObjDataExtended data) {
		this.data = data;
		if(data != null) {
			bindData(data, directionsResult);
		}
	}
}
