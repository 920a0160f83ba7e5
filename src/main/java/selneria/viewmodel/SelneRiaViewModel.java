/*
 * Exposes repository data and per-type online flags to the UI as LiveData. Each one is built on
 * first request through a Kotlin lazy that holds one of the package's source objects, so every
 * getter returns the same LiveData for the life of this view model. onStart and onStop pass the
 * configured service classes to ServiceScheduler to start them or schedule their stop. Observing
 * the rent list drives updateBeaconState, which starts or stops ObjInputStateDataService, clears
 * the stored input states when no rentals remain, and publishes the parkingBeaconActive flag.
 * Values are set with LiveData.setValue, so that path must run on the main thread.
 */
package selneria.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import androidx.arch.core.util.Function;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.selneria.application.SelneRiaApplication;
import app.coffee.SelneRiaRepository;
import app.soldarel.commands.ServiceScheduler;
import app.dashboard.viewmodel.AppContext;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.MultiMoneyBox;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.data.RentReservationBase;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;
import pl.cysavo.pda.android.alttaxishared.services.LoopServiceBase;
import pl.cysavo.pda.android.alttaxishared.services.ObjInputStateDataService;
import pl.cysavo.pda.android.shared.data.ObjInputStateDataList;

public final class SelneRiaViewModel extends ViewModel {
   /**
    * LazyKt.lazy without a mode is synchronized, so concurrent first calls run the source once,
    * and later calls return the cached LiveData.
    */
   private final Lazy clientPaymentListLazy = (Lazy)LazyKt.lazy((Function0)ClientPaymentListSource.INSTANCE);
   private final Lazy clientPaymentStatusLazy = (Lazy)LazyKt.lazy((Function0)ClientPaymentStatusSource.INSTANCE);
   /**
    * Starts as false in the constructor, and only updateBeaconState changes it.
    */
   private final MutableLiveData<Boolean> parkingBeaconActive;
   private final Lazy moneyBoxOnlineLazy = (Lazy)LazyKt.lazy((Function0)MoneyBoxOnline.INSTANCE);
   private final Lazy multiMoneyBoxLazy = (Lazy)LazyKt.lazy((Function0)MultiMoneyBoxSource.INSTANCE);
   private final Lazy parkingListLazy = (Lazy)LazyKt.lazy((Function0)ParkingListSource.INSTANCE);
   private final Lazy paymentDataOnlineLazy = (Lazy)LazyKt.lazy((Function0)PaymentDataOnline.INSTANCE);
   private final Lazy paymentStatusOnlineLazy = (Lazy)LazyKt.lazy((Function0)PaymentStatusOnline.INSTANCE);
   private final Lazy promoDepositDefinitionsLazy = (Lazy)LazyKt.lazy((Function0)PromoDepositDefinitionSource.INSTANCE);
   private final Lazy promoDepositOnlineLazy = (Lazy)LazyKt.lazy((Function0)PromoDepositOnline.INSTANCE);
   private final Lazy reservationListLazy = (Lazy)LazyKt.lazy((Function0)ReservationListSource.INSTANCE);
   private final Lazy reservationOnlineLazy = (Lazy)LazyKt.lazy((Function0)ReservationOnline.INSTANCE);
   /**
    * May be null, in which case onStart and onStop start or stop nothing.
    */
   private List<? extends Class<? extends LoopServiceBase>> serviceClasses;
   private final Lazy serviceOrderOnlineLazy = (Lazy)LazyKt.lazy((Function0)ServiceOrderOnline.INSTANCE);
   private final Lazy serviceOrdersLazy = (Lazy)LazyKt.lazy((Function0)ServiceOrderListSource.INSTANCE);
   /**
    * RentListSource is an inner class that needs this view model to call updateBeaconState, so a
    * fresh instance is created here instead of a shared INSTANCE.
    */
   private final Lazy rentListLazy = (Lazy)LazyKt.lazy((Function0)(new RentListSource()));
   private final Lazy objInputStateSourceLazy = (Lazy)LazyKt.lazy((Function0)ObjInputStateSource.INSTANCE);
   private final Lazy currentRentOnlineLazy = (Lazy)LazyKt.lazy((Function0)CurrentRentOnline.INSTANCE);

