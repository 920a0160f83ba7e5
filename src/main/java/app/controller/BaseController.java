/*
 * Base controller for a screen: it starts the background services a subclass opts into through the
 * uses and requires hooks, all false here, binds to them and passes their results to a BaseView.
 * onResume starts services and registers optional local receivers, and onPause stops and
 * unregisters them, so both must see the same hook answers. Rent data is the hub: setRentDataList
 * derives shipment IDs from active rentals, and updateShipmentIds starts, feeds or stops the obj
 * input state service with them. The held rent list, obj input states and payment status back the
 * query methods.
 */
package app.controller;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.maps.PendingResult;

import java.util.ArrayList;
import java.util.HashMap;

import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import app.soldarel.commands.ErrorCodeHelper;
import app.coffee.SelneRiaRepository;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.rent.cache.RentOperationManager;
import lib.calendar.CalendarDay;
import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.DelayedCalls;
import app.util.DialogUtils;
import app.util.ServiceStarter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.FutureReservationActivateCodeResponse;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.services.MoneyBoxService;
import pl.cysavo.pda.android.alttaxishared.services.ObjInputStateDataService;
import pl.cysavo.pda.android.alttaxishared.services.ParkingDataService;
import pl.cysavo.pda.android.alttaxishared.services.PaymentStatusService;
import pl.cysavo.pda.android.alttaxishared.services.PollingServiceConnection;
import pl.cysavo.pda.android.alttaxishared.services.RentDataService;
import pl.cysavo.pda.android.alttaxishared.services.ReservationListService;
import pl.cysavo.pda.android.alttaxishared.services.ServiceConnectionBase;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;
import pl.garbevio.m.comboclientmobile.engine.EngineService;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;
import pl.garbevio.m.comboclientmobile.model.DateRange;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestionList;
import pl.garbevio.m.comboclientmobile.tools.i.CacheManager;

public class BaseController {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    public interface BaseResultCallback<T> {
        void onSuccess(T response);

        void onError(int error);
    }

    /**
     * Adds a cancel outcome to BaseResultCallback for flows the user can abort.
     */
    public interface CancellableResultCallback<T> extends BaseResultCallback<T> {
        void onCancelled();
    }

    public interface RentDataListListener {

        void onError(int errorNumber);

        void onRentDataList(RentDataList rentDataList);
    }

    public interface RentDataItemListener {

        void onError(int errorNumber);

        void onRentData(RentData rentData);
    }

    /**
     * Has the same two methods as BaseResultCallback but is a separate type, so neither can be
     * passed where the other is expected.
     */
    public interface ResultCallback<T> {
        void onSuccess(T response);

        void onError(int error);
    }

    /**
     * Polls the money box service; the loading key it hides in onLoaded is the one
     * startMoneyBoxService shows, and each result goes to the view.
     */
    private class MoneyBoxTask extends PollingServiceConnection<MultiMoneyBox> {

        @Override
        protected void onLoaded() {
            view.hideLoading("base_controller_money_box_loading_operation");
        }

        @Override
        protected void onFailed(int error) {
            ErrorCodeHelper.showError(activity, error);
        }

        @Override
        public void onData(MultiMoneyBox result) {
            super.onData(result);

            view.setMoneyBox(result);
        }
    }

    /**
     * Unlike the polling tasks, this connection registers itself as the parking service's callback
     * once bound. refresh asks the service to reset and restart, and stopLoading detaches the
     * callback so results after a stop no longer reach the view.
     */
    private class ParkingDataConnection extends ServiceConnectionBase implements ParkingDataService.ParkingDataCallback {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Only an EngineBinder is accepted; any other binder leaves service null, which turns
            // refresh and stopLoading into no-ops.
            if (service instanceof EngineService.EngineBinder) {
                this.service = (ParkingDataService) ((EngineService.EngineBinder) service).getService();
                ((ParkingDataService) this.service).setCallback(this);
            }
        }

        /**
         * Nothing is cleared on disconnect, so the stored service reference stays until
         * stopParkingService drops this connection.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onParkingDataReceived(ParkingDataList result) {
            view.setParkingData(result);
        }

        public void refresh() {
            if (service != null) {
                ((ParkingDataService) service).resetAndRestart();
            }
        }

        public void stopLoading() {
            if (service != null) {
                ((ParkingDataService) service).setCallback(null);
            }
        }
    }

    /**
     * Listens for payment status results, sets the service's poll interval from each one and hands
     * the status to handlePaymentStatus.
     */
    private class PaymentStatusConnection extends ServiceConnectionBase implements PaymentStatusService.PaymentStatusListener {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof EngineService.EngineBinder) {
                this.service = (PaymentStatusService) ((EngineService.EngineBinder) service).getService();
                ((PaymentStatusService) this.service).setListener(this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onPaymentStatusLoaded(ClientPaymentStatusData status) {
            ((PaymentStatusService) service).setIntervalMillis(status != null ? 15 * 1000L : 60 * 1000L);
            handlePaymentStatus(status);
        }

        /**
         * Detaching the listener before unbinding keeps late results from reaching
         * handlePaymentStatus after a stop.
         */
        public void stopLoading() {
            if (service != null) {
                ((PaymentStatusService) service).setListener(null);
            }
        }
    }

