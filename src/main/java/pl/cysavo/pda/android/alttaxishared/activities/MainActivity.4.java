package pl.cysavo.pda.android.alttaxishared.activities;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.maps.android.data.kml.KmlLayer;

import io.github.yavski.fabspeeddial.FabSpeedDial;
import java.util.ArrayList;
import java.util.HashMap;

import app.ui.list2.IconArrayAdapter;
import app.dashboard.viewmodel.AppContext;
import app.mobile.client.android.common.graphics.ColorUtils;
import n.a.a.a.b.overlays.MapItemManager;
import map.items.DefaultPolylineItem;
import app.history.tasks.RequestEngine;
import app.util.BeaconScanner;
import app.util.ElapsedTimer;
import app.mobile.client.android.common.util.KeyboardUtils;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.engine.SelneRiaEngine;
import app.selneria.application.SelneRiaApplication;
import app.soldarel.commands.NotificationHelper;
import n.a.a.a.a.photos.PhotoLoadTask;
import app.prefs.AppPreferences;
import app.controller.BaseController;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.alttaxishared.views.BaseFrameLayout;
import pl.cysavo.pda.android.alttaxishared.views.ObjectBaseView;
import pl.cysavo.pda.android.alttaxishared.views.RentInfoView;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.model.Pair;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