   // Maps the rent list and refreshes the beacon state on every change.
   private final class RentListSource extends Lambda<LiveData<RentDataList>> implements Function0<LiveData<RentDataList>> {
      RentListSource() {
         super(0);
      }

      public final LiveData<RentDataList> invoke() {
         // Transformations.map calls apply on the main thread for each rent list the repository
         // emits, and only while the returned LiveData has an active observer. Without one, the
         // beacon state is not updated.
         return Transformations.map(SelneRiaRepository.instance.getRentData(), (Function)(new Function<RentDataList, RentDataList>() {
            public final RentDataList apply(RentDataList rentList) {
               SelneRiaViewModel viewModel = SelneRiaViewModel.this;
               // Fails with an exception if the repository emits null, so a null rent list never
               // reaches updateBeaconState.
               Intrinsics.checkNotNullExpressionValue(rentList, "it");
               viewModel.updateBeaconState(rentList);
               // Returns the same list unchanged; the mapping exists only for the side effect
               // above.
               return rentList;
            }
         }));
      }
   }

   /**
    * Field initializers run before this body and create each Lazy without invoking its source.
    */
   public SelneRiaViewModel(List<? extends Class<? extends LoopServiceBase>> serviceClasses) {
      this.serviceClasses = serviceClasses;
      Log.i("SelneRiaViewModel", "constructor");
      this.parkingBeaconActive = new MutableLiveData(false);
   }

   /**
    * Passes each configured class to startService in list order. A null list is skipped.
    */
   private final void registerServices() {
      List classes = this.serviceClasses;
      if (classes != null) {
         Iterator iterator = classes.iterator();

         while(iterator.hasNext()) {
            Class serviceClass = (Class)iterator.next();
            ServiceScheduler.Companion scheduler = ServiceScheduler.Companion;
            SelneRiaApplication application = SelneRiaApplication.getApplication();
            // If getApplication() returns null, this throws before the scheduler call for this
            // class, and classes earlier in the list have already been started.
            Intrinsics.checkNotNullExpressionValue(application, "SelneRiaApplication.getApplication()");
            scheduler.startService(application, serviceClass);
         }
      }

   }

   /**
    * Matches registerServices for onStop: the same list, the same order and the same null
    * handling, but each class goes to scheduleStop.
    */
   private final void unregisterServices() {
      List classes = this.serviceClasses;
      if (classes != null) {
         Iterator iterator = classes.iterator();

         while(iterator.hasNext()) {
            Class serviceClass = (Class)iterator.next();
            ServiceScheduler.Companion scheduler = ServiceScheduler.Companion;
            SelneRiaApplication application = SelneRiaApplication.getApplication();
            Intrinsics.checkNotNullExpressionValue(application, "SelneRiaApplication.getApplication()");
            scheduler.scheduleStop(application, serviceClass);
         }
      }

   }

