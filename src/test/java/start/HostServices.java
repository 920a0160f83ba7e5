package start;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part for services under Robolectric, which records startService and bindService but runs nothing:
 * the polling services the screens start and then bind are made up front, so a bind gets the one that is started;
 * runStarted() starts, as Android would, every service the app asked for since the last call.
 */
public final class HostServices {
    private static final String[] BOUND = {"RentDataService", "ObjInputStateDataService", "PaymentStatusService",
            "ParkingDataService", "MoneyBoxService", "ReservationListService", "ServiceOrderService"};

    private final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    /** Call before the first screen that binds them is launched. */
    @SuppressWarnings("unchecked")
    public HostServices prepare() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        for (String name : BOUND) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName("pl.cysavo.pda.android.alttaxishared.services." + name);
            Intent intent = new Intent(app, cls);
            ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
            services.put(cls, controller);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    controller.get().onBind(intent));
        }
        return this;
    }

    /** Starts the services the app asked Android to start since the last call. */
    @SuppressWarnings("unchecked")
    public void runStarted() throws ClassNotFoundException {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
            }
            controller.withIntent(intent).startCommand(0, services.size());
        }
    }

    public void stopAll() {
        for (ServiceController<? extends Service> controller : services.values()) {
            try {
                controller.destroy();
            } catch (RuntimeException e) {
                // a poll result still delivered to a screen already closed (Robolectric calls no onUnbind)
            }
        }
        services.clear();
    }

    /** Runs the main looper with its clock following real time and starts, as Android would, each service asked for. */
    public boolean waitServing(java.util.function.BooleanSupplier condition, long millis) {
        return Screens.waitLive(() -> {
            try {
                runStarted();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }, condition, millis);
    }
}