    /**
     * Keeps the requested shipment IDs so IDs set before the bind completes are applied in
     * onServiceConnected, and merges each result into the controller's shared objInputStates list.
     */
    private class ObjInputStateConnection extends ServiceConnectionBase implements ObjInputStateDataService.ObjInputStateDataListener {

        private ArrayList<Integer> shipmentIds;

        /**
         * With no service yet the IDs are only stored; onServiceConnected pushes them once binding
         * finishes.
         */
        public void requestObjInputStates(ArrayList<Integer> shipmentIds) {
            this.shipmentIds = shipmentIds;
            if (service != null) {
                ((ObjInputStateDataService) service).setShipmentIds(shipmentIds);
            }
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service instanceof EngineService.EngineBinder) {
                this.service = (ObjInputStateDataService) ((EngineService.EngineBinder) service).getService();
                ((ObjInputStateDataService) this.service).setListener(this);
                ((ObjInputStateDataService) this.service).setShipmentIds(shipmentIds);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onObjInputStateLoaded(ObjInputStateDataList objInputStates) {
            // first remove obsolete elements
            for (int i = 0; i < BaseController.this.objInputStates.size(); i++) {
                // An entry survives only if the view has a pending state that reports its object
                // as in use; with no pending state every entry is dropped. i-- re-checks the same
                // index after removal shifts the list, e.g. with [A, B] removing A at 0 sets i to
                // -1, so the next pass checks B at 0.
                if (view.getPendingState() == null || !view.getPendingState().isObjInUse(BaseController.this.objInputStates.get(i).ObjId)) {
                    BaseController.this.objInputStates.remove(i);
                    i--;
                }
            }
            if (objInputStates != null) {
                for (int i = 0; i < objInputStates.size(); i++) {
                    if (view.getPendingState() != null)
                        view.getPendingState().setCarEnabled(objInputStates.get(i).IsLowFuel);
                    // Fresh entries are added only for objects not in use, so in-use objects keep
                    // their earlier state and the rest get the new one; while isObjInUse answers
                    // the same both times, no object appears twice.
                    if (view.getPendingState() == null || !view.getPendingState().isObjInUse(objInputStates.get(i).ObjId)) {
                        BaseController.this.objInputStates.add(objInputStates.get(i));
                    }
                }
            }
            // The view receives the shared list itself, so later edits here and in
            // stopObjInputStateService show through that reference.
            view.setObjInputStates(BaseController.this.objInputStates);
        }
    }

    /**
     * Polls reservations for the range fixed when the task is built, using the application cache
     * as store.
     */
    private class ReservationListTask extends PollingServiceConnection<ReservationList> implements ReservationListService.ReservationListSource {

        /**
         * Computed once, from the current day to one day later. A task that lives past the day
         * boundary keeps the old range until a stop and start create a new task.
         */
        private DateRange dateRange = new DateRange(new CalendarDay().toDateTime(), new CalendarDay().plusDays(1).toDateTime());

        @Override
        public CacheManager getStore() {
            return SelneRiaApplication.getInstance().getCache();
        }

        @Override
        public DateRange getDateRange() {
            return dateRange;
        }

        @Override
        protected void onLoaded() {
            view.hideLoading("base_controller_reservation_list_loading_operation");
        }

        @Override
        protected void onFailed(int error) {
            ErrorCodeHelper.showError(activity, error);
        }

        @Override
        public void onData(ReservationList result) {
            super.onData(result);
            view.setReservations(result);
        }
    }

    /**
     * Polls rent data with the view's request loader as store and the beacon helper as obj store;
     * the helper is null unless beacons are enabled and usesBeacon is overridden.
     */
    private class RentDataTask extends PollingServiceConnection<RentDataList> implements RentDataService.RentDataSource {

        @Override
        public CacheManager getStore() {
            return getView().getRequestLoader();
        }

        @Override
        public RentOperationManager getObjStore() {
            return getBeaconHelper();
        }

        @Override
        protected void onLoaded() {
            view.hideLoading("base_controller_rent_data_loading_operation");
        }

        @Override
        protected void onFailed(int error) {
            // Fatal codes get a fixed rent data dialog; all other codes go through the generic
            // error display.
            if (ErrorCodeHelper.isFatalCode(error)) {
                DialogUtils.showPositiveResDialog(activity, R.string.rent_data_fatal_error, R.string.ok, null);
            } else
                ErrorCodeHelper.showError(activity, error);
        }

