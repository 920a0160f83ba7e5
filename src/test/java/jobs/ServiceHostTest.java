package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import start.AppTest;
import start.Screens;
import standin.Store;

/** Tests of the background parts: hosts the app's services as Android would and runs the looper in real time. */
public abstract class ServiceHostTest extends AppTest {

    protected final List<ServiceController<? extends Service>> hosted = new ArrayList<>();
    protected int startId;

    /** Runs after the subclass's own clean-up (its screens close first). */
    @After
    public void destroyHostedServices() {
        for (ServiceController<? extends Service> c : hosted) {
            c.destroy();
        }
        hosted.clear();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the service Android would create for the app's startService/bindService of this class. */
    protected <T extends Service> T host(Class<T> cls) {
        ServiceController<T> c = Robolectric.buildService(cls).create();
        hosted.add(c);
        Intent intent = new Intent(app(), cls);
        IBinder binder = c.get().onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), cls), binder);
        return c.get();
    }

    /** Hands each start the app asked for to the hosted service, as Android would. */
    protected void deliverStarts() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            for (ServiceController<? extends Service> c : hosted) {
                if (c.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    c.withIntent(intent).startCommand(0, ++startId);
                }
            }
        }
    }

    /**
     * Runs the main looper with its clock following real time, as on a device (the app posts its service starts
     * 300 ms ahead), and hands each start the app asks for meanwhile to the hosted service.
     */
    protected boolean live(BooleanSupplier condition, long millis) {
        return Screens.waitLive(this::deliverStarts, condition, millis);
    }

    protected Store.Account account() {
        return server.getStore().findAccount(COMPANY, USER);
    }

    protected List<Object> reports(String kind) {
        List<Object> list = server.getStore().reports.get(kind);
        return list != null ? list : new ArrayList<>();
    }
}
