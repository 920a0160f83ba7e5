/*
 * Wraps SelneRiaRepository.instance.getServiceOrders() as a Kotlin function with no arguments. The
 * shared, stateless INSTANCE is the lazy initializer behind serviceOrderList(), so the repository
 * is asked once per view model.
 */
package selneria.viewmodel;

import androidx.lifecycle.LiveData;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import app.coffee.SelneRiaRepository;

import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;

final class ServiceOrderListSource extends Lambda<LiveData<ServiceOrderList>> implements Function0<LiveData<ServiceOrderList>> {
   public static final ServiceOrderListSource INSTANCE = new ServiceOrderListSource();

   ServiceOrderListSource() {
      super(0);
   }

   public final LiveData<ServiceOrderList> invoke() {
      return SelneRiaRepository.instance.getServiceOrders();
   }
}
