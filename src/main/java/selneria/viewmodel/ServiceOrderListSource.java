package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import j.b0.c.Function0;
import j.b0.d.Lambda;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;

/**
 * Shared stateless source returning the repository's service order LiveData unchanged, with no
 * mapping applied.
 */
final class ServiceOrderListSource extends Lambda<LiveData<ServiceOrderList>> implements Function0<LiveData<ServiceOrderList>> {
   public static final ServiceOrderListSource INSTANCE = new ServiceOrderListSource();

   ServiceOrderListSource() {
      super(0);
   }

   public final LiveData<ServiceOrderList> g() {
      return SelneRiaRepository.instance.getServiceOrders();
   }
}
