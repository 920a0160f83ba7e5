package pl.cysavo.pda.android.alttaxishared.activities;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import n.a.a.a.b.overlays.MapItemManager;
import map.items.DefaultPolylineItem;
import map.items.KmlMapLayer;
import app.history.tasks.RequestEngine;
import app.util.DateUtils;
import app.util.ElapsedTimer;
import app.util.ResourceUtils;
import app.util.ScreenFlags;
import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.selneria.application.SelneRiaApplication;
import app.rent.cache.PendingOperation;
import app.soldarel.commands.CarControlState;
import app.soldarel.commands.NotificationHelper;
import app.selneria.engine.SelneRiaEngine;
import app.prefs.AppPreferences;
import io.github.yavski.fabspeeddial.FabSpeedDial;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

import m.b.a.a0;
import pl.cysavo.pda.android.alttaxishared.data.ChargingStationDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ObjFiltering;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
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
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjRelationData;
import pl.cysavo.pda.android.shared.view.SlidingUpPanel;
import pl.cysavo.pda.android.shared.view.StreetViewPreview;
import pl.garbevio.m.comboclientmobile.model.ObjSharingType;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;

public class MainActivity extends BaseDrawerActivity implements View.OnClickListener,
        MapItemManager.MapEventListener, ElapsedTimer.TimerListener, NetworkMonitor.NetworkListener,
        FinishRentView.RentActionListener, SelectedObjView.SelectedObjActionListener,
        ObjTypeSelectionView.SelectionListener, RentedRoomOfficeView.ActionListener,
        ReservedBaseObjView.OnActionListener, SelectedOrderView.SelectedOrderActionListener {

    private SlidingUpPanel slidingPanel;
    private SelectedObjView selectedObjView = null;
    private RentedRoomOfficeView rentedRoomView = null;
    private ReservedBaseObjView reservedBaseObjView = null;
    private ViewGroup bottomContainer2; //special for custom reservation view
    private BaseRentView customReservationView;

    private it.sephiroth.android.library.tooltip.e_2.f_2 priceTooltip = null;
    private StreetViewPreview streetViewPreview = null;
    ObjTypeSelectionView objTypeSelectionView = null;
    private LinearLayout finishRentLayout = null;
    private RentParamsView rentParamsView = null;
    private FinishRentView finishRentView = null;

    private FabSpeedDial fabSpeedDial = null;

    private boolean isLoading = false;
    private View mapOverlay = null;


    private RentDataList rentDataList;

    private TextView statusText = null;
    private ArrayList<KmlMapLayer> mapMarkers = new ArrayList<>();

    RentData selectedRent; //null when no current rent

    ClientObjDataExtended selectedObj; //null when no selected car

    RentInfoView estimatedCostView;

    /**
     * True until the first rent list has been applied.
     */
    boolean autoCenter = true;

    private CarControlState nfcSync = new CarControlState();
    private ArrayList<BTCarControlServiceData> btCarControlData;

    private Snackbar infoSnackbar;
    private Snackbar btWarningSnackbar;
    private Snackbar emptyListSnackbar;

    DefaultPolylineItem mapOverlay2;
    private HashSet<Integer> hiddenObjIds = new HashSet<>();

    private ElapsedTimer countdownView;

    private boolean extendHandled = false;
    private ObjFiltering objFilter = new ObjFiltering();

    private boolean animateCamera = true;

    /**
     * The selected and finish views are always rebound, even with nulls. The room and base views
     * are rebound only when both object and rent exist, so otherwise they keep what they last
     * showed.
     */
    private void updateDetailViews(ClientObjDataExtended objData, RentData rentData){
        ObjInputStateData objInputData = objData != null ? getTripManager().getObjInputState(objData.ObjId) : null;
        ClientObjDataExtended masterObjData = rentData != null ? AppContext.getInstance().getObj(rentData.MasterObjId) : null;

        selectedObjView.bind(objData, rentData, objInputData);
        selectedObjView.setUseReservationStateInsteadOfObjName(SelneRiaApplication.getInstance().useReservationStateInsteadOfObjName());

        finishRentView.setRentData(objData, rentData);

        if (objData != null && rentData != null) {
            rentedRoomView.bindData(rentData, objData, masterObjData, objInputData);
            // Reads the speed dial's current visibility, so the result depends on the fab having
            // been updated before this call.
            reservedBaseObjView.bind(rentData, objData, masterObjData, objInputData, fabSpeedDial.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Applies a new rent list. The order matters: choose the selection, refresh its rent, then
     * handle extend and NFC, apply the views, and finally redraw the markers.
     */
    private void applyRentList(RentDataList rentList){
        rentDataList = rentList;

        // Dismiss the empty-list snackbar only when the list is empty.
        if (rentList.size() == 0 && emptyListSnackbar != null) {
            emptyListSnackbar.dismiss();
            emptyListSnackbar = null;
        }

        //pick an object to show when nothing is selected yet or the selected rent is gone from the list
        if (selectedObj == null || autoCenter
                || ((selectedObj.isCarSharing() || selectedObj.isAnyItem()) && selectedRent != null
                && rentList.getByShipmentId(selectedRent.ShipmentId) == null)){

            // Rents starting before now plus one day count as upcoming enough to auto-select.
            Date tomorrow = DateUtils.addDays(DateUtils.now(), 1);
            if (   (rentList.size() != 0 && rentList.getFirstRentBefore(tomorrow) != null)
                || getClientObj(AppPreferences.getInstance().getLastObjId()) != null) {

                int lastSelneRiaObjId = AppPreferences.getInstance().getLastObjId();
                int selectedShipmentId = AppPreferences.getInstance().getSelectedShipmentId();
                ClientObjDataExtended objData;

                // The stored last object wins only while it still exists and has a rent in the new
                // list. Otherwise the object of the last active rent is used, then the object of
                // the first rent starting before tomorrow. If neither exists, the stored id is
                // kept and may resolve to an object with no rent, or to null.
                if (lastSelneRiaObjId > 0 && getClientObj(lastSelneRiaObjId) != null
                    && rentList.getFirstRentFor(lastSelneRiaObjId) != null) {
                    objData = getClientObj(lastSelneRiaObjId);
                } else {
                    if (rentList.getLastActiveRent() != null)
                        lastSelneRiaObjId = rentList.getLastActiveRent().ObjId;
                    else if (rentList.getFirstRentBefore(tomorrow) != null)
                        lastSelneRiaObjId = rentList.getFirstRentBefore(tomorrow).ObjId;
                    objData = getClientObj(lastSelneRiaObjId);
                }

                // The stored shipment is reused only if it belongs to the chosen object; otherwise
                // that object's first rent is taken. Example: stored shipment 17 is on object 5
                // but object 8 was chosen, so object 8's first rent is used. A null object always
                // gets a null rent.
                setSelectedObj(objData, objData != null ?
                        (rentList.getByShipmentId(selectedShipmentId) != null &&
                                rentList.getByShipmentId(selectedShipmentId).ObjId == objData.ObjId ?
                                rentList.getByShipmentId(selectedShipmentId) :
                                rentList.getFirstRentFor(objData.ObjId)) : null,
                        false, true, false);
            } else {
                // No near rent and no stored object: pick the object nearest to the current
                // selection, or to the map centre when there is no selection or it has no
                // position.
                findNearestObj(getClientObjList(),
                        selectedObj != null && selectedObj.getPosition() != null ? selectedObj.getPosition() : getMapCenter(),
                        true);
            }
        }

        //refresh the selected object with its rent from the new list
        if (selectedObj != null) {
            // Keep the same rent by ShipmentId across refreshes. If that rent is gone, fall back
            // to the object's first rent, which may be null.
            RentData rentData = selectedRent != null && rentList.getByShipmentId(selectedRent.ShipmentId) != null ?
                    rentList.getByShipmentId(selectedRent.ShipmentId) : rentList.getFirstRentFor(selectedObj.ObjId);

            // The fourth argument is true only for a rent in active usage.
            setSelectedObj(selectedObj, rentData, false, rentData != null && rentData.isActiveUsage(), false);
        }

        // Recomputed from the refreshed rent on every list, but only while the countdown is
        // running.
        if (countdownView != null && countdownView.isRunning() && selectedRent != null) {
            countdownView.setStartDate(selectedRent.ReservationStartDateTime.S(
                    a0.p(getTripManager().getDateTime(), selectedRent.CurrentDateTime).n()).q());
        }

        nfcSync.setRentData(rentList);

        boolean extendPass = getIntent().getAction() != null
                && getIntent().getAction().equals("pl.cysavo.pda.android.alttaxishared.extend_reservation");

        // A server-side extendable rent takes precedence. The extend intent opens the extension
        // only if no earlier list has been applied, because extendHandled is set on every pass,
        // including passes where the dialog branch ran.
        if (rentList != null && rentList.getExtendableRent() != null){
            showExtendRentDialog(rentList.getExtendableRent(), false);
        } else if (extendPass && !extendHandled){
            openExtendReservation();
        }

        applyObjData(selectedObj, selectedRent, rentList);

        updateBluetoothData(selectedRent, selectedObj);

        // NFC1 gives mode 0 and NFC2 gives mode 1, so NFC2 wins when both are set. With neither,
        // mode stays -1 and no control command is sent. The uuid is cleared afterwards so the same
        // tag is handled once.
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
            // An unpaired tag is resolved on the server. Only a non-negative MasterObjId selects
            // an object, and errors are ignored. The uuid is cleared at once, without waiting for
            // the reply.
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

        // These flags are cleared only after the selection and extend checks above have read them.
        // Later lists therefore re-select only when there is no selection or the rent has
        // vanished.
        extendHandled = true;
        autoCenter = false;

        startPendingRents(rentList);

        // This overrides any filter the user chose, on every list that holds at least one
        // reservation.
        if (rentList != null && rentList.isAnythingAtLeastReserved())
            objFilter.setFilter(ObjFiltering.FilterType.All);

        // Runs last so the markers reflect the final selection and filter.
        updateObjMarkers(selectedObj, selectedRent, getClientObjList(), objFilter, false);
    }


    /**
     * The preview shows only for an object with a valid position that is not in active use, and
     * only while the panel is collapsed.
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

    private void updateRentListPosition(RentDataList rentDataList){
        showPage(getRentListState(rentDataList));
    }

    /**
     * Results that arrive after the activity is finishing are dropped. Errors are only logged.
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

                // The list is passed as a raw collection of map items.
                mapManager.addItems((Collection) data, true);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Title priority: a service order first, then, in the main view only, corporate rent text,
     * then the list title when the panel is expanded, then the app title, or the service title for
     * servicemen. Outside the main view a non-service title is left unchanged.
     */
    private void updateTitle(ViewMode mode, RentData rentData){
        if (mode == ViewMode.Order || (rentData != null && rentData.isServiceOrder())) {
            toolbar.setTitle(R.string.serviceTitle);
        } else if (isMainView()){
            if (rentData != null && SelneRiaApplication.getInstance().supportsCorporateRentForObj(rentData.ObjId)){
                toolbar.setTitle(rentData.getReservationTypeText(true, false));
            } else if (slidingPanel.isExpanded()){
                toolbar.setTitle(R.string.rentListTitle);
            } else
                toolbar.setTitle(AppContext.getInstance().getCurrentUser() == null || !AppContext.getInstance().getCurrentUser().IsSelneRiaServiceman ?
                        SelneRiaApplication.getInstance().getAppTitle() : getString(R.string.serviceTitle));
        }
    }

    /**
     * Prompts only when there are no payment cards, the same object is still selected when the
     * reply arrives, and a private or company card can be added for it. A stale reply for another
     * object is dropped.
     */
    private void checkUnpaidPayments(final int objId){
        SelneRiaEngine.getPaymentData(new RequestEngine.Callback<ClientPaymentDataList>() {
            @Override
            public void onSuccess(ClientPaymentDataList clients) {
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
     * A null type list leaves the view as it is. The top margin and type selector appear only with
     * more than one type.
     */
    private void updateSupportedTypes(){
        ArrayList<ObjSharingType> types = dataViewModel.getSupportedTypes();
        if (types != null) {
            slidingPanel.setTopMargin(types.size() > 1 ? getResources().getDimensionPixelSize(R.dimen.objTypeSelectionHeight) : 0);
            objTypeSelectionView.setSupportedTypes(types);
            setObjTypeSelectionVisible(types.size() > 1);
        }
    }

    /**
     * Expects selectedObj to be set. Undoes showProgressView and restores the starter icon.
     */
    private void hideProgressView2(){
        isLoading = false;
        mapOverlay.setVisibility(View.GONE);
        updateStarterIcon(getTripManager().getObjInputState(selectedObj.ObjId));
    }

    enum ViewMode {
        Obj,
        Order
    }

    /**
     * Both the filter and the type selector must accept the object. An object of none of the
     * listed kinds never matches.
     */
    private boolean matchesFilter(ClientObjDataExtended obj, ObjFiltering filtering){
        if (!filtering.matches(obj))
            return false;

        if ((obj.isVehicle() && objTypeSelectionView.isVehicleTypeSelected())) return true;
        if ((obj.isHotel() && objTypeSelectionView.isHotelTypeSelected())) return true;
        if ((obj.isOffice() && objTypeSelectionView.isOfficeTypeSelected())) return true;
        if ((obj.isBase() && objTypeSelectionView.isBaseTypeSelected())) return true;
        if ((obj.isCoffeeMachine() && objTypeSelectionView.isCoffeeMachineTypeSelected())) return true;

        return false;
    }

    /**
     * The bottom views depend on the rent state: none, reserved, consumed only, or active usage. A
     * rent in any other state leaves them as they were. The shared tail below runs in every case.
     */
    private void applyObjData(ClientObjDataExtended objData, RentData rentData, RentDataList rentDataList){
        if (rentParamsView != null && objData != null && rentData != null)
            rentParamsView.bindData(rentData, false, true);

        if (SelneRiaApplication.getInstance().isSlidingPanelAlwaysEnabled(rentData == null)){
            slidingPanel.setEnabled(true);
            selectedObjView.setSlidingViewVisible(true);
            reservedBaseObjView.setSlidingViewVisible(true);
            rentedRoomView.setSlidingViewVisible(true);
            if (customReservationView != null)
                customReservationView.setSlidingViewVisible(true);
        } else {
            // Example: a list of one rent that is the object's current rent disables the panel.
            // The same list with no current rent for this object enables it. A null list always
            // disables it.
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
                    mapManager.moveToObj(objData, false);

                if (!mapManager.isInitialized())
                    mapManager.initialize();
            }

            logger.info("setData by rentDataList: " + getTripManager().getUnavailableReason(objData.ObjId) + " for objId: " + objData.ObjId + " " + objData.ObjName
                    + ", rentData size: " + (rentDataList == null ? "null" : rentDataList.size()));

            if (rentData == null) { // no current rent for this car
                getSupportActionBar().x(null);

                selectedObjView.setVisibility(!SelneRiaApplication.getInstance().isSelectedObjViewHidden() ? View.VISIBLE : View.GONE);
                selectedObjView.setButtonsPanelVisible(true);
                selectedObjView.setReserveButtonEnabled(true);

                selectedObjView.setReserveButtonVisible(true);
                selectedObjView.setEstimatedCostButtonVisible(!isSelectionPanelVisible() && objData != null &&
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
                // Without a rent, location tracking, keep-screen-on and the rent notification are
                // all cleared.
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

                    // The custom view is created once and then reused as the first child of
                    // bottomContainer2, which must be a BaseRentView. Its layout params are cast
                    // to FrameLayout.LayoutParams, so bottomContainer2 has to be a FrameLayout or
                    // the cast throws.
                    customReservationView = bottomContainer2.getChildCount() > 0 ? (BaseRentView) bottomContainer2.getChildAt(0) : null;

                    if (customReservationView == null) {
                        customReservationView = SelneRiaApplication.getInstance().getHeaderView(this);
                        bottomContainer2.addView(customReservationView);
                        customReservationView.setCustomReservationListener(new BaseRentView.CustomReservationListener() {

                        });

                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) customReservationView.getLayoutParams();
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        customReservationView.setLayoutParams(lp);
                    }

                    customReservationView.bind(objData, rentData);
                    customReservationView.setColor(ResourceUtils.getThemeData(this, R.color.reservationColor));

                } else {
                    bottomContainer2.setVisibility(View.GONE);
                    if (objData.isVehicle()) {
                        selectedObjView.setVisibility(objData.isCarSharing() ? View.VISIBLE : View.GONE);
                        selectedObjView.setButtonsPanelVisible(true);
                        selectedObjView.setEstimatedCostButtonVisible(false);
                        selectedObjView.setReserveButtonVisible(false);
                        selectedObjView.setCancelButtonVisible(true);
                        selectedObjView.setCancelButtonEnable(rentData.IsRemovable);
                        rentedRoomView.setVisibility(View.GONE);
                        reservedBaseObjView.setVisibility(objData.isBaseItem() ? View.VISIBLE : View.GONE);
                        if (objData.isCarSharing()) {
                            updateReservationProgress(rentData, 0);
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
                selectedObjView.setCustomButtonVisible(SelneRiaApplication.getInstance().isCustomButtonVisible(objData));
                selectedObjView.setCustomButtonText(SelneRiaApplication.getInstance().getExtendedSubtitle(objData));
                // Select the object only while no route overlay is present.
                if (mapManager != null && mapOverlay2 == null)
                    selectObject(objData, true);
                // The reserved state is the only one that starts the location helper.
                initLocationHelper();
                ScreenFlags.clearKeepScreenOn(this);
                NotificationHelper.reset(this);
            } else if (rentData.isReservationConsumedOnly()) {
                if (mapOverlay2 != null && mapManager != null)
                    mapManager.removeItem(mapOverlay2, true);
                statusText.setVisibility(View.GONE);
                // Text is set while hidden, so it is ready when shown later.
                statusText.setText(R.string.rentStatusText);
                bottomContainer2.setVisibility(View.GONE);

                if (objData.isVehicle()) {
                    selectedObjView.setVisibility(View.VISIBLE);
                    selectedObjView.setButtonsPanelVisible(false);
                    finishRentLayout.setVisibility(View.VISIBLE);
                    finishRentView.setEstimatedCostButtonVisible(objData.isCarSharing() && !isSelectionPanelVisible() &&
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
                    finishRentView.setEstimatedCostButtonVisible(!isSelectionPanelVisible() && SelneRiaApplication.getInstance().isEstimatedCostEnabled() && !rentData.isServiceOrder());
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
                // Active usage is the only state that keeps the screen on.
                ScreenFlags.keepScreenOn(this);

                // The queue for this object is refreshed before the lookup, so a finish queued
                // while offline opens its own screen.
                if (SelneRiaApplication.getInstance().isOfflineFinishEnabled()){
                    getTripManager().getOperationQueue().refresh(objData.getObjId());
                    PendingOperation operation = getTripManager().getOperationQueue().find(2, objData.ObjId);

                    if (operation != null){
                        NoInternetFinishRentActivity.start(this, -1, operation.rentData,
                                AppContext.getInstance().getObj(operation.rentData.ObjId));
                    }
                }
                // The lock flag passed is the inverse of LocksOpen, or null when there is no input
                // state.
                NotificationHelper.showRentNotification(this, objData, rentData,
                        getTripManager().getObjInputStateForObj(objData.ObjId) != null ? Boolean.valueOf(!getTripManager().getObjInputStateForObj(objData.ObjId).LocksOpen) : null,
                        Boolean.TRUE, null, animateCamera, false);
            }

            if (optionsMenu != null)
                updateObjMenuItems(objData, rentData);

            updateStreetViewPreviewIfNeeded(null);
            updateStreetViewPreview(objData);
            clearStopOverState(objData, true);

        } else {
            // With no object, every bottom panel is hidden and the KML layers are cleared.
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

        // Runs for every state, including no object.
        updateObjControlView(objData);
        refreshObjectData(objData, rentData);
        updateExtendMenu(rentData);
        adjustBottomMargins();
        updateRentList(rentDataList, rentData);
        updateRentedMapIcons(rentDataList);

        if (objData != null)
            updateStarterIcon(getTripManager().getObjInputStateForObj(objData.ObjId));

        updateStarterButton(rentData, slidingPanel.isCollapsed());

        updateDetailViews(objData, rentData);
        if (optionsMenu != null)
            updateMenuItems(optionsMenu, AppContext.getInstance().getClientInfo(), rentDataList);
    }

    /**
     * Sets isLoading and swaps the fab icon for a progress icon. hideProgressView2 restores it.
     */
    private void showProgressView(){
        isLoading = true;
        mapOverlay.setVisibility(View.VISIBLE);
        ((FloatingActionButton) fabSpeedDial.findViewById(R.id.speedDialFab)).setImageResource(R.drawable.progressIcon);
    }

}
