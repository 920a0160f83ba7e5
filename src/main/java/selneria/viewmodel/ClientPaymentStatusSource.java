/*
 * Wraps SelneRiaRepository.instance.getPaymentStatus() as a Kotlin function with no arguments.
 * SelneRiaViewModel gives the shared, stateless INSTANCE to lazy, so the repository is asked for
 * this LiveData only on the first clientPaymentStatus() call.
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;

final class ClientPaymentStatusSource extends Lambda<LiveData<ClientPaymentStatusData>> implements Function0<LiveData<ClientPaymentStatusData>> {
   public static final ClientPaymentStatusSource INSTANCE = new ClientPaymentStatusSource();

   ClientPaymentStatusSource() {
      super(0);
   }

   public final LiveData<ClientPaymentStatusData> invoke() {
      return SelneRiaRepository.instance.getPaymentStatus();
   }
}
