/*
 * Turns each OnlineDataInfo into a Boolean for PaymentStatusOnline. A null value gives false, and
 * any other value gives the result of info.isOnline(120000). It holds no state, so one shared
 * INSTANCE serves every view model.
 */
package selneria.viewmodel;

import androidx.arch.core.util.Function;

import pl.cysavo.pda.android.shared.data.OnlineDataInfo;

final class PaymentStatusOnlineMapper<I, O> implements Function<OnlineDataInfo, Boolean> {
   public static final PaymentStatusOnlineMapper INSTANCE = new PaymentStatusOnlineMapper();

   public final Boolean apply(OnlineDataInfo info) {
      Boolean online;
      if (info != null) {
         boolean isOnline = info.isOnline(120000);
         online = isOnline;
      } else {
         online = false;
      }

      return online;
   }
}
