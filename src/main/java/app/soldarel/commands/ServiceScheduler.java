/*
 * Debounces stopping of loop services through the static pendingStops set, the only state shared
 * between scheduling and execution. scheduleStop marks a service class and queues a
 * StopServiceTask to run after 5000 ms; startService clears the mark, so when that task runs it
 * finds nothing pending and leaves the service alone.
 */
package app.soldarel.commands;

import android.content.Context;
import android.os.Bundle;

import java.util.HashSet;

import app.util.DelayedCalls;
import app.util.ServiceStarter;
import pl.cysavo.pda.android.alttaxishared.services.LoopServiceBase;

public final class ServiceScheduler {
    public static final Companion Companion = new Companion();
    private static final HashSet<Class<? extends LoopServiceBase>> pendingStops = new HashSet<>();

    public static final class Companion {
        private Companion() {
        }

        public final HashSet<Class<? extends LoopServiceBase>> getPendingStops() {
            return ServiceScheduler.pendingStops;
        }

        // Stops the service after 5 s unless startService was called for it in the meantime.
        public final void scheduleStop(Context context, Class<? extends LoopServiceBase> cls) {
            // Repeated calls add nothing new to the set but each queues another task; after calls
            // at 0 s and 3 s, the task at 5 s stops the service and the one at 8 s finds no mark
            // and does nothing.
            if (!getPendingStops().contains(cls)) {
                getPendingStops().add(cls);
            }
            DelayedCalls.scheduleDelayed(new StopServiceTask(cls, context), 5000L);
        }

        // Starts the service with restarting disabled and cancels a scheduled stop.
        public final void startService(Context context, Class<? extends LoopServiceBase> cls) {
            // Clearing the mark before starting is what cancels any stop task already in the
            // queue.
            getPendingStops().remove(cls);
            Bundle bundle = new Bundle();
            bundle.putBoolean("SHOULD_RESTART_KEY", false);
            ServiceStarter.startServiceSafe(context, cls, bundle, null);
        }
    }

}
