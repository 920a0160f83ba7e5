/*
 * Wraps SelneRiaRepository.instance.getReservations() as a function with no arguments.
 * SelneRiaViewModel gives the shared INSTANCE to lazy, so reservations() asks the repository only
 * once per view model.
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.ReservationList;

final class ReservationListSource extends Lambda<LiveData<ReservationList>> implements Function0<LiveData<ReservationList>> {
   public static final ReservationListSource INSTANCE = new ReservationListSource();

   ReservationListSource() {
      super(0);
   }

   public final LiveData<ReservationList> invoke() {
      return SelneRiaRepository.instance.getReservations();
   }
}
