package pl.cysavo.pda.android.alttaxishared.activities;


import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.controller.RentActionsLoader;
import app.soldarel.commands.NotificationHelper;
import n.a.a.a.b.overlays.MapItemManager;
import map.items.DefaultPolylineItem;
import map.items.KmlMapLayer;
import map.items.MarkerMapItem;
import app.history.tasks.RequestEngine;
import app.dashboard.viewmodel.AppContext;
import app.util.BeaconScanner;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.util.ElapsedTimer;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDetailData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDetailDataParams;
import pl.cysavo.pda.android.alttaxishared.views.BaseFrameLayout;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.ParkingDetailView;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.view.SlidingUpPanel;
import pl.cysavo.pda.android.shared.view.StreetViewPreview;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.Pair;
import pl.garbevio.m.comboclientmobile.model.VehicleType;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

public class MainActivity extends BaseDrawerActivity implements View.OnClickListener,
		MapItemManager.MapEventListener,
		ElapsedTimer.TimerListener, NetworkMonitor.NetworkListener,
		FinishRentView.RentActionListener, SelectedObjView.SelectedObjActionListener,
		ObjTypeSelectionView.SelectionListener, RentedRoomOfficeView.ActionListener,
		ReservedBaseObjView.OnActionListener,
		SelectedOrderView.SelectedOrderActionListener {
	ClientObjDataExtended selectedObj;
	RentData selectedRent;
	private ObjRecyclerFragment objRecyclerFragment;
	private ParkingDetailView parkingDetailsView;
	private BaseFrameLayout locationButton;
	private Snackbar infoSnackbar;
	DefaultPolylineItem mapOverlay2;
	private DefaultPolylineItem parkingLayer;
	private CoordinatorLayout coordinatorLayout;
	private SlidingUpPanel slidingPanel;
	private ElapsedTimer countdownView;
	private Snackbar bottomSnackbar;
	private ViewGroup containerLayout;
	private ViewMode viewMode = ViewMode.Obj;
	private boolean isPendingFlag = false;
	private boolean pendingClose = false;
	private SelectedObjView selectedObjView = null;
	private SelectedOrderView selectedOrderView = null;
	private RentedRoomOfficeView rentedRoomView = null;
	private ReservedBaseObjView reservedBaseObjView = null;
	private StreetViewPreview streetViewPreview = null;
	ObjTypeSelectionView objTypeSelectionView = null;
	private RentParamsView rentParamsView = null;
	private FinishRentView finishRentView = null;
	private FloatingActionButton fab = null;
	private ViewGroup contentContainer = null;
	private View mapOverlay = null;
	private ProgressBar progressBar2 = null;
	private HashSet<Integer> failedShipmentIds = new HashSet<Integer>();
	private ArrayList<KmlMapLayer> mapMarkers =
			new ArrayList<KmlMapLayer>();
	private Pair<ParkingData, KmlLayer> kmlLayerData = null;
	private boolean btClientConfirmed = false;
	private androidx.appcompat.app.d dialog = null;
	private HashSet<Integer> trackedObjIds = new HashSet<Integer>();
	private boolean pendingUpdate = false;
	private Place selectedPlace = null;
	private boolean isFlagTimeout = false;
	private ObjFiltering objFilter = new ObjFiltering();
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
	private boolean animateCamera = true;

	enum ViewMode
	{
		Obj,
		Order
	}

	@Override
	protected void setSearchCardVisible(boolean b) {
		super.setSearchCardVisible(b);

		// The main menu group is hidden while the search card is shown. Hiding the card rebuilds
		// the menu items and reloads the rent state.
		if(b) {
			if (optionsMenu != null) {
				optionsMenu.setGroupVisible(R.id.menu_group_main, false);
			}
		}
		else
		{
			if (optionsMenu != null) {
				updateMenuItems(optionsMenu, AppContext.getInstance().getObjTypes(), getTripManager().getRentDataList());
				optionsMenu.findItem(R.id.menu_item_obj_mode).setVisible(
						SelneRiaApplication.getInstance().isObjModeMenuEnabled() &&
								!AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman && viewMode == ViewMode.Obj);
			}

			getTripManager().refreshObjInputStates();
			getTripManager().loadRentData(false);
		}

	}

	@Override
	public void onCancelClicked() {
		handleCancelReservation(selectedRent);
	}

	@Override
	public void onTick(double remainingPercent) {
		updateReservationProgress(selectedRent, remainingPercent);
	}


	@Override
	protected void setNavigationMenuEnabled(boolean enabled)
	{
		super.setNavigationMenuEnabled(enabled);

		if(!enabled)
		{
			// When offline control is disabled and a rent is not in active usage, the control
			// button is updated to its disabled state as soon as the connection drops.
			if(!SelneRiaApplication.getInstance().isOfflineControlEnabled()) {
				if(selectedRent != null && !selectedRent.isActiveUsage())
					updateObjControlFab(selectedObj, selectedRent, false, false, "onOnlineConnectionStateChanged");
			}
		}

		if(finishRentView != null)
			finishRentView.setEnabled(enabled);

		if(rentedRoomView != null)
			rentedRoomView.setEnabled(enabled);

		if(selectedObjView != null)
			selectedObjView.setEnabled(enabled);

		if(reservedBaseObjView != null)
			reservedBaseObjView.setEnabled(enabled);

		// infoSnackbar must already exist here; it stays visible for as long as the menu is
		// disabled.
		if(!enabled) {
			if (!infoSnackbar.isShown())
				infoSnackbar.show();
		}
		else
		{
			infoSnackbar.dismiss();
			// Re-enabling resyncs the rent state, which may have changed while offline.
			refreshRentState(getSelectedObj());
		}
	}


	@Override
	public void onSelectionChanged(ArrayList<ObjSharingType> excludedTypes,
								   ArrayList<ObjSharingType> allowedTypes) {

		// Selection changes are ignored until the data is ready.
		if(!isDataReady())
			return;

		// The filter is the intersection of the allowed and the excluded lists, so only types
		// present in both survive.
		ArrayList<ObjSharingType> filteringTypes = new ArrayList<ObjSharingType>(allowedTypes);
		filteringTypes.retainAll(excludedTypes);
		if(filteringTypes.size() == 0) {
			// Fall back to all allowed types unless the selected object has to stay as it is
			if(selectedObj == null || !allowedTypes.contains(ObjSharingType.fromInteger(selectedObj.ObjSharingType)) &&
					(!getTripManager().hasRentData() || getTripManager().isNoRent(selectedObj.ObjId)))
				filteringTypes.addAll(allowedTypes);
		}

		ArrayList<ClientObjDataExtended> filteredList = new ArrayList<ClientObjDataExtended>();
		for(ClientObjDataExtended obj : getObjList()) {
			for (ObjSharingType type : filteringTypes) {
				// ObjSharingType is used as a bit mask: an object matches when it shares any bit
				// with a filter type, e.g. type value 2 against object value 3 gives 2 & 3 = 2 and
				// matches. The break keeps an object from being added once per matching type.
				if ((type.getValue() & obj.ObjSharingType) > 0) {
					filteredList.add(obj);
					break;
				}
			}
		}

		// The empty-state container is shown when no types are allowed or the list fragment has no
		// data.
		contentContainer.setVisibility(allowedTypes.size() == 0 || objRecyclerFragment.getData() == null ||
			objRecyclerFragment.getData().size() == 0 ? View.VISIBLE : View.GONE);

		if(filteredList.size() > 0) {
			LatLng pos = null;
			// Search for the nearest object from the current selection if it has a position,
			// otherwise from the last known location.
			if(selectedObj != null && selectedObj.getPosition() != null)
				pos = selectedObj.getPosition();
			else
				pos = getLastLatLng();

			findNearestObj(filteredList, pos, true);
		}
		else
		{
			updateObjMarkers(selectedObj, selectedRent, getObjList(), objFilter, false);
			slidingPanel.expand();
		}

		// Parking data is fetched only when car sharing is allowed and parking is enabled.
		// Otherwise existing parking markers are removed and the map is redrawn once after the
		// loop.
		if(allowedTypes.contains(ObjSharingType.CarSharing) && SelneRiaApplication.getInstance().isParkingEnabled())
			getTripManager().refreshParkingData();
		else if(mapHelper != null)
		{
			for (MarkerMapItem item : mapHelper.getMarkerItems())
				if (item instanceof ParkingData)
					mapHelper.removeItem(item, false);

			mapHelper.refreshMap();
		}
	}

	@Override
	public void startAction(String action, final ClientObjDataExtended obj, final RentData rent, int delay) {
		// With animateCamera set, the action runs at once. Otherwise a pending flag is raised and
		// the notification is posted after the delay; clearing the flag before then cancels it.
		if(action.equals("open")) {
			if(animateCamera)
				updateRentState(obj, rent);
			else {
				isPendingFlag = true;

				DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
					@Override
					public void delayedMethodToCall() {
						// Only if the pending state was not cleared in the meantime
						if (isPendingFlag) {
							isPendingFlag = false;
							NotificationHelper.showRentNotification(MainActivity.this, obj, rent, true, null, false, MainActivity.this.animateCamera, true, getString(R.string.open_action) + " " + getString(R.string.action_suffix));
						}
					}
				}, delay);
			}
		}

		else if(action.equals("close")) {
			if(animateCamera)
				sendRentRequest(obj, rent);
			else {
				pendingClose = true;

				DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
					@Override
					public void delayedMethodToCall() {
						// Only if the pending state was not cleared in the meantime
						if (pendingClose) {
							pendingClose = false;
							NotificationHelper.showRentNotification(MainActivity.this, obj, rent, false, null, false, MainActivity.this.animateCamera, true, getString(R.string.close_action) + " " + getString(R.string.action_suffix));
						}
					}
				}, delay);
			}
				
		}


		// Stays null when the object is reported as neither locked nor unlocked. This reads
		// selectedObj rather than obj, so selectedObj must not be null here.
		Boolean actionLock = null;
		if(getTripManager().isObjUnlocked(selectedObj.ObjId) || getTripManager().isObjLocked(selectedObj.ObjId))
			actionLock = getTripManager().isObjLocked(selectedObj.ObjId);


		// Posted for every action, including ones that are neither "open" nor "close".
		NotificationHelper.showRentNotification(MainActivity.this, obj, rent, actionLock, true, true, animateCamera, true);
	}

	@Override
	protected boolean isDataLoaded() {
		return isDataReady2();
	}

	@Override
	public void onDetailsRequested() {
		showProgress();
		SelneRiaEngine.getObjCommandGuid(0, "BeepOn", new RequestEngine.Callback<String>() {
			@Override
			public void onError(int errorCode) {
				showMessage(errorCode);
			}

			@Override
			public void onFinished() {
				hideProgress();
			}

			@Override
			public void onSuccess(String s) {
				// No toast is shown once the activity is finishing.
				if(isFinishing())
					return;

				Toast.makeText(MainActivity.this, R.string.beep_on_success, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> asyncObjs) {
		super.showShipmentStatusToasts(asyncObjs);

		ClientObjDataExtended matchingObj = null;

		if(selectedObj != null) {
			for(ClientObjDataExtended obj2 : asyncObjs)
				if(selectedObj.ObjId == obj2.ObjId) {
					matchingObj = obj2;
					break;
				}
		}

		// The selection is swapped for the fresh instance from the new list, or becomes null if
		// the object is no longer present.
		selectedObj = matchingObj;
		applyObjData(matchingObj, selectedRent, getTripManager().getRentDataList());
		updateObjMarkers(selectedObj, selectedRent, asyncObjs, objFilter, false);

		// If the selected object became unavailable and the user has no rent for it, move to the
		// first rent, or to the nearest object if there are no rents.
		if(selectedObj != null && !selectedObj.isAvailable() && getTripManager().hasRentData() && getTripManager().getRentForObj(selectedObj.ObjId) == null) {
			if(getTripManager().getRentDataList().size() > 0)
				setSelectedObj(AppContext.getInstance().getObj((getTripManager().getRentDataList().get(0).ObjId)), getTripManager().getRentDataList().get(0), false, true, true);
			else
				findNearestObj(asyncObjs, getLastLatLng(), true);
		}

		updateMenuItems(optionsMenu, asyncObjs, getTripManager().getRentDataList());
		updateSupportedTypes();
	}

	@Override
	public void onAutoStopUsage(int objId, String objName) {
		if(isFinishing())
			return;

		DialogUtils.showTitledDialogWithButton(this,
				getString(R.string.auto_stop_usage_text, objName != null ? objName : ""),
				getString(R.string.auto_stop_usage_header), getString(R.string.dialog_confirm), null);
	}

	@Override
	protected void captureScreenshot(final BaseMapActivity.BitmapCallback callback){
		final Bitmap screenshot = takeScreenshot();
		if(screenshot == null) {
			callback.onBitmap(null);
			return;
		}

		if (mapHelper != null) {
			mapHelper.getHost().snapshot(new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap smallBitmap) {
					// The map snapshot is halved before compositing, e.g. 1080x1920 becomes
					// 540x960.
					smallBitmap = Bitmap.createScaledBitmap(smallBitmap, smallBitmap.getWidth() / 2, smallBitmap.getHeight() / 2, false);
					// The result always has the capture's size and config, not the scaled map's.
					Bitmap bmOverlay = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), screenshot.getConfig());
					Canvas canvas = new Canvas(bmOverlay);
					// The map is drawn first and the screen capture on top of it, so the map shows
					// only where the capture is transparent. Its vertical offset is half the theme
					// top offset plus half the status bar height, e.g. (112 / 2) + (48 / 2) = 80
					// px.
					canvas.drawBitmap(smallBitmap, 0, ResourceUtils.getThemeDimensionPixelSize(MainActivity.this, R.color.snapshot_top_offset) / 2 + DisplayUtils.getStatusBarHeight(MainActivity.this) / 2, null);
					canvas.drawBitmap(screenshot, 0, 0, null);
					callback.onBitmap(bmOverlay);
				}
			});
		}
	}

	@Override
	public void setParkingData(final ParkingDataList list) {
		if(objTypeSelectionView.isParkingSelected()) {
			// Items are applied only once the map is loaded; nothing is applied while parking is
			// not selected.
			runWhenLoaded(new MapItemManager.ReadyListener() {
				@Override
				public void onReady() {
					mapHelper.updateItems((Collection) list, true);

					// Re-show the KML area of the previously shown parking once the refreshed list
					// contains an equal entry, so a data refresh does not drop it.
					if (kmlLayerData != null) {
						for (ParkingData md : list) {
							//Preselect if exists
							if (md.equals(kmlLayerData.getL())) {
								removeParkingLayer();
								showKmlLayer(md);
								break;
							}
						}
					}
				}
			});
		}
	}

	@Override
	protected void onDataReady() {
		super.onDataReady();

		if(SelneRiaApplication.getInstance().isBluetoothCheckEnabled()) {
			BeaconScanner.checkBluetoothAdapter(this, true, false);
		}
	}

	@Override
	public void onEstimatedCostClicked() {
		if(isSelectionPanelVisible())
			showObjDetails(selectedObj, selectedRent, getTripManager().getRentDataList(), true);

		showEstimatedCostView(true);
	}

	@Override
	protected void onReserveRequested(ClientObjDataExtended obj) {
		super.onReserveRequested(obj);

		setSelectedObj(obj, null, false, true, true);
		refreshObjView();
	}

	@Override
	protected void onObjUnlockRequested(final ClientObjDataExtended obj) {
		getTripManager().runWhenReady(new Runnable() {
				@Override
				public void run() {
					if(isFinishing())
						return;

					RentData r = getTripManager().getRentForObj(obj.ObjId);
					// An existing rent goes straight to control. An existing rent for the same
					// vehicle type blocks a second one with a dialog. Otherwise the object is
					// selected so a new rent can be started.
					if(r != null)
						onObjControlFabClickedInner(obj, r, null);
					else
					{
						RentData vehicleRent = getTripManager().getRentForVehicleType(VehicleType.fromInteger(obj.ObjType));
						if(vehicleRent != null)
							DialogUtils.showTitledDialog(MainActivity.this, R.string.rent_for_type_exists_text, R.string.rent_for_type_exists_header, R.string.dialog_confirm, null);
						else {
							setSelectedObj(obj, null, false, true, true);
							refreshObjView();
						}
					}
				}
			});
	}

	@Override
	public void setRentDataList(final RentDataList c11) {
		runOnDataReady(() -> applyRentList(c11));
	}

	@Override
	public void onConnectivityChanged(final boolean connected) {

		// Set before posting to the UI thread, so it already holds the new state before the UI
		// work runs.
		isFlagTimeout = connected;

		// The callback may arrive off the main thread, and the view changes below need it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (connected) {
					clearStopOverState(selectedObj, false);
					getTripManager().loadRentData(false);
				}

				setNavigationMenuEnabled(connected);

				logger.info("Internet connection state: " + connected);
				Log.i("InternetConnection", "Internet connection state: " + connected);
			}
		});
	}

	@Override
	protected ClientObjDataExtended getSelectedObj() {
		return selectedObj;
	}

    @Override
    public void onPrimaryClicked(RentData rent, ClientServiceOrder order) {
        // A service order takes precedence over the rent, which is then passed along with it.
        if(order != null)
            BaseActivity.start(this, FinishServiceOrderActivity.class, 802, order, rent);
        else if(rent.isActiveUsage()) {
            // For a vehicle, online, a mixed private/corporate rent asks first: positive goes to
            // the finish confirmation, negative stops the rent directly. Any other case goes to
            // the finish confirmation.
            if(NetworkMonitor.isNetworkAvailable(this) && AppContext.getInstance().getObj(rent.ObjId).isVehicle()) {
                if(rent.isPrivateCorporateMixed()) {
                    DialogUtils.showCustomDialog(this, getString(R.string.finish_mixed_rent_text, getString(rent.isPrivate() ? R.string.rent_type_private : R.string.rent_type_corporate)), getString(R.string.finish_mixed_rent_header), getString(R.string.finish_mixed_rent_positive), getString(R.string.finish_mixed_rent_negative), true, new DialogUtils.DialogListener() {
                        @Override
                        public void onPositive() {
                            confirmFinishRent(rent, true, false);
                        }

                        @Override
                        public void onNegative() {
                            stopRent(rent);
                        }
                    });
                }
                else
                    stopRent(rent);
            }
            else
                confirmFinishRent(rent, false, false);
        }
        else
            confirmFinishRent(rent, false, false);
    }

	@Override
	protected int getSnackbarTopMargin() {
		// Adds the status bar height, plus the type selection strip height while that strip is
		// visible.
		return super.getSnackbarTopMargin() + DisplayUtils.getStatusBarHeight(this) + (objTypeSelectionView != null && objTypeSelectionView.getVisibility() == View.VISIBLE ? getResources().getDimensionPixelSize(R.dimen.obj_type_selection_height) : 0);
	}

	@Override
	protected double getLatitude2() {
		// A place chosen in search overrides the inherited coordinate; the same rule applies to
		// longitude.
		return selectedPlace != null ? selectedPlace.getLatLng().latitude : super.getLatitude2();
	}

	@Override
	public void onObjectClick(RentData st) {
		StaggeredGridActivity.launch(this, st.ObjName, st.ObjId, ClientObjMediaData.MediaTypes.CoverPhoto, 2);
	}

	@Override
	public void onMarkerClick(MarkerMapItem markerItem) {
		removeOverlayFrame();

		 if(markerItem instanceof ClientObjDataExtended) {
			setViewMode(ViewMode.Obj);
			ClientObjDataExtended objData = (ClientObjDataExtended)markerItem;
			setSelectedObj(objData, getTripManager().getRentForObj(objData.ObjId), false, true, true);

			if(getTripManager().isNoRent(objData.ObjId) && !isSelectionPanelVisible())
				showSharingView(objData);

			removeParkingLayer();
		} else if (markerItem instanceof ParkingData) {
			// A first tap on a parking marker shows its KML area. A tap while its info window is
			// shown loads the dynamic details instead.
			if(mapHelper.isWindowShown(markerItem)) {
				showLoading("parking_details_action_name");
				SelneRiaEngine.getDynamicParkingDetail(new GetDynamicParkingDetailDataParams(((ParkingData) markerItem).PointId), new RequestEngine.Callback<ParkingDetailData>() {
					@Override
					public void onError(int errorCode) {
						logger.error("Error in getDynamicParkingDetailData, errorCode: " + errorCode);
					}

					@Override
					public void onFinished() {
						hideLoading("parking_details_action_name");
					}

					@Override
					public void onSuccess(ParkingDetailData pdd) {

						if (isFinishing())
							return;

						if(!TextUtils.isEmpty(pdd.Html)) {
							// The details view is created lazily and attached only if it has no
							// parent, so repeated taps rebind one view instead of stacking copies.
							// It is shown only when the server returned HTML.
							if (parkingDetailsView == null)
								parkingDetailsView = SelneRiaApplication.getInstance().createDetailsView(MainActivity.this);

							if (parkingDetailsView.getParent() == null)
								getProgressLayout().addView(parkingDetailsView);

							parkingDetailsView.bind((ParkingData) markerItem, pdd);
						}
					}
				});
			}
			else
				showKmlLayer((ParkingData) markerItem);
		}
		 else if(markerItem instanceof ClientServiceOrder)
			showOrder((ClientServiceOrder) markerItem);

		// Runs for every marker type, after the type-specific handling above.
		mapHelper.selectItem(markerItem);
	}

	@Override
	public CarControlActivity.CarConnection getCarConnection() {
		return carConnection;
	}

	@Override
	protected double getLongitude2() {
		return selectedPlace != null ? selectedPlace.getLatLng().longitude : super.getLongitude2();
	}

	@Override
	public void onTimerFinished() {
		// The finished timer reference is dropped and the progress bar is hidden and reset to 0.
		countdownView = null;
		progressBar2.setVisibility(View.GONE);
		progressBar2.setProgress(0);
	}

	@Override
	protected RentActionsLoader createTripManager() {
		return new RentActionsLoader(this, this);
	}

	@Override
	protected void onServiceStatus(boolean b, boolean b2) {
		super.onServiceStatus(b, b2);

		// Parsed as (connected to car) || btClientConfirmed: either one hides the bottom snackbar.
		if(carConnection != null && carConnection.isConnectedToCar() ||  btClientConfirmed)
			bottomSnackbar.dismiss();
		else
			bottomSnackbar.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is deferred until the activity is ready, so it is not applied to views or
		// data that are still loading.
		runWhenReady(new ActivityResultHandler(this, requestCode, data, resultCode));
	}

	@Override
	public void onBackPressed() {
		// Back closes layers in a fixed order: selection panel, search card, expanded sliding
		// panel, parking details, and only then the activity.
		if(isSelectionPanelVisible()) {
			showObjDetails(selectedObj, selectedRent, getTripManager().getRentDataList(), false);

			if(getTripManager().hasRentData() && getTripManager().isNoRent(selectedObj.ObjId))
				showSharingView(selectedObj);

			if(selectedObj.hasValidPosition())
				mapHelper.moveToMaxZoom(selectedObj.getPosition(), null);
		}
		else if(isSearchCardVisible())
			closeDrawer();
		else if(slidingPanel.isExpanded()) {
			slidingPanel.expand();
		} else if (parkingDetailsView != null && parkingDetailsView.getParent() != null) {
			getProgressLayout().removeView(parkingDetailsView);
		}
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if(v == locationButton)
			hideTooltip();
		else if(v == selectedObjView || v == rentParamsView ||
				v == finishRentView || v == rentedRoomView || v == reservedBaseObjView)
		{
			// Recenter the map only when the panel is collapsed, before expanding it, so the
			// object stays in view.
			if(slidingPanel.isCollapsed() && selectedObj != null && selectedObj.getPosition() != null && mapHelper != null)
				mapHelper.centerOn(selectedObj.getPosition());

			slidingPanel.expand();
		}
		else if(v == selectedOrderView)
		{
			if(slidingPanel.isCollapsed() && selectedOrderView.getObj().getPosition() != null && mapHelper != null)
				mapHelper.centerOn(selectedOrderView.getObj().getPosition());

			slidingPanel.expand();
		}
	}
}
