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

import m.b.a.a0;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.access.AccessRules;
import app.soldarel.commands.CarControlState;
import app.ui.config.AppConfig;
import app.ui.Session;
import n.a.a.a.b.overlays.MapItemManager;
import map.items.DefaultPolylineItem;
import map.items.KmlMapLayer;
import map.items.MarkerMapItem;
import app.settings.UserSettings;
import app.dashboard.viewmodel.AppContext;
import app.shared.tools.ObjFormatter;
import app.util.RouteManager;
import app.shared.tools.StateWatcher;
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
import pl.garbevio.m.comboclientmobile.tools.DataMonitor;

/**
 * Main map screen that shows shareable objects and orders, the user's rents and reservations, and
 * the car control dial. It listens to map, data and rent-state events and the callbacks of its
 * panel views.
 */
public class MainActivity extends BaseDrawerActivity implements View.OnClickListener, MapItemManager.MapEventListener,
        StateWatcher.Listener, DataMonitor.Listener, FinishRentView.Listener, SelectedObjView.Listener,
        ObjTypeSelectionView.SelectionListener, RentedRoomOfficeView.Listener, ReservedBaseObjView.Listener,
        SelectedOrderView.Listener {

    /**
     * Which kind of item the screen is working with. The one-time initial zoom in refreshObjs runs
     * only in Obj mode.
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
    private View footerView;
    private RentDataList rentDataList;
    DefaultPolylineItem routeItem;
    private DefaultPolylineItem estimatedRouteItem;
    private EstimatedCostTarget startCostTarget;
    private EstimatedCostTarget endCostTarget;
    private ArrayList<BTCarControlServiceData> btServices;
    private CoordinatorLayout rootLayout;
    private SlidingUpPanel slidingPanel;
    private StateWatcher stateWatcher;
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
    private ViewMode viewMode = ViewMode.Obj;
    private boolean initialized = false;
    private boolean restoring = false;
    private RouteManager routeManager = null;
    private SelectedObjView selectedObjView = null;
    private SelectedOrderView selectedOrderView = null;
    private RentedRoomOfficeView rentedRoomOfficeView = null;
    private ReservedBaseObjView reservedBaseObjView = null;
    private it.sephiroth.android.library.tooltip.e_2.f_2 tooltip = null;
    private StreetViewPreview streetViewPreview = null;
    ObjTypeSelectionView objTypeSelectionView = null;
    private LinearLayout bottomBar = null;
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
    private HashSet<Integer> hiddenObjIds = new HashSet<>();
    private HashSet<Integer> notifiedObjIds = new HashSet<>();
    private HashSet<Integer> checkedObjIds = new HashSet<>();
    private ArrayList<KmlLayer> kmlLayers = new ArrayList<>();
    private ArrayList<KmlMapLayer> kmlMapLayers = new ArrayList<>();
    private Pair<ParkingData, KmlLayer> parkingLayer = null;
    boolean firstStart = true;
    private CarControlState carControlState = new CarControlState();
    private boolean locationRequested = false;
    private boolean permissionAsked = false;
    private androidx.appcompat.app.d confirmDialog = null;
    private androidx.appcompat.app.d infoDialog = null;
    private HashSet<Integer> pendingObjIds = new HashSet<>();
    private boolean refreshPending = false;
    private Place selectedPlace = null;
    private boolean initialZoomDone = false;
    private boolean ordersLoaded = false;
    OrderFiltering orderFiltering = new OrderFiltering();
    private ObjFiltering objFiltering = new ObjFiltering();
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;
    private int panelHeight = 0;
    private AreaLoadCallback areaLoadCallback = null;
    private AreaLoadCallback parkingLoadCallback = null;
    private LatLng lastCameraTarget = null;
    private float lastZoom = -1.0F;
    Date lastRefreshDate = null;
    private boolean showTooltips = true;
    private ArrayList<Integer> shownNotificationIds = new ArrayList<>();

    private CharSequence getObjTypeLabel(ClientObjDataExtended extended) {
        return getString(extended.isScooter() ? R.string.scooterLabel : R.string.vehicleLabel);
    }

    /**
     * While a car control command is in progress the icon is left alone, so a state update cannot
     * overwrite it mid-command.
     */
    private void updateLockFabIcon(ObjInputStateData data) {
        if (carControlInProgress) {
            return;
        }
        // No input data shows the locked icon. Ignition on shows unlocked, and closed locks with
        // ignition off show locked.
        if (data == null) {
            ((FloatingActionButton) carControlDial.findViewById(R.id.lockFab)).setImageResource(R.drawable.fabLocked);
        } else if (!data.IgnitionOff) {
            ((FloatingActionButton) carControlDial.findViewById(R.id.lockFab)).setImageResource(R.drawable.fabUnlocked);
        } else if (data.LocksOpen) {
            // Locks are open with ignition off. If the user neither opened the object nor is
            // actively using it, the StarterLock flag picks the icon; otherwise it is always
            // starter-locked.
            if (!getRentManager().isOpenedByUser(data.ObjId) && !getRentManager().isInActiveUsage(data.ObjId)) {
                ((FloatingActionButton) carControlDial.findViewById(R.id.lockFab))
                        .setImageResource(data.StarterLock ? R.drawable.fabStarterLocked : R.drawable.fabUnlocked);
            } else {
                ((FloatingActionButton) carControlDial.findViewById(R.id.lockFab))
                        .setImageResource(R.drawable.fabStarterLocked);
            }
        } else {
            ((FloatingActionButton) carControlDial.findViewById(R.id.lockFab)).setImageResource(R.drawable.fabLocked);
        }
    }

    /**
     * OutsideDumpZone and any unrecognised reason value both fall back to the default text.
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

    private void updateOpenAction(RentData data, boolean allowed) {
        setOpenActionVisible(data != null && data.canBeOpened() && allowed);
    }

    /**
     * Route and cost target markers are always taken off the map. Their references are cleared
     * only when clearRoute is set, so without it they can be shown again later. Traffic is reset
     * to the user's setting.
     */
    private void closeRentInfo(ClientObjDataExtended extended, RentData data, RentDataList list, boolean clearRoute) {
        rentInfoView.setVisibility(View.GONE);
        toolbar.setNavigationIcon(getHomeNavigationIcon());
        restoreSelectedObj(extended);
        if (mapManager != null) {
            if (estimatedRouteItem != null) {
                mapManager.removeItem(estimatedRouteItem, true);
                if (clearRoute) {
                    estimatedRouteItem = null;
                }
            }
            if (startCostTarget != null) {
                mapManager.removeItem(startCostTarget, true);
                if (clearRoute) {
                    startCostTarget = null;
                }
            }
            if (endCostTarget != null) {
                mapManager.removeItem(endCostTarget, true);
                if (clearRoute) {
                    endCostTarget = null;
                }
            }
            mapManager.getGoogleMap().setTrafficEnabled(UserSettings.Companion.getInstance().isTrafficEnabled());
            if (extended != null && extended.hasValidPosition()) {
                moveCameraTo(extended.getPosition());
            }
        }
        selectedObjView.setEstimatedCostButtonVisible(true);
        // The estimated cost button on the finish view is hidden for service orders.
        finishRentView.setEstimatedCostButtonVisible(!(data != null && data.isServiceOrder()));
        refreshObjs(extended, data, getAllObjs(), objFiltering, false);
    }

    /**
     * Updates distances, map markers, the selected views and the object list for one pass.
     * Removing the selected object hands over to a new selection and ends the pass early.
     */
    private void refreshObjs(ClientObjDataExtended selected, RentData data, ArrayList<ClientObjDataExtended> list,
            ObjFiltering filtering, boolean followSelected) {
        for (ClientObjDataExtended obj : list) {
            obj.updateByLocation(getUserLatitude(), getUserLongitude());
        }
        // Zoom once to the user and all objects while nothing is selected yet
        if (selected == null && getRentManager().isReady() && !initialZoomDone && viewMode == ViewMode.Obj) {
            Iterator<ClientObjDataExtended> iterator = list.iterator();
            while (iterator.hasNext() && !iterator.next().hasPosition()) {}
            if (mapManager != null) {
                ArrayList<LatLng> points = new ArrayList<>();
                if (getLastLocation() != null) {
                    points.add(getUserLatLng());
                }
                // Zoom points come from every known object, not only the passed list. The user's
                // position is included when a location is known.
                for (ClientObjDataExtended obj : AppContext.getInstance().getObjs()) {
                    if (obj.hasValidPosition()) {
                        if (!mapManager.contains(obj) && matchesFilter(obj, filtering)) {
                            mapManager.addItem(obj, false);
                        }
                        points.add(new LatLng(obj.getPosition().latitude, obj.getPosition().longitude));
                    }
                }
                if (points.size() > 0) {
                    zoomToPoints(points);
                }
                if (!mapManager.isAnimating()) {
                    mapManager.refresh();
                }
                // The flag is set only when the map exists, so without a map the initial zoom is
                // retried on a later pass.
                initialZoomDone = true;
            }
        }
        if (mapManager != null) {
            for (ClientObjDataExtended obj : list) {
                // Only objects with no rent of their own are removed. They go when unavailable,
                // when rent info is open for another object, or when they fail the filter.
                if (getRentManager().isReady() && getRentManager().findRentFor(obj.ObjId) == null
                        && (!obj.isAvailable() || obj != selected && isRentInfoVisible() || !matchesFilter(obj, filtering))) {
                    mapManager.removeItem(obj, false);
                    // The selected object just left the map. A rent on a different object
                    // reselects that object; with no rent, the object nearest to the old position,
                    // or to the user, is selected.
                    if (obj == selected) {
                        RentReservationBase rent = selectedRent;
                        if (rent != null) {
                            if (rent.ObjId != obj.ObjId) {
                                selectObj(AppContext.getInstance().getObj(selectedRent.ObjId), data, false, false, true);
                            }
                        } else {
                            selectNearestObj(list, selected.hasValidPosition() ? selected.getPosition() : getUserLatLng(), true);
                        }
                        // Returning here skips the remaining objects, the stale-marker sweep, the
                        // selected views and the list update in this pass.
                        return;
                    }
                }
                if (obj.hasValidPosition() && matchesFilter(obj, filtering)
                        && (list.contains(obj) || !mapManager.contains(obj))
                        && (obj == selected || getRentManager().isVisibleOnMap(obj.ObjId) && !isRentInfoVisible())
                        && obj.isAvailable()) {
                    ClientRecData lastSample = obj.LastSampleRec;
                    SelneRiaRecord record;
                    boolean forcedActive;
                    // The icon is forced active unless the last sample carries an inactivity note.
                    if (lastSample != null && (record = lastSample.ATRec) != null && record.ObjInactivityNote != null) {
                        forcedActive = false;
                    } else {
                        forcedActive = true;
                    }
                    obj.setForcedActiveMapIcon(forcedActive);
                    LatLng previousPosition = mapManager.getItemPosition(obj);
                    mapManager.updateItem(obj, false);
                    if (obj == selected) {
                        // The camera follows only a reserved or in-use selection, and only if its
                        // old marker was on screen or unknown. A user who panned away is not
                        // pulled back.
                        if (followSelected
                                && (getRentManager().isReservedByUser(selected.ObjId)
                                || getRentManager().isInActiveUsage(selected.ObjId))
                                && (previousPosition == null || mapManager.isOnScreen(previousPosition))) {
                            followObj(obj, false);
                        }
                        if (isRentInfoVisible()) {
                            rentInfoView.setObj(selected);
                        }
                    }
                }
            }
            // Drops markers for objects missing from the list. Other map items, such as routes and
            // cost targets, are kept.
            for (MarkerMapItem item : mapManager.getItems()) {
                if (item instanceof ClientObjDataExtended && !list.contains(item)) {
                    mapManager.removeItem(item, false);
                }
            }
            mapManager.refresh();
        }
        updateSelectedViews(selected, data);
        if (objRecyclerFragment != null) {
            // Filtered-out and rented objects leave the list, and the index steps back after each
            // removal so the next item is not skipped.
            ArrayList listed = sortObjs(list, 0);
            for (int i = 0; i < listed.size(); i++) {
                if (!matchesFilter((ClientObjDataExtended) listed.get(i), filtering)
                        || getRentManager().findRentFor(((ClientObjDataExtended) listed.get(i)).ObjId) != null) {
                    listed.remove(i);
                    i--;
                }
            }
            listed.remove(selected);
            // Only the first car sharing objects up to the configured limit are listed
            boolean limitReached = false;
            int carSharingCount = 0;
            for (int i = 0; i < listed.size(); i++) {
                if (((ClientObjDataExtended) listed.get(i)).isCarSharing()) {
                    if (limitReached) {
                        listed.remove(i);
                        i--;
                    } else {
                        carSharingCount++;
                        if (carSharingCount == AppConfig.getInstance().getMaxCarSharingItems()) {
                            limitReached = true;
                        }
                    }
                }
            }
            // A change means a different size, or a different object by identity at any position.
            // Otherwise only refresh is called and the adapter data stays.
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
                    // Minimum height is the count times the item height, e.g. 4 items at 72 px
                    // give 288 px.
                    objRecyclerFragment.getView().setMinimumHeight(
                            listed.size() * getResources().getDimensionPixelSize(R.dimen.objListItemHeight));
                }
                objRecyclerFragment.setData(listed);
            } else {
                objRecyclerFragment.refresh();
            }
            // The empty view shows when no object type is selected or the list is empty.
            emptyListView.setVisibility(objTypeSelectionView.getSelectedTypes().size() != 0
                    && objRecyclerFragment.getData().size() != 0 ? View.GONE : View.VISIBLE);
        }
    }

    private void hideTooltip() {
        it.sephiroth.android.library.tooltip.e_2.f_2 view = tooltip;
        if (view != null) {
            view.b();
        }
    }

    /**
     * Sets map icon overrides from each object's first rent. Objects without a reserved, consumed
     * or active rent get their override cleared. A null list changes nothing.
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
                // The reserved icon is used only when the reservation is neither consumed nor in
                // active usage.
                boolean reservedOnly = !firstRentFor.isActiveUsage() && !firstRentFor.isReservationConsumed();
                // A vehicle is not touched when rent state icons are off, so any override it
                // already has is kept.
                if (extended.isVehicle() && AppConfig.getInstance().useRentStateIcons()) {
                    extended.setOverriddenMapIcon(((BitmapDrawable) getDrawable(reservedOnly
                            ? AppConfig.getInstance().getReservedIcon(extended)
                            : AppConfig.getInstance().getRentedIcon(extended))).getBitmap());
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
                continue;
            }
            extended.setOverriddenMapIcon(null);
        }
        if (mapManager != null) {
            // Only objects already on the map are redrawn.
            for (ClientObjDataExtended extended : objs) {
                if (mapManager.contains(extended)) {
                    mapManager.updateItem(extended, false);
                }
            }
            mapManager.refresh();
        }
    }

    private void removeObjOverlayView() {
        FrameLayout layout = objOverlayView;
        if (layout != null) {
            // The click listener is cleared before removal. The field ends up null even when no
            // overlay was shown.
            layout.setOnClickListener(null);
            getProgressLayout().removeView(objOverlayView);
        }
        objOverlayView = null;
    }

    /**
     * Sets the collapsed height of the sliding panel and keeps the map's bottom padding equal to
     * it, so map content is not hidden under the panel.
     */
    private void setPanelCollapsedHeight(int collapsedHeight) {
        // A zero root height means layout has not happened yet, so the panel setup waits for the
        // first global layout.
        if (rootLayout.getHeight() > 0) {
            slidingPanel.setCollapsedHeight(collapsedHeight);
            slidingPanel.setVisibility(View.VISIBLE);
            panelContent.setMinimumHeight(rootLayout.getHeight() - slidingPanel.getTopMargin());
        } else {
            // Layout not measured yet, apply once it is
            float height = collapsedHeight;
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    MainActivity.this.slidingPanel.setCollapsedHeight((int) height);
                    MainActivity.this.slidingPanel.setVisibility(View.VISIBLE);
                    MainActivity.this.panelContent.setMinimumHeight(MainActivity.this.rootLayout.getHeight()
                            - MainActivity.this.slidingPanel.getTopMargin());
                    // The listener removes itself after its first call, so the deferred setup runs
                    // once. Below API 16 only the older method name exists.
                    if (Build.VERSION.SDK_INT < 16) {
                        MainActivity.this.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        MainActivity.this.rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        }
        // Padding is applied right away, even if the panel itself is set up later.
        if (mapManager != null) {
            mapManager.setPadding(mapManager.getPaddingLeft(), mapManager.getPaddingTop(),
                    mapManager.getPaddingRight(), collapsedHeight);
        }
    }

    /**
     * True when any address component of type "country" has the short name "PL".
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
     * Shows the remaining reservation time and triggers expiry once it has run out. A null rent
     * changes nothing.
     */
    private void updateReservationTime(RentData data, double elapsedSeconds) {
        if (data == null) {
            return;
        }
        // With fresh data the elapsed time is taken from the server clock
        double elapsedMinutes = (a0.p(getRentManager().getLastUpdateTime(), m.b.a.b.N()).n() < 60
                ? a0.p(data.ReservationStartDateTime, data.CurrentDateTime).n()
                + a0.p(data.CurrentDateTimeLocal, m.b.a.b.N()).n() : elapsedSeconds) / 60.0;
        // The expression above and the elapsedSeconds fallback must both be in seconds, as the
        // total is divided by 60 to get minutes.
        double totalMinutes = a0.p(data.ReservationStartDateTime, data.ReservationStopDateTime).n() / 60.0;
        if (reservationTimeView != null) {
            reservationProgress.setVisibility(View.GONE);
            reservationTimeView.setTime(totalMinutes - elapsedMinutes);
        } else {
            ProgressBar bar = reservationProgress;
            double remainingMinutes = totalMinutes - elapsedMinutes;
            // With 20 minutes total and 5 elapsed, 15 remain and the bar shows 75.
            bar.setProgress((int) (remainingMinutes / totalMinutes * 100.0));
            // Remaining minutes are rounded up, so 14.2 shows as 15.
            reservationTimeText.setText(getString(R.string.reservationTimeLeft,
                    ObjFormatter.formatObjName(this, selectedObj, 1, true, false),
                    (int) Math.ceil(remainingMinutes) + " " + getString(R.string.minutesShort)));
            reservationProgress.setVisibility(View.VISIBLE);
        }
        // Rents coming from a future reservation never trigger expiry here.
        if (elapsedMinutes >= totalMinutes && !data.isFromFutureReservation()) {
            onReservationExpired();
        }
    }

    /**
     * A special user has access to every object. Otherwise access depends on the object being
     * special, and a null object gives false.
     */
    private boolean hasSpecialAccess(ClientObjDataExtended extended) {
        return Session.getCurrentUser() != null && AccessRules.isSpecialUser(Session.getCurrentUser().UserId)
                || extended != null && AccessRules.isSpecialObj(extended);
    }

    /**
     * Maps every rent except the one sharing the given rent's shipment id to its shipment info, or
     * to null when none is found, so each remaining rent has an entry. A null list changes
     * nothing.
     */
    private void updateRentedVehicleList(RentDataList list, RentData data) {
        if (list == null) {
            return;
        }
        HashMap map = new HashMap<>();
        Iterator<RentData> iterator = list.iterator();
        while (iterator.hasNext()) {
            RentReservationBase base = (RentData) iterator.next();
            if (data != null && base.ShipmentId == data.ShipmentId) {
                continue;
            }
            if (getRentManager().findShipmentInfo(base.ShipmentId) != null) {
                map.put(base, getRentManager().findShipmentInfo(base.ShipmentId));
            }
            if (!map.containsKey(base)) {
                map.put(base, null);
            }
        }
        rentedVehicleListView.setData(map);
    }

    /**
     * False while the rent info view has not been created.
     */
    private boolean isRentInfoVisible() {
        FrameLayout layout = rentInfoView;
        return layout != null && layout.getVisibility() == View.VISIBLE;
    }
}
