/*
 * Runs the main map screen: a Google map with object markers, a sliding bottom panel with nearby
 * objects and the user's rents, and views for reserving, opening, closing and finishing rents.
 * Rent lists arrive through setRentDataList and are applied in applyRentList, then pass through
 * setSelectedObj and applyObjData into refreshObjs, which keeps markers and the object list in
 * step with the selection and filters. selectedObj and selectedRent are the shared selection;
 * mapManager, mapHelper and pendingLoader point to one GoogleMapHelper that exists only after the
 * asynchronous map callback in updateContent. Bluetooth and NFC input arrives through
 * onCarDataReceived and onTagFound and decides, through updateObjectViews, whether the lock
 * control is enabled.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.data.kml.KmlLayer;
import io.github.yavski.fabspeeddial.FabSpeedDial;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import org.joda.time.DateTime;
import org.joda.time.Seconds;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.access.AccessRules;
import app.soldarel.commands.CarControlState;
import app.session.AppSession;
import app.ui.Session;
import n.a.a.a.b.overlays.MapItemManager;
import map.items.DefaultPolylineItem;
import map.items.KmlMapLayer;
import map.items.MarkerMapItem;
import app.settings.UserSettings;
import app.dashboard.viewmodel.AppContext;
import app.util.RouteManager;
import pl.cysavo.pda.android.alttaxishared.data.EstimatedCostTarget;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingNotAllowedReasons;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentReservationBase;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjRecyclerFragment;
import pl.cysavo.pda.android.alttaxishared.views.FinishRentView;
import pl.cysavo.pda.android.alttaxishared.views.ObjTypeSelectionView;
import pl.cysavo.pda.android.alttaxishared.views.RentParamsView;
import pl.cysavo.pda.android.alttaxishared.views.RentedRoomOfficeView;
import pl.cysavo.pda.android.alttaxishared.views.RentedVehicleListView;
import pl.cysavo.pda.android.alttaxishared.views.ReservedBaseObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedObjView;
import pl.cysavo.pda.android.alttaxishared.views.SelectedOrderView;
import pl.cysavo.pda.android.alttaxishared.views.ObjectBaseView;
import pl.cysavo.pda.android.alttaxishared.views.ParkingDetailView;
import pl.cysavo.pda.android.alttaxishared.views.RentInfoView;
import pl.cysavo.pda.android.alttaxishared.views.BaseRentView;
import pl.cysavo.pda.android.alttaxishared.views.ReservationTimeView;
import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.fragments.GoogleMapFragment;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.cysavo.pda.android.shared.view.SlidingUpPanel;
import pl.cysavo.pda.android.shared.view.StreetViewPreview;
import pl.garbevio.m.comboclientmobile.model.SelneRiaRecord;
import pl.garbevio.m.comboclientmobile.model.ClientRecData;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.model.Pair;
import android.util.Log;
import app.history.tasks.RequestEngine;
import app.util.DateUtils;
import app.util.ElapsedTimer;
import app.util.ResourceUtils;
import app.util.ScreenFlags;
import app.selneria.application.SelneRiaApplication;
import app.rent.cache.PendingOperation;
import app.soldarel.commands.NotificationHelper;
import app.selneria.engine.SelneRiaEngine;
import app.prefs.AppPreferences;
import java.util.Collection;
import pl.cysavo.pda.android.alttaxishared.data.ChargingStationDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.shared.data.ObjRelationData;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;
import android.text.TextUtils;
import android.widget.Toast;
import app.util.DialogUtils;
import app.util.GeoUtils;
import app.controller.BaseController;
import app.soldarel.commands.ErrorCodeHelper;
import app.soldarel.commands.ObjectCommands;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ReportProblemResponse;
import pl.cysavo.pda.android.alttaxishared.params.PredictedRentCostParams;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import pl.garbevio.m.comboclientmobile.model.ClientMapPoint;
import pl.garbevio.m.comboclientmobile.model.ClientMapPointNavigationRouteExtended;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.Gravity;
import androidx.appcompat.app.AlertDialog;
import app.ui.list2.IconArrayAdapter;
import app.util.ColorUtils;
import app.util.BeaconScanner;
import app.mobile.client.lib.shared.util.KeyboardUtils;
import n.a.a.a.a.photos.PhotoLoadTask;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeHelper;
import pl.cysavo.pda.android.alttaxishared.views.BaseFrameLayout;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.tools.BitmapUtils;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;
import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import it.sephiroth.android.library.tooltip.Tooltip;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import org.joda.time.Minutes;
import n.a.a.a.b.overlays.MapItemManager.MapEventListener;
import app.util.DelayedCalls;
import app.ui.UiConstants;
import org.xmlpull.v1.XmlPullParserException;
import pl.cysavo.pda.android.alttaxishared.fragments.ObjStateFragment;
import pl.cysavo.pda.android.shared.fragments.AsyncDialogFragment;
import android.os.Bundle;
import android.view.Menu;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import app.controller.RentActionsLoader;
import app.map.overlay.GoogleMapHelper;
import map.items.MapItem;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.util.PriceFormatter;
import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.cysavo.pda.android.shared.fragments.ObjPickerFragment;
import android.content.pm.PackageManager;
import android.location.Location;
import android.view.MenuItem;
import androidx.core.content.ContextCompat;
import com.google.android.material.internal.NavigationMenu;
import app.objfilter.ObjIdFilter;
import app.ui.list2.UndoableListAdapter.ItemListener;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;
import io.github.yavski.fabspeeddial.SimpleMenuListenerAdapter;
import java.util.Collections;
import java.util.Comparator;
import pl.cysavo.pda.android.shared.data.BTMenuItemData;
import pl.garbevio.m.comboclientmobile.tools.i.CacheManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDetailData;
import pl.cysavo.pda.android.alttaxishared.params.GetDynamicParkingDetailDataParams;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import pl.garbevio.m.comboclientmobile.model.VehicleType;
import android.app.Activity;
import android.os.PersistableBundle;
import java.text.DecimalFormat;
import app.soldarel.commands.UnlockManager;
import map.items.PolygonMapItem;
import map.items.PolylineMapItem;
import app.client.android.core.shared.util.NavigationHelper;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.shared.tools.NfcHelper;

/**
 * The listener interfaces let the map, the timer, the network monitor and each panel view call
 * back into this one class, so every callback reads and changes the same selectedObj and
 * selectedRent fields instead of keeping its own copy of the selection.
 */
