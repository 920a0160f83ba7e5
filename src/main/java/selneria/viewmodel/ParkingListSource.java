/*
 * Wraps SelneRiaRepository.instance.getParking() as a function with no arguments. The shared
 * INSTANCE is the lazy initializer behind parkingList(), so the repository call happens once per
 * view model.
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;

final class ParkingListSource extends Lambda<LiveData<ParkingDataList>> implements Function0<LiveData<ParkingDataList>> {
   public static final ParkingListSource INSTANCE = new ParkingListSource();

   ParkingListSource() {
      super(0);
   }

   public final LiveData<ParkingDataList> invoke() {
      return SelneRiaRepository.instance.getParking();
   }
}
