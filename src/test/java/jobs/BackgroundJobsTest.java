package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.IBinder;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import android.widget.TextView;

import app.dashboard.viewmodel.AppContext;
import app.selneria.application.SelneRiaApplication;
import app.util.PriceFormatter;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ObjTypeSelectionActivity;
import pl.cysavo.pda.android.alttaxishared.services.MoneyBoxService;
import pl.cysavo.pda.android.alttaxishared.services.RentDataService;
import pl.cysavo.pda.android.shared.services.ChangeDataService;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.services.firebase.SelneRiaFirebaseMessagingService;
import start.AppTest;
import start.Screens;
import standin.Store;

/** Jobs 35-43: the background parts (pollers, push messages, the log upload worker, reports). */
public class BackgroundJobsTest extends AppTest {

    private final List<ServiceController<? extends Service>> hosted = new ArrayList<>();
    private int startId;

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> c : hosted) {
            c.destroy();
        }
        hosted.clear();
    }

    private Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates the service Android would create for the app's startService/bindService of this class. */
    private <T extends Service> T host(Class<T> cls) {
        ServiceController<T> c = Robolectric.buildService(cls).create();
        hosted.add(c);
        Intent intent = new Intent(app(), cls);
        IBinder binder = c.get().onBind(intent);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), cls), binder);
        return c.get();
    }

    /** Hands each start the app asked for to the hosted service, as Android would. */
    @SuppressWarnings("unchecked")
    private void deliverStarts() {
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
    private boolean live(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            long now = System.currentTimeMillis();
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(now - last));
            last = now;
            deliverStarts();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    private Store.Account account() {
        return server.getStore().findAccount(COMPANY, USER);
    }

    private List<Object> reports(String kind) {
        List<Object> list = server.getStore().reports.get(kind);
        return list != null ? list : new ArrayList<>();
    }

    private void signedIn() {
        assertNotNull(signIn(launch(), COMPANY, USER, PASSWORD));
    }

    // ---- job 39: push messages ----

    private Bundle push(String... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    private SelneRiaFirebaseMessagingService deliverPush(Bundle message) {
        ServiceController<SelneRiaFirebaseMessagingService> c = Robolectric.buildService(SelneRiaFirebaseMessagingService.class,
                new Intent().putExtras(message)).create().startCommand(0, ++startId);
        hosted.add(c);
        return c.get();
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void pushMessagesShowNotificationsAndTheTokenIsRegistered() {
        signedIn();
        deliverPush(push("info", "reservationIsComing", "objName", "Toyota",
                "gcm.notification.title", "Rezerwacja", "gcm.notification.body", "Za 15 minut"));
        Notification coming = notification(3);
        assertNotNull(coming);
        assertEquals("Za 15 minut", shadowOf(coming).getContentText().toString());

        SelneRiaFirebaseMessagingService service = deliverPush(push("promo_url", "https://promo.example/lato",
                "gcm.notification.title", "Promocja", "gcm.notification.body", "Lato -20%"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean promo = false;
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            promo |= "Lato -20%".equals(String.valueOf(shadowOf(n).getContentText()));
        }
        assertTrue(promo);

        service.onNewToken("ignored");
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(Screens.waitFor(() -> account().pushTokens.contains(token), 10000));
    }

    // ---- job 40: crash log upload ----

    /** Whether an upload under the app's tag ran to success (each new upload cancels the one pending before it). */
    private boolean logUploadSucceeded() {
        try {
            for (WorkInfo info : WorkManager.getInstance(app()).getWorkInfosByTag("SendApplicationLogWorkerTag").get(5, TimeUnit.SECONDS)) {
                if (info.getState() == WorkInfo.State.SUCCEEDED) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aCrashUploadsTheLogThroughWorkManager() throws Exception {
        // The device's network is up and validated, as WorkManager's CONNECTED constraint asks on API 26+.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Executor now = Runnable::run;
        WorkManager.initialize(app(), new Configuration.Builder().setExecutor(now).build());
        signedIn();
        File log = new File(app().getExternalFilesDir(null), "application.log");
        try (FileWriter w = new FileWriter(log)) {
            w.write("12:00:00 INFO start\n12:00:01 ERROR boom\n");
        }
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(Screens.waitFor(() -> !reports("logs").isEmpty(), 10000));
        JsonObject sent = (JsonObject) reports("logs").get(0);
        assertEquals(COMPANY, sent.get("Company").getAsString());
        assertTrue(sent.get("Content").getAsString().contains("ERROR boom"));
        assertTrue(Screens.waitFor(this::logUploadSucceeded, 10000));
    }

    // ---- job 35: current rents ----

    /** A rent of the object that the user started a minute ago, as the server holds it. */
    private Store.Shipment startedRent(int objId) {
        JsonObject o = server.getStore().object(objId);
        long now = System.currentTimeMillis();
        JsonObject d = Store.obj("ObjId", objId, "ObjName", Store.str(o, "ObjName"), "MasterObjId", 0, "TypeMask", Store.TYPE_RENT,
                "IsReservationConsumed", true, "UsageCost", 0, "UsageDistance", 0, "UsageTimeInSec", 60, "PaymentType", 1);
        Store.putDate(d, "UsageStartDateTime", now - 60000L);
        Store.putDate(d, "ReservationStartDateTime", now - 120000L);
        return server.getStore().newShipment(account(), d);
    }

    @Test
    public void currentRentsArePolledOntoTheScreen() {
        startedRent(101);
        signedIn();
        host(ChangeDataService.class);
        host(RentDataService.class);
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).get();
        ObjTypeSelectionActivity.startForResult(from, 109);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ObjTypeSelectionActivity screen = Robolectric.buildActivity(ObjTypeSelectionActivity.class, intent).setup().get();
        // the fleet is in before the rents, as when the user comes from the main screen (the rent poll starts 300 ms on)
        assertTrue(Screens.waitFor(() -> {
            deliverStarts();
            return AppContext.getInstance().getObjById(101) != null;
        }, 15000));
        String name = Store.str(server.getStore().object(101), "ObjName");
        assertTrue(live(() -> Screens.visibleTexts(screen).toString().contains(name), 15000));
    }

    // ---- job 36: money box ----

    @Test
    public void theMoneyBoxIsPolledIntoRoomAndShown() {
        server.getStore().deposits.get(account().id()).add(Store.obj("DepositId", 1, "RemainingAmount", 45.5, "PaymentMethod", 1));
        signedIn();
        host(MoneyBoxService.class);
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).get();
        MoneyBoxActivity.start(from);
        MoneyBoxActivity screen = Robolectric.buildActivity(MoneyBoxActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        double total = 0;
        for (JsonObject d : server.getStore().deposits.get(account().id())) {
            total += d.get("RemainingAmount").getAsDouble();
        }
        String balance = PriceFormatter.formatPrice(total);
        assertTrue(live(() -> balance.equals(((TextView) screen.findViewById(R.id.balance_text)).getText().toString()), 15000));
    }
}