        @Override
        public void onData(RentDataList result) {
            super.onData(result);
            // A result is taken when nothing is held yet, when it is null or empty, or when its
            // first element is newer than the held list's first element. E.g. with the held list
            // stamped 10:00, a result stamped 09:59 is ignored and one stamped 10:01 is handled.
            // The first element's CurrentDateTime stands for the whole list.
            if (rentDataList == null || rentDataList.size() == 0 || result == null || result.size() == 0 || result.get(0).CurrentDateTime.isAfter(rentDataList.get(0).CurrentDateTime)) {
                if (result != null && result.size() > 0) {
                    // Passes true, where startServices and stopServices pass false, so a subclass
                    // can answer differently for starts driven by rent data.
                    if (requiresObjInputState(true)) {
                        startObjInputStateService();
                    }

                    // Stops at the first rental whose master object AppContext knows and which has
                    // a parking beacon defined.
                    boolean anyObjWithBeacons = false;
                    for (RentData rentData : result) {
                        if (AppContext.getInstance().getObj(rentData.MasterObjId) != null) {
                            if (AppContext.getInstance().getObj(rentData.MasterObjId).IsAnyParkingBeaconDefined()) {
                                anyObjWithBeacons = true;
                                break;
                            }
                        }
                    }
                    // Auto lock needs all four: state monitor active, auto lock enabled, an active
                    // usage in the list and at least one object with beacons.
                    if (getView().getPendingState() != null)
                        getView().getPendingState().setAutoLock(SelneRiaApplication.getInstance().isStateMonitorActive() && (SelneRiaApplication.getInstance().isAutoLockEnabled() && result.isActiveUsage()) && anyObjWithBeacons);
                } else {
                    // With no rentals the obj input states no longer apply, so the service is
                    // stopped and the view cleared.
                    stopObjInputStateService();
                    view.setObjInputStates(null); // remove no longer relevant data
                }
                // Also runs for null or empty results, so setRentDataList clears the shipment IDs
                // and the view gets the empty list.
                handleRentData(result);
            }
        }
    }

    private FragmentActivity activity;
    private BaseView view;
    /**
     * Null means not loaded yet; hasRentData, runWhenReady and isNoRent rely on that, and
     * stopRentDataService and loadRentData reset it to null.
     */
    protected RentDataList rentDataList = null;
    /**
     * Set to the current day each time setRentDataList runs.
     */
    protected CalendarDay dateTime = null;
    private RentDataTask rentDataConnection = null;
    /**
     * Each service has a connection field and a bound flag. The flag stores bindService's result,
     * so the stop methods unbind only what actually bound; a null connection means the start
     * callback has not run yet or the service was stopped.
     */
    private boolean rentDataBound = false;
    /**
     * Shared list that merges, updates and clears change in place; the view holds the same
     * reference.
     */
    protected ObjInputStateDataList objInputStates = new ObjInputStateDataList();
    private ObjInputStateConnection objInputStateConnection = null;
    private boolean objInputStateBound = false;
    protected ClientPaymentStatusData paymentStatus = null;
    private PaymentStatusConnection paymentStatusConnection = null;
    private boolean paymentStatusBound = false;
    private ParkingDataConnection parkingConnection = null;
    private boolean parkingBound = false;
    private MoneyBoxTask moneyBoxConnection = null;
    private boolean moneyBoxBound = false;
    private ReservationListTask reservationConnection = null;
    private boolean reservationBound = false;
    /**
     * Per-service handlers whose queued messages are cancelled when that service stops; a class
     * with no entry is skipped.
     */
    private HashMap<Class, Handler> serviceHandlers = null;
    /**
     * Joined with ';' into the questionnaire tag string.
     */
    protected ArrayList<String> tags = new ArrayList<>();
    /**
     * Latest IDs from updateShipmentIds; the obj input state start callback hands them to the new
     * connection.
     */
    protected ArrayList<Integer> shipmentIds = null;

