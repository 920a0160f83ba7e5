package selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import f.b.a.c.Function;
import j.b0.c.Function0;
import j.b0.d.Lambda;

import app.combo.repository.ComboRepository;

import pl.cysavo.pda.android.shared.data.OnlineDataInfo;

/**
 * Lazy source for the reservation online flag. It maps the repository's online info through
 * ReservationOnlineMapper.
 */
final class ReservationOnline extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
   public static final ReservationOnline INSTANCE = new ReservationOnline();

   ReservationOnline() {
      super(0);
   }

   public final LiveData<Boolean> g() {
      return Transformations.a(ComboRepository.instance.observeOnlineDataInfo(OnlineDataInfo.DataTypes.Reservation), (Function)ReservationOnlineMapper.INSTANCE);
   }
}