   // With rentals present the input state service runs; without them it is stopped and the stored states are cleared.
   private final void updateBeaconState(RentDataList rentList) {
      // For example, two rentals with beacon support on, beacon enablement on, active usage, and
      // one rental whose master object defines a parking beacon give true. Turn off
      // isParkingBeaconEnabled and the same list gives false.
      boolean beaconActive = false;
      if (rentList.size() > 0) {
         ServiceScheduler.Companion scheduler = ServiceScheduler.Companion;
         SelneRiaApplication application = SelneRiaApplication.getApplication();
         Intrinsics.checkNotNullExpressionValue(application, "SelneRiaApplication.getApplication()");
         // Started on every rent list emission that has rentals, not only on the first one.
         scheduler.startService(application, ObjInputStateDataService.class);
         boolean anyParkingBeacon;
         if (rentList instanceof Collection && rentList.isEmpty()) {
            anyParkingBeacon = false;
         } else {
            // Stops at the first rental whose master object is known to AppContext and defines any
            // parking beacon. Rentals whose MasterObjId is not found are passed over.
            Iterator iterator = rentList.iterator();

            while(true) {
               if (!iterator.hasNext()) {
                  anyParkingBeacon = false;
                  break;
               }

               RentReservationBase rental = (RentReservationBase)iterator.next();
               if (AppContext.getInstance().findObject(rental.MasterObjId) != null && AppContext.getInstance().findObject(rental.MasterObjId).IsAnyParkingBeaconDefined()) {
                  anyParkingBeacon = true;
                  break;
               }
            }
         }

         // All four conditions must hold for the flag to be true: beacon support, beacon
         // enablement, active usage of the list, and at least one beacon rental.
         if (SelneRiaApplication.getApplication().isParkingBeaconSupported()) {
            if (SelneRiaApplication.getApplication().isParkingBeaconEnabled()) {
               if (rentList.isActiveUsage()) {
                  if (anyParkingBeacon) {
                     beaconActive = true;
                  }
               }
            }
         }

         // Published here when rentals exist. On an empty list the branch below sets the flag to
         // false.
         this.parkingBeaconActive.setValue(beaconActive);
      } else {
         // The stop goes through scheduleStop, the same call unregisterServices uses, and the
         // saved value is a new empty ObjInputStateDataList rather than null.
         ServiceScheduler.Companion scheduler = ServiceScheduler.Companion;
         SelneRiaApplication application = SelneRiaApplication.getApplication();
         Intrinsics.checkNotNullExpressionValue(application, "SelneRiaApplication.getApplication()");
         scheduler.scheduleStop(application, ObjInputStateDataService.class);
         SelneRiaRepository.instance.saveObjInputStates(new ObjInputStateDataList());
         this.parkingBeaconActive.setValue(false);
      }

   }

   /**
    * Pairs with onStart. The caller decides when these run, since ViewModel has no start or stop
    * lifecycle of its own.
    */
   public final void onStop() {
      this.unregisterServices();
   }

   /**
    * Each getter returns the LiveData cached by its lazy and creates it on the first call. The
    * casts rely on each source's declared return type.
    */
   public final LiveData<ClientPaymentDataList> clientPaymentList() {
      return (LiveData)this.clientPaymentListLazy.getValue();
   }

   public final LiveData<ClientPaymentStatusData> clientPaymentStatus() {
      return (LiveData)this.clientPaymentStatusLazy.getValue();
   }

   public final LiveData<Boolean> moneyBoxOnline() {
      return (LiveData)this.moneyBoxOnlineLazy.getValue();
   }

   public final LiveData<MultiMoneyBox> multiMoneyBox() {
      return (LiveData)this.multiMoneyBoxLazy.getValue();
   }

   public final void onStart() {
      this.registerServices();
   }

   public final LiveData<ParkingDataList> parkingList() {
      return (LiveData)this.parkingListLazy.getValue();
   }

   public final LiveData<Boolean> paymentDataOnline() {
      return (LiveData)this.paymentDataOnlineLazy.getValue();
   }

   public final LiveData<Boolean> paymentStatusOnline() {
      return (LiveData)this.paymentStatusOnlineLazy.getValue();
   }

   public final LiveData<Boolean> promoDepositOnline() {
      return (LiveData)this.promoDepositOnlineLazy.getValue();
   }

   public final LiveData<PromoDepositDefinitionDataList> promoDepositsDefinitionData() {
      return (LiveData)this.promoDepositDefinitionsLazy.getValue();
   }

   public final LiveData<Boolean> reservationOnline() {
      return (LiveData)this.reservationOnlineLazy.getValue();
   }

   public final LiveData<ReservationList> reservations() {
      return (LiveData)this.reservationListLazy.getValue();
   }

   public final LiveData<ServiceOrderList> serviceOrderList() {
      return (LiveData)this.serviceOrdersLazy.getValue();
   }

   public final LiveData<Boolean> serviceOrderOnline() {
      return (LiveData)this.serviceOrderOnlineLazy.getValue();
   }
}