    /**
     * For the five reservation and usage actions, calls releaseService on the rent data
     * connection, the same call loadRentData uses to fetch again; autoStopUsage also tells the
     * view which shipment and object were stopped. Other actions are ignored.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action.equals("startReservation")
                    || action.equals("cancelReservation")
                    || action.equals("startUsage")
                    || action.equals("stopUsage")
                    || action.equals("autoStopUsage")) {
                if (rentDataConnection != null) {
                    rentDataConnection.releaseService();
                }
                if (view != null && action.equals("autoStopUsage")) {
                    view.onAutoStopUsage(Integer.parseInt(intent.getStringExtra("shipmentId")), intent.getStringExtra("objName"));
                }
            }
        }
    };

    /**
     * Reacts to two info messages: a finishing reservation with the extend action offers an
     * extension for each extendable rental in the held list, and objLowRange reports the object's
     * range to the view, using 1 when that extra is missing.
     */
    private BroadcastReceiver infoReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            final String info = intent.getStringExtra("info");
            final String action = intent.getStringExtra("ANDROID_INTENT_ACTION");
            if (info.equals("reservationIsFinishing")
                    && action != null
                    && action.equals("pl.cysavo.pda.android.alttaxishared.extend_reservation")) {
                ArrayList<RentData> rentDataList = BaseController.this.rentDataList;
                if (rentDataList != null) {
                    for (RentData rentData : rentDataList) {
                        if (rentData.canBeExtended()) {
                            view.onRentExtend(rentData);
                        }
                    }
                }
            } else if (info.equals("objLowRange")) {
                // A missing objId extra reads as -1; the message is dropped whenever AppContext
                // returns no object for the id.
                ClientObjDataExtended obj = AppContext.getInstance().getObj(intent.getIntExtra("objId", -1));
                if (obj != null) {
                    view.onObjLowRange(obj, intent.getIntExtra("objRange", 1));
                }
            }
        }
    };

    /**
     * Null unless the application enables beacons and the subclass overrides usesBeacon, so every
     * use checks for null.
     */
    protected RentOperationManager beaconHelper = null;
    private boolean objInputStateLoading = false;

    /**
     * Only stores references and creates the beacon helper; no service starts until onResume.
     */
    public BaseController(BaseSelneRiaActivity activity, BaseView view) {
        this.activity = activity;
        this.view = view;
        if (SelneRiaApplication.getInstance().isBeaconEnabled() && usesBeacon()) {
            beaconHelper = new RentOperationManager(activity);
        }
        serviceHandlers = new HashMap<>();
    }

