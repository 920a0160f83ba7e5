package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import it.sephiroth.android.library.tooltip.Tooltip;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;

import m.b.a.q;
import app.dashboard.viewmodel.AppContext;
import n.a.a.a.b.overlays.MapEventListener;
import map.items.DefaultPolylineItem;
import app.history.tasks.RequestEngine;
import lib.android.mobile.core.common.res.ColorUtils;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.util.ElapsedTimer;
import app.util.ResourceUtils;
import app.util.RouteManager;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.UiConstants;
import app.selneria.application.SelneRiaApplication;
import app.controller.BaseController;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;

import org.xmlpull.v1.XmlPullParserException;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjStateFragment;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import pl.cysavo.pda.android.shared.fragments.GoogleMapFragment;
import pl.cysavo.pda.android.shared.view.SlidingUpPanel;
import pl.cysavo.pda.android.shared.view.StreetViewPreview;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.model.Pair;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

public class MainActivity extends BaseDrawerActivity implements View.OnClickListener, MapEventListener, ElapsedTimer.TimerListener, NetworkMonitor.NetworkListener, FinishRentView.RentActionListener, SelectedObjView.SelectedObjActionListener,
		ObjTypeSelectionView.SelectionListener, RentedRoomOfficeView.ActionListener, ReservedBaseObjView.OnActionListener, SelectedOrderView.SelectedOrderActionListener {
	private Snackbar btWarningSnackbar;
	private Snackbar bottomSnackbar;
	private Snackbar emptyListSnackbar;
	private boolean isPendingFlag = false;
	private RouteManager btController = null;
	ClientObjDataExtended selectedObj;
	DefaultPolylineItem mapOverlay2;
	private DefaultPolylineItem parkingLayer;
	private EstimatedCostTarget estimatedCostTarget;
	private EstimatedCostTarget endTarget;
	private pl.cysavo.pda.android.alttaxishared.views.BaseRentView customReservationView;
	private SlidingUpPanel slidingPanel;
	private ElapsedTimer countdownView;
	private GoogleMapFragment mapFragment;
	private Tooltip.TooltipView priceTooltip = null;
	private StreetViewPreview streetViewPreview = null;
	private ViewGroup bottomBar = null;
	private FabSpeedDial fabSpeedDial = null;
	private ViewGroup contentContainer = null;
	/**
	 * Despite its name, this holds ShipmentIds of rents whose start request is in progress or was
	 * answered less than 10 s ago.
	 */
	private HashSet<Integer> enabledObjTypes = new HashSet<>();
	/**
	 * Holds ShipmentIds that already had one start attempt.
	 */
	private HashSet<Integer> confirmedShipmentIds = new HashSet<>();
	/**
	 * Holds ShipmentIds whose last start attempt failed with -124.
	 */
	private HashSet<Integer> failedShipmentIds = new HashSet<>();
	private Pair<ParkingData, KmlLayer> kmlLayerData = null;
	private androidx.appcompat.app.d dialog = null;
	private androidx.appcompat.app.d dialog2 = null;
	/**
	 * Holds ShipmentIds whose rent-end dialog was dismissed. Entries are never removed here.
	 */
	private HashSet<Integer> hiddenObjIds = new HashSet<>();
	/**
	 * 0 means no object's areas have been requested yet.
	 */
	private int currentObjId = 0;

	private AreaLoadCallback objLoadCallback = null;
	private AreaLoadCallback groupLoadCallback = null;
	private void refreshObjectData(ClientObjDataExtended obj, RentData tappedRent) {
		if (obj == null) {
			clearKmlLayers();
			return;
		}

		// Areas are reloaded only when the object id changes. currentObjId is set only when the
		// network and a user are present, so a later call for the same object retries after a
		// skipped load.
		if (currentObjId != obj.ObjId) {
			clearKmlLayers();
			if (NetworkMonitor.isNetworkAvailable(this)) {
				if (SelneRiaEngine.hasCurrentUser()) {
					currentObjId = obj.ObjId;
					// With no tapped rent, an object with a base point loads that single area,
					// unless it is a master object, which then loads none. Without a base point,
					// the group areas of type 2 are loaded.
					if (tappedRent == null) {
						if (obj.ObjBasePointId > 0) {
							if (!obj.isMasterObj()) {
								SelneRiaEngine.getArea(obj.ObjBasePointId, objLoadCallback = new AreaLoadCallback(false));
							}
						} else
							SelneRiaEngine.getAreas(2, obj.GroupId, objLoadCallback = new AreaLoadCallback(false));
					} else if (tappedRent.isRentByMask() || tappedRent.isFromFutureReservation())
						SelneRiaEngine.getCurrentAreas(tappedRent.ShipmentId, 2, objLoadCallback = new AreaLoadCallback(false));
					// Group areas are requested for every new object, whichever branch ran above.
					SelneRiaEngine.getAreas(16, obj.GroupId, groupLoadCallback = new AreaLoadCallback(true));
				}
			}
		}
	}

	private void showWalkingRoute(LatLng startPoint, ClientObjDataExtended obj)
	{
		if (mapOverlay2 != null)
			mapHelper.removeItem(mapOverlay2, true);
		mapOverlay2 = null;

		if (startPoint != null && obj.hasValidPosition())
		{
			LatLng endPoint = obj.getPosition();
			btController.computeRoute(ClientMapPointNavigationRouteExtended.NavServerType.GOOGLE, new ClientMapPoint(startPoint), new ClientMapPoint(endPoint), ClientMapPointNavigationRouteExtended.TravelMode.walking, selectedObj, new RequestEngine.Callback<ClientMapPointNavigationRouteExtended>()
			{
				@Override
				public void onError(int routingResult) {
					// This Toast overload takes routingResult as a string resource id.
					Toast.makeText(MainActivity.this, routingResult, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(ClientMapPointNavigationRouteExtended result) {
					// The reply is drawn only if the activity is still alive and result.data is
					// this very obj instance (reference comparison). A route for an earlier
					// selection is dropped.
					if (!isFinishing() && mapHelper != null && result != null && result.data == obj)
					{
						// This removes again because another reply may have drawn an overlay since
						// the request started.
						if (mapOverlay2 != null)
							mapHelper.removeItem(mapOverlay2, false);

						if (result.Route != null && result.Route.size() > 0)
						{
							ArrayList<LatLng> mapPoints = new ArrayList<LatLng>();
							for (ClientMapPoint position : result.Route)
							{
								// route points are stored in microdegrees
								mapPoints.add(new LatLng(position.Y / 1E6, position.X / 1E6));
							}

							int strokeColor = ColorUtils.getColor(MainActivity.this, R.color.walkingRouteColor);
							int weight = -1;

							mapOverlay2 = new DefaultPolylineItem(mapPoints, false, weight, strokeColor, true, false);
							mapHelper.refreshItem(mapOverlay2, !mapHelper.isIndoorEnabled());

							// Start and end are added to the zoom set so both ends stay visible
							// even where the route line stops short of them.
							ArrayList<LatLng> routePoints = new ArrayList<LatLng>(mapPoints);
							routePoints.add(startPoint);
							routePoints.add(endPoint);
							showRoute(routePoints);
						}
					}
				}
			});
		}
	}

	/**
	 * At most one reload dialog exists. Both callbacks clear the field so the next call can show
	 * it again. Any rent-end dialog is closed first.
	 */
	private void showLocationDialog() {
		if (dialog2 != null) {
			if (dialog2.isShowing())
				dialog2.dismiss();
			dialog2 = null;
		}
		if (dialog == null)
			dialog = DialogUtils.showTitledDialog(this, R.string.reloadRentsTitle,  R.string.reloadRentsMessage, R.string.reloadRentsAction, new DialogUtils.DialogListener() {
				@Override
				public void onPositive() {
					getTripManager().loadRentData(true);
					dialog = null;
				}
				@Override
				public void onNegative() {
					dialog = null;
				}
			});
	}
	/**
	 * result.Route must hold at least one point. An empty list makes get(0) throw, and a null list
	 * throws in the loop.
	 */
	private void drawRouteOnMap(ClientMapPointNavigationRouteExtended result) {
		if (mapHelper == null)
			return;

		// The previous route line and both markers are removed before new ones replace the fields,
		// so only one rent route is ever on the map.
		if (parkingLayer != null)
			mapHelper.removeItem(parkingLayer, !mapHelper.isIndoorEnabled());

		if (estimatedCostTarget != null)
			mapHelper.removeItem(estimatedCostTarget, !mapHelper.isIndoorEnabled());

		if (endTarget != null)
			mapHelper.removeItem(endTarget, !mapHelper.isIndoorEnabled());

		ArrayList<LatLng> mapPoints = new ArrayList<LatLng>();
		for (ClientMapPoint position : result.Route)
			mapPoints.add(new LatLng(position.Y / 1E6, position.X / 1E6));

		int strokeColor = ColorUtils.getColor(this, R.color.rentRouteColor);
		int weight = -1;

		parkingLayer = new DefaultPolylineItem(mapPoints, false, weight, strokeColor, false, false);
		estimatedCostTarget = new EstimatedCostTarget(mapPoints.get(0), R.drawable.routeStartMarker, 0.5f, 0.5f);
		endTarget = new EstimatedCostTarget(mapPoints.get(mapPoints.size() - 1), R.drawable.routeEndMarker);

		addRouteMarkers(parkingLayer, estimatedCostTarget, endTarget);
	}
	/**
	 * The tooltip is built once and reused. Only its text is refreshed per call. It closes itself
	 * after 10000 ms.
	 */
	private void showPriceTooltip(ClientObjDataExtended selectedObj) {
		boolean needRemoveAnimation = false;
		if (priceTooltip == null) {
			int displayTime = 10000;
			final Tooltip.Builder builder = new Tooltip.Builder(101);
			builder.anchor(fabSpeedDial, Tooltip.Gravity.TOP);
			final Tooltip.ClosePolicy displayInfo = new Tooltip.ClosePolicy();
			displayInfo.d(true, needRemoveAnimation);
			displayInfo.e(true, needRemoveAnimation);
			builder.closePolicy(displayInfo, (long) displayTime);
			builder.h(true);
			builder.j(false);
			builder.k(UiConstants.tooltipStyle);
			builder.floatingAnimation(Tooltip.AnimationBuilder.e);
			builder.b();
			final Tooltip.TooltipView view = Tooltip.make(this, builder);
			priceTooltip = view;
		}
		priceTooltip.setText(getString(R.string.objTooltipFormat, ResourceUtils.getObjectName(this, selectedObj, 1, true, false)));
		priceTooltip.show();
	}

	/**
	 * Null arguments are skipped. The map zooms only when a route is given, to that route's
	 * points.
	 */
	private void addRouteMarkers(DefaultPolylineItem route, EstimatedCostTarget estimatedCostTarget, EstimatedCostTarget endTarget) {
		if (estimatedCostTarget != null)
			mapHelper.refreshItem(estimatedCostTarget, !mapHelper.isIndoorEnabled());

		if (endTarget != null)
			mapHelper.refreshItem(endTarget, !mapHelper.isIndoorEnabled());

		if (route != null) {
			mapHelper.refreshItem(route, !mapHelper.isIndoorEnabled());
			ArrayList<LatLng> routePoints = new ArrayList<>(route.getPoints());
			mapHelper.zoomToPoints(routePoints, null);
		}
	}

	/**
	 * Each due rent is reserved at most once at a time. Its ShipmentId stays in enabledObjTypes
	 * until 10 s after the request reports back, so repeated calls during that window skip it.
	 */
	private void startPendingRents(RentDataList pendingReservations) {
		if (pendingReservations == null)
			return;

		for (final RentData rent : pendingReservations) {
			if (rent.shouldBeStartedNow() && !enabledObjTypes.contains(rent.ShipmentId)) {
				enabledObjTypes.add(rent.ShipmentId);
				getTripManager().reserveStandard(rent, confirmedShipmentIds.contains(rent.ShipmentId), new BaseController.ResultCallback<RentData>() {

					@Override
					public void onError(int errorCode) {
						// Only error -124 is recorded as failed and shown in the persistent
						// snackbar. All errors still schedule the 10 s release below.
						if (errorCode == -124) {
							failedShipmentIds.add(rent.ShipmentId);

							if (emptyListSnackbar == null) {
								emptyListSnackbar = Snackbar.make(getOverlayContainer(), ErrorCodeHelper.getErrorStringId(errorCode), Snackbar.LENGTH_INDEFINITE).setAction(R.string.contactAction, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										SelneRiaApplication.getInstance().startContact(MainActivity.this, SelneRiaEngine.getCurrentUser().CompanyName, AppContext.getInstance().getUser().UserName);
									}
								});

								TextView tv = (TextView) emptyListSnackbar.getView().findViewById(R.id.snackbarText);
								if (tv != null)
									tv.setMaxLines(5);
							}

							if (!emptyListSnackbar.isShown())
								emptyListSnackbar.show();
						}
						// allow another start attempt for this rent after 10 s
						DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
							@Override
							public void delayedMethodToCall() {
								enabledObjTypes.remove(rent.ShipmentId);
							}
						}, 10000);
					}

					@Override
					public void onSuccess(RentData data) {
						failedShipmentIds.remove(data.ShipmentId);
						// The shared snackbar stays up while any shipment still fails. It is
						// dropped only when the failed set becomes empty.
						if (emptyListSnackbar != null && failedShipmentIds.size() == 0) {
							emptyListSnackbar.dismiss();
							emptyListSnackbar = null;
						}
						DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
							@Override
							public void delayedMethodToCall() {
								enabledObjTypes.remove(rent.ShipmentId);
							}
						}, 10000);
						getTripManager().loadRentData(false);
					}
				});
				// This runs after reserveStandard has read the set, so the first attempt for a
				// shipment passes false and every later attempt passes true.
				if (!confirmedShipmentIds.contains(rent.ShipmentId))
					confirmedShipmentIds.add(rent.ShipmentId);
			}
		}
	}

	/**
	 * Every other object of the same sharing type is removed from the map, leaving item as the
	 * only one of its type.
	 */
	private void selectObject(ClientObjDataExtended item, boolean skip_createRoute) {
		for (ClientObjDataExtended object: AppContext.getInstance().getObjects())
		{
			if (object != item && object.ObjSharingType == item.ObjSharingType)
				mapHelper.removeItem(object, false);
		}
		mapHelper.refreshMap();

		// When skip_createRoute is true, a walking route is requested from the last location.
		// Otherwise any existing walking route is removed.
		if (skip_createRoute) {
			showWalkingRoute(getLastLatLng(), item);
		} else {
			if (mapOverlay2 != null)
				mapHelper.removeItem(mapOverlay2, true);
		}
	}
	private LatLng lastCenter = null;

	/**
	 * The timer starts only while the field is null.
	 */
	private void initLocationHelper() {
		if (countdownView == null)
			countdownView = ElapsedTimer.start(SelneRiaApplication.getInstance().getTimeoutMillis(), this);
	}

	/**
	 * The old layer is always removed, even when the new Kml is empty, in which case nothing is
	 * drawn. Parse or read failures are only logged and leave kmlLayerData unset.
	 */
	private void showKmlLayer(ParkingData parking) {
		removeParkingLayer();
		if (!TextUtils.isEmpty(parking.Kml))
		{
			byte[] kmlEncoded;
			// StandardCharsets is available from API 19. Earlier versions look the charset up by
			// name.
			if (Build.VERSION.SDK_INT >= 19)
				kmlEncoded = parking.Kml.getBytes(StandardCharsets.UTF_8);
			else
				kmlEncoded = parking.Kml.getBytes(Charset.forName("UTF-8"));

			ByteArrayInputStream stream = new ByteArrayInputStream(kmlEncoded);
			try {
				KmlLayer kmlLayer = new KmlLayer(mapHelper.getHost(), stream, getApplicationContext());
				kmlLayer.addLayerToMap();
				kmlLayerData = new Pair<>(parking, kmlLayer);
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void stopLocationHelper() {
		if (countdownView != null) {
			countdownView.stop();
		}
	}

	/**
	 * At most one rent-end dialog is shown at a time. It never reappears for a shipment whose
	 * dialog was dismissed with the negative button.
	 */
	private void showRentEndDialog(RentData rentData, boolean vibrate) {
		if (dialog2 == null && !hiddenObjIds.contains(rentData.ShipmentId)) {
			if (vibrate) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// VibrationEffect exists from API 26. Older devices use the deprecated millisecond
				// overload with the same 500 ms.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
				} else {
					v.vibrate(500);
				}
			}
			dialog2 = DialogUtils.showOkCancelDialog(this,getString(R.string.reservationEndsIn) + " " + String.format("%d", q.p(rentData.CurrentDateTime, rentData.ReservationStopDateTime).n()) + " "
							+ getString(R.string.reservationEndsUnit) + "\n\n" + getString(R.string.reservationExtendQuestion), getString(R.string.extendReservationLabel), getString(R.string.dismissLabel),
					AppContext.getInstance().getObject(rentData.ObjId) != null ? AppContext.getInstance().getObject(rentData.ObjId).ObjName : getString(R.string.unknownObjName), new DialogUtils.DialogListener() {

						@Override
						public void onNegative() {
							// Clearing the field lets the next call show a new dialog.
							dialog2 = null;
							hiddenObjIds.add(rentData.ShipmentId);
						}

						@Override
						public void onPositive() {
							dialog2 = null;
							getTripManager().extendReservation(rentData, null);
						}

					});
		}
	}

	/**
	 * Nothing is sent without a car connection. With no rent, null BT data is sent.
	 */
	private void updateBluetoothData(RentData rentData, ClientObjDataExtended selectedObj) {

		if (carConnection != null) {
			if (selectedObj != null && selectedObj.isCoffeeMachine())
				CoffeeHelper.setBTData(selectedObj, carConnection);
			else
				carConnection.sendCarData(rentData != null ? rentData.BTData : null, getTripManager().getTags(), SelneRiaEngine.isAleL21Device());
		}

	}

	private void stopUsageQuestionnaire(final RentData rentData, final boolean needPayment) {
		showProgress();
		// Tags are joined with ";", so ["a", "b"] becomes "a;b". A null tag list is sent as null.
		SelneRiaEngine.getQuestionnaire(rentData.ShipmentId, rentData.ObjId, getTripManager().getTags() != null ? TextUtils.join(";", getTripManager().getTags()) : null, ObjStateQuestion.QuestionnaireModes.StopUsage, needPayment, 
		new RequestEngine.Callback<ObjStateQuestionList>() {

			@Override
			public void onError(int errorCode) {
				showMessage(errorCode);
			}

			@Override
			public void onFinished() {
				// Progress is hidden here on both success and error.
				hideProgress();
			}

			@Override
			public void onSuccess(ObjStateQuestionList result) {
				final ObjStateFragment dialogFragment = ObjStateFragment.newInstance();
				dialogFragment.setData(AppContext.getInstance().getObject(rentData.ObjId), result);
				dialogFragment.setChoiceListener(new AsyncDialogFragment.ChoiceListener() {

					@Override
					public void onDismissed(AsyncDialogFragment dialog) {}

					@Override
					public void onCancelled(AsyncDialogFragment dialog) {}

					@Override
					public void onChoice(AsyncDialogFragment dialog) {
						getTripManager().startRent(AppContext.getInstance().getObject(rentData.ObjId), rentData, dialogFragment.getCurrentObjStateData2(), false, needPayment, new BaseController.RentDataItemListener() {

							@Override
							public void onError(int errorCode) {
								showMessage(errorCode);
							}

							@Override
							public void onRentData(RentData rentData) {
								RentSummaryActivity.startSummary(MainActivity.this, 5, rentData, AppContext.getInstance().getObject(rentData.ObjId), AppContext.getInstance().getObject(rentData.MasterObjId), null, null, false, false, true, false);								
							}

						});
					}

				});
				dialogFragment.show(getSupportFragmentManager(), "SimpleQuestionnaireDialogFragment");
			}

		});
	}

	/**
	 * Both snackbars must already exist and sit in a CoordinatorLayout. Top margin is 20 px plus
	 * the rents bar height when rents are visible, for example 20 + 48 = 68 px.
	 */
	private void adjustSnackbarMargins(boolean thereAreVisibleRents) {
		positionSnackbar();
		View snackbarView = btWarningSnackbar.getView();
		CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) snackbarView.getLayoutParams();
		params.topMargin = 20 + (thereAreVisibleRents ? getResources().getDimensionPixelSize(R.dimen.rentsBarHeight) : 0);
		params.gravity = Gravity.TOP;
		snackbarView.setLayoutParams(params);

		View snackbarView2 = bottomSnackbar.getView();
		CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams) snackbarView2.getLayoutParams();
		params2.topMargin = 20 + (thereAreVisibleRents ? getResources().getDimensionPixelSize(R.dimen.rentsBarHeight) : 0);
		params2.gravity = Gravity.TOP;
		snackbarView2.setLayoutParams(params2);
	}

	private CharSequence getTitleText(ClientObjDataExtended objData) {
		return getString(objData.isScooter() ? R.string.scooterTitle : R.string.vehicleTitle);
	}

	final CharSequence buildInfoText(ClientObjDataExtended object) {
		String driverTitle = getString(object.isScooter() ? R.string.scooterInfoTitle : R.string.vehicleInfoTitle);
		String carTitle = getString(R.string.infoHintArgument);
		SpannableString spanString = new SpannableString(driverTitle + "\n\n" + getString(R.string.infoHintFormat, carTitle.toLowerCase()));
		// the text after the title gets the hint color and a 13sp size
		int driverTitleEnd = driverTitle.length();
		spanString.setSpan(new ForegroundColorSpan(ResourceUtils.getThemeData(MainActivity.this, R.color.hintTextColor)), driverTitleEnd, spanString.length(), 0);
		// The size is 13 sp in pixels. At scaledDensity 2.0 this gives 26 px.
		spanString.setSpan(new AbsoluteSizeSpan((int) (getResources().getDisplayMetrics().scaledDensity * 13)), driverTitleEnd, spanString.length(), 0);
		return spanString;
	}

	/**
	 * The street view preview sits above the collapsed panel with a gap equal to its own left
	 * margin. The bottom bar overlaps the panel by 32 dp. For example, a 200 px collapsed height
	 * at density 2 gives 200 - 64 = 136 px, truncated to int.
	 */
	private void adjustBottomMargins() {

		int collapsedHeight = slidingPanel.getCollapsedHeight();
		CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) streetViewPreview.getLayoutParams();
		lp.bottomMargin = collapsedHeight + lp.leftMargin;
		streetViewPreview.setLayoutParams(lp);

		CoordinatorLayout.LayoutParams lp2 = (CoordinatorLayout.LayoutParams) bottomBar.getLayoutParams();
		lp2.bottomMargin = (int) (collapsedHeight - DisplayUtils.dpToPx(32, this));
		bottomBar.setLayoutParams(lp2);
	}

	private void requestStopParking(RentData rent) {
		showProgress();
		SelneRiaEngine.checkRentParking(rent.ShipmentId, rent.ObjId, getTripManager().getParkingTags(rent), RentParkingData.RentParkingModes.Stop, false,
				new RentParkingCallback(this, rent));
	}
	
	/**
	 * The menu may not be created yet. The extend item is hidden when there is no rent or it
	 * cannot be extended.
	 */
	private void updateExtendMenu(RentData rentForObj) {

		if (optionsMenu != null)
			optionsMenu.findItem(R.id.actionExtendRent).setVisible(rentForObj != null && rentForObj.canBeExtended());
	}

}
