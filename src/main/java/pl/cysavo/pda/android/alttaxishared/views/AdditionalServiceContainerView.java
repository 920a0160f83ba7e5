/*
 * Lists server-fetched additional services as one ShipmentServiceView row each inside the inflated
 * servicesContainer, and turns the rows the user selected into reservation service entries.
 * loadServices fetches through SelneRiaEngine and fills the rows with setData before forwarding
 * the result to the caller's callback. getSelectedReservationServices reads the selection back
 * from those rows, so it reflects only rows added by setData.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.apiresponse.GetClientShipmentAdditionalServicesResponse;
import pl.cysavo.pda.android.alttaxishared.data.ClientShipmentAdditionalServiceData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationDataAdditionalService;

public class AdditionalServiceContainerView extends FrameLayout
{
	/**
	 * Holds only ShipmentServiceView children; getSelected casts every child to that type.
	 */
	private ViewGroup container;

	public AdditionalServiceContainerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		// Inflated without a parent and then added to this frame, so the layout's root becomes the
		// only child.
		View v = FrameLayout.inflate(getContext(), R.layout.additional_service_container, null);
		addView(v);
		container = (ViewGroup) v.findViewById(R.id.servicesContainer);
		TextView emptyTextView = (TextView) v.findViewById(R.id.emptyTextView);
	}

	private ArrayList<ClientShipmentAdditionalServiceData> getSelected()
	{
		ArrayList<ClientShipmentAdditionalServiceData> array = new ArrayList<>();
		for (int i=0; i<container.getChildCount(); ++i)
		{
			// Selection is read from each row's isSelected state at call time; nothing is cached
			// here.
			if(((ShipmentServiceView)container.getChildAt(i)).isSelected())
			{
				array.add(((ShipmentServiceView)container.getChildAt(i)).getData());
			}
		}

		return array;
	}

	public void loadServices(int addressListId, int reservationType, final RequestCallback<GetClientShipmentAdditionalServicesResponse> callback)
	{
		SelneRiaEngine.getShipmentAdditionalServices(addressListId, reservationType, new RequestCallback<GetClientShipmentAdditionalServicesResponse>()
		{
			@Override
			public void onSuccess(GetClientShipmentAdditionalServicesResponse result)
			{
				// The rows are rebuilt before the caller's onSuccess runs, so the caller already
				// sees the filled view.
				setData(result.Services);
				// The caller's callback is optional; each callback method is forwarded only when
				// it is not null.
				if (callback != null)
					callback.onSuccess(result);
			}

			@Override
			public void onError(int errorCode)
			{
				if (callback != null)
					callback.onError(errorCode);
			}

			@Override
			public void onFinished()
			{
				if (callback != null)
					callback.onFinished();
			}
		});
	}

	public ArrayList<ReservationDataAdditionalService> getSelectedReservationServices()
	{
		ArrayList<ReservationDataAdditionalService> array = new ArrayList<ReservationDataAdditionalService>();
		for (ClientShipmentAdditionalServiceData service : getSelected())
		{
			// Only ServiceCostId is carried over into each reservation entry.
			array.add(new ReservationDataAdditionalService(service.ServiceCostId));
		}
		return array;
	}

	public void setData(ArrayList<ClientShipmentAdditionalServiceData> services)
	{
		if (getRootView() != null)
		{
			// Old rows are always removed first, so a null or empty list leaves the container
			// empty.
			container.removeAllViews();
			if (services != null && services.size() > 0)
			{
				for (ClientShipmentAdditionalServiceData service : services)
				{
					ShipmentServiceView view = new ShipmentServiceView(getContext());
					view.setData(service);
					container.addView(view);
					// The params are read after addView because the container assigns them at that
					// point; the cast relies on the container being a LinearLayout.
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
					lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
					lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					view.setLayoutParams(lp);
				}
			}
		}
	}
}
