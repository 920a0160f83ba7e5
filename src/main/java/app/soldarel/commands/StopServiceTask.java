/*
 * Deferred action queued by ServiceScheduler.scheduleStop that stops a service only if its class
 * is still marked pending.
 */
package app.soldarel.commands;

import android.content.Context;
import android.content.Intent;

import app.util.DelayedCalls;

final class StopServiceTask implements DelayedCalls.DelayedAction {
    final Class<?> serviceClass;
    final Context context;

  StopServiceTask(Class<?> serviceClass, Context context) {
    this.serviceClass = serviceClass;
    this.context = context;
  }
  
  @Override
  public final void delayedMethodToCall() {
    // If startService ran since the stop was scheduled, the class is gone from the set and the
    // service keeps running; the mark is removed first so duplicate queued tasks do nothing.
    if (ServiceScheduler.Companion.getPendingStops().contains(serviceClass)) {
        ServiceScheduler.Companion.getPendingStops().remove(serviceClass);
        Intent serviceIntent = new Intent(context, serviceClass);
        context.stopService(serviceIntent);
    }
  }
}
