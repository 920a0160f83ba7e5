package pl.cysavo.pda.android.alttaxishared.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.ResourceIds;
import app.ui.UiConstants;
import app.selneria.application.SelneRiaApplication;
import app.soldarel.commands.NotificationHelper;
import app.soldarel.commands.ObjectCommands;
import app.controller.RentActionsLoader;
import app.selneria.engine.SelneRiaEngine;
import app.prefs.AppPreferences;
import app.dashboard.viewmodel.AppContext;
import n.a.a.a.b.overlays.MapItemManager;
import app.map.overlay.GoogleMapHelper;
import map.items.MapItem;
import app.mobile.client.lib.shared.requests.callbacks.RequestCallback;
import app.util.BeaconScanner;
import app.util.ElapsedTimer;
import app.mobile.client.lib.shared.util.NumberFormats;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.views.BaseFrameLayout;
import pl.cysavo.pda.android.alttaxishared.views.BaseRentView;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.ParkingDetailView;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.RentedVehicleListView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.cysavo.pda.android.shared.fragments.GoogleMapFragment;
import pl.cysavo.pda.android.shared.fragments.ObjPickerFragment;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.cysavo.pda.android.shared.view.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

public class MainActivity extends BaseSelneRiaActivity implements View.OnClickListener,
        MapItemManager.MapEventListener, ElapsedTimer.TimerListener, NetworkMonitor.NetworkListener,
        FinishRentView.RentActionListener, SelectedObjView.SelectedObjActionListener,
        ObjTypeSelectionView.SelectionListener, RentedRoomOfficeView.ActionListener,
        ReservedBaseObjView.OnActionListener, SelectedOrderView.SelectedOrderActionListener {

    RentData selectedRent;

    ClientObjDataExtended selectedObj;
    private SelectedObjView selectedObjView = null;
    private SelectedOrderView selectedOrderView = null;
    private RentedVehicleListView rentedVehicleList;
    private RentedRoomOfficeView rentedRoomView = null;
    private RentParamsView rentParamsView = null;
    private FinishRentView finishRentView = null;
    private BaseRentView customReservationView;
    private ParkingDetailView parkingDetailsView;
    private ProgressLayout progressLayout;
    private GoogleMapFragment mapFragment;
    private SlidingUpPanel slidingPanel;
    private FrameLayout contentFrame;
    private ViewGroup bottomContainer;
    private ViewGroup objContainer;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton actionButton = null;
    private BaseFrameLayout locationButton;
    private Snackbar bottomSnackbar;
    private Snackbar infoSnackbar;
    private Snackbar btWarningSnackbar;
    private View footerView;

    private HashSet<Integer> hiddenObjIds = new HashSet<>();

    private boolean forceRentCheck = false;

    OrderFiltering orderFilter = new OrderFiltering();

    private ObjFiltering objFilter = new ObjFiltering();
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
    private float lastZoom = -1;

    private boolean animateCamera = true;
    private ArrayList<BTCarControlServiceData> btCarControlData;

    @Override
    protected void refreshObjSnackbar(ClientObjDataExtended obj) {
        super.refreshObjSnackbar(obj);
        // The options menu may not be created yet. In that case the item is left alone.
        if (optionsMenu != null) {
            (optionsMenu.findItem(R.id.objOptionsMenuItem)).setVisible(SelneRiaApplication.getInstance().isObjMenuEnabled() && obj != null);
        }
    }

    /**
     * Refreshes the rented list, detail views, reservation view, control button and rent
     * notification from one input-state snapshot. The starter icon and the other views get the
     * state for the selected object only, and that state is null when either the list or the
     * selection is null.
     */
    private void updateObjectViews(ClientObjDataExtended selectedObj, RentData selectedRent, ObjInputStateDataList objInputStateDataList, ArrayList<BTCarControlServiceData> btData) {
        rentedVehicleList.updateObjInputStates(objInputStateDataList);
        ObjInputStateData myObjData = (objInputStateDataList != null && selectedObj != null) ? objInputStateDataList.getForObj(selectedObj.ObjId) : null;

        if (myObjData != null) {
            updateStarterIcon(myObjData);
        }
        // The detail views are updated even when no input state exists for the selected object, so
        // they still follow selection and rent changes.
        updateDetailViews(selectedObj, selectedRent);
        if (customReservationView != null) {
            customReservationView.setInputStateData(myObjData);
        }
        // The control button is available for IoT objects, when no proximity is required,
        // or when Bluetooth is ready and the rent allows controlling the vehicle
        updateObjControlFab(selectedObj, selectedRent, selectedObj != null && selectedObj.isIOT()
                || !SelneRiaApplication.getInstance().isProximityRequired()
                || BeaconScanner.checkBluetoothAdapter(this, false, false) != null && !ObjectCommands.isCommandSenderBusy()
                && (hasOrderAccess(selectedObj) || btData != null && btData.size() > 0)
                && (hasOrderAccess(selectedObj) || selectedRent != null && selectedRent.isFinishedUsage() || myObjData != null && myObjData.IgnitionOff)
                && selectedRent != null && (selectedRent.isReservationConsumed()
                || forceRentCheck || SelneRiaApplication.getInstance().isReservationCheckDisabled()),
                (myObjData != null && myObjData.IgnitionOff), "updateInputStateViews");

        // Because && binds tighter than ||, the control button above is enabled by an IoT object
        // or by proximity not being required alone. The Bluetooth and rent checks apply only when
        // neither holds.
        if (myObjData != null) {
            updateStarterIcon(myObjData);

            // A rent notification is shown only while the rent is in active usage. The lock flag
            // passed is the inverse of LocksOpen.
            if (selectedRent != null && selectedRent.isActiveUsage()) {
                NotificationHelper.showRentNotification(this, selectedObj, selectedRent, myObjData != null ? !myObjData.LocksOpen : null, null, null, animateCamera, true);
            }
        }
    }

    @Override
    public void setObjInputStates(ObjInputStateDataList list) {
        updateObjectViews(selectedObj, selectedRent, list, btCarControlData);
    }

    @Override
    protected int getLayoutResId() {
        return ResourceIds.mainLayout;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.mainMenu;
    }


    @Override
    public void onMainAction(RentData selectedRent) {
        onPrimaryClicked(selectedRent, null);
    }

    @Override
    public void onActionClicked(ClientServiceOrder order) {
        BaseFinishActivity.start(this, StartServiceOrderActivity.class, 801, order, selectedRent);
    }

    @Override
    public void onServiceOrders(final ClientServiceOrderList orders) {
        // Deferred until the map items are loaded, because the diff below reads the items
        // currently on the map.
        runWhenLoaded(new MapItemManager.ReadyListener() {
            @Override
            public void onReady() {
                ClientServiceOrderList toAdd = new ClientServiceOrderList();
                for (ClientServiceOrder order1 : orders) {
                    // The finish view gets the selected rent's order even when the filter hides
                    // that order from the map.
                    if (selectedRent != null && selectedRent.ServiceOrderId == order1.getId()) {
                        finishRentView.setClientServiceOrder(order1);
                    }
                    if (orderFilter.matches(order1)) {
                        toAdd.add(order1);
                    }
                }

                // Collects every order now on the map. Those still matching the filter are removed
                // from this set below, so only stale or filtered-out orders get deleted.
                ClientServiceOrderList toRemove = new ClientServiceOrderList();
                for (MapItem item : mapManager.getItems()) {
                    if (item instanceof ClientServiceOrder) {
                        toRemove.add((ClientServiceOrder) item);
                    }
                }
                // Relies on ClientServiceOrder equality to match map items against the fresh
                // orders.
                toRemove.removeAll(toAdd);
                mapManager.removeItems(toRemove, false);
                mapManager.updateItems(toAdd, true);
            }
        });
    }

    @Override
    protected boolean shouldUseNfc() {
        return SelneRiaApplication.getInstance().isProximityRequired();
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        infoSnackbar = Snackbar.make(getProgressLayout(), getString(R.string.topSnackbarMessage),
                Snackbar.LENGTH_INDEFINITE);
        // The snackbar exists only from this point, so its offset is applied right after it is
        // created.
        updateTopOffsets();
    }

    @Override
    protected void addExtraAppState(HashMap<String, String> dataMap) {
        super.addExtraAppState(dataMap);
        // Each entry below is removed before it is conditionally put back, so a stale value from
        // an earlier state never stays in the map.
        ClientObjData objData = selectedObj;
        dataMap.put("Nazwa samochodu", objData != null ? objData.ObjName : "Brak");
        dataMap.remove("Stan wejść z pojazdu");
        if (getTripManager().getInputStates() != null) {
            dataMap.put("Stan wejść z pojazdu", getTripManager().getInputStates().toShortString());
        }
        if (selectedObj != null && getLastLocation() != null) {
            CarControlActivity.CarConnection connection = this.carConnection;
            // The GPS distance is reported only when there is no car connection or the connection
            // reports a negative distance.
            if (connection == null || connection.getDistance() < 0.0) {
                dataMap.remove("Odległość do samochodu");
                String distanceToAsString;
                if (getTripManager().hasDistance(selectedObj.ObjId)) {
                    distanceToAsString = "~" + NumberFormats.distanceFormat.format(selectedObj.distance) + "m";
                } else {
                    distanceToAsString = selectedObjView.getCustomDistanceString();
                }

                // Falls back to the approximate GPS distance when the view's custom distance
                // string is empty.
                dataMap.put("Odległość do samochodu", "GPS: " + (TextUtils.isEmpty(distanceToAsString) ? "~" + NumberFormats.distanceFormat.format(selectedObj.distance) + "m" : distanceToAsString));
            }
        }
    }

    @Override
    public void unregisterPushAndLogOut() {
        // Notifications are reset and the default page is shown before the base class logs out.
        NotificationHelper.reset(this);
        showPage(UiConstants.defaultPage);
        super.unregisterPushAndLogOut();
    }

    @Override
    public void onServiceOrderSelected(ClientServiceOrder order) {
        BaseFinishActivity.start(this, UpdateServiceOrderActivity.class, 803, order, selectedRent);
    }

    @Override
    protected void updateContent(SelneRiaExtendedData selneRiaData, boolean resumeAction) {
        // The fragment is looked up again on every call, so the field always points to the
        // fragment now attached.
        mapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        updateSupportedTypes();
        if (mapFragment == null) {
            logger.warn("mapFragment is null");
            return;
        }

        // A null mapManager means the map was never set up. The helper is created once,
        // asynchronously. Later calls only refresh its items.
        if (mapManager == null) {
            mapFragment.setDismissListener(new GoogleMapFragment.DismissListener() {
                @Override
                public void onDismiss() {
                    actionButton.setVisibility(View.VISIBLE);
                }
            });
            mapFragment.setFabVisible(false);

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mapManager = new GoogleMapHelper(MainActivity.this, mapFragment, googleMap, MainActivity.this, null, false, false);
                    mapManager.setMapConfig(getMapConfig());
                    mapManager.setMapPadding(50, 100, 50, 100);

                    if (SelneRiaApplication.getInstance().isChargingStationsEnabled()) {
                        loadChargingStations();
                    }

                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            // The map can finish loading after the activity starts finishing or
                            // before the data arrives, so markers are drawn only when both are
                            // fine.
                            if (isSelneRiaDataReady() && !isFinishing()) {
                                updateObjMarkers(selectedObj, selectedRent, getObjList(), objFilter, true);
                            }
                        }
                    });

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            removeOverlayFrame();
                        }
                    });

                    googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                        }
                    });
                    // Covers the case where the data arrived before the map became ready.
                    if (isSelneRiaDataReady()) {
                        updateObjList(getObjList());
                    }
                }


            });
        } else {
            mapManager.clearItems();
            mapManager.applyItems((Collection) AppContext.getInstance().getObjects(), true);
            updateObjMarkers(selectedObj, selectedRent, getObjList(), objFilter, true);
        }

        updateObjControlFab(selectedObj, selectedRent, false, false, "onSelneRiaDataReadyInner");

        // Restores the selection saved in preferences, but only while nothing is selected yet.
        if (AppPreferences.getInstance().getSelectedObjId() > 0 && selectedObj == null) {
            int shipmentId = AppPreferences.getInstance().getSelectedShipmentId();
            // This local shadows the field. The field stays null until setSelectedObj runs.
            ClientObjDataExtended selectedObj = AppContext.getInstance().getObj(AppPreferences.getInstance().getSelectedObjId());
            // The saved shipment's rent is attached only when it belongs to the same object.
            // Otherwise the object is selected with no rent.
            RentData assignedRent = selectedObj != null && getTripManager().getRents() != null && getTripManager().getRents().getByShipmentId(shipmentId) != null && getTripManager().getRents().getByShipmentId(shipmentId).ObjId == selectedObj.ObjId
                    ? getTripManager().getRents().getByShipmentId(shipmentId)
                    : null;
            setSelectedObj(selectedObj, assignedRent, true, true, true);
        }
        if (!resumeAction) {
            if (MainActivity.class.isAssignableFrom(SelneRiaApplication.getInstance().getMainActivityClass())
                    && selneRiaData != null && selneRiaData.currentRentData != null) {
                getTripManager().setCurrentRent(selneRiaData.currentRentData);
                // Cleared after handing it to the trip manager, so a later update does not apply
                // the same current rent again.
                selneRiaData.currentRentData = null;
            }

        }

        refreshObjectData(selectedObj, selectedRent);
    }

    @Override
    protected RentData findRentForObj(int objId) {
        // The currently selected rent takes precedence over any rent the base class would find for
        // the same object.
        if (selectedRent != null && selectedRent.ObjId == objId) {
            return selectedRent;
        } else {
            return super.findRentForObj(objId);
        }
    }

    @Override
    protected void closeDrawer() {
        // While the search card is open, closing the drawer dismisses the search by choosing no
        // place.
        if (isSearchCardVisible())
            onPlaceChosen(null);
        else
            super.closeDrawer();
    }

    @Override
    public void onReserveClicked() {
        // selectedObj must be non-null here. The checks run in order, so a coffee machine never
        // reaches the reservation branches.
        if (selectedObj.isCoffeeMachine()) {
            CoffeeListActivity.Companion.start(this, selectedObj.ObjId);
        } else if(selectedObj.supportsFutureReservation()) {
            BaseReservationActivity.launchForBase(this, 301, selectedObj.ObjId);
        } else if (selectedObj.isCarSharing()) {
            showProgress();

            // The current parking is fetched first so the start cost can be shown on the
            // reservation screen.
            SelneRiaEngine.getCurrentParking(0, selectedObj.ObjId,
                    null,
                    RentParkingData.RentParkingModes.Start, false, new RequestCallback<RentParkingData>() {
                        @Override
                        public void onError(int error) {
                            showError(error);
                        }

                        @Override
                        public void onSuccess(RentParkingData result) {

                            // The callback can arrive after the activity is closing. In that case
                            // no new screen is launched.
                            if (isFinishing())
                                return;
                            // StartCost is converted by dividing by 100, for example 250 becomes
                            // 2.5. A null cost becomes 0.
                            CarSharingReservationActivity.launch(MainActivity.this, 304, null, true,
                                    selectedObj, AppContext.getInstance().getUserData().IsSelneRiaServiceman, result.StartCost != null ? (double) result.StartCost / 100D : 0);
                        }

                        @Override
                        public void onFinished() {
                            hideProgress();
                        }
                    });

        } else {
            CarSharingReservationActivity.launch(this, 304, null, true, selectedObj, AppContext.getInstance().getUserData().IsSelneRiaServiceman, 0D);
        }

    }

    @Override
    protected void onPlaceChosen(Place place) {
        super.onPlaceChosen(place);
        // The menu is refreshed first, then the destination is set for the chosen place. A null
        // place is passed through as well.
        updateMenuItems(selectedObj, selectedRent);
        setDestinationPlace(place, true);

    }

    @Override
    public void onServiceClicked() {
        // An inactive object is reactivated straight away, since !inactive is true. An active one
        // first asks for an inactivity reason through the picker dialog.
        final boolean inactive = selectedObj.isInactiveForService();
        if (inactive) {
            showNamedProgress("set_obj_option_action_name");
            SelneRiaEngine.setObjOptionData(selectedObj.ObjId, !inactive, null, new RequestCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {
                    Toast.makeText(MainActivity.this, getString(inactive ? R.string.objActivatedMessage : R.string.objDeactivatedMessage), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int error) {
                    showError(error);
                }

                @Override
                public void onFinished() {
                    hideNamedProgress("set_obj_option_action_name");
                    // Objects are refreshed in onFinished, so they reload after both success and
                    // error.
                    AppContext.getInstance().refreshObjects();
                }
            });

        } else {
            final ObjPickerFragment dialog = ObjPickerFragment.newInstance();
            dialog.setTitle(selectedObj.ObjName);
            dialog.setMessage(getString(R.string.inactivityReasonPrompt));
            dialog.setListener(new OptionDialogListener(this, inactive, dialog));
            dialog.show(getSupportFragmentManager(), "InactivityEditTextFragment");
        }
    }

    @Override
    protected void showTermsOfUseIfNeeded() {
        super.showTermsOfUseIfNeeded();
        // The supported types are recomputed after the terms check.
        updateSupportedTypes();
    }

    @Override
    public void onCustomClicked() {
        SelneRiaApplication.getInstance().openCustomAction(this);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    @Override
    protected void updateTopOffsets() {
        super.updateTopOffsets();
        // Before onContentReady there is no snackbar to position. It is pinned to the top, just
        // below the top bar, and the cast assumes its parent uses FrameLayout params.
        if (infoSnackbar != null) {
            View snackView = infoSnackbar.getView();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) snackView.getLayoutParams();
            lp.topMargin = getTopBarHeight();
            lp.gravity = Gravity.TOP;
            snackView.setLayoutParams(lp);
        }
    }

    @Override
    protected void onToolbarNavigationClick() {
        // While the selection panel or the expanded sliding panel is showing, the navigation
        // button acts as back and collapses it.
        if (isSelectionPanelVisible() || slidingPanel.isExpanded()) {
            onBackPressed();
        } else {
            super.onToolbarNavigationClick();
        }
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return (FrameLayout) findViewById(R.id.overlayContainer);
    }
}
