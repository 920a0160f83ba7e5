/*
 * Turns each OnlineDataInfo into a Boolean for CurrentRentOnline. A null value gives false, and
 * any other value gives the result of info.isOnline(40000). It holds no state, so one INSTANCE is
 * shared.
 */
package selneria.viewmodel;

import androidx.arch.core.util.Function;

import pl.cysavo.pda.android.shared.data.OnlineDataInfo;

final class CurrentRentOnlineMapper<I, O> implements Function<OnlineDataInfo, Boolean> {
   public static final CurrentRentOnlineMapper INSTANCE = new CurrentRentOnlineMapper();

   public final Boolean apply(OnlineDataInfo info) {
      Boolean online;
      if (info != null) {
         boolean isOnline = info.isOnline(40000);
         online = isOnline;
      } else {
         online = false;
      }

      return online;
   }
}
