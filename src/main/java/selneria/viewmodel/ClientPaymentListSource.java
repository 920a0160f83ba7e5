package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import j.b0.c.Function0;
import j.b0.d.Lambda;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentDataList;

/**
 * Shared stateless source returning the repository's client payment list LiveData unchanged, with
 * no mapping applied.
 */
final class ClientPaymentListSource extends Lambda<LiveData<ClientPaymentDataList>> implements Function0<LiveData<ClientPaymentDataList>> {
   public static final ClientPaymentListSource INSTANCE = new ClientPaymentListSource();

   ClientPaymentListSource() {
      super(0);
   }

   public final LiveData<ClientPaymentDataList> g() {
      return SelneRiaRepository.instance.getClientPaymentList();
   }
}
