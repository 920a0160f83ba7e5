/*
 * Wraps SelneRiaRepository.instance.getPaymentData() as a Kotlin function with no arguments.
 * SelneRiaViewModel hands the shared, stateless INSTANCE to lazy, so the repository is asked for
 * this LiveData only when clientPaymentList() is first called.
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;

final class ClientPaymentListSource extends Lambda<LiveData<ClientPaymentDataList>> implements Function0<LiveData<ClientPaymentDataList>> {
   public static final ClientPaymentListSource INSTANCE = new ClientPaymentListSource();

   ClientPaymentListSource() {
      super(0);
   }

   public final LiveData<ClientPaymentDataList> invoke() {
      return SelneRiaRepository.instance.getPaymentData();
   }
}
