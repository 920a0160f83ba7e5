package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;

import io.github.yavski.fabspeeddial.FabSpeedDial;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.controller.RentActionsLoader;
import app.lib.base.core.main.controller.callbacks.ActionResultCallback;
import app.lib.base.core.main.controller.callbacks.RentActionCallback;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.CarControlState;
import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.NotificationHelper;
import app.soldarel.commands.UnlockManager;
import app.prefs.AppPreferences;
import map.items.DefaultPolylineItem;
import map.items.KmlMapLayer;
import map.items.MapItem;
import map.items.PolygonMapItem;
import map.items.PolylineMapItem;
import n.a.a.a.b.overlays.MapEventListener;
import app.lib.base.core.shared.map.listeners.MapTask;
import app.lib.base.core.shared.network.callbacks.RequestCallback;
import app.dashboard.viewmodel.AppContext;
import app.util.DateUtils;
import app.util.ElapsedTimer;
import app.lib.base.core.shared.util.NavigationUtils;
import app.util.ResourceUtils;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.views.BaseRentView;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentInfoView;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.cysavo.pda.android.shared.tools.NfcHelper;
import pl.cysavo.pda.android.shared.view.SlidingUpPanel;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

/**
 * Main map screen for renting objects. It keeps the selected object and rent, shows the matching
 * bottom views, and reacts to location, Bluetooth beacon, NFC, network and map events.
 */