public class MainActivity extends BaseDrawerActivity implements
		View.OnClickListener, MapItemManager.MapEventListener, ElapsedTimer.TimerListener, NetworkMonitor.NetworkListener,
		FinishRentView.RentActionListener, SelectedObjView.SelectedObjActionListener, ObjTypeSelectionView.SelectionListener,
		RentedRoomOfficeView.ActionListener, ReservedBaseObjView.OnActionListener, SelectedOrderView.SelectedOrderActionListener {

	ClientObjDataExtended selectedObj;
	RentData selectedRent;
	private HashMap<ObjSharingType, ObjectBaseView> sharingTypeViews;
	private ObjectBaseView currentSharingView;
	private BaseFrameLayout locationButton;
	RentInfoView estimatedCostView;
	DefaultPolylineItem mapOverlay2;
	private DefaultPolylineItem parkingLayer;

	private EstimatedCostTarget estimatedCostTarget;
	private EstimatedCostTarget endTarget;

	private ArrayList<BTCarControlServiceData> btCarControlData;


	private SlidingUpPanel slidingPanel;
	private ViewGroup objContainer;

	private ViewMode viewMode = ViewMode.Obj;
	private ArrayList<Integer> objIds = new ArrayList<>();

	private SelectedObjView selectedObjView = null;
	private SelectedOrderView selectedOrderView = null;
	ObjTypeSelectionView objTypeSelectionView = null;
	private FinishRentView finishRentView = null;

	private FabSpeedDial fabSpeedDial = null;
	private FloatingActionButton fab = null;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	private Pair<ParkingData, KmlLayer> kmlLayerData = null;

	boolean autoCenter = true;
	private boolean animateCamera = true;
	private boolean isPendingFlag = false;
	private boolean pendingClose = false;
	private boolean forceRentCheck = false;
	private ObjFiltering objFilter = new ObjFiltering();

	enum ViewMode {
		Obj,
		Order
	}

	/**
	 * The toggled state is kept in animateCamera, which later feeds the rent notifications. The
	 * FAB tint switches between the accent color and the disabled color.
	 */
	private void updateObjControlFab(ClientObjDataExtended selected, RentData selectedRent, boolean toggled, boolean forceTooltip, String reason) {

		// the tooltip is shown at most once per rent
		if(!toggled && fabSpeedDial.getVisibility() == View.VISIBLE && SelneRiaApplication.getInstance().isObjControlTooltipEnabled() && BeaconScanner.checkBluetoothAdapter(this, false, false) != null && forceTooltip &&
				selected != null && selectedRent != null && !objIds.contains(selectedRent.ShipmentId) && slidingPanel.isCollapsed() && (SelneRiaApplication.getInstance().isObjControlTooltipAlwaysShown() || forceRentCheck))
		{
			objIds.add(selectedRent.ShipmentId);
			showPriceTooltip(selected);
		}

		animateCamera = toggled;

		logger.info("isObjControlFabEnabled: " + animateCamera + ", source: " + reason);

		if(toggled) {
			// A single empty state set matches every view state, so this tint applies to all
			// states.
			fabSpeedDial.findViewById(R.id.fabButton).setBackgroundTintList(
					new ColorStateList(new int[][] {new int[0]},
							new int[] {
									ResourceUtils.getThemeData(this, R.attr.accentColor)
							}
					));
			hideTooltip();

			// At most one deferred action runs per enable. A pending state update takes priority
			// over a pending close. Each flag is cleared before its call, so a re-entrant call
			// cannot repeat it.
			if(isPendingFlag) {
				isPendingFlag = false;
				updateRentState(selected, selectedRent);
			} else if(pendingClose) {
				pendingClose = false;
				sendRentRequest(selected, selectedRent);
			}
		} else {
			fabSpeedDial.findViewById(R.id.fabButton).setBackgroundTintList(
					new ColorStateList(new int[][] {new int[0]},
							new int[] {
									ColorUtils.getColor(this, R.color.disabledFab)
							}
					));
		}
	}

	private void confirmCancelRent(RentData rent) {
		getTripManager().requestObjStateQuestions(null, rent, ObjStateQuestion.QuestionnaireModes.Cancel, true, new QuestionListCallback(this, rent));
	}

	/**
	 * When the speed dial is hidden, the plain FAB gets a 48dp bottom margin. The params must be
	 * set again for the margin to apply.
	 */
	private void setActionPanelVisible(boolean visible) {

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)fab.getLayoutParams();

		if(visible) {
			fabSpeedDial.setVisibility(View.VISIBLE);
			layoutParams.bottomMargin = 0;
		} else {
			fabSpeedDial.setVisibility(View.GONE);
			layoutParams.bottomMargin = (int) DisplayUtils.dpToPx(48.0F, this);
		}
		fab.setLayoutParams(layoutParams);

		selectedObjView.setActionTextVisible(visible);
	}

	/**
	 * The loading tag passed here must match the one passed to hideLoading. Condition photos are
	 * deleted in onFinished even while the activity is finishing, but the UI is touched only if it
	 * is not.
	 */
	final void cancelReservation(final RentData rentData, final ObjStateData finalState) {
		showLoading("cancel_reservation_action_name");
		SelneRiaEngine.cancelReservation(rentData.ShipmentId, finalState, null, new RequestEngine.Callback<RentData>() {
			@Override
			public void onError(int reasonCode) {
				showMessage(reasonCode);
			}

			@Override
			public void onSuccess(RentData reason) {

				if(isFinishing()) {
					return;
				}

				Toast.makeText(MainActivity.this, R.string.reservationCancelled, Toast.LENGTH_SHORT).show();
				getTripManager().loadRentData(true);
			}

			@Override
			public void onFinished() {

				deleteConditionPhotos(finalState);

				if(isFinishing()) {
					return;
				}

				hideLoading("cancel_reservation_action_name");
			}
		});
	}



	private void setObjTypeSelectionVisible(boolean visible) {
		logger.info("objTypeSelectionView set visibility: " + visible);
		objTypeSelectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		adjustSnackbarMargins(visible);
	}

	/**
	 * Does nothing for objects without a valid position.
	 */
	private void centerOnObject(ClientObjDataExtended objData, boolean animate) {
		if(!objData.hasValidPosition()) {
			return;
		}

		if(animate) {
			// Animated: at or below the default zoom it jumps to max zoom, otherwise back to
			// default zoom. Non-animated keeps the current zoom but never below 13, e.g. 10
			// becomes 13 and 16 stays 16.
			float maxZoom = mapManager.getCurrentZoom() <= mapManager.getDefaultZoom() ? mapManager.getMaxZoom() : mapManager.getDefaultZoom();

			moveMapCamera(objData.getPosition(), maxZoom);
		} else {
			moveMapCamera(objData.getPosition(),
					Math.max(mapManager.getCurrentZoom(), 13));
		}
	}


	/**
	 * The camera move waits until the map has loaded. Orders without a position only update the
	 * panel.
	 */
	final void showOrder(final ClientServiceOrder order) {

		switchViewMode(ViewMode.Order);

		selectedOrderView.setOrder(order, order.getObj());
		runWhenLoaded(new MapItemManager.ReadyListener() {
			@Override
			public void onReady() {
				if(order.getPosition() != null) {
					mapManager.moveToMaxZoom(order.getPosition(), null);
				}
			}
		});
	}


	/**
	 * setSelectedObj(null, ...) must run before viewMode is set to Order, because setSelectedObj
	 * returns at once while the mode is Order and would leave the old selection in place.
	 */
	final void switchViewMode(ViewMode newVal) {

		if(newVal == ViewMode.Order) {
			setSelectedObj(null, null, false, false, false);
		}

		viewMode = newVal;

		objContainer.setVisibility(newVal == ViewMode.Obj ? View.VISIBLE : View.GONE);
		selectedOrderView.setVisibility(newVal == ViewMode.Order ? View.VISIBLE : View.GONE);

		updateTitle(newVal, selectedRent);
	}

	/**
	 * Applies a new selection, or clears it when objData is null, and does nothing in Order mode.
	 * The steps run in order against the previous selectedObj, which is replaced near the end, and
	 * the resulting ids are persisted.
	 */
	final void setSelectedObj(ClientObjDataExtended objData, RentData rentData, boolean forceRefresh, boolean moveCamera, boolean applyObjData) {

		if(viewMode == ViewMode.Order) {
			return;
		}

		if(objData == null) {
			logger.info("setSelected (objData == null) stack trace:" + Log.getStackTraceString(new Exception()));
		}

		logger.info("selectedObj: " + objData + ", selectedRent: " + selectedRent);

		// On the first selection the camera uses the configured selected-object zoom, or the
		// default zoom if that is 0 or less; later selections keep the current zoom.
		boolean firstCall = selectedObj == null;

		selectedObjView.setStatusColor(null, R.color.defaultStatus);

		updateDetailViews(objData, rentData);

		// Without forceRefresh only the old and new selections get their selected flag and marker
		// updated, not every object.
		for (ClientObjDataExtended object : AppContext.getInstance().getObjects()) {
			if (forceRefresh || object == objData || object == selectedObj) {
				object.setSelected(object == objData);

				if (mapManager != null && object.hasValidPosition()) {
					mapManager.updateMarker(object, false);
				}

				if (object == objData) {

					if (mapManager != null) {
						if (objData != selectedObj) {
							mapManager.selectMarker(objData);
						}

						if(objData.hasValidPosition() && moveCamera) {
							mapManager.moveCamera2(objData.getPosition(), firstCall ? (SelneRiaApplication.getInstance().getSelectedObjZoom() > 0 ? SelneRiaApplication.getInstance().getSelectedObjZoom() : mapManager.getDefaultZoom()) : mapManager.getCurrentZoom(), null);
						}
					}
					highlightObj(object, true);

				}
			}
		}

		if(mapManager != null && (objData == null || !mapManager.isInfoWindowShown())) {
			mapManager.hideInfoWindow();
		}

		// Object data is reloaded only when either side is null or the group or base point
		// differs; changing between objects in the same group and base point skips it.
		if(selectedObj == null || objData == null ||
				selectedObj.GroupId != objData.GroupId || selectedObj.ObjBasePointId != objData.ObjBasePointId) {
			refreshObjectData(objData, rentData);
		}

		showDetailsIfNeeded(objData);

		// When the selection changes while the selection panel is hidden, the cost targets and
		// parking layer are dropped so they are not carried over to the next object.
		if(objData != selectedObj) {
			if(isSelectionPanelVisible()) {
				showObjDetails(selectedObj, rentData, getTripManager().getRentDataList(), true);
			} else {
				endTarget = null;
				estimatedCostTarget = null;
				parkingLayer = null;
			}
		}

		updateBluetoothData(rentData, objData);

		if(applyObjData) {
			applyObjData(objData, rentData, getTripManager().getRentDataList());
		}

		updateObjectViews(objData, rentData, getTripManager().getObjInputStates(), btCarControlData);


		updateObjMarkers(objData, rentData, getObjList(), objFilter, false);

		if(selectedObj != objData) {
			if(mapOverlay2 != null) {
				mapManager.removeItem(mapOverlay2, false);
				mapOverlay2 = null;
			}
		}

		if(objData != null && currentSharingView != null && currentSharingView.getObj() != objData) {
			removeOverlayFrame();
		}

		updateTitle(viewMode, rentData);

		if(objData != null && objData.isCoffeeMachine()) {
			CoffeeHelper.setBTData(objData, getPendingState());
		}

		// The unpaid payment check runs only when going from nothing selected to a selection, not
		// when switching between objects.
		if(selectedObj == null && objData != null) {
			checkUnpaidPayments(objData.ObjId);
		}

		// selectedObj is overwritten only here; every comparison with the previous selection above
		// (firstCall, marker refresh, group check, overlay removal, unpaid check) relies on it
		// still holding the old object.
		selectedObj = objData;

		updateStreetViewPreviewIfNeeded(objData);

		// Listeners are notified only when the rent reference actually changes.
		if(selectedRent != rentData) {
			selectedRent = rentData;
			AppContext.getInstance().notifyDataChanged();
		}

		// 0 is stored as "none". The rented id is set only when both an object and a rent are
		// selected.
		AppPreferences.getInstance().setRentedObjId(objData != null && selectedRent != null ? objData.ObjId : 0);
		AppPreferences.getInstance().setSelectedObjId(objData != null ? objData.ObjId : 0);
		AppPreferences.getInstance().setSelectedShipmentId(selectedRent != null ? selectedRent.ShipmentId : 0);
		AppPreferences.getInstance().save();


	}


	private void removeParkingLayer() {

		// Clearing kmlLayerData makes a second call do nothing.
		if(kmlLayerData != null) {
			kmlLayerData.getR().removeLayerFromMap();
			kmlLayerData.setL(null);
			kmlLayerData.setR(null);
			kmlLayerData = null;
		}
	}


	/**
	 * The cost view is created and configured once and only made visible again on later calls.
	 * Placement depends on isEstimatedCostOnTop: on top it sits under the status bar with a back
	 * arrow, otherwise at the bottom with its buttons panel.
	 */
	final void showEstimatedCostView(boolean animate) {

		showRentInfoOverlay();

		if(estimatedCostView == null) {
			estimatedCostView = new RentInfoView(this);
			estimatedCostView.setOnEstimatedCostEventListener(new RentInfoView.EstimatedCostListener() {
				@Override

				public LatLng getLocation() {
					return getLastLatLng();
				}

				@Override
				public void onDestinationSelected(Place endPlace) {
					KeyboardUtils.hideKeyboard(MainActivity.this);
					showEstimatedCost(endPlace, true);
				}

				@Override
				public void onBackClicked() {
					onBackPressed();
				}
			});

			FrameLayout rentInfoContainer = findViewById(R.id.estimatedCostContainer);
			rentInfoContainer.addView(estimatedCostView);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) estimatedCostView.getLayoutParams();
			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params.height = FrameLayout.LayoutParams.WRAP_CONTENT;

			if(SelneRiaApplication.getInstance().isEstimatedCostOnTop()) {

				// getIdentifier returns 0 when the resource is absent, in which case a 32dp margin
				// is used instead.
				int statusBarResId = getResources().getIdentifier("status_bar_height", "dimen", "android");
				if (statusBarResId > 0) {
					params.topMargin = getResources().getDimensionPixelSize(statusBarResId);
				} else {
					params.topMargin = (int)DisplayUtils.dpToPx(32, this);
				}
				estimatedCostView.setElevationVisible(true);
				estimatedCostView.setBackArrowVisible(true);
				estimatedCostView.setButtonsPanelVisible(false);
			} else {
				params.gravity = Gravity.BOTTOM;
				estimatedCostView.setElevationVisible(false);
				estimatedCostView.setBackArrowVisible(false);
				estimatedCostView.setButtonsPanelVisible(true);
			}

			estimatedCostView.setLayoutParams(params);
		} else {
			estimatedCostView.setVisibility(View.VISIBLE);
		}

		if(!SelneRiaApplication.getInstance().isEstimatedCostOnTop()) {
			toolbar.setNavigationIcon(R.drawable.backArrow);
		}
		slidingPanel.expand();

		selectedObjView.setEstimatedCostButtonVisible(false);
		finishRentView.setEstimatedCostButtonVisible(false);

		if(mapManager != null) {
			// Only one edge changes: with the view on top, the top padding becomes the cost view
			// height minus the toolbar size; otherwise the bottom padding becomes the cost view
			// height.
			mapManager.setPadding2(mapManager.getPaddingLeft(),
					SelneRiaApplication.getInstance().isEstimatedCostOnTop() ? getResources().getDimensionPixelSize(R.dimen.estimatedCostHeight) - ResourceUtils.getThemeDimensionPixelSize(this, R.attr.toolbarSize) : mapManager.getPaddingTop(),
					mapManager.getPaddingRight(),
					!SelneRiaApplication.getInstance().isEstimatedCostOnTop() ? getResources().getDimensionPixelSize(R.dimen.estimatedCostHeight) : mapManager.getPaddingBottom());

			mapManager.getHost().setTrafficEnabled(true);
		}


		estimatedCostView.bind(getTripManager(), selectedObj, estimatedCostTarget != null ? estimatedCostTarget.getPosition() : null, animate);

		updateObjMarkers(selectedObj, selectedRent, getObjList(), objFilter, true);
	}

	/**
	 * The notification is shown before the command is sent and replaced when it ends. On error the
	 * lock flag is passed only when the lock state is known, otherwise null.
	 */
	private void sendRentRequest(final ClientObjDataExtended activeObj, final RentData rent) {
		NotificationHelper.showRentNotification(this, activeObj, rent, false, true, true, animateCamera, true);

		getTripManager().sendObjCommand(activeObj, rent, true, false, true, buildInfoText(activeObj), 503, new BaseController.BaseResultCallback<Void>() {
			@Override
			public void onError(int reasonCode) {
				NotificationHelper.showRentNotification(MainActivity.this, activeObj, rent, getTripManager().isObjLocked(activeObj.ObjId) || getTripManager().isObjUnlocked(activeObj.ObjId) ? getTripManager().isObjUnlocked(activeObj.ObjId) : null, null, false, animateCamera, true, getString(R.string.commandFailed));
			}

			@Override
			public void onSuccess(Void reason) {
				NotificationHelper.showRentNotification(MainActivity.this, activeObj, rent, true, null, false, animateCamera, true);
			}

		});
	}

	/**
	 * One view is cached per sharing type. A null view from the application is neither cached nor
	 * shown, and a click on the view removes it.
	 */
	private void showSharingView(final ClientObjDataExtended obj) {

		if(sharingTypeViews == null) {
			sharingTypeViews = new HashMap<>();
		}
		currentSharingView = sharingTypeViews.get(ObjSharingType.fromInteger(obj.ObjSharingType_2));

		if(currentSharingView == null) {
			currentSharingView = SelneRiaApplication.getInstance().getItemView(this, obj);

			if(currentSharingView != null) {
				sharingTypeViews.put(ObjSharingType.fromInteger(obj.ObjSharingType_2), currentSharingView);
			}
		}

		if(currentSharingView != null) {
			currentSharingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeOverlayFrame();
				}
			});

			getProgressLayout().addView(currentSharingView);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)currentSharingView.getLayoutParams();

			int margin = getResources().getDimensionPixelSize(R.dimen.overlayMargin);
			params.rightMargin = margin;
			params.leftMargin = margin;
			params.topMargin = margin;

			params.width = FrameLayout.LayoutParams.MATCH_PARENT;
			params.height = FrameLayout.LayoutParams.MATCH_PARENT;
			params.gravity = Gravity.CENTER_HORIZONTAL;

			currentSharingView.setLayoutParams(params);

			currentSharingView.bind(obj, getCompany(obj.CompanyId));
			currentSharingView.setListener(new ObjectBaseView.Listener() {});
		}
	}

	/**
	 * The callback runs synchronously when there is no condition or no photo paths, and after
	 * loading otherwise. A null condition gets a fresh ConditionState of the question type. If the
	 * activity is finishing when photos arrive, the callback never runs.
	 */
	final void buildObjStateData(final ObjStateQuestion question, final ConditionState condition, final RequestEngine.SuccessCallback<ObjStateData> callback) {
		final ObjStateData result = new ObjStateData();
		if(condition == null) {
			ConditionState state = new ConditionState(question.Type);
			result.setConditionState(question.Type, state);
			callback.onSuccess(result);
		} else {
			result.setConditionState(question.Type, condition);

			if(condition.PhotoPaths != null && condition.PhotoPaths.size() > 0) {
				new PhotoLoadTask(new PhotoLoadTask.Listener() {
					@Override
					public void onLoadStarted() {
						showProgress();
					}

					@Override
					public void onPhotosLoaded(ArrayList<PhotoData> photos) {

						if(isFinishing()) {
							return;
						}

						// Any previous Photos are replaced by the Base64 strings in load order.
						condition.Photos = new ArrayList<>();
						for (int i = 0; i < photos.size(); i++) {
							PhotoData photoData = photos.get(i);
							condition.Photos.add(photoData.photoBase64);
						}
						hideProgress();
						callback.onSuccess(result);
					}
				}).execute(condition.PhotoPaths);
			} else {
				callback.onSuccess(result);
			}
		}
	}

	/**
	 * A null list shows a toast and never calls back; cancelling the dialog does not call back
	 * either.
	 */
	final void showQuestionDialog(int titleId, final ObjStateQuestionList questionData, final RequestEngine.SuccessCallback<ObjStateQuestion> callback) {

		if(questionData == null) {
			Toast.makeText(this, R.string.noQuestions, Toast.LENGTH_SHORT).show();
			return;
		}
		final ArrayList<IconArrayAdapter.IconItem> iconData = new ArrayList<IconArrayAdapter.IconItem>();
		for(ObjStateQuestion question : questionData) {
			// Icons are decoded only for non-empty Base64 strings. Items keep list order, so the
			// clicked index maps straight back to questionData.
			IconArrayAdapter.IconItem iconItem = new IconArrayAdapter.IconItem(
					(TextUtils.isEmpty(question.PhotoBase64String) ? null : BitmapUtils.decodeBase64Bitmap(question.PhotoBase64String)),
					question.FirstLine, question);

			iconData.add(iconItem);
		}

		IconArrayAdapter arrayAdapter = new IconArrayAdapter(this, android.R.layout.select_dialog_item, iconData);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.p(titleId);
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				callback.onSuccess(questionData.get(i));
			}
		});
		builder.setCancelable(true);
		builder.i(R.string.cancel, null);
		builder.r();
	}

}