public class MainActivity extends BaseDrawerActivity implements View.OnClickListener,
        MapItemManager.MapEventListener, ElapsedTimer.TimerListener, NetworkMonitor.NetworkListener,
        FinishRentView.RentActionListener, SelectedObjView.SelectedObjActionListener,
        ObjTypeSelectionView.SelectionListener, RentedRoomOfficeView.ActionListener,
        ReservedBaseObjView.OnActionListener, SelectedOrderView.SelectedOrderActionListener {

    /**
     * Obj mode shows the object container and accepts object selection; Order mode shows the
     * selected service order instead, and setSelectedObj returns at once while Order mode is
     * active.
     */
    enum ViewMode {
        Obj,
        Order
    }

    private TextView infoText;
    ClientObjDataExtended selectedObj;
    RentData selectedRent;
    private ObjRecyclerFragment objRecyclerFragment;
    private HashMap<ObjSharingType, ObjectBaseView> objViews;
    private ObjectBaseView objOverlayView;
    private RentedVehicleListView rentedVehicleListView;
    private BaseRentView rentView;
    private ParkingDetailView parkingDetailView;
    private Snackbar orderSnackbar;
    RentInfoView rentInfoView;
    private View headerView;
    private View accentBarView;
    private View footerView;
    private RentDataList rentDataList;
    DefaultPolylineItem routeItem;
    private DefaultPolylineItem estimatedRouteItem;
    private EstimatedCostTarget startCostTarget;
    private EstimatedCostTarget endCostTarget;
    private ArrayList<BTCarControlServiceData> btServices;
    private CoordinatorLayout rootLayout;
    private SlidingUpPanel slidingPanel;
    private GoogleMapFragment mapFragment;
    private Snackbar messageSnackbar;
    private ProgressLayout progressLayout;
    private Snackbar warningSnackbar;
    private FrameLayout mapContainer;
    private Snackbar errorSnackbar;
    private ViewGroup panelContent;
    private ViewGroup objListContainer;
    private ViewGroup rentContainer;
    private Snackbar actionSnackbar;
    private ViewGroup orderContainer;
    private ViewGroup detailsContainer;
    private ReservationTimeView reservationTimeView;
    /**
     * Changed through switchViewMode, which also clears the selection before entering Order mode
     * and updates the title.
     */
    private ViewMode viewMode = ViewMode.Obj;
    private boolean initialized = false;
    private boolean restoring = false;
    private RouteManager routeManager = null;
    private SelectedObjView selectedObjView = null;
    private SelectedOrderView selectedOrderView = null;
    private RentedRoomOfficeView rentedRoomOfficeView = null;
    private ReservedBaseObjView reservedBaseObjView = null;
    private Tooltip.TooltipView tooltip = null;
    private StreetViewPreview streetViewPreview = null;
    ObjTypeSelectionView objTypeSelectionView = null;
    private ViewGroup bottomBar = null;
    private RentParamsView rentParamsView = null;
    private FinishRentView finishRentView = null;
    private ViewGroup carControlContainer = null;
    private FabSpeedDial carControlDial = null;
    private boolean carControlInProgress = false;
    private FloatingActionButton myLocationFab = null;
    private FloatingActionButton mapLayersFab = null;
    private FloatingActionButton filterFab = null;
    private ViewGroup emptyListView = null;
    private View reservationInfoView = null;
    private MaterialButton reservationButton = null;
    private ProgressBar reservationProgress = null;
    private TextView reservationTimeText = null;
    /**
     * Holds shipment ids, not object ids: showRentEndDialog adds a shipment when the user
     * dismisses its end-of-rent dialog and skips that shipment afterwards, so a dismissed rent is
     * not asked about again.
     */
    private HashSet<Integer> hiddenObjIds = new HashSet<>();
    private HashSet<Integer> notifiedObjIds = new HashSet<>();
    private HashSet<Integer> checkedObjIds = new HashSet<>();
    private ArrayList<KmlLayer> kmlLayers = new ArrayList<>();
    private ArrayList<KmlMapLayer> kmlMapLayers = new ArrayList<>();
    private DefaultPolylineItem parkingLayer = null;
    boolean firstStart = true;
    private CarControlState carControlState = new CarControlState();
    private boolean locationRequested = false;
    private boolean permissionAsked = false;
    private AlertDialog confirmDialog = null;
    private AlertDialog infoDialog = null;
    private HashSet<Integer> pendingObjIds = new HashSet<>();
    private boolean refreshPending = false;
    private Place selectedPlace = null;
    /**
     * Set by refreshObjs after its one-time zoom that fits the user and every positioned object;
     * while false, that zoom runs whenever nothing is selected in object mode and rent data
     * exists.
     */
    private boolean initialZoomDone = false;
    private boolean ordersLoaded = false;
    OrderFiltering orderFiltering = new OrderFiltering();
    /**
     * refreshObjs receives this filter only from closeRentInfo; findNearestObj and the other
     * refresh paths use objFilter, which the filter menu item toggles.
     */
    private ObjFiltering objFiltering = new ObjFiltering();
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
    private int panelHeight = 0;
    private AreaLoadCallback areaLoadCallback = null;
    private AreaLoadCallback parkingLoadCallback = null;
    private LatLng lastCameraTarget = null;
    /**
     * Together with lastCenter, records the target of a camera move still in flight, with -1
     * meaning none; centerMapOn reuses it so a second centring during an animation keeps the
     * requested zoom rather than an intermediate one.
     */
    private float lastZoom = -1.0F;
    Date lastRefreshDate = null;
    private boolean showTooltips = true;
    private ArrayList<Integer> shownNotificationIds = new ArrayList<>();

    /**
     * Picks the scooter label or the vehicle label; the text is handed to the trip manager's open
     * commands together with the object.
     */
    private CharSequence getObjTypeLabel(ClientObjDataExtended extended) {
        return getString(extended.isScooter() ? R.string.scooterLabel : R.string.vehicleLabel);
    }

    /**
     * Maps an input state to the lock fab icon. Null or closed locks give the locked icon and
     * ignition on gives unlocked; with ignition off and locks open the rent stage decides.
     * Example: ignition off, locks open, StarterLock true, reservation not consumed and no active
     * usage gives the starter-locked icon, while the same state with StarterLock false gives
     * unlocked.
     */
    private void updateLockFabIcon(ObjInputStateData data) {
        // While a car control command is running the icon is left untouched, so an incoming input
        // state does not replace the progress state.
        if (carControlInProgress) {
            return;
        }
        if (data == null) {
            ((FloatingActionButton) fabSpeedDial.findViewById(R.id.lockFab)).setImageResource(R.drawable.fabLocked);
        } else if (!data.IgnitionOff) {
            ((FloatingActionButton) fabSpeedDial.findViewById(R.id.lockFab)).setImageResource(R.drawable.fabUnlocked);
        } else if (data.LocksOpen) {
            // Once the reservation is consumed or usage is active, open locks show the
            // starter-locked icon whatever the StarterLock flag says.
            if (!getTripManager().isReservationConsumed(data.ObjId) && !getTripManager().isActiveUsage(data.ObjId)) {
                ((FloatingActionButton) fabSpeedDial.findViewById(R.id.lockFab))
                        .setImageResource(data.StarterLock ? R.drawable.fabStarterLocked : R.drawable.fabUnlocked);
            } else {
                ((FloatingActionButton) fabSpeedDial.findViewById(R.id.lockFab))
                        .setImageResource(R.drawable.fabStarterLocked);
            }
        } else {
            ((FloatingActionButton) fabSpeedDial.findViewById(R.id.lockFab)).setImageResource(R.drawable.fabLocked);
        }
    }

    /**
     * Turns a parking refusal code into a message. OutsideDumpZone and any code not listed here
     * both keep the default text; for example the ParkingCapacityExceeded value yields the
     * capacity message and the OutsideBase value the base message.
     */
    final String getParkingNotAllowedReasonText(int reason) {
        int textId = R.string.parkingNotAllowedDefault;
        if (reason != ParkingNotAllowedReasons.OutsideDumpZone.getValue()) {
            if (reason == ParkingNotAllowedReasons.ParkingCapacityExceeded.getValue()) {
                textId = R.string.parkingNotAllowedCapacityExceeded;
            } else if (reason == ParkingNotAllowedReasons.OutsideBase.getValue()) {
                textId = R.string.parkingNotAllowedOutsideBase;
            } else if (reason == ParkingNotAllowedReasons.InsideForbiddenArea.getValue()) {
                textId = R.string.parkingNotAllowedForbiddenArea;
            }
        }
        return getString(textId);
    }

    /**
     * The action panel appears only when a rent exists, the rent reports it can be opened and the
     * caller allows it; the callers pass whether the sliding panel is collapsed or expanded.
     */
    private void updateOpenAction(RentData data, boolean allowed) {
        setActionPanelVisible(data != null && data.canBeOpened() && allowed);
    }

    /**
     * Leaves estimated-cost mode: hides the view, restores the toolbar icon, re-highlights the
     * object in the list and takes the route polyline and its start and end markers off the map.
     * estimatedCostView must exist, so callers test isRentInfoVisible before calling.
     */
    private void closeRentInfo(ClientObjDataExtended extended, RentData data, RentDataList list, boolean clearRoute) {
        estimatedCostView.setVisibility(View.GONE);
        toolbar.setNavigationIcon(getToolbarStyle());
        highlightObj(extended, true);
        if (mapManager != null) {
            if (parkingLayer != null) {
                mapManager.removeItem(parkingLayer, true);
                // With clearRoute false the route items stay referenced, so showEstimatedCost with
                // movePoints false can put the same route back later; true forgets them so a new
                // selection starts clean.
                if (clearRoute) {
                    parkingLayer = null;
                }
            }
            if (estimatedCostTarget != null) {
                mapManager.removeItem(estimatedCostTarget, true);
                if (clearRoute) {
                    estimatedCostTarget = null;
                }
            }
            if (endTarget != null) {
                mapManager.removeItem(endTarget, true);
                if (clearRoute) {
                    endTarget = null;
                }
            }
            // showEstimatedCostView forces the traffic layer on, so here it is set back to the
            // user's stored preference.
            mapManager.getHost().setTrafficEnabled(UserSettings.Companion.getInstance().isMapTrafficEnabled());
            if (extended != null && extended.hasValidPosition()) {
                centerMapOn(extended.getPosition());
            }
        }
        selectedObjView.setEstimatedCostButtonVisible(true);
        // Service-order rents never get the estimated-cost button in the finish view; any other
        // rent, or none, gets it.
        finishRentView.setEstimatedCostButtonVisible(!(data != null && data.isServiceOrder()));
        // The refresh runs without following the object, so the camera moves only through
        // centerMapOn above.
        refreshObjs(extended, data, getObjList(), objFiltering, false);
    }

    /**
     * Syncs the map and the object list with the selection: updates distances, performs the
     * one-time fit-to-all zoom, adds, updates or removes each object's marker, drops markers whose
     * object is not in the list and rebuilds the list of other nearby objects. followSelected lets
     * the camera track a reserved or in-use object that moved.
     */
    private void refreshObjs(ClientObjDataExtended selected, RentData data, ArrayList<ClientObjDataExtended> list,
            ObjFiltering filtering, boolean followSelected) {
        for (ClientObjDataExtended obj : list) {
            // getLatitude2 and getLongitude2 return the chosen destination place when one is set,
            // so distances are then measured from the destination rather than from the user.
            obj.updateByLocation(getLatitude2(), getLongitude2());
        }
        // Zoom once to the user and all objects while nothing is selected yet
        if (selected == null && getTripManager().hasRentData() && !initialZoomDone && viewMode == ViewMode.Obj) {
            Iterator<ClientObjDataExtended> iterator = list.iterator();
            while (iterator.hasNext() && !iterator.next().hasPosition()) {}
            if (mapManager != null) {
                ArrayList<LatLng> points = new ArrayList<>();
                if (getLastLocation() != null) {
                    points.add(getLastLatLng());
                }
                // Every positioned object adds a point to the zoom bounds, even a filtered-out
                // one; filtered-in objects without a marker get one first so they are on the map
                // when the zoom ends.
                for (ClientObjDataExtended obj : AppContext.getInstance().getObjs()) {
                    if (obj.hasValidPosition()) {
                        if (!mapManager.canShowItem(obj) && matchesFilter(obj, filtering)) {
                            mapManager.updateItem(obj, false);
                        }
                        points.add(new LatLng(obj.getPosition().latitude, obj.getPosition().longitude));
                    }
                }
                if (points.size() > 0) {
                    // showRoute fits the camera to all collected points, for example the user plus
                    // three cars.
                    showRoute(points);
                }
                if (!mapManager.isCameraMoving()) {
                    mapManager.refreshMap();
                }
                initialZoomDone = true;
            }
        }
        if (mapManager != null) {
            for (ClientObjDataExtended obj : list) {
                // With rent data loaded, an object that has no rent of its own is taken off the
                // map when it is unavailable, when the estimated-cost view is open and it is not
                // the selection, or when the filters reject it.
                if (getTripManager().hasRentData() && getTripManager().getRentForObj(obj.ObjId) == null
                        && (!obj.isAvailable() || obj != selected && isRentInfoVisible() || !matchesFilter(obj, filtering))) {
                    mapManager.removeItem(obj, false);
                    // If the hidden object is the selection, a replacement is chosen: the object
                    // of selectedRent when that rent belongs to another object, the nearest
                    // visible object when there is no selected rent, and nothing when the rent
                    // belongs to this same object. The return ends this pass because
                    // setSelectedObj and findNearestObj run refreshObjs again for the new
                    // selection.
                    if (obj == selected) {
                        RentReservationBase rent = selectedRent;
                        if (rent != null) {
                            if (rent.ObjId != obj.ObjId) {
                                setSelectedObj(AppContext.getInstance().getObj(selectedRent.ObjId), data, false, false, true);
                            }
                        } else {
                            findNearestObj(list, selected.hasValidPosition() ? selected.getPosition() : getLastLatLng(), true);
                        }
                        return;
                    }
                }
                // A marker is drawn for a positioned, available, filter-matching object that is
                // either the selection or has no rent while the estimated-cost view is closed.
                if (obj.hasValidPosition() && matchesFilter(obj, filtering)
                        && (list.contains(obj) || !mapManager.canShowItem(obj))
                        && (obj == selected || getTripManager().isNoRent(obj.ObjId) && !isRentInfoVisible())
                        && obj.isAvailable()) {
                    ClientRecData lastSample = obj.LastSampleRec;
                    SelneRiaRecord record;
                    boolean forcedActive;
                    // The icon is forced active unless the last sample record carries an
                    // inactivity note, in which case forcing is switched off for this object.
                    if (lastSample != null && (record = lastSample.ATRec) != null && record.ObjInactivityNote != null) {
                        forcedActive = false;
                    } else {
                        forcedActive = true;
                    }
                    obj.setForcedActiveMapIcon(forcedActive);
                    // The marker position is read before updateItem moves it, so the check below
                    // can tell whether the object was on screen before it moved.
                    LatLng previousPosition = mapManager.getMarkerPosition(obj);
                    mapManager.updateItem(obj, false);
                    if (obj == selected) {
                        // The camera follows only a reserved or in-use selection, and only if it
                        // was visible or had no marker yet, so a user who panned elsewhere is not
                        // pulled back.
                        if (followSelected
                                && (getTripManager().isObjReserved(selected.ObjId)
                                || getTripManager().isActiveUsage(selected.ObjId))
                                && (previousPosition == null || mapManager.getHost().getProjection().getVisibleRegion().latLngBounds.contains(previousPosition))) {
                            centerOnObject(obj, false);
                        }
                        if (isRentInfoVisible()) {
                            estimatedCostView.updateObject(selected);
                        }
                    }
                }
            }
            // Markers of objects that are not in the passed list are removed, so no object marker
            // outlives its entry in the list.
            for (MarkerMapItem item : mapManager.getMarkerItems()) {
                if (item instanceof ClientObjDataExtended && !list.contains(item)) {
                    mapManager.removeItem(item, false);
                }
            }
            mapManager.refreshMap();
        }
        updateDetailViews(selected, data);
        if (objRecyclerFragment != null) {
            // The list shows the other objects only: entries failing the filters or having a rent
            // are removed in the loop, and the selection itself right after it.
            ArrayList listed = filterAvailableObjs(list, 0);
            for (int i = 0; i < listed.size(); i++) {
                if (!matchesFilter((ClientObjDataExtended) listed.get(i), filtering)
                        || getTripManager().getRentForObj(((ClientObjDataExtended) listed.get(i)).ObjId) != null) {
                    // Decrementing i after a removal keeps the index on the element that slid into
                    // the freed slot, so no element is skipped.
                    listed.remove(i);
                    i--;
                }
            }
            listed.remove(selected);
            // Only the first car sharing objects up to the configured limit are listed
            boolean limitReached = false;
            // Example with a limit of 2: for [carA, hotel, carB, carC] carA counts 1, carB reaches
            // 2 and sets the limit, carC is removed and the hotel is never counted. A limit of 0
            // or less is never equalled after the first increment, so then nothing is removed.
            int carSharingCount = 0;
            for (int i = 0; i < listed.size(); i++) {
                if (((ClientObjDataExtended) listed.get(i)).isCarSharing()) {
                    if (limitReached) {
                        listed.remove(i);
                        i--;
                    } else {
                        carSharingCount++;
                        if (carSharingCount == AppSession.getInstance().getMaxCarSharingItems()) {
                            limitReached = true;
                        }
                    }
                }
            }
            // The fragment data is replaced only when its length, or any element's identity or
            // position, differs; otherwise refresh rebinds the data it already holds.
            boolean changed = objRecyclerFragment.getData() == null;
            if (!changed && objRecyclerFragment.getData().size() != listed.size()) {
                changed = true;
            }
            if (!changed) {
                for (int i = 0; i < listed.size(); i++) {
                    if (listed.get(i) != objRecyclerFragment.getData().get(i)) {
                        changed = true;
                        break;
                    }
                }
            }
            if (changed) {
                if (objRecyclerFragment.getView() != null) {
                    // Reserves room for every row, e.g. 5 objects at a 72 px row height give a 360
                    // px minimum height.
                    objRecyclerFragment.getView().setMinimumHeight(
                            listed.size() * getResources().getDimensionPixelSize(R.dimen.objListItemHeight));
                }
                objRecyclerFragment.setData(listed);
            } else {
                objRecyclerFragment.refresh();
            }
            // The content container is hidden only when at least one object type is selected and
            // the list has rows; in every other case it is shown.
            contentContainer.setVisibility(objTypeSelectionView.getSelectedTypes().size() != 0
                    && objRecyclerFragment.getData().size() != 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Marks the object as the selected row of the object list, or clears the list selection.
     */
    private void highlightObj(ClientObjDataExtended obj, boolean highlight) {
        if (objRecyclerFragment != null) {
            objRecyclerFragment.setSelectedItem(highlight ? obj : null);
        }
    }

    /**
     * Hides only the tooltip held in the tooltip field; the price tooltip built by
     * showPriceTooltip is a separate object and stays as it is.
     */
    private void hideTooltip() {
        Tooltip.TooltipView view = tooltip;
        if (view != null) {
            view.hide();
        }
    }

    /**
     * Overrides the map icons of objects the user has reserved or is using, judged by each
     * object's first rent. Vehicles take the session's reserved or rented icon when rent-state
     * icons are on; hotels and offices take their own reserved or rented drawable in a selected or
     * plain variant; objects without such a rent lose any override.
     */
    private void updateRentedObjIcons(RentDataList list) {
        if (list == null) {
            return;
        }
        ArrayList<ClientObjDataExtended> objs = AppContext.getInstance().getObjs();
        for (ClientObjDataExtended extended : objs) {
            RentData firstRentFor = list.getFirstRentFor(extended.ObjId);
            if (firstRentFor != null && (firstRentFor.isObjReserved() || firstRentFor.isReservationConsumed()
                    || firstRentFor.isActiveUsage())) {
                // reservedOnly is true for a plain reservation, neither consumed nor in active
                // usage; for example a consumed reservation selects the rented icon.
                boolean reservedOnly = !firstRentFor.isActiveUsage() && !firstRentFor.isReservationConsumed();
                if (extended.isVehicle() && AppSession.getInstance().useRentStateIcons()) {
                    // The drawable must be a BitmapDrawable, because its bitmap becomes the marker
                    // icon.
                    extended.setOverriddenMapIcon(((BitmapDrawable) getDrawable(reservedOnly
                            ? AppSession.getInstance().getReservedIcon(extended)
                            : AppSession.getInstance().getRentedIcon(extended))).getBitmap());
                    continue;
                }
                if (extended.isHotelItem()) {
                    extended.setOverriddenMapIcon(((BitmapDrawable) getDrawable(reservedOnly
                            ? extended.isSelected() ? R.drawable.hotelReservedSelected : R.drawable.hotelReserved
                            : extended.isSelected() ? R.drawable.hotelRentedSelected : R.drawable.hotelRented))
                            .getBitmap());
                    continue;
                }
                if (extended.isOfficeItem()) {
                    extended.setOverriddenMapIcon(((BitmapDrawable) getDrawable(reservedOnly
                            ? extended.isSelected() ? R.drawable.officeReservedSelected : R.drawable.officeReserved
                            : extended.isSelected() ? R.drawable.officeRentedSelected : R.drawable.officeRented))
                            .getBitmap());
                }
                // Any other rented object, including a vehicle when rent-state icons are off,
                // keeps whatever override it had; only objects without a qualifying rent reach the
                // reset below.
                continue;
            }
            extended.setOverriddenMapIcon(null);
        }
        // Only markers that can already be shown are updated, and the map then redraws once
        // instead of once per object.
        if (mapManager != null) {
            for (ClientObjDataExtended extended : objs) {
                if (mapManager.canShowItem(extended)) {
                    mapManager.updateItem(extended, false);
                }
            }
            mapManager.refreshMap();
        }
    }

    /**
     * Detaches the per-type overlay card and clears its click listener; the card stays cached in
     * sharingTypeViews, so showSharingView can attach it again later.
     */
    private void removeObjOverlayView() {
        FrameLayout layout = currentSharingView;
        if (layout != null) {
            layout.setOnClickListener(null);
            getProgressLayout().removeView(currentSharingView);
        }
        currentSharingView = null;
    }

    /**
     * Applies the panel's collapsed height and sets the map's bottom padding to the same value,
     * keeping the camera centre and map controls above the panel. It runs from the bottom
     * container's layout listener on every layout pass.
     */
    private void setPanelCollapsedHeight(int collapsedHeight) {
        if (coordinatorLayout.getHeight() > 0) {
            slidingPanel.setCollapsedHeight(collapsedHeight);
            slidingPanel.setVisibility(View.VISIBLE);
            // Set only on a change: setMinimumHeight requests a layout, which calls this again.
            if (containerLayout.getMinimumHeight() != coordinatorLayout.getHeight() - slidingPanel.getTopMargin())
                containerLayout.setMinimumHeight(coordinatorLayout.getHeight() - slidingPanel.getTopMargin());
        } else {
            // Layout not measured yet, apply once it is
            float height = collapsedHeight;
            // Each call made before the coordinator is measured adds its own listener; every one
            // of them removes itself after its first layout.
            coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    MainActivity.this.slidingPanel.setCollapsedHeight((int) height);
                    MainActivity.this.slidingPanel.setVisibility(View.VISIBLE);
                    MainActivity.this.containerLayout.setMinimumHeight(MainActivity.this.coordinatorLayout.getHeight()
                            - MainActivity.this.slidingPanel.getTopMargin());
                    // The older removal method name is needed below SDK 16; in both branches the
                    // listener removes itself so it runs only once.
                    if (Build.VERSION.SDK_INT < 16) {
                        MainActivity.this.coordinatorLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        MainActivity.this.coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        // Only the bottom padding changes; the other three sides keep their current values.
        if (mapManager != null) {
            mapManager.setPadding2(mapManager.getPaddingLeft(), mapManager.getPaddingTop(),
                    mapManager.getPaddingRight(), collapsedHeight);
        }
    }

    /**
     * Returns true when any address component is of type country with short name PL;
     * showEstimatedCost asks for a route only for such places, and a place without a country
     * component yields false.
     */
    private boolean isPlaceInPoland(Place place) {
        for (AddressComponent component : place.getAddressComponents().asList()) {
            if (component.getTypes().contains("country") && component.getShortName().equals("PL")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the reservation time left, in the countdown view if one exists or as a progress bar
     * and status text, and reloads rents once time runs out. Example: a 20-minute reservation
     * whose server clock showed 5 minutes elapsed, read 30 s ago, gives 5.5 minutes elapsed, 14.5
     * left, a progress of 72 and a text of 15 minutes.
     */
    private void updateReservationTime(RentData data, double elapsedSeconds) {
        if (data == null) {
            return;
        }
        // With fresh data the elapsed time is taken from the server clock
        double elapsedMinutes = (Seconds.secondsBetween(getTripManager().getDateTime().toDateTime(), DateTime.now()).getSeconds() < 60
                ? Seconds.secondsBetween(data.ReservationStartDateTime, data.CurrentDateTime).getSeconds()
                + Seconds.secondsBetween(data.CurrentDateTimeLocal, DateTime.now()).getSeconds() : elapsedSeconds) / 60.0;
        // The reservation length in minutes, e.g. start 10:00 and stop 10:20 give 20.
        double totalMinutes = Seconds.secondsBetween(data.ReservationStartDateTime, data.ReservationStopDateTime).getSeconds() / 60.0;
        // The countdown view has its own display, so the progress bar is hidden in that case.
        if (reservationTimeView != null) {
            progressBar2.setVisibility(View.GONE);
            reservationTimeView.setTime(totalMinutes - elapsedMinutes);
        } else {
            ProgressBar bar = progressBar2;
            double remainingMinutes = totalMinutes - elapsedMinutes;
            // Percentage left, truncated to an int: 14.5 of 20 minutes gives 72.
            bar.setProgress((int) (remainingMinutes / totalMinutes * 100.0));
            statusText.setText(getString(R.string.reservationTimeLeft,
                    ResourceUtils.getObjectName(this, selectedObj, 1, true, false),
                    (int) Math.ceil(remainingMinutes) + " " + getString(R.string.minutesShort)));
            progressBar2.setVisibility(View.VISIBLE);
        }
        // Past the end, rent data is reloaded; a rent that comes from a future reservation is not
        // treated as expired here.
        if (elapsedMinutes >= totalMinutes && !data.isFromFutureReservation()) {
            onRentStateChanged();
        }
    }

    /**
     * True for a special user or a special object; updateObjectViews lets either one skip the need
     * for Bluetooth data near the car.
     */
    private boolean hasSpecialAccess(ClientObjDataExtended extended) {
        return Session.getCurrentUser() != null && AccessRules.isSpecialUser(Session.getCurrentUser().UserId)
                || extended != null && AccessRules.isSpecialObj(extended);
    }

    /**
     * Feeds the rented-vehicle list with every rent except the selected shipment, each mapped to
     * its input state or to null when none is known. HashMap keeps no order, so the view receives
     * the rents unordered.
     */
    private void updateRentedVehicleList(RentDataList list, RentData data) {
        if (list == null) {
            return;
        }
        HashMap map = new HashMap<>();
        Iterator<RentData> iterator = list.iterator();
        while (iterator.hasNext()) {
            RentReservationBase base = (RentData) iterator.next();
            // The selected rent is already shown in the main views, so it is left out of this
            // list.
            if (data != null && base.ShipmentId == data.ShipmentId) {
                continue;
            }
            if (getTripManager().getObjInputStateForShipment(base.ShipmentId) != null) {
                map.put(base, getTripManager().getObjInputStateForShipment(base.ShipmentId));
            }
            // Rents without an input state still get an entry with a null value, so they are
            // listed as well.
            if (!map.containsKey(base)) {
                map.put(base, null);
            }
        }
        rentedVehicleList.setData(map);
    }

    /**
     * Serves throughout the class as the test for estimated-cost mode: the view exists and is
     * visible.
     */
    private boolean isRentInfoVisible() {
        FrameLayout layout = estimatedCostView;
        return layout != null && layout.getVisibility() == View.VISIBLE;
    }
    private RentedRoomOfficeView rentedRoomView = null;
    private ViewGroup bottomContainer2; //special for custom reservation view
    /**
     * The reservation view built by the application for the custom layout; applyObjData creates it
     * on first need as the first child of bottomContainer2.
     */
    private BaseRentView customReservationView;

    private Tooltip.TooltipView priceTooltip = null;
    private LinearLayout finishRentLayout = null;

    private FabSpeedDial fabSpeedDial = null;

    private boolean isLoading = false;
    private View mapOverlay = null;

    private TextView statusText = null;
    private ArrayList<KmlMapLayer> mapMarkers = new ArrayList<>(); //null when no selected car

    /**
     * Created lazily by showEstimatedCostView and removed and nulled by updateObjControlView when
     * estimated cost is off or nothing is selected.
     */
    RentInfoView estimatedCostView;

    /**
     * True at start and again after setupToolbar; while true, applyRentList re-chooses the
     * selection from the rent list, and it clears the flag at the end of that pass.
     */
    boolean autoCenter = true;
    /**
     * Both names, like pendingLoader in the base class, are set to the same GoogleMapHelper in the
     * map-ready callback of updateContent and are null until then.
     */
    private GoogleMapHelper mapManager, mapHelper;

    /**
     * Collects the scanned NFC tag id from onTagFound and the car connection from clearCounts;
     * applyRentList acts on a tag once per rent-list update and then clears it.
     */
    private CarControlState nfcSync = new CarControlState();
    private ArrayList<BTCarControlServiceData> btCarControlData;

    private Snackbar infoSnackbar;
    private Snackbar btWarningSnackbar;
    private Snackbar emptyListSnackbar;

    /**
     * The walking route to the selected object, drawn by showWalkingRoute and removed once the
     * selection changes or the reservation is consumed.
     */
    DefaultPolylineItem mapOverlay2;

    /**
     * Reservation countdown; started once by initLocationHelper, stopped by stopLocationHelper and
     * nulled in onStopped, so the next reservation starts a fresh timer.
     */
    private ElapsedTimer countdownView;

    /**
     * Makes the extend-reservation intent action take effect only on the first rent-list pass.
     */
    private boolean extendHandled = false;
    /**
     * The object filter used by findNearestObj and most refresh paths; the filter menu item
     * switches it between All and OnlyForeSale.
     */
    private ObjFiltering objFilter = new ObjFiltering();

    /**
     * Holds the last toggled value passed to updateObjControlFab, that is whether the lock control
     * is enabled; onObjControlFabClicked, startAction and the speed dial menu all read it.
     */
    private boolean animateCamera = true;

    /**
     * Binds the object, rent and input state to the panel views; the room and base views are bound
     * only when both an object and a rent exist, otherwise they keep their earlier data.
     */
    private void updateDetailViews(ClientObjDataExtended objData, RentData rentData){
        ObjInputStateData objInputData = objData != null ? getTripManager().getObjInputState(objData.ObjId) : null;
        ClientObjDataExtended masterObjData = rentData != null ? AppContext.getInstance().getObj(rentData.MasterObjId) : null;

        selectedObjView.bind(objData, rentData, objInputData);
        selectedObjView.setUseReservationStateInsteadOfObjName(SelneRiaApplication.getInstance().useReservationStateInsteadOfObjName());

        finishRentView.setRentData(objData, rentData);

        if (objData != null && rentData != null) {
            rentedRoomView.bindData(rentData, objData, masterObjData, objInputData);
            reservedBaseObjView.bind(rentData, objData, masterObjData, objInputData, fabSpeedDial.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Applies a fresh rent list: picks the object to show when needed, rebinds the selection to
     * its rent in the new list, shifts the countdown, handles a scanned NFC tag and reservation
     * extension, starts due rents and refreshes the map. setRentDataList calls it only after data
     * is ready.
     */
    private void applyRentList(RentDataList rentList){
        rentDataList = rentList;

        // An empty list leaves no start failure to report, so the failure snackbar from
        // startPendingRents is dismissed.
        if (rentList.size() == 0 && emptyListSnackbar != null) {
            emptyListSnackbar.dismiss();
            emptyListSnackbar = null;
        }

        //pick an object to show when nothing is selected yet or the selected rent is gone from the list
        if (selectedObj == null || autoCenter
                || ((selectedObj.isCarSharing() || selectedObj.isAnyItem()) && selectedRent != null
                && rentList.getByShipmentId(selectedRent.ShipmentId) == null)){

            // Only rents beginning before this time tomorrow count, e.g. at 18:00 on Monday a rent
            // starting before 18:00 on Tuesday qualifies.
            Date tomorrow = DateUtils.addDays(DateUtils.now(), 1);
            if (   (rentList.size() != 0 && rentList.getFirstRentBefore(tomorrow) != null)
                || getObjAt(AppPreferences.getInstance().getRentedObjId()) != null) {

                int lastSelneRiaObjId = AppPreferences.getInstance().getRentedObjId();
                int selectedShipmentId = AppPreferences.getInstance().getSelectedShipmentId();
                ClientObjDataExtended objData;

                // Preference order: the object stored as rented if it is known and still has a
                // rent, otherwise the object of the last active rent, otherwise the object of the
                // first rent before tomorrow. Example: the stored object's rent has ended and
                // another car is in active usage, so that car is chosen.
                if (lastSelneRiaObjId > 0 && getObjAt(lastSelneRiaObjId) != null
                    && rentList.getFirstRentFor(lastSelneRiaObjId) != null) {
                    objData = getObjAt(lastSelneRiaObjId);
                } else {
                    if (rentList.getLastActiveRent() != null)
                        lastSelneRiaObjId = rentList.getLastActiveRent().ObjId;
                    else if (rentList.getFirstRentBefore(tomorrow) != null)
                        lastSelneRiaObjId = rentList.getFirstRentBefore(tomorrow).ObjId;
                    objData = getObjAt(lastSelneRiaObjId);
                }

                // The stored shipment is reused only when it belongs to the chosen object;
                // otherwise the object's first rent is used, and a null object gets a null rent.
                setSelectedObj(objData, objData != null ?
                        (rentList.getByShipmentId(selectedShipmentId) != null &&
                                rentList.getByShipmentId(selectedShipmentId).ObjId == objData.ObjId ?
                                rentList.getByShipmentId(selectedShipmentId) :
                                rentList.getFirstRentFor(objData.ObjId)) : null,
                        false, true, false);
            } else {
                // Without a current rent, the object nearest to the selection or else to the
                // camera centre is selected; a null position leaves the selection unchanged.
                findNearestObj(getObjList(),
                        selectedObj != null && selectedObj.getPosition() != null ? selectedObj.getPosition() : (mapManager != null ? mapManager.getCameraCenter() : null),
                        true);
            }
        }

        //refresh the selected object with its rent from the new list
        if (selectedObj != null) {
            // The rent is looked up by the old shipment id first, because one object can have
            // several rents; the camera moves only for a rent in active usage.
            RentData rentData = selectedRent != null && rentList.getByShipmentId(selectedRent.ShipmentId) != null ?
                    rentList.getByShipmentId(selectedRent.ShipmentId) : rentList.getFirstRentFor(selectedObj.ObjId);

            setSelectedObj(selectedObj, rentData, false, rentData != null && rentData.isActiveUsage(), false);
        }

        // The timer start is shifted by the gap between the trip manager's data time and the
        // server's current time; for example a start of 10:00 and a 4 s gap give 10:00:04.
        if (countdownView != null && countdownView.isRunning() && selectedRent != null) {
            countdownView.setStartDate(selectedRent.ReservationStartDateTime.plusSeconds(
                    Seconds.secondsBetween(getTripManager().getDateTime().toDateTime(), selectedRent.CurrentDateTime).getSeconds()).toDate());
        }

        // Lets the NFC tracker match a scanned tag against the rented cars.
        nfcSync.setRentData(rentList);

        // True when the activity was launched with the extend-reservation action.
        boolean extendPass = getIntent().getAction() != null
                && getIntent().getAction().equals("pl.cysavo.pda.android.alttaxishared.extend_reservation");

        // A rent the list reports as extendable triggers the dialog on every pass; otherwise the
        // intent action does, and only on the first pass. showRentEndDialog itself shows at most
        // one dialog at a time.
        if (rentList != null && rentList.getExtendableRent() != null){
            showRentEndDialog(rentList.getExtendableRent(), false);
        } else if (extendPass && !extendHandled){
            if (selectedRent != null) showRentEndDialog(selectedRent, false);
        }

        applyObjData(selectedObj, selectedRent, rentList);

        updateBluetoothData(selectedRent, selectedObj);

        // mode is 0 when NFC1 is present and 1 when NFC2 is present, NFC2 winning when both are;
        // -1 sends nothing, otherwise one of the two fixed command strings goes out as call
        // context. The uuid is cleared after use, so one scan acts once.
        if (nfcSync.isCarControlReady()){
            logger.info("nfcSyncedWithCurrentRents started");
            BTCarControlServiceData data = nfcSync.getBtCarData();
            int objId = data.ObjId;
            int mode = data.NFC1 != null ? 0 : -1;
            if (data.NFC2 != null)
                mode = 1;

            if (mode > -1)
                onObjControlFabClickedInner(AppContext.getInstance().getObj(objId), selectedRent, mode == 0 ? " IN\n" : " OT\n");

            nfcSync.setNfcUuid(null);
        } else if (nfcSync.isNfcUnpaired()){
            // For a tag not matched to a rent, the server is asked which object it belongs to and
            // that master object is selected; a null result or a MasterObjId of -1 or less is
            // ignored, and errors are dropped.
            SelneRiaEngine.getObjByNfc(nfcSync.getNfcUuid(), new RequestEngine.Callback<ObjRelationData>() {
                @Override
                public void onSuccess(ObjRelationData data) {
                    if (data == null || data.MasterObjId <= -1) return;

                    setSelectedObj(AppContext.getInstance().getObj(data.MasterObjId), null, true, true, true);
                }

                @Override
                public void onError(int errorCode) {}

                @Override
                public void onFinished() {}
            });

            nfcSync.setNfcUuid(null);
        }

        // Both flags change after the first full pass, so later updates keep the user's selection
        // and ignore the intent action.
        extendHandled = true;
        autoCenter = false;

        // Due rents are started after the selection is settled, so their reload triggers another
        // pass with a consistent selection.
        startPendingRents(rentList);

        // With anything at least reserved the filter goes back to All, so the for-sale filter
        // cannot hide a rented object.
        if (rentList != null && rentList.isAnythingAtLeastReserved())
            objFilter.setFilter(ObjFiltering.FilterType.All);

        // Final sync of markers and list with the selection chosen above.
        refreshObjs(selectedObj, selectedRent, getObjList(), objFilter, false);
    }


    /**
     * The preview shows only for a positioned object not in active usage while the panel is
     * collapsed; its heading is the sample's Dir, or 0 when there is no sample.
     */
    private void updateStreetViewPreview(ClientObjDataExtended objData){
        if (objData == null || !objData.hasValidPosition() || getTripManager().isActiveUsage(objData.ObjId)
                || !slidingPanel.isCollapsed()){
            streetViewPreview.setVisibility(View.GONE);
        } else {
            streetViewPreview.setVisibility(View.VISIBLE);
            streetViewPreview.loadPreview(getString(R.string.streetViewTitle) + " " + objData.ObjName,
                    objData.getClientRecData() != null ? objData.getClientRecData().getShortAddress() : null,
                    objData.getPosition().latitude, objData.getPosition().longitude,
                    objData.getClientRecData() != null ? objData.getClientRecData().Dir : 0);
        }
    }

    /**
     * getRentListState supplies the page index; showPage also reapplies the theme colours to the
     * panel views.
     */
    private void updateRentListPosition(RentDataList rentDataList){
        showPage(getRentListState(rentDataList));
    }

    /**
     * Called only from the map-ready callback, so mapManager exists when the result arrives;
     * failures are only logged.
     */
    private void loadChargingStations(){
        SelneRiaEngine.getChargingStations(new RequestEngine.Callback<ChargingStationDataList>() {
            @Override
            public void onError(int errorCode) {
                Log.w("Charging", "loadChargingStationData error: " + errorCode);
                logger.warn("Charging station data loading failed. ErrorCode: " + errorCode);
            }

            @Override
            public void onSuccess(ChargingStationDataList data) {
                if (isFinishing()) return;

                // A result arriving after the activity started finishing is dropped.
                mapManager.updateItems((Collection) data, true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Title priority: the service title in order mode or for a service-order rent; no change while
     * the search card is visible; then the reservation type text for a corporate rent, the rent
     * list title when expanded, and finally the app title, or the service title for a serviceman.
     */
    private void updateTitle(ViewMode mode, RentData rentData){
        if (mode == ViewMode.Order || (rentData != null && rentData.isServiceOrder())) {
            toolbar.setTitle(R.string.serviceTitle);
        } else if (!isSearchCardVisible()){
            if (rentData != null && SelneRiaApplication.getInstance().supportsCorporateRentForObj(rentData.ObjId)){
                toolbar.setTitle(rentData.getReservationTypeText(true, false));
            } else if (slidingPanel.isExpanded()){
                toolbar.setTitle(R.string.rentListTitle);
            } else
                toolbar.setTitle(AppContext.getInstance().getCurrentUser() == null || !AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman ?
                        SelneRiaApplication.getInstance().getTitleText() : getString(R.string.serviceTitle));
        }
    }

    /**
     * Asks for the user's payment cards and prompts to add one when there are none, the same
     * object is still selected and private or company rent on it allows adding a card.
     * setSelectedObj calls it only on the step from no selection to a selection.
     */
    private void checkUnpaidPayments(final int objId){
        SelneRiaEngine.getPaymentData(new RequestEngine.Callback<ClientPaymentDataList>() {
            @Override
            public void onSuccess(ClientPaymentDataList clients) {
                // The selectedObj check drops an answer that arrives after the user picked another
                // object.
                if (isFinishing() || clients.size() != 0 || selectedObj == null || selectedObj.ObjId != objId) return;

                if ((SelneRiaApplication.getInstance().supportsPrivateRentForObj(objId) && SelneRiaApplication.getInstance().canAddPrivateCardForObj(objId))
                        || (SelneRiaApplication.getInstance().supportsCompanyRentForObj(objId) && SelneRiaApplication.getInstance().canAddCompanyCardForObj(objId))){
                    showConfirmDialog(false, R.string.noPaymentCardMessage, null);
                }
            }

            @Override
            public void onError(int errorCode) {
                showMessage(errorCode);
            }

            @Override
            public void onFinished() {}
        });
    }

    /**
     * With more than one sharing type the panel leaves room for the type selector and the selector
     * shows; with one type both disappear; a null type list changes nothing.
     */
    private void updateSupportedTypes(){
        ArrayList<ObjSharingType> types = dataViewModel.getObjSharingTypes();
        if (types != null) {
            slidingPanel.setTopMargin(types.size() > 1 ? getResources().getDimensionPixelSize(R.dimen.objTypeSelectionHeight) : 0);
            objTypeSelectionView.setSupportedTypes(types);
            setObjTypeSelectionVisible(types.size() > 1);
        }
    }

    /**
     * Counterpart of showProgressView: clears the loading flag and the overlay and restores the
     * lock icon, reading selectedObj.ObjId, so a selection must exist.
     */
    private void hideProgressView2(){
        isLoading = false;
        mapOverlay.setVisibility(View.GONE);
        updateLockFabIcon(getTripManager().getObjInputState(selectedObj.ObjId));
    }

    /**
     * An object passes only if the filter accepts it and the selector has its type checked; for
     * example a hotel with only car sharing checked fails, as does any object of a type not listed
     * here.
     */
    private boolean matchesFilter(ClientObjDataExtended obj, ObjFiltering filtering){
        if (!filtering.matches(obj))
            return false;

        if ((obj.isVehicle() && objTypeSelectionView.isCarSharingChecked())) return true;
        if ((obj.isHotel() && objTypeSelectionView.isHotelChecked())) return true;
        if ((obj.isOffice() && objTypeSelectionView.isOfficeChecked())) return true;
        if ((obj.isBase() && objTypeSelectionView.isBaseChecked())) return true;
        if ((obj.isCoffeeMachine() && objTypeSelectionView.isCoffeeMachineChecked())) return true;

        return false;
    }

    /**
     * Arranges the bottom panel for the object's rent stage: no rent, reserved, reservation
     * consumed or active usage. Each branch decides which of the selected-object, room, base and
     * custom reservation views show, starts or stops the timer and the screen-on flag and updates
     * the notification; the tail refreshes the lock control, areas, menu, margins, rent list and
     * icons.
     */
    private void applyObjData(ClientObjDataExtended objData, RentData rentData, RentDataList rentDataList){
        if (rentParamsView != null && objData != null && rentData != null)
            rentParamsView.bindData(rentData, false, true);

        if (SelneRiaApplication.getInstance().isSlidingPanelAlwaysEnabled()){
            slidingPanel.setEnabled(true);
            selectedObjView.setSlidingViewVisible(true);
            reservedBaseObjView.setSlidingViewVisible(true);
            rentedRoomView.setSlidingViewVisible(true);
            if (customReservationView != null)
                customReservationView.setSlidingViewVisible(true);
        } else {
            // The panel can slide only with more than one rent, or with rents but none for this
            // object. Example: a single rent that is the selected one disables sliding, and a null
            // list disables it too.
            boolean hasReservations = rentDataList != null && (rentDataList.size() > 1 || rentData == null);
            slidingPanel.setEnabled(hasReservations);
            selectedObjView.setSlidingViewVisible(hasReservations);
            reservedBaseObjView.setSlidingViewVisible(hasReservations);
            rentedRoomView.setSlidingViewVisible(hasReservations);
            if (customReservationView != null)
                customReservationView.setSlidingViewVisible(hasReservations);
        }

        updateRentListPosition(rentDataList);

        if (objData != null ) {

            if (mapManager != null){
                if (objData.hasValidPosition())
                    centerOnObject(objData, false);

                // If the map has not loaded yet, onMapReady sets it up now.
                if (!mapManager.isLoaded())
                    onMapReady();
            }

            logger.info("setData by rentDataList: " + getTripManager().getUnavailableReason(objData.ObjId) + " for objId: " + objData.ObjId + " " + objData.ObjName
                    + ", rentData size: " + (rentDataList == null ? "null" : rentDataList.size()));

            if (rentData == null) { // no current rent for this car
                getSupportActionBar().setSubtitle(null);

                // Plain selection: the reserve, cost and short-cost options show, while the timer
                // stops, the screen may sleep and the rent notification is cleared.
                selectedObjView.setVisibility(!SelneRiaApplication.getInstance().isSelectedObjViewHidden() ? View.VISIBLE : View.GONE);
                selectedObjView.setButtonsPanelVisible(true);
                selectedObjView.setReserveButtonEnabled(true);

                selectedObjView.setReserveButtonVisible(true);
                selectedObjView.setEstimatedCostButtonVisible(!isRentInfoVisible() && objData != null &&
                        (objData.isVehicle() || objData.isBase()) && SelneRiaApplication.getInstance().isEstimatedCostEnabled());
                selectedObjView.setCancelButtonVisible(false);
                selectedObjView.setShortCostVisible(SelneRiaApplication.getInstance().isShortCostVisible());
                selectedObjView.setUseReservationStateInsteadOfObjName(false);
                selectedObjView.setCustomButtonVisible(false);

                rentedRoomView.setVisibility(View.GONE);
                reservedBaseObjView.setVisibility(View.GONE);
                bottomContainer2.setVisibility(View.GONE);
                statusText.setVisibility(View.GONE);
                finishRentLayout.setVisibility(View.GONE);
                stopLocationHelper();
                hideTooltip();
                ScreenFlags.clearKeepScreenOn(this);
                NotificationHelper.reset(this);
            } else if (rentData.isObjReserved()) {
                if (SelneRiaApplication.getInstance().useCustomReservationView()) {
                    bottomContainer2.setVisibility(View.VISIBLE);
                    selectedObjView.setVisibility(View.GONE);
                    rentedRoomView.setVisibility(View.GONE);
                    reservedBaseObjView.setVisibility(View.GONE);

                    // The custom reservation view lives as the first child of bottomContainer2, so
                    // it is built and given its listener only once.
                    customReservationView = bottomContainer2.getChildCount() > 0 ? (BaseRentView) bottomContainer2.getChildAt(0) : null;

                    if (customReservationView == null) {
                        customReservationView = SelneRiaApplication.getInstance().getHeaderView(this);
                        bottomContainer2.addView(customReservationView);
                        customReservationView.setCustomReservationListener(new BaseRentView.CustomReservationListener() {

                        });

                        // The view needs FrameLayout parameters, and it fills the container's
                        // height.
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) customReservationView.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        customReservationView.setLayoutParams(lp);
                    }

                    customReservationView.bind(objData, rentData);
                    customReservationView.setColor(ResourceUtils.getThemeData(this, R.color.reservationColor));

                } else {
                    bottomContainer2.setVisibility(View.GONE);
                    if (objData.isVehicle()) {
                        // Only car-sharing vehicles keep the selected-object view during a
                        // reservation; the cancel button follows the rent's IsRemovable flag.
                        selectedObjView.setVisibility(objData.isCarSharing() ? View.VISIBLE : View.GONE);
                        selectedObjView.setButtonsPanelVisible(true);
                        selectedObjView.setEstimatedCostButtonVisible(false);
                        selectedObjView.setReserveButtonVisible(false);
                        selectedObjView.setCancelButtonVisible(true);
                        selectedObjView.setCancelButtonEnable(rentData.IsRemovable);
                        rentedRoomView.setVisibility(View.GONE);
                        reservedBaseObjView.setVisibility(objData.isBaseItem() ? View.VISIBLE : View.GONE);
                        if (objData.isCarSharing()) {
                            // Draws the remaining time at once instead of waiting for the first
                            // tick, passing 0 as the fallback elapsed value.
                            updateReservationTime(rentData, 0);
                            statusText.setVisibility(View.VISIBLE);
                        } else {
                            statusText.setVisibility(View.GONE);
                        }
                    } else {
                        selectedObjView.setVisibility(View.GONE);
                        rentedRoomView.setVisibility(View.VISIBLE);
                        reservedBaseObjView.setVisibility(View.GONE);
                    }
                }
                finishRentLayout.setVisibility(View.GONE);
                selectedObjView.setShortCostVisible(false);
                selectedObjView.setUseReservationStateInsteadOfObjName(SelneRiaApplication.getInstance().useReservationStateInsteadOfObjName());
                selectedObjView.setCustomButtonVisible(SelneRiaApplication.getInstance().isCustomButtonVisible());
                selectedObjView.setCustomButtonText(SelneRiaApplication.getInstance().getExtendedSubtitle(objData));
                // While no walking route exists, draws one to the object and hides other markers
                // of its sharing type.
                if (mapManager != null && mapOverlay2 == null)
                    selectObject(objData, true);
                // Starts the countdown whose ticks and stop come back through onTick and
                // onStopped.
                initLocationHelper();
                ScreenFlags.clearKeepScreenOn(this);
                NotificationHelper.reset(this);
            } else if (rentData.isReservationConsumedOnly()) {
                // Once the reservation is consumed the walking route is no longer needed.
                if (mapOverlay2 != null && mapManager != null)
                    mapManager.removeItem(mapOverlay2, true);
                statusText.setVisibility(View.GONE);
                statusText.setText(R.string.rentStatusText);
                bottomContainer2.setVisibility(View.GONE);

                if (objData.isVehicle()) {
                    selectedObjView.setVisibility(View.VISIBLE);
                    selectedObjView.setButtonsPanelVisible(false);
                    finishRentLayout.setVisibility(View.VISIBLE);
                    // Estimated cost is offered only for car sharing, outside estimated-cost mode,
                    // when the feature is on and not for a service order.
                    finishRentView.setEstimatedCostButtonVisible(objData.isCarSharing() && !isRentInfoVisible() &&
                            SelneRiaApplication.getInstance().isEstimatedCostEnabled() && !rentData.isServiceOrder());
                    rentedRoomView.setVisibility(View.GONE);
                } else {
                    selectedObjView.setVisibility(View.GONE);
                    finishRentLayout.setVisibility(View.GONE);
                    rentedRoomView.setVisibility(View.VISIBLE);
                }

                selectedObjView.setShortCostVisible(false);
                reservedBaseObjView.setVisibility(View.GONE);
                if (mapManager != null && objData.isCarSharing())
                    selectObject(objData, false);
                stopLocationHelper();
                hideTooltip();
                ScreenFlags.clearKeepScreenOn(this);
                NotificationHelper.reset(this);
            } else if (rentData.isActiveUsage()) {
                statusText.setVisibility(View.GONE);
                statusText.setText(R.string.rentStatusText);
                bottomContainer2.setVisibility(View.GONE);
                if (objData.isVehicle()) {
                    selectedObjView.setVisibility(View.VISIBLE);
                    selectedObjView.setButtonsPanelVisible(false);
                    finishRentLayout.setVisibility(View.VISIBLE);
                    finishRentView.setEstimatedCostButtonVisible(!isRentInfoVisible() && SelneRiaApplication.getInstance().isEstimatedCostEnabled() && !rentData.isServiceOrder());
                    rentedRoomView.setVisibility(View.GONE);
                } else {
                    selectedObjView.setVisibility(View.GONE);
                    finishRentLayout.setVisibility(View.GONE);
                    rentedRoomView.setVisibility(View.VISIBLE);
                }

                selectedObjView.setShortCostVisible(false);
                reservedBaseObjView.setVisibility(View.GONE);
                if (mapManager != null && objData.isCarSharing())
                    selectObject(objData, false);
                stopLocationHelper();
                hideTooltip();
                // Active usage keeps the screen on; every other branch clears that flag.
                ScreenFlags.keepScreenOn(this);

                // With offline finishing on, stale entries are dropped and a stored pending
                // operation of type 2 for this object reopens the offline finish screen for its
                // rent.
                if (SelneRiaApplication.getInstance().isOfflineFinishEnabled()){
                    getTripManager().getBeaconHelper().clearStale(objData.getObjId());
                    PendingOperation operation = getTripManager().getBeaconHelper().getPending(2, objData.ObjId);

                    if (operation != null){
                        NoInternetFinishRentActivity.start(this, -1, operation.rentData,
                                AppContext.getInstance().getObj(operation.rentData.ObjId));
                    }
                }
                // The lock argument is true when locks are closed, false when open and null when
                // no input state is known.
                NotificationHelper.showRentNotification(this, objData, rentData,
                        getTripManager().getObjInputStateForObj(objData.ObjId) != null ? Boolean.valueOf(!getTripManager().getObjInputStateForObj(objData.ObjId).LocksOpen) : null,
                        Boolean.TRUE, null, animateCamera, false);
            }

            if (optionsMenu != null)
                updateMenuItems(objData, rentData);

            // Passing null first hides the preview, so the second call starts from a hidden state
            // and loads it again.
            updateStreetViewPreview(null);
            updateStreetViewPreview(objData);
            // Clears stop-over state for the selection, dropping stale entries first.
            clearStopOverState(objData, true);

        } else {
            // No selection: every panel view hides, area layers are removed and timer, screen flag
            // and notification are reset.
            statusText.setVisibility(View.GONE);
            selectedObjView.setVisibility(View.GONE);
            finishRentLayout.setVisibility(View.GONE);
            rentedRoomView.setVisibility(View.GONE);
            reservedBaseObjView.setVisibility(View.GONE);
            bottomContainer2.setVisibility(View.GONE);

            clearKmlLayers();
            stopLocationHelper();
            hideTooltip();
            ScreenFlags.clearKeepScreenOn(this);
            NotificationHelper.reset(this);
        }

        updateObjControlView(objData);
        refreshObjectData(objData, rentData);
        updateExtendMenu(rentData);
        adjustBottomMargins();
        updateRentedVehicleList(rentDataList, rentData);
        // Icons are recomputed after the views, so the selected-variant drawables see the current
        // selection flags.
        updateRentedObjIcons(rentDataList);

        if (objData != null)
            updateLockFabIcon(getTripManager().getObjInputStateForObj(objData.ObjId));

        // The action panel follows whether the panel is collapsed at this moment.
        updateOpenAction(rentData, slidingPanel.isCollapsed());

        updateDetailViews(objData, rentData);
        if (optionsMenu != null)
            updateMenuItems(optionsMenu, getObjList(), rentDataList);
    }

    /**
     * Shows a click-catching overlay over the map and a progress icon on the lock fab while the
     * speed dial menu is open; tapping the overlay closes the menu, and hideProgressView2 undoes
     * both.
     */
    private void showProgressView(){
        isLoading = true;
        mapOverlay.setVisibility(View.VISIBLE);
        ((FloatingActionButton) fabSpeedDial.findViewById(R.id.lockFab)).setImageResource(R.drawable.progressIcon);
    }
	private TextView destinationText;
	/**
	 * Start and end markers of the estimated-cost route; parkingLayer holds the matching route
	 * polyline, and drawRouteOnMap creates all three together.
	 */
	private EstimatedCostTarget estimatedCostTarget, endTarget;
	private CoordinatorLayout coordinatorLayout;
	private Snackbar snackbar;

	/**
	 * The RouteManager that computes the walking and estimated-cost routes.
	 */
	private RouteManager btController = null;
	/**
	 * The reload-rents dialog; non-null while showing, which keeps showLocationDialog from
	 * stacking a second one.
	 */
	private AlertDialog dialog = null;
	private HashSet<Integer> shownObjIds = new HashSet<Integer>();
	private boolean rentsLoaded = false;
	/**
	 * Paired with lastZoom to skip repeated identical camera moves.
	 */
	private LatLng lastCenter = null;

	/**
	 * Handler for both navigation fabs: clears the destination, then, when the camera is already
	 * near the user and an object is selected, zooms to fit the user and the object; otherwise it
	 * centres on the user at the current zoom. Repeated taps thus alternate between the two views.
	 */
	private void updateMapCamera()
	{
		setDestinationPlace(null, false);

		if (mapManager != null)
		{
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

	/**
	 * Clears the estimate and takes the route and its markers off the map, keeping the references
	 * so the route can be shown again.
	 */
	private void clearTargetMarkers()
	{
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

	/**
	 * Acts only when the lock control is enabled; a click while it is disabled does nothing.
	 */
	private void onObjControlFabClicked(final ClientObjDataExtended obj, final RentData rent, final String callContext)
	{
		if (animateCamera)
		{
			onObjControlFabClickedInner(obj, rent, callContext);
		}
	}

	/**
	 * Performs the lock control action for a rent. Before usage starts the object is opened,
	 * online after completeRent succeeds or fails fatally, offline straight over Bluetooth. During
	 * usage an unlocked object is closed, after a parking check when online, and a locked one is
	 * opened; the fab is then refreshed.
	 */
	private void onObjControlFabClickedInner(final ClientObjDataExtended obj, final RentData rent, final String callContext)
	{
		if (rent == null)
		{
			logger.warn("ObjControlFab was clicked but currentRent for obj: " + obj.ObjName + " was null");
			return;
		}

		// When the control targets another object than the rent's own, no OpenLockCallback is
		// passed, so no start-rent flow follows the open.
		final boolean differentObj = (rent.ObjId != obj.ObjId);

		// process click action
		if (!rent.isActiveUsage())
		{
			if (!NetworkMonitor.isNetworkAvailable(this) && SelneRiaApplication.getInstance().isBtRentEnabled())
			{
				getTripManager().openObjForRentBt(obj, rent, callContext, true, getObjTypeLabel(obj), differentObj ? null : new OpenLockCallback(obj, rent));
			}
			else
			{
				getTripManager().completeRent(rent.ShipmentId, new BaseController.BaseResultCallback<Void>()
				{
					@Override
					public void onSuccess(Void data)
					{
						getTripManager().openObjForRentBt(obj, rent, callContext, true, getObjTypeLabel(obj), differentObj ? null : new OpenLockCallback(obj, rent));
					}

					@Override
					public void onError(int messageId)
					{
						// Fatal error codes still lead to the Bluetooth open; any other error
						// shows its message and stops there.
						if (ErrorCodeHelper.isFatalCode(messageId))
							getTripManager().openObjForRentBt(obj, rent, callContext, true, getObjTypeLabel(obj), differentObj ? null : new OpenLockCallback(obj, rent));
						else
							showMessage(messageId);
					}
				});
			}
		}
		else
		{
			if (getTripManager().isObjUnlocked(obj.ObjId))
			{
				// When the pending state reports the object active, it is opened without Bluetooth
				// instead of being closed.
				if (getPendingState() != null && getPendingState().isObjActive(obj.ObjId))
				{
					getTripManager().openObjForRentWithoutBt(obj, rent, true, getTitleText(obj), null);
				}
				else
				{
					if (NetworkMonitor.isNetworkAvailable(this))
					{
						showProgress();
						// The StopOver parking check decides whether closing may go ahead;
						// ParkingCheckCallback continues with the object and rent.
						SelneRiaEngine.getCurrentParking(rent.ShipmentId, rent.ObjId, getTripManager().findParkingBeacons(rent), RentParkingData.RentParkingModes.StopOver, true, new ParkingCheckCallback(MainActivity.this, obj, rent));
					} else {
						// Offline, the object is closed without any parking check.
						getTripManager().closeObjForRent(obj, rent, true, false, false, buildInfoText(obj), 503, null);
					}
				}
			}
			else
			{
				// try to unlock
				getTripManager().openObjForRent(obj, rent, callContext, false, getObjTypeLabel(obj), null);
			}
		}

		// update view
		updateObjControlFab(obj, rent, rent.hasNoBeaconDevices(), false, "onObjControlFabClickedInner");
	}

	/**
	 * Computes and shows the cost of taking the selected object to a place. With movePoints it
	 * fetches a route, by bicycle for kick scooters and by car otherwise, draws it and asks the
	 * server for a predicted rent from the route's time and length; without it, it re-adds a route
	 * kept by closeRentInfo and zooms to it. Every exit ends the estimatedCost loading, since the
	 * route callback's onFinished does nothing.
	 */
	private void showEstimatedCost(final Place place, final boolean movePoints)
	{
		if (movePoints)
		{
			// A null place or a place outside Poland only clears the markers.
			if (place != null && isPlaceInPoland(place))
			{
				showLoading("estimatedCost");
				btController.computeRoute(ClientMapPointNavigationRouteExtended.NavServerType.GOOGLE, new ClientMapPoint(selectedObj.getPosition()), new ClientMapPoint(place.getLatLng()), selectedObj.isKickScooter() ? ClientMapPointNavigationRouteExtended.TravelMode.bicycling : ClientMapPointNavigationRouteExtended.TravelMode.driving, selectedObj, new RequestEngine.Callback<ClientMapPointNavigationRouteExtended>()
				{
					@Override
					public void onSuccess(final ClientMapPointNavigationRouteExtended route)
					{
						// A route computed for an earlier selection is dropped.
						if (route == null || route.data != selectedObj)
						{ // wrong route?
							hideLoading("estimatedCost");
							return;
						}

						if (route.Route.size() == 0)
						{
							if (!isFinishing())
							{
								hideLoading("estimatedCost");
								clearTargetMarkers();
							}
							return;
						}

						// If the user left estimated-cost mode while the route loaded, nothing is
						// drawn.
						if (isRentInfoVisible())
						{
							drawRouteOnMap(route);
							if (movePoints)
							{
								SelneRiaEngine.getPredictedRent(new PredictedRentCostParams((long) route.getFinalTravelTime(), route.Length.longValue(), selectedObj.ObjId), new RequestEngine.Callback<RentData>()
								{
									@Override
									public void onSuccess(RentData rentData)
									{
										if (estimatedCostView != null)
										{
											// privateOnly is the mixed flag of the selected rent
											// when it belongs to this object, false when the
											// selected rent belongs to another object, and the
											// object's corporate support when no rent is selected;
											// the view receives its negation.
											boolean privateOnly = selectedRent != null ? (selectedRent.ObjId == rentData.ObjId) ? selectedRent.isPrivateCorporateMixed() : false : SelneRiaApplication.getInstance().supportsCorporateRentForObj(rentData.ObjId);
											estimatedCostView.setRentData(rentData, !privateOnly);

											{
												ClientObjData od = AppContext.getInstance().getObjectData(rentData.ObjId);
												// Warns when the predicted distance exceeds the
												// object's range without refuelling, for example 320
												// km against a 300 km range.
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
			// The kept route is re-added only when the polyline and both markers exist, and the
			// camera fits the polyline.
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

	/**
	 * Sends the open-battery-cover command for the selected rent and object, so both must be set.
	 */
	private void showRentInfo()
	{
		ObjectCommands.openBatteryCover(this, getPendingState(), selectedRent.ShipmentId, selectedObj, getString(R.string.obj_command_message), null);
	}

	/**
	 * Opens the object for its rent, updating the notification before the command and again with
	 * its outcome; on failure the lock state is passed only when it is known.
	 */
	private void updateRentState(final ClientObjDataExtended obj, final RentData rent)
	{
		NotificationHelper.showRentNotification(this, obj, rent, true, true, true, animateCamera, true);
		getTripManager().openObjForRent(obj, rent, null, true, getObjTypeLabel(obj), new BaseController.BaseResultCallback<Void>()
		{
			@Override
			public void onSuccess(Void result)
			{
				NotificationHelper.showRentNotification(MainActivity.this, obj, rent, false, null, false, animateCamera, true);
			}

			@Override
			public void onError(int messageId)
			{
				NotificationHelper.showRentNotification(MainActivity.this, obj, rent, getTripManager().isObjUnlocked(obj.ObjId) || getTripManager().isObjLocked(obj.ObjId) ? getTripManager().isObjLocked(obj.ObjId) : null, null, false, animateCamera, true, getString(R.string.obj_open_failed));
			}
		});
	}

	/**
	 * Active usage goes to finishing, through the questionnaire activity or the stop-usage
	 * questionnaire dialog; any other stage goes to cancelling the reservation.
	 */
	private void openFinishRent(RentData rent, boolean foreignReservation, boolean usePreviousAnswers)
	{
		if (rent.isActiveUsage())
		{
			if (SelneRiaApplication.getInstance().isFinishQuestionnaireEnabled())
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

	/**
	 * Asks for confirmation only when confirmation is enabled, the rent is not assigned and it is
	 * not a foreign reservation; otherwise it proceeds at once.
	 */
	final void confirmFinishRent(final RentData rent, final boolean foreignReservation, final boolean usePreviousAnswers)
	{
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
				}
			});
		}
		else
		{
			openFinishRent(rent, foreignReservation, usePreviousAnswers);
		}
	}

	/**
	 * Removes both kinds of area layer: KmlLayer objects added straight to the map and KmlMapLayer
	 * items owned by the map manager.
	 */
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

		// mapMarkers fill only after the map is ready, so mapManager exists whenever this loop
		// runs.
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
		getTripManager().requestObjStateQuestions(od, null, ObjStateQuestion.QuestionnaireModes.ReportProblem, true, new QuestionListCallback2(MainActivity.this, od));
	}

	/**
	 * Reports a problem with the object and the user's position sent as integer microdegrees, e.g.
	 * latitude 52.2297 becomes 52229700; without a known location both coordinates are null.
	 */
	final void sendProblemReport(ClientObjData od, ObjStateData data)
	{
		showLoading("report_problem_action_name");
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
				// Condition photos are deleted in onFinished, so they go whether the report
				// succeeded or failed, even while the activity is finishing.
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

	/**
	 * While a camera move is in flight its target zoom is reused instead of the current one.
	 */
	final void centerMapOn(final LatLng pos)
	{
		moveMapCamera(pos, lastZoom >= 0 ? lastZoom : mapManager.getZoom());
	}

	/**
	 * Selects the available, filter-matching object closest to pos by straight-line distance; a
	 * null pos does nothing. Example: objects 300 m and 120 m away give the 120 m one with its
	 * first rent. With no candidate the selection is cleared and selectedRent is passed on
	 * unchanged.
	 */
	private void findNearestObj(ArrayList<ClientObjDataExtended> objects, LatLng pos, boolean indoorEnabled)
	{
		if (pos == null)
			return;

		double nearestDistance = Double.MAX_VALUE;
		ClientObjDataExtended nearestObj = null;
		for (ClientObjDataExtended obj : objects)
		{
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
			setSelectedObj(null, selectedRent, false, indoorEnabled, true);
		}
	}

	/**
	 * Skips a request identical to a move still in flight; the callback clears the record once the
	 * move completes, so the same target can be requested again later.
	 */
	private void moveMapCamera(LatLng pos, float zoom)
	{
		if (lastCenter == null || !pos.equals(lastCenter) || zoom != lastZoom)
		{
			lastCenter = pos;
			lastZoom = zoom;
			mapManager.moveCamera2(pos, zoom, new MapItemManager.MapReadyCallback()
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

	/**
	 * For a beacon relay object, fetches a key command from the server and sends it over Bluetooth
	 * with a 15-second timeout; the result dialog is posted to the UI thread.
	 */
	private void sendBeaconKeyToDevice(final ClientObjDataExtended obj)
	{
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
						getPendingState().service.connectAndSendCommand(objId, command, 15000, BTCarControlService.CommandType.ServerCommand, false, new BTCarControlService.ResultCallback()
						{
							@Override
							public void onResult(final Boolean success)
							{
								final boolean saved = success;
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

	/**
	 * Fits the camera to all given points.
	 */
	private void showRoute(ArrayList<LatLng> locations)
	{
		mapManager.zoomToPoints(locations, null);
	}

	/**
	 * Sets the destination that distances are measured from and updates its label and the markers;
	 * with autoShowRoute it selects the object nearest the destination, or the user when there is
	 * none. The camera moves to the destination, or back to the selection when the place is
	 * cleared. It reads optionsMenu directly, so the menu must already exist.
	 */
	private void setDestinationPlace(Place place, boolean autoShowRoute)
	{
		selectedPlace = place;

		destinationText.setText(getString(R.string.destination_label) + (place != null ? (" " + (!TextUtils.isEmpty(place.getName()) ? place.getName() : place.getAddress())) : ""));

		if (isDataReady())
			refreshObjs(selectedObj, selectedRent, getObjList(), objFilter, false);

		LatLng destination = place != null ? place.getLatLng() : null;
		if (autoShowRoute && (destination != null || getLastLatLng() != null))
		{
			findNearestObj(AppContext.getInstance().getObjects(), destination != null ? destination : getLastLatLng(), false);
		}

		if (mapManager != null)
		{
			if (place != null)
			{
				if (destination != null)
					mapManager.moveCamera2(destination, mapManager.getZoom(), null);
			}
			else
			{
				if (selectedObj != null && selectedObj.hasValidPosition())
					mapManager.moveCamera2(selectedObj.getPosition(), mapManager.getZoom(), null);
			}
		}
		optionsMenu.findItem(R.id.menu_destination).setVisible(true);
	}

	/**
	 * Online with Bluetooth renting on, removes a pending operation of type 1 for the selected
	 * object and reloads rents; isDestinationObj makes it drop stale entries first.
	 */
	private void clearStopOverState(ClientObjDataExtended obj, boolean isDestinationObj)
	{
		if (NetworkMonitor.isNetworkAvailable(this) && SelneRiaApplication.getInstance().isBtRentEnabled())
		{
			if (selectedObj != null)
			{
				if (isDestinationObj)
				{
					getTripManager().getBeaconHelper().clearStale(selectedObj.ObjId);
				}

				PendingOperation op = getTripManager().getBeaconHelper().getPending(1, selectedObj.ObjId);
				if (op != null)
				{
					getTripManager().getBeaconHelper().removePending(op.operationType, op.rentData.ShipmentId);
					getTripManager().loadRentData(true);
				}
			}
		}
	}

	/**
	 * Estimated cost needs the feature flag and a selection; without either the route items leave
	 * the map and the view is removed and nulled, so showEstimatedCostView builds a new one later.
	 */
	private void updateObjControlView(ClientObjDataExtended obj)
	{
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

	/**
	 * Inline mode asks the cancel questionnaire here; otherwise a cancel activity starts, the
	 * consumed variant for a consumed reservation.
	 */
	private void handleCancelReservation(RentData rent)
	{
		if (SelneRiaApplication.getInstance().isCancelRentInline())
		{
			confirmCancelRent(rent);
		}
		else
		{
			CancelReservationActivity.start(this, rent.isReservationConsumed() ? CancelConsumedReservationActivity.class : CancelReservationActivity.class, 302, rent, AppContext.getInstance().getObjectData(rent.ObjId));
		}
	}

	/**
	 * The object and serviceman menu items show only while the rent is reserved, consumed or in
	 * active usage; the serviceman item also needs its feature flag and a serviceman user.
	 */
	private void updateMenuItems(ClientObjDataExtended obj, RentData rent)
	{
		if (optionsMenu != null)
		{
			optionsMenu.findItem(R.id.menu_obj).setVisible(obj != null && rent != null ? (rent.isObjReserved() || rent.isReservationConsumed() || rent.isActiveUsage()) : false);
			optionsMenu.findItem(R.id.menu_serviceman).setVisible(SelneRiaApplication.getInstance().isServicemanMenuEnabled() && AppContext.getInstance().getUserData().IsSelneRiaServiceman && obj != null && rent != null ? (rent.isObjReserved() || rent.isReservationConsumed() || rent.isActiveUsage()) : false);
			optionsMenu.findItem(R.id.menu_obj).setTitle(obj != null ? getString(R.string.obj_menu_title, ResourceUtils.getObjectName(this, obj, 1, true, false)) : null);
		}
	}

	/**
	 * Stops the countdown, reloads rents and offers the user a manual reload.
	 */
	private void onRentStateChanged()
	{
		stopLocationHelper();
		if (!isFinishing())
		{
			getTripManager().loadRentData(true);
			showLocationDialog();
		}
	}
	/**
	 * One overlay card per sharing type, created on first use and reused afterwards.
	 */
	private HashMap<ObjSharingType, ObjectBaseView> sharingTypeViews;
	private ObjectBaseView currentSharingView;
	private BaseFrameLayout locationButton;

	private ViewGroup objContainer;
	/**
	 * Shipment ids whose lock-control tooltip was already shown.
	 */
	private ArrayList<Integer> objIds = new ArrayList<>();
	private FloatingActionButton fab = null;

	private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
	/**
	 * The parking whose KML area is on the map, paired with that layer, so setParkingData can
	 * redraw it after new parking data.
	 */
	private Pair<ParkingData, KmlLayer> kmlLayerData = null;
	/**
	 * Open (isPendingFlag) or close (pendingClose) requested by startAction while the control was
	 * disabled; updateObjControlFab runs it once the control is enabled, and startAction's timer
	 * drops it otherwise.
	 */
	private boolean isPendingFlag = false;
	private boolean pendingClose = false;
	private boolean forceRentCheck = false;

	/**
	 * Stores whether the lock control is enabled, tints the lock fab in the accent or the disabled
	 * colour and, on enabling, runs a deferred open or close. Open takes precedence, so at most
	 * one pending action runs per call.
	 */
	private void updateObjControlFab(ClientObjDataExtended selected, RentData selectedRent, boolean toggled, boolean forceTooltip, String reason) {

		// the tooltip is shown at most once per rent
		if(!toggled && fabSpeedDial.getVisibility() == View.VISIBLE && SelneRiaApplication.getInstance().isObjControlTooltipEnabled() && BeaconScanner.checkBluetoothAdapter(this, false, false) != null && forceTooltip &&
				selected != null && selectedRent != null && !objIds.contains(selectedRent.ShipmentId) && slidingPanel.isCollapsed() && (SelneRiaApplication.getInstance().isObjControlTooltipAlwaysShown() || forceRentCheck))
		{
			// Recording the shipment stops the tooltip from showing again for the same rent.
			objIds.add(selectedRent.ShipmentId);
			showPriceTooltip(selected);
		}

		// This stored value is what the click handlers and startAction read as animateCamera.
		animateCamera = toggled;

		logger.info("isObjControlFabEnabled: " + animateCamera + ", source: " + reason);

		if(toggled) {
			fabSpeedDial.findViewById(R.id.lockFab).setBackgroundTintList(
					new ColorStateList(new int[][] {new int[0]},
							new int[] {
									ResourceUtils.getThemeData(this, R.attr.accentColor)
							}
					));
			hideTooltip();

			if(isPendingFlag) {
				isPendingFlag = false;
				updateRentState(selected, selectedRent);
			} else if(pendingClose) {
				pendingClose = false;
				sendRentRequest(selected, selectedRent);
			}
		} else {
			fabSpeedDial.findViewById(R.id.lockFab).setBackgroundTintList(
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
	 * When the speed dial hides, the fab gets a 48 dp bottom margin in its place; fab must sit
	 * inside a LinearLayout.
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
	 * Cancels the reservation with the final condition state; photos are deleted in onFinished
	 * whatever the result, and rents reload after success.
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



	/**
	 * The top snackbars also move down by the rents bar height while the selector shows.
	 */
	private void setObjTypeSelectionVisible(boolean visible) {
		logger.info("objTypeSelectionView set visibility: " + visible);
		objTypeSelectionView.setVisibility(visible ? View.VISIBLE : View.GONE);
		adjustSnackbarMargins(visible);
	}

	/**
	 * Animated centring zooms in: to the manager's maximum if the zoom is at or below the helper's
	 * max zoom constant, otherwise to that constant. Without animation the zoom is at least 13,
	 * e.g. 10 becomes 13 and 16 stays 16.
	 */
	private void centerOnObject(ClientObjDataExtended objData, boolean animate) {
		if(!objData.hasValidPosition()) {
			return;
		}

		if(animate) {
			float maxZoom = mapManager.getZoom() <= GoogleMapHelper.maxZoom ? mapManager.getMaxZoom() : GoogleMapHelper.maxZoom;

			moveMapCamera(objData.getPosition(), maxZoom);
		} else {
			moveMapCamera(objData.getPosition(),
					Math.max(mapManager.getZoom(), 13));
		}
	}


	/**
	 * Switches to order mode, which clears the object selection, binds the order and zooms to it
	 * once the map is loaded.
	 */
	final void showOrder(final ClientServiceOrder order) {

		switchViewMode(ViewMode.Order);

		selectedOrderView.bind(order, order.getObj());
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
	 * The selection is cleared before the mode changes, because setSelectedObj returns early once
	 * the mode is Order.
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
	 * Makes objData the selection with rentData: rebinds views, updates selection flags and
	 * markers, moves the camera if asked, reloads areas when group or base point change, resets
	 * route state, optionally rearranges the panel and persists the choice. Does nothing in order
	 * mode.
	 */
	final void setSelectedObj(ClientObjDataExtended objData, RentData rentData, boolean forceRefresh, boolean moveCamera, boolean applyObjData) {

		if(viewMode == ViewMode.Order) {
			return;
		}

		if(objData == null) {
			logger.info("setSelected (objData == null) stack trace:" + Log.getStackTraceString(new Exception()));
		}

		logger.info("selectedObj: " + objData + ", selectedRent: " + selectedRent);

		// The first selection zooms to the app's default scale, or the helper's max zoom when none
		// is set; later selections keep the current zoom.
		boolean firstCall = selectedObj == null;

		selectedObjView.setCustomDistance(null, R.color.defaultStatus);

		updateDetailViews(objData, rentData);

		// Only the new and the old selection are touched unless forceRefresh, which reapplies the
		// flag to every object.
		for (ClientObjDataExtended object : AppContext.getInstance().getObjects()) {
			if (forceRefresh || object == objData || object == selectedObj) {
				object.setSelected(object == objData);

				if (mapManager != null && object.hasValidPosition()) {
					mapManager.updateItem(object, false);
				}

				if (object == objData) {

					if (mapManager != null) {
						if (objData != selectedObj) {
							mapManager.selectItem(objData);
						}

						if(objData.hasValidPosition() && moveCamera) {
							mapManager.moveCamera2(objData.getPosition(), firstCall ? (SelneRiaApplication.getInstance().getDefaultScale() > 0 ? SelneRiaApplication.getInstance().getDefaultScale() : GoogleMapHelper.maxZoom) : mapManager.getZoom(), null);
						}
					}
					highlightObj(object, true);

				}
			}
		}

		// The info window is hidden unless it belongs to the new selection.
		if(mapManager != null && (objData == null || !mapManager.isWindowShown(objData))) {
			mapManager.hideSelectedWindow();
		}

		// Areas reload only when the group or base point changes or either side is null.
		if(selectedObj == null || objData == null ||
				selectedObj.GroupId != objData.GroupId || selectedObj.ObjBasePointId != objData.ObjBasePointId) {
			refreshObjectData(objData, rentData);
		}

		updateObjControlView(objData);

		// With a new selection, estimated-cost mode is closed, or else the kept route references
		// are forgotten.
		if(objData != selectedObj) {
			if(isRentInfoVisible()) {
				closeRentInfo(selectedObj, rentData, getTripManager().getRentDataList(), true);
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


		// refreshObjs may itself select another object if this one is hidden, which re-enters this
		// method.
		refreshObjs(objData, rentData, getObjList(), objFilter, false);

		// selectedObj still holds the previous selection here; it is replaced further below.
		if(selectedObj != objData) {
			if(mapOverlay2 != null) {
				mapManager.removeItem(mapOverlay2, false);
				mapOverlay2 = null;
			}
		}

		if(objData != null && currentSharingView != null && currentSharingView.getObj() != objData) {
			removeObjOverlayView();
		}

		updateTitle(viewMode, rentData);

		if(objData != null && objData.isCoffeeMachine()) {
			CoffeeHelper.setBTData(objData, getPendingState());
		}

		// Only the step from no selection to a selection checks payment cards.
		if(selectedObj == null && objData != null) {
			checkUnpaidPayments(objData.ObjId);
		}

		selectedObj = objData;

		updateStreetViewPreview(objData);

		// Listeners are notified only when the rent actually changed.
		if(selectedRent != rentData) {
			selectedRent = rentData;
			AppContext.getInstance().notifyDataChanged();
		}

		// Persists the selection for updateContent and applyRentList to restore; 0 means none, and
		// the rented object id is stored only while a rent is selected.
		AppPreferences.getInstance().setRentedObjId(objData != null && selectedRent != null ? objData.ObjId : 0);
		AppPreferences.getInstance().setSelectedObjId(objData != null ? objData.ObjId : 0);
		AppPreferences.getInstance().setSelectedShipmentId(selectedRent != null ? selectedRent.ShipmentId : 0);
		AppPreferences.getInstance().save();


	}


	/**
	 * Takes the parking KML off the map and clears the pair.
	 */
	private void removeParkingLayer() {

		if(kmlLayerData != null) {
			kmlLayerData.getR().removeLayerFromMap();
			kmlLayerData.setL(null);
			kmlLayerData.setR(null);
			kmlLayerData = null;
		}
	}


	/**
	 * Opens estimated-cost mode: builds the view on first use, at the top under the status bar or
	 * at the bottom depending on configuration, expands the panel, hides the estimate buttons,
	 * pads the map, turns traffic on and binds the view with the route start when one exists.
	 */
	final void showEstimatedCostView(boolean animate) {

		removeObjOverlayView();

		if(estimatedCostView == null) {
			estimatedCostView = new RentInfoView(this);
			estimatedCostView.setOnEstimatedCostEventListener(new RentInfoView.EstimatedCostListener() {
				@Override

				public LatLng getLocation() {
					return getLastLatLng();
				}

				@Override
				public void onPlaceSelected(Place endPlace) {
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

				// The status bar height comes from the platform's dimension resource; when it
				// cannot be found, 32 dp is used.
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
			// Top placement pads the map's top by the view height minus the toolbar; bottom
			// placement pads its bottom by the view height. Example: a 200 px view and a 56 px
			// toolbar give a top padding of 144.
			mapManager.setPadding2(mapManager.getPaddingLeft(),
					SelneRiaApplication.getInstance().isEstimatedCostOnTop() ? getResources().getDimensionPixelSize(R.dimen.estimatedCostHeight) - ResourceUtils.getThemeDimensionPixelSize(this, R.attr.toolbarSize) : mapManager.getPaddingTop(),
					mapManager.getPaddingRight(),
					!SelneRiaApplication.getInstance().isEstimatedCostOnTop() ? getResources().getDimensionPixelSize(R.dimen.estimatedCostHeight) : mapManager.getPaddingBottom());

			mapManager.getHost().setTrafficEnabled(true);
		}


		estimatedCostView.bind(getTripManager(), selectedObj, estimatedCostTarget != null ? estimatedCostTarget.getPosition() : null, animate);

		// followSelected true lets the camera keep a moving reserved object in view.
		refreshObjs(selectedObj, selectedRent, getObjList(), objFilter, true);
	}

	/**
	 * Closes the object for its rent; the notification first shows the close in progress, then the
	 * outcome.
	 */
	private void sendRentRequest(final ClientObjDataExtended activeObj, final RentData rent) {
		NotificationHelper.showRentNotification(this, activeObj, rent, false, true, true, animateCamera, true);

		getTripManager().closeObjForRent(activeObj, rent, true, false, true, buildInfoText(activeObj), 503, new BaseController.BaseResultCallback<Void>() {
			@Override
			public void onError(int reasonCode) {
				NotificationHelper.showRentNotification(MainActivity.this, activeObj, rent, getTripManager().isObjLocked(activeObj.ObjId) || getTripManager().isObjUnlocked(activeObj.ObjId) ? getTripManager().isObjLocked(activeObj.ObjId) : null, null, false, animateCamera, true, getString(R.string.commandFailed));
			}

			@Override
			public void onSuccess(Void reason) {
				NotificationHelper.showRentNotification(MainActivity.this, activeObj, rent, true, null, false, animateCamera, true);
			}

		});
	}

	/**
	 * Shows the card for the object's sharing type over the map; tapping the card removes it. The
	 * card fills the layout minus the overlay margin on the left, right and top.
	 */
	private void showSharingView(final ClientObjDataExtended obj) {

		if(sharingTypeViews == null) {
			sharingTypeViews = new HashMap<>();
		}
		currentSharingView = sharingTypeViews.get(ObjSharingType.fromInteger(obj.ObjSharingType));

		if(currentSharingView == null) {
			currentSharingView = SelneRiaApplication.getInstance().getItemView(this, obj);

			if(currentSharingView != null) {
				sharingTypeViews.put(ObjSharingType.fromInteger(obj.ObjSharingType), currentSharingView);
			}
		}

		if(currentSharingView != null) {
			currentSharingView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeObjOverlayView();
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

			currentSharingView.bind(obj, getCompanyDataAt(obj.CompanyId));
			currentSharingView.setListener(new ObjectBaseView.Listener() {});
		}
	}

	/**
	 * Builds condition data for an answer. Without a condition an empty state of the question's
	 * type is sent at once; with photo paths the photos load in the background and are stored as
	 * base64 before the callback runs. If the activity finishes meanwhile, the callback is not
	 * called.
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
	 * Lists the questions with optional base64 icons; the tapped index picks the question handed
	 * to the callback, and a null list shows a toast instead.
	 */
	final void showQuestionDialog(int titleId, final ObjStateQuestionList questionData, final RequestEngine.SuccessCallback<ObjStateQuestion> callback) {

		if(questionData == null) {
			Toast.makeText(this, R.string.noQuestions, Toast.LENGTH_SHORT).show();
			return;
		}
		final ArrayList<IconArrayAdapter.IconItem> iconData = new ArrayList<IconArrayAdapter.IconItem>();
		for(ObjStateQuestion question : questionData) {
			IconArrayAdapter.IconItem iconItem = new IconArrayAdapter.IconItem(
					(TextUtils.isEmpty(question.PhotoBase64String) ? null : BitmapUtils.decodeBase64Bitmap(question.PhotoBase64String)),
					question.FirstLine, question);

			iconData.add(iconItem);
		}

		IconArrayAdapter arrayAdapter = new IconArrayAdapter(this, android.R.layout.select_dialog_item, iconData);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(titleId);
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				callback.onSuccess(questionData.get(i));
			}
		});
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, null);
		builder.show();
	}
	private Snackbar bottomSnackbar;
	private ViewGroup contentContainer = null;
	/**
	 * Holds shipment ids, not object types: a shipment stays here while its start is running and
	 * until 10 s after the result.
	 */
	private HashSet<Integer> enabledObjTypes = new HashSet<>();
	/**
	 * Shipments that already had a start attempt; later attempts pass true to reserveStandard.
	 */
	private HashSet<Integer> confirmedShipmentIds = new HashSet<>();
	/**
	 * Shipments whose start failed with code -124; the snackbar stays while any remain.
	 */
	private HashSet<Integer> failedShipmentIds = new HashSet<>();
	/**
	 * The rent-end dialog; non-null while it is showing.
	 */
	private AlertDialog dialog2 = null;
	/**
	 * The object whose areas were last requested, so refreshObjectData requests once per object
	 * change.
	 */
	private int currentObjId = 0;

	/**
	 * The latest area callbacks; AreaLoadCallback compares itself against these, so answers to
	 * older requests are ignored.
	 */
	private AreaLoadCallback objLoadCallback = null;
	private AreaLoadCallback groupLoadCallback = null;
	/**
	 * Loads areas once per object change; offline or without a user nothing is recorded, so a
	 * later call retries. Without a rent, a base-point object that is not a master gets its base
	 * area, an object without base point its group's type 2 areas; a rent by mask or from a future
	 * reservation gets the shipment's areas. Type 16 group areas always load as map layers.
	 */
	private void refreshObjectData(ClientObjDataExtended obj, RentData tappedRent) {
		if (obj == null) {
			clearKmlLayers();
			return;
		}

		if (currentObjId != obj.ObjId) {
			clearKmlLayers();
			if (NetworkMonitor.isNetworkAvailable(this)) {
				if (SelneRiaEngine.hasCurrentUser()) {
					currentObjId = obj.ObjId;
					if (tappedRent == null) {
						if (obj.ObjBasePointId > 0) {
							if (!obj.isMasterObj()) {
								SelneRiaEngine.getArea(obj.ObjBasePointId, objLoadCallback = new AreaLoadCallback(false));
							}
						} else
							SelneRiaEngine.getAreas(2, obj.GroupId, objLoadCallback = new AreaLoadCallback(false));
					} else if (tappedRent.isRentByMask() || tappedRent.isFromFutureReservation())
						SelneRiaEngine.getCurrentAreas(tappedRent.ShipmentId, 2, objLoadCallback = new AreaLoadCallback(false));
					SelneRiaEngine.getAreas(16, obj.GroupId, groupLoadCallback = new AreaLoadCallback(true));
				}
			}
		}
	}

	/**
	 * Draws the walking route from startPoint to the object; a result for another object, or one
	 * arriving while finishing, is ignored.
	 */
	private void showWalkingRoute(LatLng startPoint, ClientObjDataExtended obj)
	{
		if (mapOverlay2 != null)
			mapHelper.removeItem(mapOverlay2, true);
		mapOverlay2 = null;

		if (startPoint != null && obj.hasValidPosition())
		{
			LatLng endPoint = obj.getPosition();
			btController.computeRoute(ClientMapPointNavigationRouteExtended.NavServerType.GOOGLE, new ClientMapPoint(startPoint), new ClientMapPoint(endPoint), ClientMapPointNavigationRouteExtended.TravelMode.walking, obj, new RequestEngine.Callback<ClientMapPointNavigationRouteExtended>()
			{
				@Override
				public void onError(int routingResult) {
					Toast.makeText(MainActivity.this, routingResult, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(ClientMapPointNavigationRouteExtended result) {
					if (!isFinishing() && mapHelper != null && result != null && result.data == obj)
					{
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

							// The camera fits the route plus both endpoints.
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
	 * Closes any rent-end dialog and shows the reload dialog unless one is already up.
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
	 * Replaces the estimated route and its start and end markers with the new route and zooms to
	 * it; the route must be non-empty, and the caller returns earlier for an empty one.
	 */
	private void drawRouteOnMap(ClientMapPointNavigationRouteExtended result) {
		if (mapHelper == null)
			return;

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
	 * Builds the tooltip once, anchored above the speed dial, closing on a touch inside or outside
	 * or after 10 s; each call updates the text with the object's name.
	 */
	private void showPriceTooltip(ClientObjDataExtended selectedObj) {
		boolean needRemoveAnimation = false;
		if (priceTooltip == null) {
			int displayTime = 10000;
			final Tooltip.Builder builder = new Tooltip.Builder(101);
			builder.anchor(fabSpeedDial, Tooltip.Gravity.TOP);
			final Tooltip.ClosePolicy displayInfo = new Tooltip.ClosePolicy();
			displayInfo.insidePolicy(true, needRemoveAnimation);
			displayInfo.outsidePolicy(true, needRemoveAnimation);
			builder.closePolicy(displayInfo, (long) displayTime);
			builder.withArrow(true);
			builder.withOverlay(false);
			builder.withStyleId(UiConstants.tooltipStyle);
			builder.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);
			builder.build();
			final Tooltip.TooltipView view = Tooltip.make(this, builder);
			priceTooltip = view;
		}
		priceTooltip.setText(getString(R.string.objTooltipFormat, ResourceUtils.getObjectName(this, selectedObj, 1, true, false)));
		priceTooltip.show();
	}

	/**
	 * Shows the markers and the route, then fits the camera to the route's points.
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
	 * Starts every rent due now, with one attempt per shipment until 10 s after the previous
	 * result. Error -124 adds the shipment to the failures and shows a lasting snackbar with a
	 * contact action; success removes it, dismisses the snackbar once no failures remain and
	 * reloads rents.
	 */
	private void startPendingRents(RentDataList pendingReservations) {
		if (pendingReservations == null)
			return;

		for (final RentData rent : pendingReservations) {
			// Being in enabledObjTypes blocks a second start while the first is still running.
			if (rent.shouldBeStartedNow() && !enabledObjTypes.contains(rent.ShipmentId)) {
				enabledObjTypes.add(rent.ShipmentId);
				getTripManager().reserveStandard(rent, confirmedShipmentIds.contains(rent.ShipmentId), new BaseController.ResultCallback<RentData>() {

					@Override
					public void onError(int errorCode) {
						if (errorCode == -124) {
							failedShipmentIds.add(rent.ShipmentId);

							if (emptyListSnackbar == null) {
								emptyListSnackbar = Snackbar.make(getOverlayContainer(), ErrorCodeHelper.getErrorStringId(errorCode), Snackbar.LENGTH_INDEFINITE).setAction(R.string.contactAction, new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										SelneRiaApplication.getInstance().startContact(MainActivity.this, SelneRiaEngine.getCurrentUser().CompanyName, AppContext.getInstance().getUser().UserName);
									}
								});

								TextView tv = (TextView) emptyListSnackbar.getView().findViewById(R.id.snackbar_text);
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
				// Marked after the first attempt, so repeated attempts pass true to
				// reserveStandard.
				if (!confirmedShipmentIds.contains(rent.ShipmentId))
					confirmedShipmentIds.add(rent.ShipmentId);
			}
		}
	}

	/**
	 * Hides other objects of the same sharing type, then either draws the walking route or removes
	 * an existing one.
	 */
	private void selectObject(ClientObjDataExtended item, boolean skip_createRoute) {
		for (ClientObjDataExtended object: AppContext.getInstance().getObjects())
		{
			if (object != item && object.ObjSharingType == item.ObjSharingType)
				mapHelper.removeItem(object, false);
		}
		mapHelper.refreshMap();

		if (skip_createRoute) {
			showWalkingRoute(getLastLatLng(), item);
		} else {
			if (mapOverlay2 != null)
				mapHelper.removeItem(mapOverlay2, true);
		}
	}

	/**
	 * Starts the timer only when none is running.
	 */
	private void initLocationHelper() {
		if (countdownView == null)
			countdownView = ElapsedTimer.start(SelneRiaApplication.getInstance().getTimeoutMillis(), this);
	}

	/**
	 * Parses the parking's KML and adds it to the map; parse errors are only printed and leave no
	 * layer.
	 */
	private void showKmlLayer(ParkingData parking) {
		removeParkingLayer();
		if (!TextUtils.isEmpty(parking.Kml))
		{
			byte[] kmlEncoded;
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

	/**
	 * The field itself is cleared later, in onStopped.
	 */
	private void stopLocationHelper() {
		if (countdownView != null) {
			countdownView.stop();
		}
	}

	/**
	 * Shows at most one rent-end dialog at a time and none for dismissed shipments. Minutes run
	 * from the server's current time to the stop time, e.g. 09:50 to 10:05 gives 15. Dismissing
	 * hides this shipment for good; confirming extends the reservation.
	 */
	private void showRentEndDialog(RentData rentData, boolean vibrate) {
		if (dialog2 == null && !hiddenObjIds.contains(rentData.ShipmentId)) {
			if (vibrate) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
				} else {
					v.vibrate(500);
				}
			}
			dialog2 = DialogUtils.showOkCancelDialog(this,getString(R.string.reservationEndsIn) + " " + String.format("%d", Minutes.minutesBetween(rentData.CurrentDateTime, rentData.ReservationStopDateTime).getMinutes()) + " "
							+ getString(R.string.reservationEndsUnit) + "\n\n" + getString(R.string.reservationExtendQuestion), getString(R.string.extendReservationLabel), getString(R.string.dismissLabel),
					AppContext.getInstance().getObject(rentData.ObjId) != null ? AppContext.getInstance().getObject(rentData.ObjId).ObjName : getString(R.string.unknownObjName), new DialogUtils.DialogListener() {

						@Override
						public void onNegative() {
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
	 * Coffee machines get their own Bluetooth data; for other objects the rent's BT data, or null
	 * without a rent, goes to the car connection.
	 */
	private void updateBluetoothData(RentData rentData, ClientObjDataExtended selectedObj) {

		if (carConnection != null) {
			if (selectedObj != null && selectedObj.isCoffeeMachine())
				CoffeeHelper.setBTData(selectedObj, carConnection);
			else
				carConnection.sendCarData(rentData != null ? rentData.BTData : null, getTripManager().getTags(), SelneRiaEngine.isAleL21Device());
		}

	}

	/**
	 * Loads the stop-usage questions and shows them; confirming starts the rent flow with the
	 * answers and opens the summary. Tags are joined with semicolons, e.g. [a, b] becomes "a;b".
	 */
	private void stopUsageQuestionnaire(final RentData rentData, final boolean needPayment) {
		showProgress();
		SelneRiaEngine.getQuestionnaire(rentData.ShipmentId, rentData.ObjId, getTripManager().getTags() != null ? TextUtils.join(";", getTripManager().getTags()) : null, ObjStateQuestion.QuestionnaireModes.StopUsage, needPayment, 
		new RequestEngine.Callback<ObjStateQuestionList>() {

			@Override
			public void onError(int errorCode) {
				showMessage(errorCode);
			}

			@Override
			public void onFinished() {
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
					public void onConfirmed(AsyncDialogFragment dialog) {
						getTripManager().startRent(AppContext.getInstance().getObject(rentData.ObjId), rentData, dialogFragment.getCurrentObjStateData(), false, needPayment, new BaseController.RentDataItemListener() {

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
	 * Top snackbars sit 20 px below the top, plus the rents bar height when rents show, e.g. 20 +
	 * 56 = 76 px.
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

	/**
	 * Builds a two-part text: a title, a blank line, then a hint drawn in the hint colour at 13
	 * sp.
	 */
	final CharSequence buildInfoText(ClientObjDataExtended object) {
		String driverTitle = getString(object.isScooter() ? R.string.scooterInfoTitle : R.string.vehicleInfoTitle);
		String carTitle = getString(R.string.infoHintArgument);
		SpannableString spanString = new SpannableString(driverTitle + "\n\n" + getString(R.string.infoHintFormat, carTitle.toLowerCase()));
		// the text after the title gets the hint color and a 13sp size
		int driverTitleEnd = driverTitle.length();
		spanString.setSpan(new ForegroundColorSpan(ResourceUtils.getThemeData(MainActivity.this, R.color.hintTextColor)), driverTitleEnd, spanString.length(), 0);
		// 13 sp times scaledDensity gives pixels, e.g. 13 × 3.0 = 39 px.
		spanString.setSpan(new AbsoluteSizeSpan((int) (getResources().getDisplayMetrics().scaledDensity * 13)), driverTitleEnd, spanString.length(), 0);
		return spanString;
	}

	/**
	 * Keeps the preview and the bottom bar above the collapsed panel. Example: collapsed height
	 * 200 px and left margin 16 px give a preview bottom margin of 216; with 32 dp equal to 96 px
	 * the bar's margin is 104.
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

	/**
	 * Runs the parking check in Stop mode before finishing; RentParkingCallback continues from
	 * there.
	 */
	private void requestStopParking(RentData rent) {
		showProgress();
		SelneRiaEngine.getCurrentParking(rent.ShipmentId, rent.ObjId, getTripManager().findParkingBeacons(rent), RentParkingData.RentParkingModes.Stop, false,
				new RentParkingCallback(this, rent));
	}
	
	/**
	 * The extend action shows only for a rent that can be extended.
	 */
	private void updateExtendMenu(RentData rentForObj) {

		if (optionsMenu != null)
			optionsMenu.findItem(R.id.actionExtendRent).setVisible(rentForObj != null && rentForObj.canBeExtended());
	}
    private RentedVehicleListView rentedVehicleList;
    private ParkingDetailView parkingDetailsView;
    private FrameLayout contentFrame;
    private ViewGroup bottomContainer;
    private FloatingActionButton actionButton = null;

    /**
     * The service order filter, saved and restored across recreation and handed to the order list
     * screen.
     */
    OrderFiltering orderFilter = new OrderFiltering();

    /**
     * Also shows the object menu item when the feature is on and an object is given.
     */
    @Override
    protected void refreshObjSnackbar(ClientObjDataExtended obj) {
        super.refreshObjSnackbar(obj);
        if (optionsMenu != null) {
            (optionsMenu.findItem(R.id.objOptionsMenuItem)).setVisible(SelneRiaApplication.getInstance().isObjMenuEnabled() && obj != null);
        }
    }

    /**
     * Pushes input states and Bluetooth data to the views and decides whether the lock control is
     * enabled. Because && binds tighter than ||, the control is enabled for an IoT object, or when
     * proximity is not required, or when Bluetooth works, no command is running, access and state
     * conditions hold and the rent is consumed or checks are off. The lock icon is set before and
     * after.
     */
    private void updateObjectViews(ClientObjDataExtended selectedObj, RentData selectedRent, ObjInputStateDataList objInputStateDataList, ArrayList<BTCarControlServiceData> btData) {
        rentedVehicleList.updateObjInputStates(objInputStateDataList);
        ObjInputStateData myObjData = (objInputStateDataList != null && selectedObj != null) ? objInputStateDataList.getForObj(selectedObj.ObjId) : null;

        if (myObjData != null) {
            updateLockFabIcon(myObjData);
        }
        updateDetailViews(selectedObj, selectedRent);
        if (customReservationView != null) {
            customReservationView.setInputStateData(myObjData);
        }
        // The control button is available for IoT objects, when no proximity is required,
        // or when Bluetooth is ready and the rent allows controlling the vehicle
        updateObjControlFab(selectedObj, selectedRent, selectedObj != null && selectedObj.isIOT()
                || !SelneRiaApplication.getInstance().isProximityRequired()
                || BeaconScanner.checkBluetoothAdapter(this, false, false) != null && !ObjectCommands.isCommandSenderBusy()
                && (hasSpecialAccess(selectedObj) || btData != null && btData.size() > 0)
                && (hasSpecialAccess(selectedObj) || selectedRent != null && selectedRent.isFinishedUsage() || myObjData != null && myObjData.IgnitionOff)
                && selectedRent != null && (selectedRent.isReservationConsumed()
                || forceRentCheck || SelneRiaApplication.getInstance().isReservationCheckDisabled()),
                (myObjData != null && myObjData.IgnitionOff), "updateInputStateViews");

        // Active usage also refreshes the notification with the current lock state.
        if (myObjData != null) {
            updateLockFabIcon(myObjData);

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
        return R.layout.mainLayout;
    }

    @Override
    protected int getMenuResId() {
        return R.menu.mainMenu;
    }


    /**
     * Same as the primary button without a service order.
     */
    @Override
    public void onMainAction(RentData selectedRent) {
        onPrimaryClicked(selectedRent, null);
    }

    @Override
    public void onActionClicked(ClientServiceOrder order) {
        BaseFinishActivity.start(this, StartServiceOrderActivity.class, 801, order, selectedRent);
    }

    /**
     * Once the map is loaded, shows the filtered orders: order markers missing from the new set
     * are removed and the rest added or updated. The order of the selected rent is also handed to
     * the finish view.
     */
    @Override
    public void onServiceOrders(final ClientServiceOrderList orders) {
        runWhenLoaded(new MapItemManager.ReadyListener() {
            @Override
            public void onReady() {
                ClientServiceOrderList toAdd = new ClientServiceOrderList();
                for (ClientServiceOrder order1 : orders) {
                    if (selectedRent != null && selectedRent.ServiceOrderId == order1.getId()) {
                        finishRentView.setClientServiceOrder(order1);
                    }
                    if (orderFilter.matches(order1)) {
                        toAdd.add(order1);
                    }
                }

                ClientServiceOrderList toRemove = new ClientServiceOrderList();
                for (MapItem item : mapManager.getMarkerItems()) {
                    if (item instanceof ClientServiceOrder) {
                        toRemove.add((ClientServiceOrder) item);
                    }
                }
                // removeAll compares with equals, so an order still present keeps its marker.
                toRemove.removeAll(toAdd);
                mapManager.removeItems((Collection) toRemove, false);
                mapManager.updateItems((Collection) toAdd, true);
            }
        });
    }

    @Override
    protected boolean shouldUseNfc() {
        return SelneRiaApplication.getInstance().isProximityRequired();
    }

    /**
     * The offline snackbar is created here and placed below the top bar by updateTopOffsets.
     */
    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);

        infoSnackbar = Snackbar.make(getProgressLayout(), getString(R.string.topSnackbarMessage),
                Snackbar.LENGTH_INDEFINITE);
        updateTopOffsets();
    }

    /**
     * Adds diagnostic entries under fixed keys: the object name or a placeholder, the input state,
     * and a GPS distance when no Bluetooth distance is known. The distance is the whole-number GPS
     * value, or the custom distance text when the GPS value is not valid; an empty custom text
     * falls back to the GPS number.
     */
    @Override
    protected void addExtraAppState(HashMap<String, String> dataMap) {
        super.addExtraAppState(dataMap);
        ClientObjData objData = selectedObj;
        dataMap.put("Nazwa samochodu", objData != null ? objData.ObjName : "Brak");
        dataMap.remove("Stan wejść z pojazdu");
        if (selectedObj != null && getTripManager().getObjInputState(selectedObj.ObjId) != null) {
            dataMap.put("Stan wejść z pojazdu", getTripManager().getObjInputState(selectedObj.ObjId).toShortString());
        }
        if (selectedObj != null && getLastLocation() != null) {
            CarControlActivity.CarServiceConnection connection = this.carConnection;
            if (connection == null || connection.getDistance() < 0.0) {
                dataMap.remove("Odległość do samochodu");
                String distanceToAsString;
                if (selectedObj.isDistanceValid) {
                    distanceToAsString = "~" + PriceFormatter.wholeNumberFormat.format(selectedObj.distance) + "m";
                } else {
                    distanceToAsString = selectedObjView.getCustomDistanceString();
                }

                dataMap.put("Odległość do samochodu", "GPS: " + (TextUtils.isEmpty(distanceToAsString) ? "~" + PriceFormatter.wholeNumberFormat.format(selectedObj.distance) + "m" : distanceToAsString));
            }
        }
    }

    /**
     * Notifications and the page are reset before the base class logs out.
     */
    @Override
    public void unregisterPushAndLogOut() {
        NotificationHelper.reset(this);
        showPage(UiConstants.defaultPage);
        super.unregisterPushAndLogOut();
    }

    @Override
    public void onServiceOrderSelected(ClientServiceOrder order) {
        BaseFinishActivity.start(this, UpdateServiceOrderActivity.class, 803, order, selectedRent);
    }

    /**
     * Sets up or refreshes the map after data loads. The first call requests the map
     * asynchronously and wires its callbacks; later calls clear and re-add every object. It then
     * restores a stored selection, hands over cached current rents on a fresh start and reloads
     * areas.
     */
    @Override
    protected void updateContent(SelneRiaExtendedData selneRiaData, boolean resumeAction) {
        mapFragment = (GoogleMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        updateSupportedTypes();
        if (mapFragment == null) {
            logger.warn("mapFragment is null");
            return;
        }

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
                    // One GoogleMapHelper serves as pendingLoader, mapHelper and mapManager.
                    pendingLoader = mapHelper = mapManager = new GoogleMapHelper(MainActivity.this, mapFragment, googleMap, MainActivity.this, null, false, false);
                    MainActivity.this.onMapReady();
                    // Fixed padding in pixels; setPanelCollapsedHeight later replaces the bottom
                    // value.
                    mapManager.setPadding2(50, 100, 50, 100);

                    if (SelneRiaApplication.getInstance().isChargingStationsEnabled()) {
                        loadChargingStations();
                    }

                    // After the tiles load, markers are refreshed with following switched on.
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            if (isDataReady() && !isFinishing()) {
                                refreshObjs(selectedObj, selectedRent, getObjList(), objFilter, true);
                            }
                        }
                    });

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            removeObjOverlayView();
                        }
                    });

                    googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                        @Override
                        public void onCameraMoveStarted(int reason) {
                        }
                    });
                    if (isDataReady()) {
                        refreshObjs(selectedObj, selectedRent, getObjList(), objFilter, false);
                    }
                }


            });
        } else {
            mapManager.clearItems();
            mapManager.applyItems((Collection) AppContext.getInstance().getObjects(), true);
            refreshObjs(selectedObj, selectedRent, getObjList(), objFilter, true);
        }

        updateObjControlFab(selectedObj, selectedRent, false, false, "onSelneRiaDataReadyInner");

        if (AppPreferences.getInstance().getSelectedObjId() > 0 && selectedObj == null) {
            int shipmentId = AppPreferences.getInstance().getSelectedShipmentId();
            ClientObjDataExtended selectedObj = AppContext.getInstance().getObj(AppPreferences.getInstance().getSelectedObjId());
            // The stored rent is restored only when its shipment still exists and belongs to the
            // stored object.
            RentData assignedRent = selectedObj != null && getTripManager().getRentDataList() != null && getTripManager().getRentDataList().getByShipmentId(shipmentId) != null && getTripManager().getRentDataList().getByShipmentId(shipmentId).ObjId == selectedObj.ObjId
                    ? getTripManager().getRentDataList().getByShipmentId(shipmentId)
                    : null;
            setSelectedObj(selectedObj, assignedRent, true, true, true);
        }
        if (!resumeAction) {
            // The cached rent list is handed over once and then dropped.
            if (MainActivity.class.isAssignableFrom(SelneRiaApplication.getInstance().getMainActivityClass())
                    && selneRiaData != null && selneRiaData.currentRentData != null) {
                getTripManager().setRentDataList(selneRiaData.currentRentData);
                selneRiaData.currentRentData = null;
            }

        }

        refreshObjectData(selectedObj, selectedRent);
    }

    /**
     * The selected rent wins for its own object; other objects use the base lookup.
     */
    @Override
    protected RentData findRentForObj(int objId) {
        if (selectedRent != null && selectedRent.ObjId == objId) {
            return selectedRent;
        } else {
            return super.findRentForObj(objId);
        }
    }

    /**
     * With the search card open, closing means choosing no place.
     */
    @Override
    protected void closeDrawer() {
        if (isSearchCardVisible())
            onPlaceChosen(null);
        else
            super.closeDrawer();
    }

    /**
     * Reserve action by object kind: coffee machines open their list, future-reservable objects
     * the reservation screen, car sharing first fetches the start parking cost, and all others
     * open the reservation screen at zero cost. A selection must exist.
     */
    @Override
    public void onReserveClicked() {
        if (selectedObj.isCoffeeMachine()) {
            CoffeeListActivity.Companion.start(this, selectedObj.ObjId);
        } else if(selectedObj.supportsFutureReservation()) {
            BaseReservationActivity.launchForBase(this, 301, selectedObj.ObjId);
        } else if (selectedObj.isCarSharing()) {
            showProgress();

            SelneRiaEngine.getCurrentParking(0, selectedObj.ObjId,
                    null,
                    RentParkingData.RentParkingModes.Start, false, new RequestCallback<RentParkingData>() {
                        @Override
                        public void onError(int error) {
                            showMessage(error);
                        }

                        @Override
                        public void onSuccess(RentParkingData result) {

                            if (isFinishing())
                                return;
                            // StartCost is divided by 100, e.g. 1250 becomes 12.5; a null cost
                            // gives 0.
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
        updateMenuItems(selectedObj, selectedRent);
        setDestinationPlace(place, true);

    }

    /**
     * An inactive object is switched back at once and then all objects reload; an active one first
     * asks for an inactivity reason.
     */
    @Override
    public void onServiceClicked() {
        final boolean inactive = selectedObj.isInactiveForService();
        if (inactive) {
            showLoading("set_obj_option_action_name");
            SelneRiaEngine.setObjOptionData(selectedObj.ObjId, !inactive, null, new RequestCallback<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {
                    Toast.makeText(MainActivity.this, getString(inactive ? R.string.objActivatedMessage : R.string.objDeactivatedMessage), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(int error) {
                    showMessage(error);
                }

                @Override
                public void onFinished() {
                    hideLoading("set_obj_option_action_name");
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
        // The type selector is re-evaluated after the terms of use.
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

    /**
     * The offline snackbar sits directly below the top bar; it was created on the progress layout,
     * hence the FrameLayout parameters.
     */
    @Override
    protected void updateTopOffsets() {
        super.updateTopOffsets();
        if (infoSnackbar != null) {
            View snackView = infoSnackbar.getView();
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) snackView.getLayoutParams();
            lp.topMargin = getTopBarHeight();
            lp.gravity = Gravity.TOP;
            snackView.setLayoutParams(lp);
        }
    }

    /**
     * In estimated-cost mode or with the panel expanded, the navigation icon acts like the back
     * button.
     */
    @Override
    protected void onToolbarNavigationClick() {
        if (isRentInfoVisible() || slidingPanel.isExpanded()) {
            onBackPressed();
        } else {
            super.onToolbarNavigationClick();
        }
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return (FrameLayout) findViewById(R.id.overlayContainer);
    }
    private ViewGroup containerLayout;
    private ViewGroup emptyStateContainer;
    
    private LinearLayout rentLayout = null;
    private ViewGroup listContainer;
    private FloatingActionButton fabNavigateAlt = null;
    private Snackbar btScanFailedSnackbar;
    private MaterialButton objTypeButton = null;
    private ProgressBar progressBar2 = null;
    private boolean btClientConfirmed = false;
    private boolean btScanFailConfirmed = false;

    /**
     * The rent list is written to the cache.
     */
    @Override
    protected void saveDataInBackground() {
        if (getRequestLoader() != null) {
            getRequestLoader().write(CacheManager.DataType.RentDataList, rentDataList);
        }
    }

    /**
     * Finds and wires the views: the sliding panel with its layout and slide callbacks, the
     * containers, the fabs, the speed dial menu, the object list, the panel views and the
     * Bluetooth snackbars.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {

        /* First we check if Bluetooth LE is supported on the device*/
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.w("Toast", "BLE Not Supported");
            Toast.makeText(this, "BLE Not Supported", Toast.LENGTH_SHORT).show();
        }

        slidingPanel = (SlidingUpPanel)findViewById(R.id.slidingPanel);
        slidingPanel.setCollapsedHeight((int)getResources().getDimension(R.dimen.panelCollapsedHeight));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)slidingPanel.getLayoutParams();
        // the panel starts below the status bar and the toolbar
        params.topMargin = ((Integer)DisplayUtils.getScreenSize(this).second).intValue() - DisplayUtils.getStatusBarHeight(this)
                - ResourceUtils.getThemeDimensionPixelSize(this, R.attr.toolbarHeight);
        // Example: screen height 1920, status bar 72 and toolbar 168 give a top margin of 1680 px.
        slidingPanel.setLayoutParams(params);

        slidingPanel.setPanelSlideListener(new SlidingUpPanel.PanelSlideListener() {
            @Override
            public void onPanelDrag() {
                streetViewPreview.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                fabNavigateAlt.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                updateOpenAction(selectedRent, false);
            }

            @Override
            public void onPanelCollapsed() {
                toolbar.setNavigationIcon(getToolbarStyle());
                // The search card comes back when the panel collapses.
                if (!isSearchCardVisible()) {
                    setSearchCardVisible(true);
                }
                updateTitle(viewMode, selectedRent);
                updateOpenAction(selectedRent, false);

                streetViewPreview.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                fabNavigateAlt.setVisibility(View.GONE);

                containerLayout.setBackground(ColorUtils.getDrawable(MainActivity.this, R.drawable.panelBackgroundCollapsed));
                actionButton.setVisibility(View.GONE);
            }

            @Override
            public void onPanelExpanded() {
                BaseDrawerActivity activity = MainActivity.this;
                activity.toolbar.setNavigationIcon(activity.getToolbarStyle());
                // setSearchCardVisible(false) is called only when the card is already hidden,
                // which re-runs its menu update and rent reload.
                if (!isSearchCardVisible()) {
                    setSearchCardVisible(false);
                }
                updateTitle(viewMode, selectedRent);
                updateOpenAction(selectedRent, true);
                updateStreetViewPreview(selectedObj);

                Location lastLocation = getLastLocation();
                // The navigation fabs need a known location; the alternative one replaces the main
                // one when configured.
                if (lastLocation != null) {
                    fab.setVisibility(SelneRiaApplication.getInstance().isAltNavigationEnabled() ? View.GONE : View.VISIBLE);
                    fabNavigateAlt.setVisibility(SelneRiaApplication.getInstance().isAltNavigationEnabled() ? View.VISIBLE : View.GONE);
                } else {
                    fab.setVisibility(View.GONE);
                    fabNavigateAlt.setVisibility(View.GONE);
                }

                containerLayout.setBackground(ColorUtils.getDrawable(MainActivity.this, R.drawable.panelBackgroundExpanded));
                actionButton.setVisibility(View.VISIBLE);
                adjustBottomMargins();
            }
        });

        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinatorLayout);
        // Expands the panel after the first layout, then removes itself.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                slidingPanel.expand();
                coordinatorLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        };
        coordinatorLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        progressLayout = (ProgressLayout)findViewById(R.id.progressLayout);
        contentFrame = (FrameLayout)findViewById(R.id.contentFrame);

        containerLayout = (ViewGroup)findViewById(R.id.containerLayout);
        bottomContainer = (ViewGroup)findViewById(R.id.bottomContainer);
        bottomContainer2 = (ViewGroup)findViewById(R.id.bottomContainer2);
        bottomContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A measured height of 0 falls back to a fixed height, the larger one when rents
                // exist.
                int height = bottomContainer.getMeasuredHeight();
                if (height == 0) {
                    height = (int)getResources().getDimension(getTripManager().getRentDataList() == null || getTripManager().getRentDataList().size() <= 0
                            ? R.dimen.panelCollapsedHeight : R.dimen.panelCollapsedHeightWithItems);
                }
                setPanelCollapsedHeight(height);
            }
        });

        objContainer = (ViewGroup)findViewById(R.id.objContainer);

        emptyStateContainer = (ViewGroup)findViewById(R.id.emptyStateContainer);
        emptyStateContainer.setVisibility(SelneRiaApplication.getInstance().isEmptyStateVisible() ? View.VISIBLE : View.GONE);

        destinationText = (TextView)findViewById(R.id.destinationText);
        destinationText.setVisibility(SelneRiaApplication.getInstance().isEmptyStateVisible() ? View.VISIBLE : View.GONE);

        bottomBar = (ViewGroup)findViewById(R.id.bottomBar);

        objTypeSelectionView = (ObjTypeSelectionView)findViewById(R.id.objTypeSelectionView);
        objTypeSelectionView.setOnObjTypeSelectionChangedListener(this);

        contentContainer = (ViewGroup)findViewById(R.id.contentContainer);
        objTypeButton = (MaterialButton)findViewById(R.id.objTypeButton);
        objTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks car sharing, hotel, office and base; coffee machines are not in this set.
                objTypeSelectionView.checkTypes(new ArrayList<ObjSharingType>() {
                    {
                        add(ObjSharingType.CarSharing);
                        add(ObjSharingType.Hotel);
                        add(ObjSharingType.Office);
                        add(ObjSharingType.Base);
                    }
                });
            }
        });

        fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMapCamera();
            }
        });

        fabNavigateAlt = (FloatingActionButton)findViewById(R.id.fabNavigateAlt);
        fabNavigateAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMapCamera();
            }
        });

        actionButton = (FloatingActionButton)findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map fragment's dismiss listener shows the button again.
                actionButton.setVisibility(View.GONE);
                mapFragment.showInfoPanel();
            }
        });

        fabSpeedDial = (FabSpeedDial)findViewById(R.id.fabSpeedDial);

        fabSpeedDial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first Bluetooth-discovered object wins over the selection.
                ClientObjDataExtended objData = btCarControlData != null && btCarControlData.size() > 0 ?
                    AppContext.getInstance().getObj(btCarControlData.get(0).ObjId) : selectedObj;
                onObjControlFabClicked(objData, selectedRent, null);
            }
        });

        fabSpeedDial.setMenuListener(new SimpleMenuListenerAdapter() {
            private HashMap<MenuItem, BTMenuItemData> menuItemData = new HashMap<>();

            @Override
            public boolean onPrepareMenu(NavigationMenu menu) {
                // Returning false keeps the menu closed: when the control is disabled, or when the
                // selection is not IoT and no Bluetooth data exists.
                if (!animateCamera || (!selectedObj.isIOT() && btCarControlData == null)) {
                    return false;
                }

                HashMap<Integer, ClientObjData> objs = new HashMap<>();
                for (ClientObjDataExtended obj : AppContext.getInstance().getObjs()) {
                    objs.put(obj.ObjId, obj);
                }

                ArrayList<BTMenuItemData> items = btCarControlData != null ? BTMenuItemData.GetMenuItemData(MainActivity.this,
                    btCarControlData, objs) : new ArrayList<BTMenuItemData>();
                // A single candidate is acted on directly, and with none an IoT or special
                // selection is.
                if (items.size() == 1) {
                    onObjControlFabClicked(items.get(0).ObjData, selectedRent, null);
                    return false;
                }

                if (items.size() == 0 && (selectedObj.isIOT() || ObjIdFilter.isSpecialObject(selectedObj))) {
                    onObjControlFabClicked(selectedObj, selectedRent, null);
                    return false;
                }

                menuItemData.clear();
                menu.clearAll();

                // The selected object sorts last and the rest by text; e.g. selected B with A and
                // C gives A, C, B.
                Collections.sort(items, new Comparator<BTMenuItemData>() {
                    @Override
                    public int compare(BTMenuItemData o1, BTMenuItemData o2) {
                        if (o1.ObjData.getObjId() == selectedObj.getObjId()) {
                            return 1;
                        }
                        if (o2.ObjData.getObjId() == selectedObj.getObjId()) {
                            return -1;
                        }
                        return o1.Text.compareTo(o2.Text);
                    }
                });

                for (int i = 0; i < items.size(); i++) {
                    BTMenuItemData item = items.get(i);
                    MenuItem menuItem = menu.add(item.Text);
                    menuItem.setTitle(item.Text);
                    menuItem.setIcon(item.ImgResId);
                    menuItemData.put(menuItem, item);
                }

                // The fabs hide and the overlay shows while the menu is open.
                fab.setVisibility(View.GONE);
                fabNavigateAlt.setVisibility(View.GONE);
                showProgressView();
                return true;
            }

            @Override
            public boolean onMenuItemSelected(MenuItem item) {
                // The item's NFC command travels as the call context.
                onObjControlFabClicked(menuItemData.get(item).ObjData, selectedRent, menuItemData.get(item).NfcCommand);
                hideProgressView2();
                return false;
            }

            @Override
            public void onMenuClosed() {
                super.onMenuClosed();
                hideProgressView2();
                // onLocationChanged reapplies the fab visibility.
                onLocationChanged(getLastLocation());
            }
        });

        mapOverlay = findViewById(R.id.mapOverlay);
        mapOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fabSpeedDial.closeMenu();
            }
        });

        selectedObjView = (SelectedObjView)findViewById(R.id.selectedObjView);
        selectedObjView.setOnSelectedObjActionListener(this);

        selectedOrderView = (SelectedOrderView)findViewById(R.id.selectedOrderView);
        selectedOrderView.setOnActionListener(this);

        listContainer = (ViewGroup)findViewById(R.id.listContainer);

        objRecyclerFragment = (ObjRecyclerFragment)getSupportFragmentManager().findFragmentById(R.id.objRecyclerFragment);
        objRecyclerFragment.setMultiSelectEnabled(false);
        objRecyclerFragment.setItemListener(new ItemListener<ClientObjDataExtended>() {
            @Override
            public void onItemClick(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) {
            }

            @Override
            public void onSelectionChanged(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended oldItem, ClientObjDataExtended newItem) {
                // Switches to object mode first, since setSelectedObj ignores calls in order mode.
                switchViewMode(ViewMode.Obj);
                setSelectedObj(oldItem, null,true,true, true);
                slidingPanel.expand();
            }

            @Override
            public boolean isUndoEnabled() {
                return false;
            }

            @Override
            public void onItemRemoved(UndoableViewHolder<ClientObjDataExtended> holder, ClientObjDataExtended item, int position) {
            }

            @Override
            public void onItemSwapped(ClientObjDataExtended oldItem, ClientObjDataExtended newItem) {
            }
        });

        // Both fields reference the same layout.
        finishRentLayout = rentLayout = (LinearLayout)findViewById(R.id.rentLayout);

        rentedRoomView = (RentedRoomOfficeView)findViewById(R.id.rentedRoomView);
        rentedRoomView.setOnActionListener(this);

        reservedBaseObjView = (ReservedBaseObjView)findViewById(R.id.reservedBaseObjView);
        reservedBaseObjView.setOnActionListener(this);

        rentParamsView = (RentParamsView)findViewById(R.id.rentParamsView);
        rentParamsView.setShowMoneyBoxItemsIfExist(false);
        rentParamsView.setSecondRowVisible(false);

        finishRentView = (FinishRentView)findViewById(R.id.finishRentView);
        finishRentView.setListener(this);

        rentedVehicleList = (RentedVehicleListView)findViewById(R.id.rentedVehicleList);
        rentedVehicleList.setOnRentSelectedListener(new RentedVehicleListView.OnRentSelectedListener() {
            @Override
            public void onRentSelected(RentData selectedRentData) {
                // Object mode first, for the same reason as in the list listener.
                switchViewMode(ViewMode.Obj);

                setSelectedObj(AppContext.getInstance().getObj(selectedRentData.ObjId), selectedRentData,false,true, true);
                slidingPanel.expand();
            }
        });
        
        streetViewPreview = (StreetViewPreview)findViewById(R.id.streetViewPreview);

        progressBar2 = (ProgressBar)findViewById(R.id.progressBar2);
        statusText = (TextView) findViewById(R.id.statusText);

        headerView = findViewById(R.id.headerView);
        accentBarView = findViewById(R.id.accentBarView);
        headerView.setVisibility(SelneRiaApplication.getInstance().isHeaderFooterVisible() ? View.VISIBLE : View.INVISIBLE);

        footerView = findViewById(R.id.footerView);
        footerView.setVisibility(SelneRiaApplication.getInstance().isHeaderFooterVisible() ? View.VISIBLE : View.INVISIBLE);

        // Computes the walking and estimated-cost routes.
        btController = new RouteManager(this);

        // Puts a boolean extra under a fixed key into the launch intent.
        getIntent().putExtra("DO_NOT_DISMISS_POPUP_ON_BACK_BUTTON_REQUEST_KEY", true);

        // Bluetooth warning snackbar pinned to the top; adjustSnackbarMargins changes its margin
        // later.
        btWarningSnackbar = Snackbar.make(contentFrame, getString(R.string.btWarningMessage), Snackbar.LENGTH_INDEFINITE);
        View snackbarView = btWarningSnackbar.getView();
        CoordinatorLayout.LayoutParams params2 = (CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
        params2.topMargin = getResources().getDimensionPixelSize(R.dimen.snackbarTopMargin);
        params2.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params2);

        // Shown by onServiceStatus while no car is connected; confirming in its dialog sets
        // btClientConfirmed, which keeps it hidden.
        bottomSnackbar = Snackbar.make(contentFrame, getString(R.string.btClientMessage), Snackbar.LENGTH_LONG);
        snackbarView = bottomSnackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarBackground));
        params2 = (CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
        params2.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params2);

        bottomSnackbar.setAction(R.string.snackbarActionLabel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showPositiveTextDialog(MainActivity.this, getString(R.string.btClientDialogMessage,
                    ResourceUtils.getObjectName(MainActivity.this, selectedObj, 1, true, false)), MainActivity.this.getString(R.string.dialogPositiveButton),
                    new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive() {
                        MainActivity.this.btClientConfirmed = true;
                        MainActivity.this.logger.info("BTClientSnackbar confirm button clicked");
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            }
        });

        // Shown by onServiceAlert until the user confirms its dialog.
        btScanFailedSnackbar = Snackbar.make(contentFrame, getString(R.string.btScanFailedMessage), Snackbar.LENGTH_LONG);
        snackbarView = btScanFailedSnackbar.getView();

        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarBackground));
        params2 = (CoordinatorLayout.LayoutParams)snackbarView.getLayoutParams();
        params2.gravity = Gravity.TOP;
        snackbarView.setLayoutParams(params2);

        btScanFailedSnackbar.setAction(R.string.snackbarActionLabel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogUtils.showPositiveTextDialog(MainActivity.this, getString(R.string.btScanFailedDialogMessage,
                    ResourceUtils.getObjectName(MainActivity.this, selectedObj, 1, true, false)), MainActivity.this.getString(R.string.dialogPositiveButton),
                    new DialogUtils.DialogListener() {
                    @Override
                    public void onPositive() {
                        MainActivity.this.btScanFailConfirmed = true;
                        MainActivity.this.logger.info("BTScanFailed confirm button clicked");
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            }
        });
    }
	private HashSet<Integer> trackedObjIds = new HashSet<Integer>();
	private boolean pendingUpdate = false;
	/**
	 * Mirrors the last connectivity state.
	 */
	private boolean isFlagTimeout = false;

	/**
	 * Showing the card hides the main menu group; hiding it rebuilds the menu and reloads input
	 * states and rents.
	 */
	@Override
	protected void setSearchCardVisible(boolean b) {
		super.setSearchCardVisible(b);

		if(b) {
			if (optionsMenu != null) {
				optionsMenu.setGroupVisible(R.id.menu_group_main, false);
			}
		}
		else
		{
			if (optionsMenu != null) {
				updateMenuItems(optionsMenu, getObjList(), getTripManager().getRentDataList());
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

	/**
	 * The timer value becomes the fallback elapsed value that updateReservationTime uses when trip
	 * data is stale.
	 */
	@Override
	public void onTick(double remainingPercent) {
		updateReservationTime(selectedRent, remainingPercent);
	}


	/**
	 * Offline, disables the panel views, shows the offline snackbar and, unless offline control is
	 * allowed, disables the lock control for a rent not in active usage. Back online the snackbar
	 * hides and areas load again.
	 */
	@Override
	protected void setNavigationMenuEnabled(boolean enabled)
	{
		super.setNavigationMenuEnabled(enabled);

		if(!enabled)
		{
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

		if(!enabled) {
			if (!infoSnackbar.isShown())
				infoSnackbar.show();
		}
		else
		{
			infoSnackbar.dismiss();
			refreshObjectData(getSelectedObj(), selectedRent);
		}
	}


	/**
	 * Rebuilds the visible set after the type checkboxes change and selects the nearest object
	 * among the chosen types; with none it refreshes and expands. Parking markers show only when
	 * car sharing is allowed and parking is enabled, otherwise they are removed.
	 */
	@Override
	public void onSelectionChanged(ArrayList<ObjSharingType> excludedTypes,
								   ArrayList<ObjSharingType> allowedTypes) {

		if(!isDataReady())
			return;

		ArrayList<ObjSharingType> filteringTypes = new ArrayList<ObjSharingType>(allowedTypes);
		// retainAll keeps only the types present in both lists.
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
				// Types are bit flags; an object matches when the bits overlap, e.g. 2 & 6 = 2.
				if ((type.getValue() & obj.ObjSharingType) > 0) {
					filteredList.add(obj);
					break;
				}
			}
		}

		contentContainer.setVisibility(allowedTypes.size() == 0 || objRecyclerFragment.getData() == null ||
			objRecyclerFragment.getData().size() == 0 ? View.VISIBLE : View.GONE);

		if(filteredList.size() > 0) {
			LatLng pos = null;
			if(selectedObj != null && selectedObj.getPosition() != null)
				pos = selectedObj.getPosition();
			else
				pos = getLastLatLng();

			findNearestObj(filteredList, pos, true);
		}
		else
		{
			refreshObjs(selectedObj, selectedRent, getObjList(), objFilter, false);
			slidingPanel.expand();
		}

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

	/**
	 * Runs an open or close request; while the control is disabled it is deferred until the
	 * control is enabled or the delay runs out, and on timeout a notification is posted. The final
	 * notification uses the selection's lock state when known, so a selection is required.
	 */
	@Override
	public void startAction(String action, final ClientObjDataExtended obj, final RentData rent, int delay) {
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


		Boolean actionLock = null;
		if(getTripManager().isObjUnlocked(selectedObj.ObjId) || getTripManager().isObjLocked(selectedObj.ObjId))
			actionLock = getTripManager().isObjLocked(selectedObj.ObjId);


		NotificationHelper.showRentNotification(MainActivity.this, obj, rent, actionLock, true, true, animateCamera, true);
	}

	@Override
	protected boolean isDataLoaded() {
		return isDataReady2();
	}

	/**
	 * Asks for the BeepOn command with object id 0; a toast confirms success.
	 */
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
				if(isFinishing())
					return;

				Toast.makeText(MainActivity.this, R.string.beep_on_success, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Replaces the selection with the same-id instance from the new list, or null, bypassing
	 * setSelectedObj. If the selection became unavailable and has no rent, the first rent's object
	 * or the nearest object is selected.
	 */
	@Override
	public void showShipmentStatusToasts(ArrayList<ClientObjDataExtended> asyncObjs) {
		super.showShipmentStatusToasts(asyncObjs);

		ClientObjDataExtended matchingObj = null;

		if(selectedObj != null) {
			for(ClientObjDataExtended candidate : asyncObjs)
				if(selectedObj.ObjId == candidate.ObjId) {
					matchingObj = candidate;
					break;
				}
		}

		selectedObj = matchingObj;
		applyObjData(matchingObj, selectedRent, getTripManager().getRentDataList());
		refreshObjs(selectedObj, selectedRent, asyncObjs, objFilter, false);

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

	/**
	 * Scales the map snapshot to half size, draws it first and the screen capture on top, so the
	 * map shows through transparent parts; e.g. 1080×2160 becomes 540×1080. Without a map the
	 * capture is returned as is, and a null capture gives null.
	 */
	@Override
	protected void captureScreenshot(final BitmapCallback callback){
		final Bitmap screenshot = takeScreenshot();
		if(screenshot == null) {
			callback.onBitmapReady(null);
			return;
		}

		if (mapHelper != null) {
			mapHelper.getHost().snapshot(new GoogleMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap smallBitmap) {
					smallBitmap = Bitmap.createScaledBitmap(smallBitmap, smallBitmap.getWidth() / 2, smallBitmap.getHeight() / 2, false);
					Bitmap bmOverlay = Bitmap.createBitmap(screenshot.getWidth(), screenshot.getHeight(), screenshot.getConfig());
					Canvas canvas = new Canvas(bmOverlay);
					canvas.drawBitmap(smallBitmap, 0, ResourceUtils.getThemeDimensionPixelSize(MainActivity.this, R.color.snapshot_top_offset) / 2 + DisplayUtils.getStatusBarHeight(MainActivity.this) / 2, null);
					canvas.drawBitmap(screenshot, 0, 0, null);
					callback.onBitmapReady(bmOverlay);
				}
			});
		} else {
			callback.onBitmapReady(screenshot);
		}
	}

	/**
	 * Parking markers update only when car sharing is checked; a parking area already on the map
	 * is redrawn from the new data.
	 */
	@Override
	public void setParkingData(final ParkingDataList list) {
		if(objTypeSelectionView.isCarSharingChecked()) {
			runWhenLoaded(new MapItemManager.ReadyListener() {
				@Override
				public void onReady() {
					mapHelper.updateItems((Collection) list, true);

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

	/**
	 * Closing first resets the route before reopening.
	 */
	@Override
	public void onEstimatedCostClicked() {
		if(isRentInfoVisible())
			closeRentInfo(selectedObj, selectedRent, getTripManager().getRentDataList(), true);

		showEstimatedCostView(true);
	}

	@Override
	protected void onReserveRequested(ClientObjDataExtended obj) {
		super.onReserveRequested(obj);

		setSelectedObj(obj, null, false, true, true);
		slidingPanel.expand();
	}

	/**
	 * Waits for the trip manager: an existing rent runs the lock control, a rent for the same
	 * vehicle type shows a warning, otherwise the object is selected.
	 */
	@Override
	protected void onObjUnlockRequested(final ClientObjDataExtended obj) {
		getTripManager().runWhenReady(new Runnable() {
				@Override
				public void run() {
					if(isFinishing())
						return;

					RentData r = getTripManager().getRentForObj(obj.ObjId);
					if(r != null)
						onObjControlFabClickedInner(obj, r, null);
					else
					{
						RentData vehicleRent = getTripManager().getRentForVehicleType(VehicleType.fromInteger(obj.ObjType));
						if(vehicleRent != null)
							DialogUtils.showTitledDialog(MainActivity.this, R.string.rent_for_type_exists_text, R.string.rent_for_type_exists_header, R.string.dialog_confirm, null);
						else {
							setSelectedObj(obj, null, false, true, true);
							slidingPanel.expand();
						}
					}
				}
			});
	}

	@Override
	public void setRentDataList(final RentDataList rentList) {
		// Postponed until data is ready, because applyRentList looks up objects.
		runWhenDataReady(() -> applyRentList(rentList));
	}

	/**
	 * Can arrive off the UI thread, hence the post.
	 */
	@Override
	public void onConnectivityChanged(final boolean connected) {

		isFlagTimeout = connected;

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

    /**
     * A service order finishes through its own activity. An online vehicle in active usage first
     * checks parking; a mixed rent first asks how to finish, the positive answer finishing it as a
     * foreign reservation. All other cases confirm finishing.
     */
    @Override
    public void onPrimaryClicked(RentData rent, ClientServiceOrder order) {
        if(order != null)
            BaseFinishActivity.start(this, FinishServiceOrderActivity.class, 802, order, rent);
        else if(rent.isActiveUsage()) {
            if(NetworkMonitor.isNetworkAvailable(this) && AppContext.getInstance().getObj(rent.ObjId).isVehicle()) {
                if(rent.isPrivateCorporateMixed()) {
                    DialogUtils.showCustomDialog(this, getString(R.string.finish_mixed_rent_text, getString(rent.isPrivate() ? R.string.rent_type_private : R.string.rent_type_corporate)), getString(R.string.finish_mixed_rent_positive), getString(R.string.finish_mixed_rent_negative), getString(R.string.finish_mixed_rent_header), true, new DialogUtils.DialogListener() {
                        @Override
                        public void onPositive() {
                            confirmFinishRent(rent, true, false);
                        }

                        @Override
                        public void onNegative() {
                            requestStopParking(rent);
                        }
                    });
                }
                else
                    requestStopParking(rent);
            }
            else
                confirmFinishRent(rent, false, false);
        }
        else
            confirmFinishRent(rent, false, false);
    }

	@Override
	protected int getSnackbarTopMargin() {
		// Adds the status bar and, while visible, the type selector height.
		return super.getSnackbarTopMargin() + DisplayUtils.getStatusBarHeight(this) + (objTypeSelectionView != null && objTypeSelectionView.getVisibility() == View.VISIBLE ? getResources().getDimensionPixelSize(R.dimen.obj_type_selection_height) : 0);
	}

	@Override
	protected double getLatitude2() {
		return selectedPlace != null ? selectedPlace.getLatLng().latitude : super.getLatitude2();
	}

	@Override
	public void onObjectClick(RentData st) {
		StaggeredGridActivity.launch(this, st.ObjName, st.ObjId, ClientObjMediaData.MediaTypes.CoverPhoto, 2);
	}

	/**
	 * Object taps select and, for an object without a rent, show its type card; parking taps load
	 * details when its window is open or show its area otherwise; order taps switch to the order.
	 */
	@Override
	public void onMarkerClick(MarkerMapItem markerItem) {
		removeObjOverlayView();

		 if(markerItem instanceof ClientObjDataExtended) {
			switchViewMode(ViewMode.Obj);
			ClientObjDataExtended objData = (ClientObjDataExtended)markerItem;
			setSelectedObj(objData, getTripManager().getRentForObj(objData.ObjId), false, true, true);

			if(getTripManager().isNoRent(objData.ObjId) && !isRentInfoVisible())
				showSharingView(objData);

			removeParkingLayer();
		} else if (markerItem instanceof ParkingData) {
			// A tap on a parking whose window is shown fetches its HTML details; empty HTML shows
			// nothing.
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

		mapHelper.selectItem(markerItem);
	}

	@Override
	public CarControlActivity.CarServiceConnection getCarConnection() {
		return carConnection;
	}

	@Override
	protected double getLongitude2() {
		return selectedPlace != null ? selectedPlace.getLatLng().longitude : super.getLongitude2();
	}

	/**
	 * Timer finished: the progress is cleared and the timer reference dropped.
	 */
	@Override
	public void onStopped() {
		countdownView = null;
		progressBar2.setVisibility(View.GONE);
		progressBar2.setProgress(0);
	}

	@Override
	protected RentActionsLoader createTripManager() {
		return new RentActionsLoader(this, this);
	}

	/**
	 * The Bluetooth client snackbar shows unless a car is connected or the user confirmed.
	 */
	@Override
	protected void onServiceStatus(boolean connected, boolean btEnabled) {
		super.onServiceStatus(connected, btEnabled);

		if(carConnection != null && carConnection.isConnectedToCar() ||  btClientConfirmed)
			bottomSnackbar.dismiss();
		else
			bottomSnackbar.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled only once the screen is ready.
		runWhenReady(new ActivityResultHandler(this, requestCode, data, resultCode));
	}

	/**
	 * Back order: close estimated-cost mode, close the search card, act on an expanded panel,
	 * remove parking details, then the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		if(isRentInfoVisible()) {
			closeRentInfo(selectedObj, selectedRent, getTripManager().getRentDataList(), false);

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

	/**
	 * Taps on panel views centre on the selection when collapsed and expand the panel.
	 */
	@Override
	public void onClick(View v) {
		if(v == locationButton)
			hideTooltip();
		else if(v == selectedObjView || v == rentParamsView ||
				v == finishRentView || v == rentedRoomView || v == reservedBaseObjView)
		{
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

    /**
     * Set in onPause; onResume picks the nearest object again after at least 30 s away.
     */
    Date lastUpdate = null;

    private boolean objControlFabEnabled = true;

    /**
     * With a selection, checks GPS arrival; without one, picks the nearest object once autoCenter
     * is off or rent data exists. Updates the navigation fabs either way.
     */
    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);
        if (selectedObj != null) {
            getTripManager().checkGpsArrival(selectedObj, location);
        } else if (isDataReady() && (!autoCenter || getTripManager().hasRentData())) {
            findNearestObj(getObjList(), new LatLng(location.getLatitude(), location.getLongitude()), true);
        }
        Location lastLocation = getLastLocation();
        if (lastLocation != null) {
            // The main fab shows only with a collapsed panel, no loading and the alternative fab
            // off.
            fab.setVisibility(SelneRiaApplication.getApp().useAltNavigateFab() || !slidingPanel.isCollapsed() || isLoading ? View.GONE : View.VISIBLE);
            fabNavigateAlt.setVisibility(SelneRiaApplication.getApp().useAltNavigateFab() && slidingPanel.isCollapsed() && !isLoading ? View.VISIBLE : View.GONE);
        } else {
            fab.setVisibility(View.GONE);
            fabNavigateAlt.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the selected marker and drops the parking area.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if (selectedObj != null) {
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

    /**
     * Handles menu items; the filter toggles between All and for-sale only, the latter forcing car
     * sharing and hiding the selector. The base handler still runs afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_contact) {
            SelneRiaApplication.getApp().startContact(this, SelneRiaEngine.getCurrentUser().CompanyName,
                    AppContext.getInstance().getCurrentUser().UserName);
        } else if (item.getItemId() == R.id.menu_report_problem) {
            openReportProblem(selectedObj);
        } else if (item.getItemId() == R.id.menu_navigate && selectedObj != null && selectedObj.getPosition() != null) {
            NavigationHelper.navigate(this, selectedObj.getPosition(), selectedObj.LastSampleRec.getShortAddress());
        }  else if (item.getItemId() == R.id.menu_end_rent) {
            showRentEndDialog(selectedRent, false);
        } else if (item.getItemId() == R.id.menu_beacon_key) {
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
            // Example: All becomes OnlyForeSale with the for-sale icon; tapping again returns to
            // All.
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
            refreshObjs(selectedObj, selectedRent, getObjList(), objFilter, false);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the unlock manager, map location, network listening and the lock control; an active
     * rent's notification is updated.
     */
    @Override
    protected void onPause() {
        if (SelneRiaApplication.getApp().isUnlockManagerEnabled()) {
            UnlockManager.shutdown(this);
        }
        lastUpdate = DateUtils.now();
        if (pendingLoader != null) {
            pendingLoader.setupMap(false);
        }

        NetworkMonitor.unregisterListener(this, this);

        updateObjControlFab(selectedObj, selectedRent, false, false, "onPause");

        if (selectedRent != null && selectedRent.isActiveUsage()) {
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
            orderFilter = (OrderFiltering) savedInstanceState.getSerializable("SERVICE_ORDER_FILTERING_KEY");
        }
    }

    /**
     * The tutorial comes first and ends this call; otherwise the map is set up, listeners
     * registered and the nearest object re-picked after a long enough absence.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!AppPreferences.getInstance().isTutorialPassed() && SelneRiaApplication.getApp().isTutorialRequired()) {
            SelneRiaApplication.getApp().openTutorial(this);
            return;
        }
        selectedObjView.setCustomDistance(null, R.color.distance_default);
        if (customReservationView != null) {
            customReservationView.setLabel(null, -1);
        }

        if (pendingLoader != null) {
            pendingLoader.setupMap(hasLocationPermission());
            if (selectedObj != null && selectedPlace == null) {
                centerOnObject(selectedObj, false);
            }
        }
        updateLocationUi(NfcHelper.isNfcSupported(this) && !NfcHelper.isNfcEnabled(this));
        NetworkMonitor.registerListener(this, this);
        if (AppContext.getInstance().isDataLoaded() && !isRentInfoVisible()) {
            if (getTripManager().hasRentData()) {
                if (getTripManager().isRentDataEmpty() || selectedObj == null
                        || getTripManager().isNoRent(selectedObj.ObjId)) {
                    if (lastUpdate != null) {
                        Date now = DateUtils.now();
                        // 0.5 minutes means 30 seconds, e.g. a 45-second pause triggers the
                        // re-pick.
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
            onCarDataReceived(null, null, false);
        }
    }

    /**
     * Runs on the UI thread: stores the Bluetooth list, derives the beacon distance and updates
     * labels, the beacon-key menu item and the lock control.
     */
    @Override
    protected void onCarDataReceived(final BTCarControlServiceData cacheData,
                                     final ArrayList<BTCarControlServiceData> dataList, final boolean carConnected) {
        super.onCarDataReceived(cacheData, dataList, carConnected);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                btCarControlData = dataList;

                // lastBeaconResultDistance divided by 1000, e.g. 2500 gives 2.5, shown as "~2.5m",
                // "~3m" in the custom view and "2.5" in the room view; no cache gives -1 and no
                // label.
                double distance = cacheData != null ? (cacheData.lastBeaconResultDistance.get() / 1000.0) : -1.0;

                if (selectedObj != null) {
                    getTripManager().checkBeaconArrival(selectedObj, distance);
                }

                selectedObjView.setCustomDistance(distance > -1.0 ? "~" + String.format("%.1f", distance) + "m" : null,
                        carConnected ? R.color.distance_connected : R.color.distance_default);
                if (customReservationView != null) {
                    customReservationView.setLabel( distance > -1.0 ? "~" + String.format("%.0f",  distance) + "m" : null,
                            carConnected ? R.color.distance_connected : R.color.distance_default);
                }

                // Room labels and the beacon-key item need the beacon to belong to the selected
                // rent's BT data.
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
        // The NFC tracker gets the current car connection.
        nfcSync.setConnection(carConnection);
    }

    @Override
    protected void onTagFound(final String uuid) {
        super.onTagFound(uuid);
        // The tag is stored and handled on the next rent-list pass.
        nfcSync.setNfcUuid(uuid);
    }

    @Override
    protected void setupToolbar() {
        // Re-enables automatic selection on toolbar setup.
        autoCenter = true;
        super.setupToolbar();
    }

    @Override
    public void setPaymentStatus(ClientPaymentStatusData paymentStatus) {
        super.setPaymentStatus(paymentStatus);
        // Reservation is allowed only while no payment status is pending.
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
        if (!btScanFailConfirmed) {
            btScanFailedSnackbar.show();
        } else {
            btScanFailedSnackbar.dismiss();
        }
    }

    /**
     * Applies theme colours to the panel views; inverted colours give header and footer the
     * primary colour and views the secondary one, otherwise the reverse.
     */
    @Override
    protected void showPage(int newPageIndex) {
        applyTheme(newPageIndex, false, false);
        super.showPage(newPageIndex);
        int primaryColor = ResourceUtils.getThemeData(this, R.color.colorPrimary);
        int secondaryColor = ResourceUtils.getThemeData(this, R.color.colorSecondary);
        int surfaceColor = ResourceUtils.getThemeData(this, R.color.colorSurface);

        statusText.setTextColor(primaryColor);
        statusText.setBackgroundColor(surfaceColor);

        int headerFooterColor = SelneRiaApplication.getApp().useInvertedColors() ? primaryColor : secondaryColor;
        int viewsColor = SelneRiaApplication.getApp().useInvertedColors() ? secondaryColor : primaryColor;
        // In both cases this resolves to the primary colour.
        int backgroundColor = !SelneRiaApplication.getApp().useInvertedColors() ? viewsColor : headerFooterColor;

        headerView.setBackgroundColor(headerFooterColor);
        footerView.setBackgroundColor(headerFooterColor);

        rentParamsView.applyTextColor(headerFooterColor, selectedRent);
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

    /**
     * Receives area KML and adds it as a map layer or a plain layer, chosen at construction.
     */
    private class AreaLoadCallback implements RequestCallback<String> {
        private boolean useMapLayer;

        public AreaLoadCallback(boolean useMapLayer) {
            this.useMapLayer = useMapLayer;
        }

        private void showArea(String response, final boolean asMapLayer) {
            if (MainActivity.this.isFinishing()) {
                return;
            }
            // Shown only for a vehicle selection and only if this callback is the latest object or
            // group callback. The line width is scaled, e.g. density 3 turns width 2 into 6.0.
            if (MainActivity.this.selectedObj != null && MainActivity.this.selectedObj.isVehicle()
                    && (this == MainActivity.this.objLoadCallback || this == MainActivity.this.groupLoadCallback)
                    && response != null) {
                // scale the line width of the area to the screen density
                final String kml = response.replace("<width>2</width>",
                        "<width>" + DisplayUtils.dpToPx(2.0F, MainActivity.this) + "</width>");
                MainActivity.this.runWhenLoaded(new MapItemManager.ReadyListener() {
                    @Override
                    public void onReady() {
                        try {
                            byte[] bytes = Build.VERSION.SDK_INT >= 19 ? kml.getBytes(StandardCharsets.UTF_8)
                                    : kml.getBytes(Charset.forName("UTF-8"));
                            ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                            // Map layers go to mapMarkers through the map manager and plain layers
                            // to kmlLayers; clearKmlLayers removes both.
                            if (asMapLayer) {
                                KmlMapLayer mapLayer = new KmlMapLayer(MainActivity.this.pendingLoader.getHost(), stream,
                                        MainActivity.this.getApplicationContext());
                                MainActivity.this.pendingLoader.refreshItem(mapLayer, true);
                                MainActivity.this.mapMarkers.add(mapLayer);
                            } else {
                                KmlLayer layer = new KmlLayer(MainActivity.this.pendingLoader.getHost(), stream,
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
     * After a successful open, starts the rent flow for the rent.
     */
    private class OpenLockCallback implements BaseController.BaseResultCallback<Void> {
        private RentData rent;
        private ClientObjDataExtended obj;

        public OpenLockCallback(ClientObjDataExtended obj, RentData rent) {
            this.rent = rent;
            this.obj = obj;
        }

        @Override
        public void onError(int errorCode) {
            MainActivity activity = MainActivity.this;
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
            // The start screen opens unless disabled or for a service order.
            if (SelneRiaApplication.getApp().isStartRentScreenEnabled(true) && !rent.isServiceOrder()) {
                RentQuestionnaireActivity.launch(MainActivity.this, StartRentActivity.class, 1,
                        rent, obj, AppContext.getInstance().getObjById(rent.MasterObjId), true, null, false, false, false);
            } else {
                // Otherwise starts usage directly; rents reload on success and on cancellation.
                MainActivity.this.getTripManager().startUsageFlow(obj, rent, null, new BaseController.CancellableResultCallback<RentData>() {
                    @Override
                    public void onError(int errorCode) {
                        if (MainActivity.this.isFinishing()) {
                            return;
                        }
                        MainActivity.this.showMessage(errorCode);
                    }

                    @Override
                    public void onCancelled() {
                        if (MainActivity.this.isFinishing()) {
                            return;
                        }
                        // Rents are reloaded both on cancellation and on success.
                        MainActivity.this.getTripManager().loadRentData(true);
                    }

                    @Override
                    public void onSuccess(RentData data) {
                        MainActivity.this.getTripManager().loadRentData(true);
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
