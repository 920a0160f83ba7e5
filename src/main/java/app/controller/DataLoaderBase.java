/*
 * Lets each controller subclass choose, through its feature flags, which loop services the
 * SelneRiaViewModel runs and which of its LiveData streams reach the view. register() rebuilds the
 * service list and attaches observers bound to the activity. Each data stream feeds one view
 * setter, and each online flag turns a loading indicator on or off under its own tag.
 * startServices and stopServices wrap the view model's onStart/onStop and also start or stop the
 * rent data and object input services, as the requires* hooks decide. Before service orders go to
 * the view, each one gets the consumed rent of the same object.
 */
package app.controller;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import selneria.viewmodel.SelneRiaViewModel;
import selneria.viewmodel.SelneRiaViewModelFactory;
import app.dashboard.viewmodel.AppContext;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.services.LoopServiceBase;
import pl.cysavo.pda.android.alttaxishared.services.MoneyBoxService;
import pl.cysavo.pda.android.alttaxishared.services.ParkingDataService;
import pl.cysavo.pda.android.alttaxishared.services.PaymentStatusService;
import pl.cysavo.pda.android.alttaxishared.services.ReservationListService;
import pl.cysavo.pda.android.alttaxishared.services.ServiceOrderService;

/**
 * Registers LoopServiceBase classes with a shared SelneRiaViewModel and forwards its LiveData to
 * the view, with one progress tag per feature.
 */
public abstract class DataLoaderBase extends BaseController {

    /**
     * Only register() fills this list, and it clears it first so that repeated calls don't add
     * duplicates. The lazy view model gives this same list instance to its factory when it is
     * first built.
     */
    private final List<Class<? extends LoopServiceBase>> serviceClasses = new ArrayList<>();
    /**
     * Built on the first getViewModel() call. If the activity already holds an SelneRiaViewModel,
     * ViewModelProvider returns it and this factory and its service list are not used.
     */
    private final Lazy<SelneRiaViewModel> viewModel = LazyKt.lazy(new Function0<SelneRiaViewModel>() {
        @Override
        public final SelneRiaViewModel invoke() {
            // Reads activity2 only when first invoked, so this works even though activity2 is
            // declared after this field. The provider scopes the view model to that activity, so
            // every getViewModel() call on this controller gets the same instance.
            return new ViewModelProvider(DataLoaderBase.this.activity2, new SelneRiaViewModelFactory(DataLoaderBase.this.serviceClasses)).get(SelneRiaViewModel.class);
        }
    });
    private final BaseSelneRiaActivity activity2;
    /**
     * While true, changes to the payment data online flag drive payment_data_progress. The first
     * online=true clears it, so later offline periods show no spinner until register() sets it
     * back to true.
     */
    private boolean awaitingPaymentData = true;
    /**
     * Follows the same one-shot rule for promo_definition_data_progress: it starts true, and the
     * first online=true clears it.
     */
    private boolean awaitingPromoData = true;

    public DataLoaderBase(BaseSelneRiaActivity activity, BaseController.BaseView listener) {
        super(activity, listener);
        this.activity2 = activity;
    }

    @Override
    protected void startServices() {
        // The view model starts first, then the optional rent data and object input services;
        // stopServices goes through the same sequence.
        this.getViewModel().onStart();

        if (this.requiresRentData()) {
            this.startRentDataService();
        }

        // Passes false as the default, so an override that just returns its argument leaves the
        // object input service off.
        if (this.requiresObjInputState(false)) {
            this.startObjInputStateService();
            // When rent data isn't loaded, shipment ids come from the view instead. A null or
            // empty list, e.g. [], throws a RuntimeException, and by then the object input service
            // has already been started.
            if (!this.requiresRentData()) {
                BaseController.BaseView listener = this.getView();
                ArrayList<Integer> shipmentIds = listener.getShipmentIds();
                if(shipmentIds != null && shipmentIds.size() != 0)
                    this.updateShipmentIds(shipmentIds);
                else
                    throw new RuntimeException("ShipmentIds must be set when requiresObjInputStateData is true");
            }

        }
    }