    /**
     * Guarded by a null connection, and the connection is created only in the async callback.
     * Loading shows only when no list is held; stopRentDataService clears the list, so every
     * resume after a stop shows it.
     */
    protected void startRentDataService() {
        if (rentDataConnection == null) {
            Log.i(RentDataService.class.getSimpleName(), "starting service");
            if (rentDataList == null)
                view.showLoading("base_controller_rent_data_loading_operation");
            startService(RentDataService.class, new PendingResult.Callback<Intent>() {
                @Override
                public void onResult(Intent intent) {
                    rentDataConnection = new RentDataTask();
                    // arm runs before binding on each polling task; loadRentData arms again only
                    // when it shows loading.
                    rentDataConnection.arm();
                    rentDataBound = activity.bindService(intent, rentDataConnection, Context.BIND_AUTO_CREATE);
                }

                // On failure no connection is stored, so the next call tries again.
                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        }
    }

    protected void startObjInputStateService() {
        // objInputStateLoading covers the gap between startService and its callback. Repeated
        // calls from updateShipmentIds and onData therefore create only one connection.
        // The flag is reset on both success and failure.
        if (!objInputStateLoading && objInputStateConnection == null) {
            objInputStateLoading = true;
            startService(ObjInputStateDataService.class, new PendingResult.Callback<Intent>() {
                @Override
                public void onResult(Intent intent) {
                    objInputStateConnection = new ObjInputStateConnection();
                    objInputStateBound = activity.bindService(intent, objInputStateConnection, Context.BIND_AUTO_CREATE);
                    objInputStateConnection.requestObjInputStates(shipmentIds);
                    objInputStateLoading = false;
                }

                @Override
                public void onFailure(Throwable throwable) {
                    objInputStateLoading = false;
                }
            });
        }
    }

    /**
     * Shows no loading indicator; payment status arrives through the listener.
     */
    private void startPaymentStatusService() {
        if (paymentStatusConnection == null) {
            startService(PaymentStatusService.class, new PendingResult.Callback<Intent>() {
                @Override
                public void onResult(Intent intent) {
                    paymentStatusConnection = new PaymentStatusConnection();
                    paymentStatusBound = activity.bindService(intent, paymentStatusConnection, Context.BIND_AUTO_CREATE);
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        }
    }

    /**
     * Also reached from refreshParkingData when no connection exists yet.
     */
    protected void startParkingService() {
        if (parkingConnection == null) {
            startService(ParkingDataService.class, new PendingResult.Callback<Intent>() {
                @Override
                public void onResult(Intent intent) {
                    parkingConnection = new ParkingDataConnection();
                    parkingBound = activity.bindService(intent, parkingConnection, Context.BIND_AUTO_CREATE);
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        }
    }

    /**
     * The loading key shown here is hidden by MoneyBoxTask.onLoaded.
     */
    protected void startMoneyBoxService() {
        if (moneyBoxConnection == null) {
            view.showLoading("base_controller_money_box_loading_operation");
            startService(MoneyBoxService.class, new PendingResult.Callback<Intent>() {
                @Override
                public void onResult(Intent intent) {
                    moneyBoxConnection = new MoneyBoxTask();
                    moneyBoxConnection.arm();
                    moneyBoxBound = activity.bindService(intent, moneyBoxConnection, Context.BIND_AUTO_CREATE);
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        }
    }

    /**
     * Same pattern as the money box start, with the key hidden by ReservationListTask.onLoaded.
     */
    private void startReservationListService() {
        if (reservationConnection == null) {
            view.showLoading("base_controller_reservation_list_loading_operation");
            startService(ReservationListService.class, new PendingResult.Callback<Intent>() {
                @Override
                public void onResult(Intent intent) {
                    reservationConnection = new ReservationListTask();
                    reservationConnection.arm();
                    reservationBound = activity.bindService(intent, reservationConnection, Context.BIND_AUTO_CREATE);
                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
        }
    }

    /**
     * All starts go through ServiceStarter with no extras; its callback gets the Intent used for
     * bindService, or a failure.
     */
    private void startService(Class<?> serviceClass, PendingResult.Callback<Intent> callback) {
        ServiceStarter.startServiceSafe(activity, serviceClass, null, callback);
    }

    /**
     * Clears the list first so hasRentData turns false and runWhenReady waits for new data. The
     * connection is dropped even if binding failed, so the next start creates a fresh one.
     */
    protected void stopRentDataService() {
        rentDataList = null;
        if (rentDataConnection != null) {
            if (rentDataBound) {
                activity.unbindService(rentDataConnection);
            }
            rentDataBound = false;
        }
        rentDataConnection = null;
        stopService(RentDataService.class);
    }

    /**
     * Clears the shared list in place, so the view's reference empties as well.
     */
    protected void stopObjInputStateService() {
        objInputStates.clear();
        if (objInputStateConnection != null) {
            if (objInputStateBound) {
                activity.unbindService(objInputStateConnection);
            }
            objInputStateBound = false;
        }
        objInputStateConnection = null;
        stopService(ObjInputStateDataService.class);
    }

    private void stopPaymentStatusService() {
        if (paymentStatusConnection != null) {
            paymentStatusConnection.stopLoading();
            if (paymentStatusBound) {
                activity.unbindService(paymentStatusConnection);
            }
            paymentStatusBound = false;
        }
        paymentStatusConnection = null;
        stopService(PaymentStatusService.class);
    }

    /**
     * Detaches the callback before unbinding so no parking result reaches the view afterwards.
     */
    protected void stopParkingService() {
        if (parkingConnection != null) {
            parkingConnection.stopLoading();
            if (parkingBound) {
                activity.unbindService(parkingConnection);
            }
            parkingBound = false;
        }
        parkingConnection = null;
        stopService(ParkingDataService.class);
    }

    protected void stopMoneyBoxService() {
        if (moneyBoxConnection != null) {
            if (moneyBoxBound) {
                activity.unbindService(moneyBoxConnection);
            }
            moneyBoxBound = false;
        }
        moneyBoxConnection = null;
        stopService(MoneyBoxService.class);
    }

    private void stopReservationListService() {
        if (reservationConnection != null) {
            if (reservationBound) {
                activity.unbindService(reservationConnection);
            }
            reservationBound = false;
        }
        reservationConnection = null;
        stopService(ReservationListService.class);
    }

    /**
     * Cancels queued handler messages for the class before asking Android to stop the service.
     */
    private void stopService(Class<?> serviceClass) {
        cancelCallbacks(serviceClass);
        Intent serviceIntent = new Intent(activity, serviceClass);
        activity.stopService(serviceIntent);
    }

    private void cancelCallbacks(Class<?> serviceClass) {
        if (serviceHandlers.containsKey(serviceClass)) {
            // Passing null removes every callback and message queued on that handler.
            serviceHandlers.get(serviceClass).removeCallbacksAndMessages(null);
        }
    }

    /**
     * Each start does nothing while its connection exists. Obj input states come last: without
     * rent data the IDs must come from the view, and a null or empty list throws a
     * RuntimeException; with rent data, setRentDataList supplies them.
     */
    protected void startServices() {
        if (requiresRentData()) {
            startRentDataService();
        }
        if (usesPaymentStatus()) {
            startPaymentStatusService();
        }
        if (usesParking()) {
            startParkingService();
        }
        if (usesMoneyBox()) {
            startMoneyBoxService();
        }
        if (usesReservationList()) {
            startReservationListService();
        }
        if (requiresObjInputState(false)) { // uses ObjInputStates
            startObjInputStateService();
            if (!requiresRentData()) {
                // have to set this manually, otherwise it is set by data loader
                ArrayList<Integer> shipmentIds = view.getShipmentIds();
                if (shipmentIds == null || shipmentIds.size() == 0) {
                    throw new RuntimeException("ShipmentIds must be set when requiresObjInputStateData is true");
                }
                updateShipmentIds(shipmentIds);
            }
        }
    }

    /**
     * Mirrors startServices; the hooks must answer as they did at start for each started service
     * to be stopped here.
     */
    protected void stopServices() {
        if (requiresRentData()) {
            stopRentDataService();
        }
        if (requiresObjInputState(false)) {
            stopObjInputStateService();
        }
        if (usesPaymentStatus()) {
            stopPaymentStatusService();
        }
        if (usesParking()) {
            stopParkingService();
        }
        if (usesMoneyBox()) {
            stopMoneyBoxService();
        }
        if (usesReservationList()) {
            stopReservationListService();
        }
    }

    /**
     * Reloads rent data, with loading shown, only when the subclass requires rent data and reload
     * is true.
     */
    protected void showError(int error, boolean reload) {
        ErrorCodeHelper.showError(activity, error);
        if (requiresRentData() && reload) {
            loadRentData(true);
        }

    }

    /**
     * Receivers are registered only when the application enables rent broadcasts and the subclass
     * opts in; onPause unregisters under the same checks, so these answers must not change while
     * resumed.
     */
    public void onResume() {
        startServices();
        if (SelneRiaApplication.getInstance().isRentBroadcastEnabled()) {
            if (usesReservationReceiver()) {
                LocalBroadcastManager.getInstance(activity).registerReceiver(actionReceiver,
                        new IntentFilter("RENT_ACTION"));
            }
            if (usesInfoReceiver()) {
                LocalBroadcastManager.getInstance(activity).registerReceiver(infoReceiver,
                        new IntentFilter("RENT_INFO"));
            }
        }
    }

    public void onPause() {
        stopServices();
        if (SelneRiaApplication.getInstance().isRentBroadcastEnabled()) {
            if (usesReservationReceiver()) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(actionReceiver);
            }
            if (usesInfoReceiver()) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(infoReceiver);
            }
        }
    }

    /**
     * Feature hooks; each answers false here and subclasses override the ones they use.
     */
    protected boolean usesReservationReceiver() {
        return false;
    }

    protected boolean usesInfoReceiver() {
        return false;
    }

    protected boolean usesServiceOrders(boolean defaultValue) {
        return false;
    }

    protected boolean usesPromoDeposits() {
        return false;
    }

    protected boolean usesPaymentData() {
        return false;
    }

    protected boolean requiresQuestionnaire(boolean initialize) {
        return false;
    }

    /**
     * The default only stores the list; an override that skips setRentDataList also skips the
     * shipment ID update and hiding the rent loading key.
     */
    protected void handleRentData(RentDataList result) {
        // clients override if they want to
        setRentDataList(result);
    }

    /**
     * Error code -145 also requests a fresh obj input state load; every error is then shown and,
     * when rent data is required, reloaded.
     */
    protected void handleError(int error) {
        if (error == -145) {
            refreshObjInputStates();
        }
        showError(error, true);
    }

    public void register() {

    }

    /**
     * No-op until the obj input state connection exists.
     */
    protected void refreshObjInputState() {
        if (objInputStateConnection != null) {
            objInputStateConnection.releaseService();
        }
    }

    /**
     * Restarts loading on an existing connection, or starts the service when none exists.
     */
    public void refreshParkingData() {
        if (parkingConnection != null) {
            parkingConnection.refresh();
        } else {
            startParkingService();
        }
    }

    public void refreshObjInputStates() {
        if (objInputStateConnection != null) {
            objInputStateConnection.releaseService();
        }
    }

    /**
     * Clears the held list so hasRentData is false until new data arrives. With no connection yet
     * only the list is cleared, and data comes once the service starts.
     */
    public void loadRentData(boolean showLoading) {
        rentDataList = null;
        if (showLoading)
            view.showLoading("base_controller_rent_data_loading_operation");
        if (rentDataConnection != null) {
            if (showLoading)
                rentDataConnection.arm();
            rentDataConnection.releaseService();
        }
    }

    /**
     * Re-checks every 500 ms with no limit until a rent list is held, then runs the action once.
     * E.g. data arriving 1.2 s after the call runs the action on the third delayed check, at about
     * 1.5 s.
     */
    public void runWhenReady(final Runnable action) {
        if (!hasRentData()) {
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {
                    runWhenReady(action);
                }
            }, 500);
        } else {
            action.run();
        }
    }

    public void stopBeaconScan() {
        if (beaconHelper != null)
            beaconHelper.close();
    }

    /**
     * Shows loading under the key ActivateCodeCallback.onFinished hides; the email prompt path
     * calls this again with the typed address.
     */
    public void activateCode(final String code, String customerEmail, final RequestEngine.Callback<FutureReservationActivateCodeResponse> callback) {
        getView().showLoading("base_controller_activate_code_action_name");
        SelneRiaEngine.activateCode(code, customerEmail, new ActivateCodeCallback(this, callback, code));
    }

    /**
     * Sends 0 for a missing rental or object and joins tags with ';', e.g. ["a", "b"] gives "a;b",
     * while null tags send null. Each callback returns early once the activity is finishing, so
     * progress stays shown then; errors go through handleError.
     */
    public void requestObjStateQuestions(final ClientObjData obj, final RentData rentData, ObjStateQuestion.QuestionnaireModes notificationType, final boolean usesAlertTemplate, final RequestEngine.SuccessCallback<ObjStateQuestionList> callback) {
        getView().showProgress();
        SelneRiaEngine.getQuestionnaire(rentData != null ? rentData.ShipmentId : 0, obj != null ? obj.ObjId : 0, getTags() != null ? TextUtils.join(";", getTags()) : null, notificationType, true, new RequestEngine.Callback<ObjStateQuestionList>() {
            @Override
            public void onError(int error) {
                if (getActivity().isFinishing()) return;
                handleError(error);
            }

            @Override
            public void onFinished() {
                if (getActivity().isFinishing()) return;
                getView().hideProgress();
            }

            @Override
            public void onSuccess(ObjStateQuestionList items) {
                if (getActivity().isFinishing()) return;
                if (callback != null) {
                    callback.onSuccess(items);
                }
            }
        });
    }

    // general logic

    public CalendarDay getDateTime() {
        return dateTime;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public RentDataList getRentDataList() {
        return rentDataList;
    }

    public ClientPaymentStatusData getPaymentStatus() {
        return paymentStatus;
    }

    /**
     * Stamps the time, then collects shipment IDs of rentals by mask that are neither finished nor
     * cancelled. E.g. three such rentals with one finished give two IDs. An empty or null list
     * stops the obj input state service through updateShipmentIds.
     */
    public void setRentDataList(RentDataList rentDataList) {
        this.rentDataList = rentDataList;
        this.dateTime = CalendarDay.now();
        if (rentDataList != null) {
            ArrayList<Integer> shipmentIds = new ArrayList<>();
            for (RentData rentData : rentDataList) {
                if (rentData.isRentByMask() && !rentData.isFinishedUsage() && !rentData.isCancelledReservation()) {
                    shipmentIds.add(rentData.ShipmentId);
                }
            }
            updateShipmentIds(shipmentIds);
        } else {
            updateShipmentIds(null);
        }
        // The view update and hiding the rent loading key come only after the IDs are updated.
        view.setRentDataList(rentDataList);
        view.hideLoading("base_controller_rent_data_loading_operation");
    }

    /**
     * A non-empty list starts the service if needed and pushes the IDs if already connected;
     * otherwise the start callback reads this field. Null or empty stops the service and clears
     * the states.
     */
    protected void updateShipmentIds(ArrayList<Integer> shipmentIds) {
        this.shipmentIds = shipmentIds;
        if (shipmentIds != null && shipmentIds.size() > 0) {
            startObjInputStateService();
            if (objInputStateConnection != null) {
                objInputStateConnection.requestObjInputStates(shipmentIds);
            }
        } else {
            stopObjInputStateService();
        }
    }

    /**
     * Checks in a fixed order and returns the first matching reason, or null when none applies;
     * with no list held the no-rent reason always wins.
     */
    public String getUnavailableReason(int objId) {
        if (isNoRent(objId)) return "No RentDataList";
        if (isObjReserved(objId)) return "Obj reserved";
        if (isReservationConsumed(objId)) return "Reservation consumed";
        if (isActiveUsage(objId)) return "Active usage";
        return null;
    }

    public boolean isNoRent(int objId) {
        return rentDataList == null || rentDataList.isNoRentState(objId);
    }

    public boolean isObjReserved(int objId) {
        return rentDataList != null && rentDataList.isObjReservedState(objId);
    }

    public boolean isReservationConsumed(int objId) {
        return rentDataList != null && rentDataList.isReservationConsumedState(objId);
    }

    public boolean isActiveUsage(int objId) {
        return rentDataList != null && rentDataList.isActiveUsageState(objId);
    }

    public ObjInputStateData getObjInputState(int objId) {
        return objInputStates != null ? objInputStates.getForObj(objId) : null;
    }

    public ObjInputStateDataList getObjInputStates() {
        return objInputStates;
    }

    /**
     * Replaces the entry with the same ObjId, then appends. The break ends the for-each right
     * after removing, which also keeps the iterator from a ConcurrentModificationException. A null
     * argument is ignored.
     */
    public void updateObjInputState(ObjInputStateData objInputState) {
        if (objInputState == null) return;
        for (ObjInputStateData item : objInputStates) {
            if (item.ObjId == objInputState.ObjId) {
                objInputStates.remove(item);
                break;
            }
        }
        objInputStates.add(objInputState);
        view.setObjInputStates(objInputStates);
    }

    /**
     * Locked if a held state reports the locks closed, or AppContext flags the object as locked.
     * When no held state reports closed, AppContext must know objId, since its getObj result is
     * dereferenced.
     */
    public boolean isObjLocked(int objId) {
        return (objInputStates != null
                && objInputStates.getForObj(objId) != null
                && !objInputStates.getForObj(objId).LocksOpen)
                || AppContext.getInstance().getObj(objId).isLock();
    }

    /**
     * True only when a held state has StarterLock and AppContext does not flag the object as
     * locked; AppContext is consulted only in that first case.
     */
    public boolean isStarterLocked(int objId) {
        return (objInputStates != null
                && objInputStates.getForObj(objId) != null
                && objInputStates.getForObj(objId).StarterLock)
                && !AppContext.getInstance().getObj(objId).isLock();
    }

    /**
     * Needs a held state with LocksOpen, and AppContext's lock flag overrides it; AppContext must
     * know objId only when such a state is held.
     */
    public boolean isObjUnlocked(int objId) {
        return (objInputStates != null
                && objInputStates.getForObj(objId) != null
                && objInputStates.getForObj(objId).LocksOpen)
                && !AppContext.getInstance().getObj(objId).isLock();
    }

    /**
     * True both when not loaded and when loaded but empty; hasRentData tells the two apart.
     */
    public boolean isRentDataEmpty() {
        return rentDataList == null || rentDataList.size() == 0;
    }

    public boolean hasRentData() {
        return rentDataList != null;
    }

    public RentOperationManager getBeaconHelper() {
        return beaconHelper;
    }

    public ObjInputStateData getObjInputStateForObj(int objId) {
        return objInputStates.getForObj(objId);
    }

    public ObjInputStateData getObjInputStateForShipment(int shipmentId) {
        return objInputStates.getForShipment(shipmentId);
    }

    protected FragmentActivity getActivity() {
        return activity;
    }

    protected boolean usesReservationList() { return false; }

    protected boolean usesPaymentStatus() {
        return false;
    }

    protected boolean usesParking() {
        return false;
    }

    protected boolean usesBeacon() {
        return false;
    }

    protected boolean usesMoneyBox() {
        return false;
    }

    protected boolean requiresRentData() {
        return false;
    }

    protected boolean requiresObjInputState(boolean ccp) {
        return false;
    }

    protected BaseView getView() {
        return view;
    }

    /**
     * The status goes either to the repository or to the view, never both, depending on the
     * application setting; the field is set in both cases.
     */
    protected void handlePaymentStatus(ClientPaymentStatusData value) {
        this.paymentStatus = value;
        if (SelneRiaApplication.getInstance().usesPaymentStatusRepository()) {
            SelneRiaRepository.instance.savePaymentStatus(value);
        } else
            view.setPaymentStatus(value);
    }

    /**
     * Screen side the controller drives. showLoading and hideLoading take an operation key, and
     * each key shown in this class is hidden by the matching onLoaded, setRentDataList or
     * activation callback.
     */
    public interface BaseView {

        void setObjInputStates(ObjInputStateDataList objInputStates);

        void onServiceOrders(ClientServiceOrderList orders);

        void setReservations(ReservationList reservations);

        void showAlert(String text);

        com.facebook.appevents.AppEventsLogger getFirebaseAnalyticsHelper();

        void showWarning(String text);

        void onAutoStopUsage(int shipmentId, String objName);

        CacheManager getRequestLoader();

        void setParkingData(ParkingDataList result);

        void onObjLowRange(ClientObjData obj, int objRange);

        void showProgress();

        void hideProgress();

        void setRentDataList(RentDataList rentDataList);

        void showLoading(String text);

        void hideLoading(String text);

        ArrayList<Integer> getShipmentIds();

        /**
         * May return null; the controller checks before each use.
         */
        CarControlActivity.CarServiceConnection getPendingState();

        void showToast(String text);

        String getLanguage2();

        void onRentExtend(RentData rentData);

        void setMoneyBox(MultiMoneyBox result);

        void onPromoDeposits(PromoDepositDefinitionDataList result);

        void onPaymentList(ClientPaymentDataList list);

        void setPaymentStatus(ClientPaymentStatusData result);

        FirebaseAnalytics getAnalytics();
    }
}
