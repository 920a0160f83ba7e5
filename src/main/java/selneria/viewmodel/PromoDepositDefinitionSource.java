/*
 * Wraps SelneRiaRepository.instance.getPromoDepositDefinitions() as a Kotlin function with no
 * arguments. SelneRiaViewModel hands the shared, stateless INSTANCE to lazy, so the repository
 * call happens only on the first promoDepositsDefinitionData() call.
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;

final class PromoDepositDefinitionSource extends Lambda<LiveData<PromoDepositDefinitionDataList>> implements Function0<LiveData<PromoDepositDefinitionDataList>> {
   public static final PromoDepositDefinitionSource INSTANCE = new PromoDepositDefinitionSource();

   PromoDepositDefinitionSource() {
      super(0);
   }

   public final LiveData<PromoDepositDefinitionDataList> invoke() {
      return SelneRiaRepository.instance.getPromoDepositDefinitions();
   }
}
