/*
 * Builds a LiveData<Boolean> from ComboRepository's online data info for the
 * PromoDepositDefinition type and converts each emitted value with PromoDepositOnlineMapper. The
 * flag changes only when the source emits. SelneRiaViewModel exposes it lazily through
 * promoDepositOnline().
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import androidx.arch.core.util.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.combo.repository.ComboRepository;

import pl.cysavo.pda.android.shared.data.OnlineDataInfo;

final class PromoDepositOnline extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
   public static final PromoDepositOnline INSTANCE = new PromoDepositOnline();

   PromoDepositOnline() {
      super(0);
   }

   public final LiveData<Boolean> invoke() {
      return Transformations.map(ComboRepository.instance.observeOnlineDataInfo(OnlineDataInfo.DataTypes.PromoDepositDefinition), (Function)PromoDepositOnlineMapper.INSTANCE);
   }
}