public class MainActivity extends BaseDrawerActivity implements View.OnClickListener,
        MapEventListener, ElapsedTimer.TimerListener,
        NetworkMonitor.NetworkListener, FinishRentView.RentActionListener,
        SelectedObjView.SelectedObjActionListener, ObjTypeSelectionView.ObjTypeSelectionListener,
        RentedRoomOfficeView.ActionListener, ReservedBaseObjView.OnActionListener, SelectedOrderView.SelectedOrderActionListener {

    ClientObjDataExtended selectedObj;
    RentData selectedRent;

    private Snackbar infoSnackbar;

    RentInfoView estimatedCostView;

    private View headerView;
    private View footerView;

    private DefaultPolylineItem parkingLayer;

    private EstimatedCostTarget estimatedCostTarget;

    private EstimatedCostTarget endTarget;

    private ArrayList<BTCarControlServiceData> btCarControlData;

    //views
    private SlidingUpPanel slidingPanel;

    private Snackbar bottomSnackbar;
    private Snackbar btScanFailedSnackbar;

    private ViewGroup objContainer;
    private ViewGroup bottomContainer2;

    private BaseRentView customReservationView;

    private SelectedObjView selectedObjView = null;
    private RentedRoomOfficeView rentedRoomView = null;
    private ReservedBaseObjView reservedBaseObjView = null;
    ObjTypeSelectionView objTypeSelectionView = null;

    private RentParamsView rentParamsView = null;

    private FinishRentView finishRentView = null;

    private FabSpeedDial fabSpeedDial = null;

    private boolean isLoading = false;

    private FloatingActionButton fab = null;
    private FloatingActionButton fabNavigateAlt = null;
    private FloatingActionButton actionButton = null;

    private MaterialButton objTypeButton = null;
    private TextView statusText = null;

    //Kml-layers of the loaded areas shown on the map
    private ArrayList<KmlLayer> kmlLayers = new ArrayList<>();

    private ArrayList<KmlMapLayer> mapMarkers = new ArrayList<>();

    boolean autoCenter = true;

    private CarControlState nfcSync = new CarControlState();

    private boolean btScanFailConfirmed = false;

    private HashSet<Integer> hiddenObjIds = new HashSet<>();

    private Place selectedPlace = null;

    OrderFiltering orderFilter = new OrderFiltering();
    private ObjFiltering objFilter = new ObjFiltering();

    private AreaLoadCallback objLoadCallback = null;
    private AreaLoadCallback groupLoadCallback = null;

    Date lastUpdate = null;

    private boolean objControlFabEnabled = true;

    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        // With a selection, the new fix is only checked for arrival. Without one, the nearest
        // object is searched once data is ready, and only if auto-centering is off or rent data
        // exists.
        if (selectedObj != null) {
            getTripManager().checkGpsArrival(selectedObj, location);
        } else if (isDataReady() && (!autoCenter || getTripManager().hasRentData())) {
            findNearestObj(getObjList(), new LatLng(location.getLatitude(), location.getLongitude()), true);
        }
        Location lastLocation = getLastLocation();
        // Without a known location both navigate buttons stay hidden. Otherwise at most one of
        // them shows, and only while the panel is collapsed and nothing is loading.
        if (lastLocation != null) {
            fab.setVisibility(SelneRiaApplication.getApp().useAltNavigateFab() || !slidingPanel.isCollapsed() || isLoading ? View.GONE : View.VISIBLE);
            fabNavigateAlt.setVisibility(SelneRiaApplication.getApp().useAltNavigateFab() && slidingPanel.isCollapsed() && !isLoading ? View.VISIBLE : View.GONE);
        } else {
            fab.setVisibility(View.GONE);
            fabNavigateAlt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (selectedObj != null) {
            // Clicking the map refreshes the selected object's item and removes the parking layer.
            pendingLoader.updateItem(selectedObj, true);
        }
        removeParkingLayer();
    }

    private void onMapItemFocused(MapItem item) {
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        return onOptionsItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_contact) {
            SelneRiaApplication.getApp().startContact(this, SelneRiaEngine.getCurrentUser().CompanyName,
                    AppContext.getInstance().getCurrentUser().UserName);
        } else if (item.getItemId() == R.id.menu_report_problem) {
            openReportProblem(selectedObj);
        } else if (item.getItemId() == R.id.menu_navigate && selectedObj.getPosition() != null) {
            NavigationUtils.navigateTo(this, selectedObj.getPosition(), selectedObj.LastSampleRec.getShortAddress());
        }  else if (item.getItemId() == R.id.menu_end_rent) {
            showRentEndDialog(selectedRent, false);
        } else if (item.getItemId() == R.id.menu_beacon_key) {
            // Only the first BT entry is used, and only when it has a beacon.
            if (btCarControlData != null && btCarControlData.size() > 0 && !btCarControlData.get(0).isNoBeacon()) {
                sendBeaconKeyToDevice(
                        AppContext.getInstance().getObjById(btCarControlData.get(0).ObjId));
            }
        } else if (item.getItemId() == R.id.menu_search) {
            setSearchCardVisible(true);
            item.setVisible(false);
            animateDrawerLock(true);
        } else if (item.getItemId() == R.id.menu_rent_info) {
            showRentInfo();
        } else if (item.getItemId() == R.id.menu_service_orders) {
            ServiceOrderListActivity.start(this, 110, orderFilter);
        } else if (item.getItemId() == R.id.menu_filter) {
            // The filter toggles between All and OnlyForeSale. Sale-only forces the CarSharing
            // type and hides the type selector. Going back to All shows the selector only when
            // more than one sharing type exists.
            if (objFilter.getFilter() == ObjFiltering.FilterType.All) {
                objFilter.setFilter(ObjFiltering.FilterType.OnlyForeSale);
                item.setIcon(R.drawable.ic_filter_for_sale);
                showTooltip(false);
                Toast.makeText(this, R.string.filter_only_for_sale, Toast.LENGTH_LONG).show();
                if (objTypeSelectionView.getVisibility() == View.VISIBLE) {
                    objTypeSelectionView.checkType(ObjSharingType.CarSharing);
                }
                setObjTypeSelectionVisible(false);
            } else {
                objFilter.setFilter(ObjFiltering.FilterType.All);
                item.setIcon(R.drawable.ic_filter_all);
                setObjTypeSelectionVisible(getSharingTypes().size() > 1);
            }
            // Markers are redrawn after either filter change.
            updateObjMarkers(selectedObj, selectedRent, getObjList(), objFilter, false);
        }

        // Super is always called, even for items handled above, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pairs with UnlockManager.init at the end of onResume.
        if (SelneRiaApplication.getApp().isUnlockManagerEnabled()) {
            UnlockManager.shutdown(this);
        }
        // onResume reads this time to decide whether to search for the nearest object again.
        lastUpdate = DateUtils.now();
        if (pendingLoader != null) {
            pendingLoader.setupMap(false);
        }

        NetworkMonitor.unregisterListener(this, this);

        updateObjControlFab(selectedObj, selectedRent, false, false, "onPause");

        if (selectedRent != null && selectedRent.isActiveUsage()) {
            // The lock state passed is null when the object is known to be neither unlocked nor
            // locked. Otherwise it is isObjLocked.
            NotificationHelper.showRentNotification(this, selectedObj,
                    selectedRent,
                    getTripManager().isObjUnlocked(selectedObj.ObjId) || getTripManager().isObjLocked(selectedObj.ObjId) ?
                            getTripManager().isObjLocked(selectedObj.ObjId) : null, Boolean.FALSE,
                    null, true, true);
        }
        stopLocationHelper();

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Same key as in onSaveInstanceState. If the key is missing, orderFilter is replaced
            // by whatever getSerializable returns.
            orderFilter = (OrderFiltering) savedInstanceState.getSerializable("SERVICE_ORDER_FILTERING_KEY");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns before any map, network, NFC or unlock manager setup below.
        if (!AppPreferences.getInstance().isTutorialPassed() && SelneRiaApplication.getApp().isTutorialRequired()) {
            SelneRiaApplication.getApp().openTutorial(this);
            return;
        }
        // Distance labels are cleared here and refilled by onCarDataReceived.
        selectedObjView.setCustomDistance(null, R.color.distance_default);
        if (customReservationView != null) {
            customReservationView.setLabel(null, -1);
        }

        if (pendingLoader != null) {
            pendingLoader.setupMap(isIndoorEnabled());
            // Recentering is skipped when a place was chosen, so the place stays in view.
            if (selectedObj != null && selectedPlace == null) {
                centerOnObject(selectedObj, false);
            }
        }
        updateLocationUi(NfcHelper.isNfcSupported(this) && !NfcHelper.isNfcEnabled(this));
        NetworkMonitor.registerListener(this, this);
        // The nearest-object search repeats only if data is loaded, no selection panel is open,
        // and the rent data is empty or has no rent for the selected object.
        if (AppContext.getInstance().isDataLoaded() && !isSelectionPanelVisible()) {
            if (getTripManager().hasRentData()) {
                if (getTripManager().isRentDataEmpty() || selectedObj == null
                        || getTripManager().isNoRent(selectedObj.ObjId)) {
                    // A null lastUpdate means no pause has happened yet, so no search runs.
                    if (lastUpdate != null) {
                        Date now = DateUtils.now();
                        // 0.5 minutes, so the pause must have lasted at least 30 seconds.
                        if (DateUtils.diffInMinutesFloat(now, lastUpdate) >= 0.5) {
                            findNearestObj(AppContext.getInstance()
                                    .getObjects(), getLastLatLng(), true);
                        }
                    }
                }
            }
        }
        if (SelneRiaApplication.getApp().isUnlockManagerEnabled()) {
            UnlockManager.init(this);
        }
    }

    @Override
    protected boolean shouldShowSnackbar() {
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The key must match the one read in onRestoreInstanceState.
        outState.putSerializable("SERVICE_ORDER_FILTERING_KEY", orderFilter);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBtReady() {
        if (!isFinishing()) {
            showToast(R.string.bt_ready);
        }
    }

    @Override
    protected void updateSnackbarForObj(boolean refreshData, ClientObjDataExtended obj) {
        super.updateSnackbarForObj(refreshData, obj);
        if (!refreshData) {
            // Passing null data clears the beacon distance and the found-object label.
            onCarDataReceived(null, null, false);
        }
    }

    @Override
    protected void onCarDataReceived(final BTCarControlServiceData cacheData,
                                     final ArrayList<BTCarControlServiceData> dataList, final boolean carConnected) {
        super.onCarDataReceived(cacheData, dataList, carConnected);
        // Everything below updates views, so it runs on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                btCarControlData = dataList;

                // The beacon distance is divided by 1000 before display, and -1.0 marks "no beacon
                // data". For example, 2400 becomes 2.4, shown as "~2.4m" here, "~2m" on the
                // reservation label and "2.4" in the found-object name.
                double distance = cacheData != null ? (cacheData.lastBeaconResultDistance.get() / 1000.0) : -1.0;

                if (selectedObj != null) {
                    getTripManager().checkBeaconArrival(selectedObj, distance);
                }

                // Any value above -1.0 is shown, including 0. String.format uses the default
                // locale, so the decimal separator can differ.
                selectedObjView.setCustomDistance(distance > -1.0 ? "~" + String.format("%.1f", distance) + "m" : null,
                        carConnected ? R.color.distance_connected : R.color.distance_default);
                if (customReservationView != null) {
                    customReservationView.setLabel( distance > -1.0 ? "~" + String.format("%.0f",  distance) + "m" : null,
                            carConnected ? R.color.distance_connected : R.color.distance_default);
                }

                // The found-object name and beacon key item appear only when the cached beacon
                // belongs to the selected rent's BT data. The key item also requires a beacon
                // relay object and a serviceman user.
                if (selectedRent != null && cacheData != null && BTCarControlServiceData.contains(selectedRent.BTData, cacheData)) {
                    ClientObjData obj = AppContext.getInstance().getObjById(cacheData.ObjId);
                    rentedRoomView.setFoundObjName((obj != null ? obj.ObjName : getString(R.string.obj_name_placeholder)) + " ~" +
                            new DecimalFormat("#.##").format(distance) + "m");
                    if (optionsMenu != null) {
                        boolean hasBeacon = obj != null && obj.isBeaconRelay() &&
                                AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman;
                        optionsMenu.findItem(R.id.menu_beacon_key).setVisible(hasBeacon);
                    }
                } else {
                    rentedRoomView.setFoundObjName(null);
                    if (optionsMenu != null) {
                        optionsMenu.findItem(R.id.menu_beacon_key).setVisible(false);
                    }
                }

                updateObjectViews(selectedObj, selectedRent, getTripManager().getObjInputStates(), dataList);

                // A connected car makes the bottom snackbar obsolete.
                if (carConnected && bottomSnackbar.isShown()) {
                    bottomSnackbar.dismiss();
                }
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState,
                                       PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
    }

    @Override
    protected boolean isLocationRequired() {
        return true;
    }

    @Override
    protected void onMapReady() {
        if (pendingLoader != null) {
            pendingLoader.setupMap(true);
        }
    }

    @Override
    protected void clearCounts() {
        super.clearCounts();
        // nfcSync receives the current btConnection after every count reset.
        nfcSync.setConnection(btConnection);
    }

    @Override
    protected void onTagFound(final String uuid) {
        super.onTagFound(uuid);
        nfcSync.setNfcUuid(uuid);
    }

    @Override
    protected void setupToolbar() {
        // Setting up the toolbar always turns auto-centering back on.
        autoCenter = true;
        super.setupToolbar();
    }

    @Override
    public void setPaymentStatus(ClientPaymentStatusData paymentStatus) {
        super.setPaymentStatus(paymentStatus);
        // Reserving is allowed only while no payment status is set.
        selectedObjView.setReserveButtonEnabled(paymentStatus == null);
    }

    @Override
    protected boolean shouldSendEvents() {
        return true;
    }

    @Override
    protected void onCarStatusChanged(boolean connected) {
        super.onCarStatusChanged(connected);
        updateLocationUi(!connected);
    }

    @Override
    protected boolean usesObjData() {
        return true;
    }

    @Override
    protected RentActionsLoader getTripManager() {
        // This screen relies on the base trip manager being a RentActionsLoader.
        return (RentActionsLoader) super.getTripManager();
    }

    @Override
    public void onPolygonClick(PolygonMapItem polygon) {
    }

    @Override
    public void onPolylineClick(PolylineMapItem polyline) {
    }

    @Override
    public void onAction(RentData data) {
        handleCancelReservation(data);
    }

    @Override
    public void onMenuAction(RentData data) {
        StaggeredGridActivity.launch(this, data.ObjName, data.ObjId, ClientObjMediaData.MediaTypes.DirectionsPhoto, 1);
    }

    @Override
    public boolean isRentScreenActive() {
        return true;
    }

    @Override
    protected void onServiceAlert(int alert) {
        super.onServiceAlert(alert);
        // The scan-failure snackbar keeps reappearing on every alert until it has been confirmed.
        if (!btScanFailConfirmed) {
            btScanFailedSnackbar.show();
        } else {
            btScanFailedSnackbar.dismiss();
        }
    }

    @Override
    protected void showPage(int newPageIndex) {
        // The theme is refreshed before the colors below are read, so they come from the new
        // theme.
        refreshTheme();
        super.showPage(newPageIndex);
        int primaryColor = ResourceUtils.getThemeData(this, R.color.colorPrimary);
        int secondaryColor = ResourceUtils.getThemeData(this, R.color.colorSecondary);
        int surfaceColor = ResourceUtils.getThemeData(this, R.color.colorSurface);

        statusText.setTextColor(primaryColor);
        statusText.setBackgroundColor(surfaceColor);

        int headerFooterColor = SelneRiaApplication.getApp().useInvertedColors() ? primaryColor : secondaryColor;
        int viewsColor = SelneRiaApplication.getApp().useInvertedColors() ? secondaryColor : primaryColor;
        // This always resolves to primaryColor, whether colors are inverted or not.
        int backgroundColor = !SelneRiaApplication.getApp().useInvertedColors() ? viewsColor : headerFooterColor;

        headerView.setBackgroundColor(headerFooterColor);
        footerView.setBackgroundColor(headerFooterColor);

        rentParamsView.setColors(headerFooterColor, selectedRent);
        rentedRoomView.setColor(headerFooterColor);
        reservedBaseObjView.setColors(headerFooterColor, viewsColor);
        selectedObjView.setColors(backgroundColor, secondaryColor);
        if (accentBarView != null) {
            accentBarView.setBackgroundColor(secondaryColor);
        }
        if (objControlFabEnabled) {
            logger.info("isObjControlFabEnabled: " + objControlFabEnabled);
            fabSpeedDial.setBackgroundTintList(
                    new ColorStateList(new int[][]{new int[0]}, new int[]{secondaryColor}));
        }
        if (estimatedCostView != null) {
            estimatedCostView.setToolbarColor(primaryColor);
        }
        finishRentView.setColor(primaryColor);
        objTypeButton.setTextColor(primaryColor);
    }

    private void updateLocationUi(boolean visible) {
    }

    private class AreaLoadCallback implements RequestCallback<String> {
        private boolean useMapLayer;

        public AreaLoadCallback(boolean useMapLayer) {
            this.useMapLayer = useMapLayer;
        }

        private void showArea(String response, final boolean asMapLayer) {
            if (MainActivity.this.isFinishing()) {
                return;
            }
            // Draws only for a selected vehicle, and only if this callback is still the current
            // object or group callback. A response that arrives after its callback was replaced is
            // dropped.
            if (MainActivity.this.selectedObj != null && MainActivity.this.selectedObj.isVehicle()
                    && (this == MainActivity.this.objLoadCallback || this == MainActivity.this.groupLoadCallback)
                    && response != null) {
                // scale the line width of the area to the screen density
                final String kml = response.replace("<width>2</width>",
                        "<width>" + DisplayUtils.dpToPx(2.0F, MainActivity.this) + "</width>");
                // Deferred until the map exists, because both layer types need
                // pendingLoader.getMap().
                MainActivity.this.runWhenMapReady(new MapTask() {
                    @Override
                    public void run() {
                        try {
                            // Both branches encode as UTF-8. StandardCharsets is only used from
                            // API 19 on.
                            byte[] bytes = Build.VERSION.SDK_INT >= 19 ? kml.getBytes(StandardCharsets.UTF_8)
                                    : kml.getBytes(Charset.forName("UTF-8"));
                            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                            // Map layers go through pendingLoader and into mapMarkers. Plain
                            // KmlLayers are added directly and collected in kmlLayers.
                            if (asMapLayer) {
                                KmlMapLayer mapLayer = new KmlMapLayer(MainActivity.this.pendingLoader.getMap(), stream,
                                        MainActivity.this.getApplicationContext());
                                MainActivity.this.pendingLoader.addLayer(mapLayer, true);
                                MainActivity.this.mapMarkers.add(mapLayer);
                            } else {
                                KmlLayer layer = new KmlLayer(MainActivity.this.pendingLoader.getMap(), stream,
                                        MainActivity.this.getApplicationContext());
                                layer.addLayerToMap();
                                MainActivity.this.kmlLayers.add(layer);
                            }
                        } catch (Exception e) {
                            Activity activity = MainActivity.this;
                            int messageId = R.string.area_load_error;
                            Log.w("Toast", activity.getString(messageId));
                            if (!MainActivity.this.isFinishing()) {
                                Toast.makeText(MainActivity.this, messageId, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onError(int errorCode) {
            // Area loading errors are only logged. The user gets no message.
            MainActivity.this.logger.error("Error during loading of area(s); errorCode: " + errorCode);
        }

        @Override
        public void onSuccess(String response) {
            showArea(response, useMapLayer);
        }

        @Override
        public void onFinished() {}
    }

    /**
     * After a lock opens, this either opens the start-rent screen or starts the rent directly.
     * Service orders always start directly.
     */
    private class OpenLockCallback implements ActionResultCallback<Void> {
        private RentData rent;
        private ClientObjDataExtended obj;

        public OpenLockCallback(ClientObjDataExtended obj, RentData rent) {
            this.rent = rent;
            this.obj = obj;
        }

        @Override
        public void onError(int errorCode) {
            MainActivity activity = MainActivity.this;
            // The error is shown for the current selection, not for the object this callback was
            // created with.
            ErrorCodeHelper.showError(activity, errorCode, activity.selectedObj);
        }

        @Override
        public void onSuccess(Void result) {
            if (MainActivity.this.isFinishing()) {
                return;
            }
            if (obj.isTTLock()) {
                MainActivity.this.logger.info("openTTLock - successfully done");
            } else {
                MainActivity.this.logger.info("openObjWithStarterLock - successfully done");
            }
            // The start-rent screen also gets the master object looked up by the rent's
            // MasterObjId.
            if (SelneRiaApplication.getApp().isStartRentScreenEnabled(true) && !rent.isServiceOrder()) {
                BaseRentActivity.open(MainActivity.this, StartRentActivity.class, 1,
                        rent, obj, AppContext.getInstance().getObjById(rent.MasterObjId), true, null, false, false, false);
            } else {
                MainActivity.this.getTripManager().startRent(obj, rent, null, new RentActionCallback<RentData>() {
                    @Override
                    public void onError(int errorCode) {
                        if (MainActivity.this.isFinishing()) {
                            return;
                        }
                        MainActivity.this.showRequestError(errorCode);
                    }

                    @Override
                    public void onCompleted() {
                        if (MainActivity.this.isFinishing()) {
                            return;
                        }
                        // Rents are reloaded both on completion and on success.
                        MainActivity.this.getTripManager().reloadRents(true);
                    }

                    @Override
                    public void onSuccess(RentData data) {
                        MainActivity.this.getTripManager().reloadRents(true);
                    }
                });
            }
        }
    }

    enum SelectionType {
        Obj,
        Order
    }

}