    @Override
    public void register() {
        this.awaitingPaymentData = true;
        this.serviceClasses.clear();
        if (this.usesReservationList()) {
            this.serviceClasses.add(ReservationListService.class);
        }

        if (this.usesPaymentStatus()) {
            this.serviceClasses.add(PaymentStatusService.class);
        }

        if (this.usesMoneyBox()) {
            this.serviceClasses.add(MoneyBoxService.class);
        }

        if (this.usesParking()) {
            this.serviceClasses.add(ParkingDataService.class);
        }

        // The true argument decides whether the service runs and whether its online flag is
        // observed. The list observer further down asks with false, so a subclass can answer the
        // two questions differently.
        if (this.usesServiceOrders(true)) {
            this.serviceClasses.add(ServiceOrderService.class);
        }

        // register() first calls getViewModel() only here, after the service list is complete, so
        // a newly built factory receives every selected class. All observers follow activity2's
        // lifecycle.
        if (this.usesReservationList()) {
            this.getViewModel().reservations().observe(this.activity2, new Observer<ReservationList>() {
                public final void onChanged(ReservationList o) {
                    DataLoaderBase.this.getView().setReservations(o);
                }
            });
            this.getViewModel().reservationOnline().observe(this.activity2, new Observer<Boolean>() {
                public final void onChanged(Boolean o) {
                    // Online false shows this feature's spinner and online true hides it; the same
                    // mapping applies to every progress tag below.
                    DataLoaderBase.this.showProgress(!o, "reservation_data_progress");
                }
            });
        }

        if (this.usesPaymentStatus()) {
            this.getViewModel().clientPaymentStatus().observe(this.activity2, new Observer<ClientPaymentStatusData>() {
                public final void onChanged(ClientPaymentStatusData o) {
                    // Stores the status in the inherited paymentStatus field before notifying the
                    // view, so controller code that reads the field sees the latest value.
                    DataLoaderBase.this.paymentStatus = o;
                    DataLoaderBase.this.getView().setPaymentStatus(o);
                }
            });
            this.getViewModel().paymentStatusOnline().observe(this.activity2, new Observer<Boolean>() {
                public final void onChanged(Boolean o) {
                    DataLoaderBase.this.showProgress(!o, "payment_status_data_progress");
                }
            });
        }

        if (this.usesPaymentData()) {
            this.getViewModel().clientPaymentList().observe(this.activity2, new Observer<ClientPaymentDataList>() {
                public final void onChanged(ClientPaymentDataList o) {
                    DataLoaderBase.this.getView().onPaymentList(o);
                }
            });
            this.getViewModel().paymentDataOnline().observe(this.activity2, new Observer<Boolean>() {
                public final void onChanged(Boolean o) {
                    if (DataLoaderBase.this.awaitingPaymentData) {
                        DataLoaderBase.this.showProgress(!o, "payment_data_progress");
                    }

                    if (o) {
                        DataLoaderBase.this.awaitingPaymentData = false;
                    }

                }
            });
        }

        if (this.usesPromoDeposits()) {
            this.getViewModel().promoDepositsDefinitionData().observe(this.activity2, new Observer<PromoDepositDefinitionDataList>() {
                public final void onChanged(PromoDepositDefinitionDataList list) {
                    DataLoaderBase.this.getView().onPromoDeposits(list);
                }
            });
            this.getViewModel().promoDepositOnline().observe(this.activity2, new Observer<Boolean>() {
                public final void onChanged(Boolean o) {
                    if (DataLoaderBase.this.awaitingPromoData) {
                        DataLoaderBase.this.showProgress(!o, "promo_definition_data_progress");
                    }

                    if (o) {
                        DataLoaderBase.this.awaitingPromoData = false;
                    }

                }
            });
        }

        if (this.usesMoneyBox()) {
            this.getViewModel().multiMoneyBox().observe(this.activity2, new Observer<MultiMoneyBox>() {
                public final void onChanged(MultiMoneyBox o) {
                    DataLoaderBase.this.getView().setMoneyBox(o);
                }
            });
            this.getViewModel().moneyBoxOnline().observe(this.activity2, new Observer<Boolean>() {
                public final void onChanged(Boolean o) {
                    DataLoaderBase.this.showProgress(!o, "money_box_data_progress");
                }
            });
        }

        if (this.usesParking()) {
            this.getViewModel().parkingList().observe(this.activity2, new Observer<ParkingDataList>() {
                public final void onChanged(ParkingDataList o) {
                    DataLoaderBase.this.getView().setParkingData(o);
                }
            });
        }

        if (this.usesServiceOrders(false)) {
            this.getViewModel().serviceOrderList().observe(this.activity2, new Observer<ServiceOrderList>() {
                public final void onChanged(ServiceOrderList list) {
                    BaseController.BaseView view = DataLoaderBase.this.getView();
                    // Initial capacity is the incoming list's size when it is a Collection,
                    // otherwise 10.
                    Collection<ClientServiceOrder> orders = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));

                    for (ServiceOrder order : list) {
                        // Attach the rent of the same object whose reservation was consumed
                        RentData consumedRent = null;
                        // The first rent with a matching ObjId and a consumed reservation wins.
                        // For example, if the rents for object 7 are [not consumed, consumed], the
                        // second one is attached. With no rent data loaded, every order gets null.
                        if (DataLoaderBase.this.rentDataList != null) {
                            for (Object element : DataLoaderBase.this.rentDataList) {
                                RentData rent = (RentData) element;
                                if (order.getObjId() == rent.ObjId && rent.isReservationConsumed()) {
                                    consumedRent = rent;
                                    break;
                                }
                            }
                        }

                        // createClientOrder returns null for objects that AppContext has no data
                        // for. That null is still added, so the list passed to the view can
                        // contain null entries.
                        orders.add(DataLoaderBase.this.createClientOrder(order, consumedRent));
                    }

                    List<ClientServiceOrder> orderList = kotlin.collections.CollectionsKt.toList(orders);
                    view.onServiceOrders(new ClientServiceOrderList(orderList));
                }
            });
        }

        if (this.usesServiceOrders(true)) {
            this.getViewModel().serviceOrderOnline().observe(this.activity2, new Observer<Boolean>() {
                public final void onChanged(Boolean online) {
                    DataLoaderBase.this.showProgress(!online, "service_orders_progress");
                }
            });
        }

    }

    @Override
    protected void stopServices() {
        // Stops the view model first, then whichever extra services startServices would have
        // started under the same conditions.
        this.getViewModel().onStop();
        if (this.requiresRentData()) {
            this.stopRentDataService();
        }

        if (this.requiresObjInputState(false)) {
            this.stopObjInputStateService();
        }

    }

    private final SelneRiaViewModel getViewModel() {
        // The first call runs the lazy initializer; later calls return the same view model.
        return (SelneRiaViewModel)this.viewModel.getValue();
    }

    /**
     * Looks up the object data by the order's ObjId. If it is absent, returns null without using
     * rent. Otherwise it wraps the order with that data and attaches rent, which may itself be
     * null.
     */
    private final ClientServiceOrder createClientOrder(ServiceOrder order, RentData rent) {
        ClientServiceOrder clientOrder;
        if (AppContext.getInstance().getObjData(order.getObjId()) != null) {
            clientOrder = new ClientServiceOrder(order, AppContext.getInstance().getObjData(order.getObjId()));
            clientOrder.setCurrentRentForObj(rent);
        } else {
            clientOrder = null;
        }

        return clientOrder;
    }

    private final void showProgress(boolean show, String progressTag) {
        if (show) {
            // Passes the tag unchanged so the view can track each feature's loading state
            // separately.
            this.getView().showLoading(progressTag);
        } else {
            this.getView().hideLoading(progressTag);
        }

    }
}
