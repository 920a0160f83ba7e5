package pl.cysavo.pda.android.alttaxishared.activities;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;
import java.util.ArrayList;
import java.util.HashSet;

import app.dashboard.viewmodel.AppContext;
import n.a.a.a.b.overlays.MapItemManager;
import map.items.DefaultPolylineItem;
import map.items.KmlMapLayer;
import app.history.tasks.RequestEngine;
import app.util.DialogUtils;
import app.util.ElapsedTimer;
import app.util.GeoUtils;
import app.util.ResourceUtils;
import app.util.RouteManager;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.rent.cache.PendingOperation;
import app.selneria.application.SelneRiaApplication;
import app.controller.BaseController;
import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.NotificationHelper;
import app.soldarel.commands.ObjectCommands;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ReportProblemResponse;
import pl.cysavo.pda.android.alttaxishared.params.PredictedRentCostParams;
import pl.cysavo.pda.android.alttaxishared.views.EstimatedCostView;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentInfoView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

public class MainActivity extends BaseDrawerActivity implements View.OnClickListener, MapItemManager.MapEventListener, ElapsedTimer.TimerListener,
		NetworkMonitor.NetworkListener, FinishRentView.RentActionListener, SelectedObjView.SelectedObjActionListener, ObjTypeSelectionView.SelectionListener,
		RentedRoomOfficeView.ActionListener, ReservedBaseObjView.OnActionListener, SelectedOrderView.SelectedOrderActionListener
{
	private TextView destinationText;
	ClientObjDataExtended selectedObj;
	RentData selectedRent;
	EstimatedCostView estimatedCostView;
	private DefaultPolylineItem parkingLayer;
	private EstimatedCostTarget estimatedCostTarget, endTarget;
	private CoordinatorLayout coordinatorLayout;
	private Snackbar snackbar;
	private ViewGroup bottomContainer2;
	private RentInfoView rentInfoView;
	private boolean initialized = false;

	private RouteManager btController = null;

	private boolean refreshPending = false;
	private View mapOverlay = null;
	private ArrayList<KmlLayer> kmlLayers = new ArrayList<KmlLayer>();
	private ArrayList<KmlMapLayer> mapMarkers = new ArrayList<KmlMapLayer>();
	private androidx.appcompat.app.d dialog = null;
	private HashSet<Integer> shownObjIds = new HashSet<Integer>();
	private boolean rentsLoaded = false;

	private Place selectedPlace = null;
	private ObjFiltering objFilter = new ObjFiltering();
	private LatLng lastCenter = null;
	/**
	 * -1 means no camera move is pending. centerMapOn then falls back to the map's current zoom.
	 */
	private float lastZoom = -1;
	private boolean animateCamera = true;
	private ArrayList<Integer> pendingObjIds = new ArrayList<Integer>();

	private void updateMapCamera()
	{
		// Clearing the destination may already move the camera to the selected object. The steps
		// below then decide the final view.
		setDestinationPlace(null, false);

		if (mapManager != null)
		{
			// When the map is near the user's location and the selected object has a position, the
			// view fits both points. Otherwise it centres on the user at the current zoom.
			if (mapManager.isNearCenter(getLastLatLng()) && selectedObj != null && selectedObj.hasPosition())
			{
				ArrayList<LatLng> route = new ArrayList<>(2);
				route.add(getLastLatLng());
				route.add(selectedObj.getPosition());
				showRoute(route);
			}
			else
			{
				moveMapCamera(getLastLatLng(), mapManager.getZoom());
			}
		}
	}

	private void clearTargetMarkers()
	{
		// Nothing is removed while the cost view is absent. Removals do not redraw, and a single
		// refreshMap follows them.
		if (estimatedCostView != null)
		{
			estimatedCostView.setRentData(null, false);

			if (parkingLayer != null)
				mapManager.removeItem(parkingLayer, false);
			if (estimatedCostTarget != null)
				mapManager.removeItem(estimatedCostTarget, false);
			if (endTarget != null)
				mapManager.removeItem(endTarget, false);
			mapManager.refreshMap();
		}
	}

	private void onObjControlFabClicked(final ClientObjDataExtended obj, final RentData rent, final String callContext)
	{
		// Clicks are ignored while animateCamera is false.
		if (animateCamera)
		{
			onObjControlFabClickedInner(obj, rent, callContext);
		}
	}

	private void onObjControlFabClickedInner(final ClientObjDataExtended obj, final RentData rent, final String callContext)
	{
		if (rent == null)
		{
			logger.warn("ObjControlFab was clicked but currentRent for obj: " + obj.ObjName + " was null");
			return;
		}

		// When the rent belongs to another object, no OpenLockCallback is passed on.
		final boolean differentObj = (rent.ObjId != obj.ObjId);

		// process click action
		if (!rent.isActiveUsage())
		{
			// When offline with Bluetooth rent enabled, the object is opened over Bluetooth
			// directly. Otherwise the rent is completed first and the object is opened afterwards.
			if (!NetworkMonitor.isNetworkAvailable(this) && SelneRiaApplication.getInstance().isBtRentEnabled())
			{
				getTripManager().openObjForRentBt(obj, rent, callContext, true, getObjTypeName(obj), differentObj ? null : new OpenLockCallback(obj, rent));
			}
			else
			{
				getTripManager().completeRent(rent.ShipmentId, new BaseController.BaseResultCallback<Void>()
				{
					@Override
					public void onSuccess(Void data)
					{
						getTripManager().openObjForRentBt(obj, rent, callContext, true, getObjTypeName(obj), differentObj ? null : new OpenLockCallback(obj, rent));
					}

					@Override
					public void onError(int messageId)
					{
						// Fatal error codes still go on to open over Bluetooth. Any other error
						// only shows its message.
						if (ErrorCodeHelper.isFatalCode(messageId))
							getTripManager().openObjForRentBt(obj, rent, callContext, true, getObjTypeName(obj), differentObj ? null : new OpenLockCallback(obj, rent));
						else
							showMessage(messageId);
					}
				});
			}
		}
		else
		{
			// For an active usage: an unlocked, active object is opened without Bluetooth. An
			// unlocked, inactive object has its parking checked with the server, or is closed with
			// code 503 when offline. A locked object gets an unlock attempt.
			if (getTripManager().isObjUnlocked(obj.ObjId))
			{
				if (getTripManager().isObjActive(obj.ObjId))
				{
					getTripManager().openObjForRentWithoutBt(obj, rent, true, getTitleText(obj), null);
				}
				else
				{
					if (NetworkMonitor.isNetworkAvailable(this))
					{
						showProgress();
						SelneRiaEngine.getCurrentParking(rent.ShipmentId, rent.ObjId, getTripManager().findParkingBeacons(rent), RentParkingData.RentParkingModes.StopOver, true, new ParkingCheckCallback(MainActivity.this, obj, rent));
					} else {
						getTripManager().closeObjForRent(obj, rent, true, false, false, buildInfoText(obj), 503, null);
					}
				}
			}
			else
			{
				// try to unlock
				getTripManager().openObjForRent(obj, rent, callContext, false, getObjTypeName(obj), null);
			}
		}

		// update view
		updateObjControlFab(obj, rent, rent.hasNoBeaconDevices(), false, "onObjControlFabClickedInner");
	}

	private void showEstimatedCost(final Place place, final boolean movePoints)
	{
		if (movePoints)
		{
			// Routes are computed only for Polish places. Any other place clears the markers
			// instead.
			if (isPolishPlace(place))
			{
				showLoading("estimatedCost");
				btController.computeRoute(ClientMapPointNavigationRouteExtended.NavServerType.GOOGLE, new ClientMapPoint(selectedObj.getPosition()), new ClientMapPoint(place.getLatLng()), selectedObj.isKickScooter() ? ClientMapPointNavigationRouteExtended.TravelMode.bicycling : ClientMapPointNavigationRouteExtended.TravelMode.driving, selectedObj, new RequestEngine.Callback<ClientMapPointNavigationRouteExtended>()
				{
					@Override
					public void onSuccess(final ClientMapPointNavigationRouteExtended route)
					{
						// The identity check drops a route that was computed for an object that is
						// no longer selected.
						if (route == null || route.data != selectedObj)
						{ // wrong route?
							hideLoading("estimatedCost");
							return;
						}

						// An empty route clears the cost markers, but not while the activity is
						// finishing.
						if (route.Route.size() == 0)
						{
							if (!isFinishing())
							{
								hideLoading("estimatedCost");
								clearTargetMarkers();
							}
							return;
						}

						if (isSelectionPanelVisible())
						{
							drawRouteOnMap(route);
							if (movePoints)
							{
								SelneRiaEngine.getPredictedRent(new PredictedRentCostParams(route.getFinalTravelTime(), route.Length, selectedObj.ObjId), new RequestEngine.Callback<RentData>()
								{
									@Override
									public void onSuccess(RentData rentData)
									{
										if (estimatedCostView != null)
										{
											// With a selected rent, the flag is true only if the
											// rent is for the same object and is a
											// private/corporate mix. Without a rent, it follows
											// whether corporate rent is supported for the object.
											boolean privateOnly = selectedRent != null ? (selectedRent.ObjId == rentData.ObjId) ? selectedRent.isPrivateCorporateMixed() : false : SelneRiaApplication.getInstance().supportsCorporateRentForObj(rentData.ObjId);
											estimatedCostView.setRentData(rentData, !privateOnly);

											{
												ClientObjData od = AppContext.getInstance().getObjectData(rentData.ObjId);
												// Warns, but does not block, when the predicted
												// distance is longer than the object's range without
												// refuelling.
												if (od != null && rentData.UserDistanceInKm > od.RangeWithoutRefuel(true))
												{
													DialogUtils.showTitledDialogWithButton(MainActivity.this, getString(R.string.range_exceeded_message, ResourceUtils.getObjectName(MainActivity.this, od, 1, true, false)), getString(R.string.range_exceeded_title), getString(R.string.range_exceeded_button), null);
												}
											}
										}
									}

									@Override
									public void onError(int messageId)
									{
										ErrorCodeHelper.showError(MainActivity.this, messageId);
									}

									@Override
									public void onFinished()
									{
										hideLoading("estimatedCost");
									}
								});
							} else {
								hideLoading("estimatedCost");
							}
						}
						else
						{
							hideLoading("estimatedCost");
						}
					}

					@Override
					public void onFinished()
					{
					}

					@Override
					public void onError(int messageId)
					{
						Toast.makeText(MainActivity.this, messageId, Toast.LENGTH_SHORT).show();
						hideLoading("estimatedCost");
					}
				});
			}
			else
			{
				clearTargetMarkers();
			}
		}
		else
		{
			// Only acts when all three markers exist. Each one is removed and refreshed, the last
			// refresh redraws only when indoor mode is off, and then the view zooms to the parking
			// polygon.
			if (parkingLayer != null && estimatedCostTarget != null && endTarget != null)
			{
				mapManager.removeItem(parkingLayer, false);
				mapManager.refreshItem(parkingLayer, false);
				mapManager.removeItem(estimatedCostTarget, false);
				mapManager.refreshItem(estimatedCostTarget, false);
				mapManager.removeItem(endTarget, false);
				mapManager.refreshItem(endTarget, !mapManager.isIndoorEnabled());
				mapManager.zoomToPolygonAuto(parkingLayer, null);
			}
		}
	}

	private void showRentInfo()
	{
		ObjectCommands.openBatteryCover(this, getPendingState(), selectedRent.ShipmentId, selectedObj, getString(R.string.obj_command_message), null);
	}

	private void updateRentState(final ClientObjDataExtended obj, final RentData rent)
	{
		// The notification is shown before the open request and updated when the request ends.
		NotificationHelper.showRentNotification(this, obj, rent, true, true, true, animateCamera, true);
		getTripManager().openObjForRent(obj, rent, null, true, getObjTypeName(obj), new BaseController.BaseResultCallback<Void>()
		{
			@Override
			public void onSuccess(Void result)
			{
				NotificationHelper.showRentNotification(MainActivity.this, obj, rent, false, null, false, animateCamera, true);
			}

			@Override
			public void onError(int messageId)
			{
				// The lock state passed is null when the object is known to be neither unlocked
				// nor locked.
				NotificationHelper.showRentNotification(MainActivity.this, obj, rent, getTripManager().isObjUnlocked(obj.ObjId) || getTripManager().isObjLocked(obj.ObjId) ? getTripManager().isObjLocked(obj.ObjId) : null, null, false, animateCamera, true, getString(R.string.obj_open_failed));
			}
		});
	}

	private void openFinishRent(RentData rent, boolean foreignReservation, boolean usePreviousAnswers)
	{
		// Only an active usage goes to the finish flow. Anything else is handled as a reservation
		// cancellation.
		if (rent.isActiveUsage())
		{
			if (SelneRiaApplication.getInstance().isFinishQuestionnaireEnabled(false))
			{
				// display finish rent activity
				ClientObjDataExtended od = AppContext.getInstance().getObjectData(rent.ObjId);
				ClientObjDataExtended md = AppContext.getInstance().getObjectData(rent.MasterObjId);
				ArrayList<String> tags = getTripManager().getTags();
				boolean carEnabled = getPendingState() != null ? getPendingState().carEnabled : false;

				RentQuestionnaireActivity.launch(this, FinishRentActivity.class, 2, rent, od, md, true, tags, carEnabled, foreignReservation, usePreviousAnswers);
			} else {
				stopUsageQuestionnaire(rent, usePreviousAnswers);
			}
		}
		else
		{
			handleCancelReservation(rent);
		}
	}

	final void confirmFinishRent(final RentData rent, final boolean foreignReservation, final boolean usePreviousAnswers)
	{
		// A confirmation is asked for only when the feature is on, no object is assigned to the
		// rent, and the reservation is not foreign.
		if (SelneRiaApplication.getInstance().isFinishConfirmationEnabled() && !getTripManager().isObjectAssigned(rent) && !foreignReservation)
		{
			DialogUtils.showPositiveResDialog(this, R.string.finish_rent_confirm_title, R.string.finish_rent_confirm_message, new DialogUtils.DialogListener()
			{
				@Override
				public void onPositive()
				{
					openFinishRent(rent, foreignReservation, usePreviousAnswers);
				}

				@Override
				public void onNegative()
				{
					openFinishRent(rent, foreignReservation, usePreviousAnswers);
				}
			});
		}
		else
		{
			openFinishRent(rent, foreignReservation, usePreviousAnswers);
		}
	}

	private void clearKmlLayers()
	{
		if (kmlLayers.size() > 0)
		{
			for (KmlLayer layer : kmlLayers)
			{
				layer.removeLayerFromMap();
			}
		}
		kmlLayers.clear();

		// The map is refreshed once after the batch of removals. Both lists are cleared even when
		// they were empty.
		if (mapMarkers.size() > 0)
		{
			for (KmlMapLayer marker : mapMarkers)
			{
				mapManager.removeItem(marker, false);
			}
			mapManager.refreshMap();
		}
		mapMarkers.clear();
	}

	private void openReportProblem(ClientObjData od)
	{
		getTripManager().requestObjStateQuestions(od, null, ObjStateQuestion.QuestionnaireModes.ReportProblem, true, new ReportProblemQuestionsCallback(MainActivity.this, od));
	}

	final void sendProblemReport(ClientObjData od, ObjStateData data)
	{
		showLoading("report_problem_action_name");
		// Coordinates are sent as integer microdegrees, truncated. For example, latitude 52.229676
		// becomes 52229676. Both are null when there is no last location.
		SelneRiaEngine.reportProblem(od != null ? Integer.valueOf(od.ObjId) : null, getLastLocation() != null ? Integer.valueOf((int) (getLastLocation().getLatitude() * 1000000)) : null, getLastLocation() != null ? Integer.valueOf((int) (getLastLocation().getLongitude() * 1000000)) : null, data, new RequestEngine.Callback<ReportProblemResponse>()
		{
			@Override
			public void onSuccess(ReportProblemResponse result)
			{
				if (isFinishing())
					return;
				Toast.makeText(MainActivity.this, R.string.report_problem_sent, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished()
			{
				// Photos are deleted whatever the outcome, and before the finishing check, so they
				// are removed even if the activity is closing.
				deleteConditionPhotos(data);
				if (isFinishing())
					return;
				hideLoading("report_problem_action_name");
			}

			@Override
			public void onError(int messageId)
			{
				showMessage(messageId);
			}
		});
	}

	final void centerMapOn(final LatLng pos)
	{
		moveMapCamera(pos, lastZoom >= 0 ? lastZoom : mapManager.getZoom());
	}

	private void findNearestObj(ArrayList<ClientObjDataExtended> objects, LatLng pos, boolean indoorEnabled)
	{
		if (pos == null)
			return;

		double nearestDistance = Double.MAX_VALUE;
		ClientObjDataExtended nearestObj = null;
		for (ClientObjDataExtended obj : objects)
		{
			// Objects without a position, unavailable objects and objects outside the current
			// filter are never candidates. On equal distances the earlier object wins.
			if (obj.getPosition() == null || !obj.isAvailable() || !matchesFilter(obj, objFilter))
				continue;

			double distance = GeoUtils.distanceMeters(pos, obj.getPosition());
			if (nearestObj == null || distance < nearestDistance)
			{
				nearestDistance = distance;
				nearestObj = obj;
			}
		}

		if (nearestObj != null)
		{
			setSelectedObj(nearestObj, getTripManager().getRentDataList() != null ? getTripManager().getRentDataList().getFirstRentFor(nearestObj.ObjId) : null, false, indoorEnabled, true);
		}
		else {
			// When nothing matches, the object is deselected but the selected rent is kept.
			setSelectedObj(null, selectedRent, false, indoorEnabled, true);
		}
	}

	/**
	 * Skips the camera move when the same position and zoom were already requested. Once the map
	 * reports ready, the stored values are reset, so a later identical request moves the camera
	 * again.
	 */
	private void moveMapCamera(LatLng pos, float zoom)
	{
		if (lastCenter == null || !pos.equals(lastCenter) || zoom != lastZoom)
		{
			lastCenter = pos;
			lastZoom = zoom;
			mapManager.moveCamera(pos, zoom, new MapItemManager.MapReadyCallback()
			{
				@Override
				public void onMapReady(MapItemManager map)
				{
					lastCenter = null;
					lastZoom = -1;
				}
			});
		}
	}

	private void sendBeaconKeyToDevice(final ClientObjDataExtended obj)
	{
		// Only beacon-relay objects get a key. The device command times out after 15000 ms.
		if (obj != null && obj.isBeaconRelay())
		{
			final int objId = obj.ObjId;
			SelneRiaEngine.getKeyServerCommand(objId, new RequestEngine.Callback<String>()
			{
				@Override
				public void onFinished()
				{

				}

				@Override
				public void onSuccess(String command)
				{
					if (getPendingState() != null && getPendingState().service != null)
					{
						getPendingState().service.sendCommand(objId, command, 15000, BTCarControlService.CommandType.ServerCommand, false, new BTCarControlService.ResultCallback()
						{
							@Override
							public void onResult(final Boolean success)
							{
								final boolean saved = success;
								// The device result can arrive off the UI thread, so the dialog is
								// posted to it.
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										DialogUtils.showPositiveTextDialog(MainActivity.this, saved ? "KEY HAS BEEN SUCCESSFULLY SAVED IN DEVICE" : "ERROR, TRY AGAIN",
												"OK",
												null);
									}
								});
							}
						}, null);
					}
				}

				@Override
				public void onError(int messageId)
				{
					ErrorCodeHelper.showError(MainActivity.this, messageId);
				}
			});
		}
	}

	private void showRoute(ArrayList<LatLng> locations)
	{
		mapManager.zoomToPoints(locations, null);
	}

	private void setDestinationPlace(Place place, boolean autoShowRoute)
	{
		selectedPlace = place;

		// With no place, only the label is shown. A place with an empty name shows its address.
		destinationText.setText(getString(R.string.destination_label) + (place != null ? (" " + (!TextUtils.isEmpty(place.getName()) ? place.getName() : place.getAddress())) : ""));

		if (isDataReady())
			updateObjMarkers(selectedObj, selectedRent, getObjList(), objFilter, false);

		LatLng destination = place != null ? place.getLatLng() : null;
		if (autoShowRoute && (destination != null || getLastLatLng() != null))
		{
			findNearestObj(AppContext.getInstance().getObjects(), destination != null ? destination : getLastLatLng(), false);
		}

		// A chosen place centres the map on its coordinates. Clearing the place centres the map on
		// the selected object, if that object has a valid position.
		if (mapManager != null)
		{
			if (place != null)
			{
				if (destination != null)
					mapManager.moveCamera(destination, mapManager.getZoom(), null);
			}
			else
			{
				if (selectedObj != null && selectedObj.hasValidPosition())
					mapManager.moveCamera(selectedObj.getPosition(), mapManager.getZoom(), null);
			}
		}
		optionsMenu.findItem(R.id.menu_destination).setVisible(true);
	}

	private void clearStopOverState(ClientObjDataExtended obj, boolean isDestinationObj)
	{
		// Only acts when online with Bluetooth rent enabled. It works on selectedObj.
		if (NetworkMonitor.isNetworkAvailable(this) && SelneRiaApplication.getInstance().isBtRentEnabled())
		{
			if (selectedObj != null)
			{
				if (isDestinationObj)
				{
					getBeaconHelper().removeObj(selectedObj.ObjId);
				}

				PendingOperation op = getBeaconHelper().findPendingOperation(1, selectedObj.ObjId);
				// Removing a pending type-1 operation forces a reload of rent data.
				if (op != null)
				{
					getBeaconHelper().removePendingOperation(op, null);
					getTripManager().loadRentData(true);
				}
			}
		}
	}

	private void updateObjControlView(ClientObjDataExtended obj)
	{
		// Enabled only when the estimated-cost feature is on and an object is given.
		boolean enabled = SelneRiaApplication.getInstance().isEstimatedCostEnabled() && obj != null ? true : false;

		if (!enabled && mapManager != null)
		{
			if (parkingLayer != null)
				mapManager.removeItem(parkingLayer, true);
			if (estimatedCostTarget != null)
				mapManager.removeItem(estimatedCostTarget, true);
			if (endTarget != null)
				mapManager.removeItem(endTarget, true);
		}

		// The view is detached and nulled. Later calls, including clearTargetMarkers, then skip it
		// until it is recreated.
		if (!enabled && estimatedCostView != null)
		{
			((ViewGroup) estimatedCostView.getParent()).removeView(estimatedCostView);
			estimatedCostView = null;
		}

		if (estimatedCostView != null)
		{
			estimatedCostView.updateObject(obj);
		}
	}

	private void handleCancelReservation(RentData rent)
	{
		if (SelneRiaApplication.getInstance().isCancelRentInline())
		{
			confirmCancelRent(rent);
		}
		else
		{
			// A consumed reservation opens its own cancel screen under the same request code, 302.
			CancelReservationActivity.start(this, rent.isReservationConsumed() ? CancelConsumedReservationActivity.class : CancelReservationActivity.class, 302, rent, AppContext.getInstance().getObjectData(rent.ObjId));
		}
	}

	private void updateMenuItems(ClientObjDataExtended obj, RentData rent)
	{
		if (optionsMenu != null)
		{
			// The object item is visible only with both an object and a rent that is reserved,
			// consumed or in active usage. The serviceman item also requires the feature flag and
			// a serviceman user.
			optionsMenu.findItem(R.id.menu_obj).setVisible(obj != null && rent != null ? (rent.isObjReserved() || rent.isReservationConsumed() || rent.isActiveUsage()) : false);
			optionsMenu.findItem(R.id.menu_serviceman).setVisible(SelneRiaApplication.getInstance().isServicemanMenuEnabled() && AppContext.getInstance().getUserData().IsSelneRiaServiceman && obj != null && rent != null ? (rent.isObjReserved() || rent.isReservationConsumed() || rent.isActiveUsage()) : false);
			optionsMenu.findItem(R.id.menu_obj).setTitle(obj != null ? getString(R.string.obj_menu_title, ResourceUtils.getObjectName(this, obj, 1, true, false)) : null);
		}
	}

	private void onRentStateChanged()
	{
		// Location updates stop in every case. Rent data is reloaded only when the activity is not
		// finishing.
		stopLocationHelper();
		if (!isFinishing())
		{
			getTripManager().loadRentData(true);
			showLocationDialog();
		}
	}
}
