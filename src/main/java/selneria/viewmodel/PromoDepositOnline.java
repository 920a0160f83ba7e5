package selneria.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import f.b.a.c.Function;
import j.b0.c.Function0;
import j.b0.d.Lambda;

import app.combo.repository.ComboRepository;

import pl.cysavo.pda.android.shared.data.OnlineDataInfo;

/**
 * Lazy source for the promo-deposit online flag. It reads the PromoDepositDefinition online info
 * and maps it through PromoDepositOnlineMapper.
 */
final class PromoDepositOnline extends Lambda<LiveData<Boolean>> implements Function0<LiveData<Boolean>> {
   public static final PromoDepositOnline INSTANCE = new PromoDepositOnline();

   PromoDepositOnline() {
      super(0);
   }

   public final LiveData<Boolean> g() {
      return Transformations.a(ComboRepository.instance.observeOnlineDataInfo(OnlineDataInfo.DataTypes.PromoDepositDefinition), (Function)PromoDepositOnlineMapper.INSTANCE);
   }
}
