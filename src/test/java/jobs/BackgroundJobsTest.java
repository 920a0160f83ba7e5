/*
 * Exercises the app's background work against the test server: push messages handed straight to
 * the messaging service, a crash whose log is uploaded through WorkManager, and the pollers that
 * fill AppContext, the cache and Room and feed the screens. Tests sign in first, then open screens
 * and start services by hand, waiting with helpers that keep the main looper running. Room
 * contents are watched through LiveData observers registered before the screens open, so the first
 * write of a poll is caught. Controllers are read from private screen fields by reflection through
 * helpers of the other job tests, and teardown closes every screen and stops every hosted service.
 */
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import android.widget.TextView;

import androidx.lifecycle.LiveData;

import app.coffee.SelneRiaRepository;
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
import pl.cysavo.pda.android.alttaxishared.activities.BaseDrawerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ReservationListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ServiceOrderListActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentStatusData;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.data.ParkingData;
import pl.cysavo.pda.android.alttaxishared.data.ParkingDataList;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationList;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrder;
import pl.cysavo.pda.android.alttaxishared.data.ServiceOrderList;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import start.AppTest;
import start.HostServices;
import start.Screens;
import standin.Store;

/** The background parts (pollers, push messages, the log upload worker, reports). */
public class BackgroundJobsTest extends ServiceHostTest {


    /**
     * JUnit makes a new instance per test, so each test gets its own HostServices; prepare() is
     * called before opening screens that start services.
     */
    private final HostServices services = new HostServices();
    @After
    public void stopServices() {
        // Closes the screens tracked in screens and stops the hosted services, so no poller from
        // this test keeps calling the server in the next one.
        closeScreens();
        services.stopAll();
    }

    private void signedIn() {
        // signIn returns null when sign-in does not go through, which fails the test here.
        assertNotNull(signIn(launch(), COMPANY, USER, PASSWORD));
    }

    // ---- push messages ----

    private Bundle push(String... keysAndValues) {
        Bundle b = new Bundle();
        // Arguments are key, value pairs, e.g. ("info", "reservationIsComing") becomes one string
        // extra; an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    private SelneRiaFirebaseMessagingService deliverPush(Bundle message) {
        // The message goes in as the start intent's extras; each delivery creates a new service
        // instance with the next startId and is added to hosted so teardown destroys it.
        ServiceController<SelneRiaFirebaseMessagingService> c = Robolectric.buildService(SelneRiaFirebaseMessagingService.class,
                new Intent().putExtras(message)).create().startCommand(0, ++startId);
        hosted.add(c);
        return c.get();
    }

    private Notification notification(int id) {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null when nothing was posted under that id.
        return shadowOf(nm).getNotification(id);
    }

    @Test
    public void pushMessagesShowNotificationsAndTheTokenIsRegistered() {
        signedIn();
        deliverPush(push("info", "reservationIsComing", "objName", "Toyota",
                "gcm.notification.title", "Rezerwacja", "gcm.notification.body", "Za 15 minut"));
        // The reservation reminder is expected under notification id 3, with the push body as its
        // text.
        Notification coming = notification(3);
        assertNotNull(coming);
        assertEquals("Za 15 minut", shadowOf(coming).getContentText().toString());

        SelneRiaFirebaseMessagingService service = deliverPush(push("promo_url", "https://promo.example/lato",
                "gcm.notification.title", "Promocja", "gcm.notification.body", "Lato -20%"));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean promo = false;
        // The promotion's notification id is not fixed by the test, so every posted notification
        // is scanned for its body text.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            promo |= "Lato -20%".equals(String.valueOf(shadowOf(n).getContentText()));
        }
        assertTrue(promo);

        // the operator's request for the log sends the file the app's logger wrote
        deliverPush(push("request", "sendLog", "userId", "1", "companyName", COMPANY));
        // Waits up to 10 s for a "logs" report; its Content must hold the line logged when the
        // request arrived.
        assertTrue(Screens.waitFor(() -> !reports("logs").isEmpty(), 10000));
        assertTrue(((JsonObject) reports("logs").get(0)).get("Content").getAsString().contains("Send log firebase message received"));

        // The argument to onNewToken is not what is expected to be registered; the account must
        // end up with the token FirebaseInstanceId returns.
        service.onNewToken("ignored");
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(Screens.waitFor(() -> account().pushTokens.contains(token), 10000));
    }

    // ---- crash log upload ----

    /** Whether an upload under the app's tag ran to success (each new upload cancels the one pending before it). */
    private boolean logUploadSucceeded() {
        try {
            // Waits at most 5 s for the query; a timeout or any other failure is rethrown as an
            // AssertionError.
            for (WorkInfo info : WorkManager.getInstance(app()).getWorkInfosByTag("SendApplicationLogWorkerTag").get(5, TimeUnit.SECONDS)) {
                // One SUCCEEDED entry is enough, since others under the tag may be cancelled or
                // still queued.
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
        // This executor runs each task on the thread that hands it over, so the worker does not
        // wait for a pool thread.
        Executor now = Runnable::run;
        // WorkManager is initialized before sign-in so the app's later use of it gets this
        // configuration; initialize can be called only once per process.
        WorkManager.initialize(app(), new Configuration.Builder().setExecutor(now).build());
        signedIn();
        // Calls the default handler directly, as the runtime would for an uncaught exception; the
        // app is expected to have installed it to log the crash and enqueue the upload.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertTrue(Screens.waitFor(() -> !reports("logs").isEmpty(), 10000));
        JsonObject sent = (JsonObject) reports("logs").get(0);
        assertEquals(COMPANY, sent.get("Company").getAsString());
        // the handler logs the crash before the upload, into the file the app's logger writes
        assertTrue(sent.get("Content").getAsString().contains("Uncaught exception: java.lang.IllegalStateException: boom"));
        // The report can arrive before WorkManager records the run as finished, so success is
        // waited for separately.
        assertTrue(Screens.waitFor(this::logUploadSucceeded, 10000));
        // the worker's own lines reach logcat
        assertTrue(ShadowLog.getLogsForTag("SendApplicationLogWorker").stream().anyMatch(l -> "doWork()".equals(l.msg)));
    }

    // ---- current rents ----

    /** A rent of the object that the user started a minute ago, as the server holds it. */
    private Store.Shipment startedRent(int objId) {
        JsonObject o = server.getStore().object(objId);
        long now = System.currentTimeMillis();
        // The rent began 60 s ago, matching UsageTimeInSec 60, and its reservation 120 s ago, so
        // the reservation comes before the use.
        JsonObject d = Store.obj("ObjId", objId, "ObjName", Store.str(o, "ObjName"), "MasterObjId", 0, "TypeMask", Store.TYPE_RENT,
                "IsReservationConsumed", true, "UsageCost", 0, "UsageDistance", 0, "UsageTimeInSec", 60, "PaymentType", 1);
        Store.putDate(d, "UsageStartDateTime", now - 60000L);
        Store.putDate(d, "UserStartTime", now - 60000L);
        Store.putDate(d, "ReservationStartDateTime", now - 120000L);
        // newShipment puts the rent under the signed-in account; the returned Shipment keeps its
        // JSON in d.
        return server.getStore().newShipment(account(), d);
    }

    @Test
    public void currentRentsArePolledOntoTheScreen() {
        // The rent is on the server before sign-in so the first poll finds it.
        startedRent(101);
        signedIn();
        host(ChangeDataService.class);
        host(RentDataService.class);
        // The LoginActivity is only built, never set up; it serves as the caller whose
        // startForResult records the intent.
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
        // The object's name among the visible texts shows that the polled rent reached the screen.
        assertTrue(live(() -> Screens.visibleTexts(screen).toString().contains(name), 15000));
    }

    /** The device's network goes down or comes back, as the app's network check reads it. */
    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Up means a connected Wi-Fi NetworkInfo; down means no active network at all.
        shadowOf(cm).setActiveNetworkInfo(up ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
    }

    /** Opens the type selection screen as the app does; it polls the current rents through its bound service. */
    private ObjTypeSelectionActivity openTypeSelection() {
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).get();
        ObjTypeSelectionActivity.startForResult(from, 109);
        // Built through open, so the screen is tracked and closed in teardown.
        return open(ObjTypeSelectionActivity.class, shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void offlineTheCachedRentsAreServed() throws Exception {
        assertNotNull(signIn(launch(), COMPANY, USER, PASSWORD));
        pl.cysavo.pda.android.alttaxishared.data.RentData rent = RentHost.startedRent(server, 101);
        services.prepare();
        ObjTypeSelectionActivity online = openTypeSelection();
        // The controller is read from the screen's private "tripManager" field by reflection.
        app.controller.BaseController controller = (app.controller.BaseController) MainScreenJobsTest.field(online, "tripManager");
        // Up to 20 s for the first poll to fill the controller's rent list.
        assertTrue(running(() -> controller.getRentDataList() != null && !controller.getRentDataList().isEmpty(), 20000));
        // the main screen keeps the last list when it goes to the background
        app.selneria.application.SelneRiaApplication.getInstance().getCache()
                .write(pl.garbevio.m.comboclientmobile.tools.i.CacheManager.DataType.RentDataList, controller.getRentDataList());
        // Closing the screens and stopping the services ends the online session, so the second
        // screen starts with nothing from the first.
        closeScreens();
        services.stopAll();

        // later, with no network and the server gone, a fresh rent poll serves the cached list
        network(false);
        // With the server stopped, only the cache can supply the list; its store is still read
        // afterwards for the object's name.
        server.stop();
        services.prepare();
        ObjTypeSelectionActivity offline = openTypeSelection();
        app.controller.BaseController offlineController = (app.controller.BaseController) MainScreenJobsTest.field(offline, "tripManager");
        assertTrue(running(() -> offlineController.getRentDataList() != null && !offlineController.getRentDataList().isEmpty(), 20000));
        // The served rent must be the one created on the server, matched by ShipmentId.
        assertEquals(rent.ShipmentId, offlineController.getRentDataList().get(0).ShipmentId);
        String name = Store.str(server.getStore().object(101), "ObjName");
        assertTrue(running(() -> Screens.visibleTexts(offline).toString().contains(name), 10000));
    }

    @Test
    public void aStopQueuedOfflineReachesTheServerWhenBackOnline() throws Exception {
        assertNotNull(signIn(launch(), COMPANY, USER, PASSWORD));
        pl.cysavo.pda.android.alttaxishared.data.RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        // offline the rent's end is only kept on the phone, as the rent flow keeps it
        network(false);
        // The current time is passed as the rent's stop time.
        SelneRiaRepository.saveRentFinish(rent, null, new org.joda.time.DateTime());
        // A condition that is never true turns waitFor into a 300 ms pause for the save to land;
        // its false result is ignored.
        Screens.waitFor(() -> false, 300);
        // The kept operation is looked up by kind 2 and the object id; it must exist before the
        // network comes back.
        assertNotNull(SelneRiaRepository.getOperation(2, rent.ObjId));
        Store.Shipment onServer = server.getStore().shipment(null, rent.ShipmentId);
        // The server's stop time is still 0, so nothing was sent while offline.
        assertEquals(0L, Store.date(onServer.d, "UsageStopDateTime"));

        // back online, the no-internet screen's "continue" sends the kept operation
        network(true);
        // Holds whichever callback fires first: the RentData on success or the Integer error code
        // on failure.
        java.util.concurrent.atomic.AtomicReference<Object> sent = new java.util.concurrent.atomic.AtomicReference<>();
        host.rentController().resendOfflineOperation(AppContext.getInstance().getObjectData(101), rent, 2,
                new app.controller.BaseController.RentDataItemListener() {
                    @Override
                    public void onRentData(pl.cysavo.pda.android.alttaxishared.data.RentData data) {
                        sent.set(data);
                    }

                    @Override
                    public void onError(int error) {
                        sent.set(error);
                    }
                });
        assertTrue(RentHost.waitRunning(() -> sent.get() != null, 15000));
        // The held value is the failure message, so an error code shows up if onError fired.
        assertTrue(String.valueOf(sent.get()), sent.get() instanceof pl.cysavo.pda.android.alttaxishared.data.RentData);
        assertTrue(Store.date(onServer.d, "UsageStopDateTime") > 0);
        // After a successful resend the kept operation is gone.
        assertEquals(null, SelneRiaRepository.getOperation(2, rent.ObjId));
    }

    // ---- money box ----

    @Test
    public void theMoneyBoxIsPolledIntoRoomAndShown() {
        // Adds a 45.5 deposit to whatever deposits the account already holds on the server.
        server.getStore().deposits.get(account().id()).add(Store.obj("DepositId", 1, "RemainingAmount", 45.5, "PaymentMethod", 1));
        signedIn();
        host(MoneyBoxService.class);
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).get();
        MoneyBoxActivity.start(from);
        MoneyBoxActivity screen = Robolectric.buildActivity(MoneyBoxActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // The expected balance is the sum of all the account's deposits, e.g. 45.5 if that is the
        // only one, formatted as the screen formats prices.
        double total = 0;
        for (JsonObject d : server.getStore().deposits.get(account().id())) {
            total += d.get("RemainingAmount").getAsDouble();
        }
        String balance = PriceFormatter.formatPrice(total);
        assertTrue(live(() -> balance.equals(((TextView) screen.findViewById(R.id.balance_text)).getText().toString()), 15000));
    }

    // ---- the other pollers ----

    /** Runs the main looper with its clock following real time and starts, as Android would, each service asked for. */
    private boolean running(java.util.function.BooleanSupplier condition, long millis) {
        return services.waitServing(condition, millis);
    }

    /** Watches what Room holds, as the screens' observers do. */
    private static <T> java.util.concurrent.atomic.AtomicReference<T> watch(LiveData<T> data) {
        // The AtomicReference gives the observer lambda a holder that the test's conditions can
        // read; observeForever ties it to no lifecycle, so it gets updates without a started
        // screen.
        java.util.concurrent.atomic.AtomicReference<T> latest = new java.util.concurrent.atomic.AtomicReference<>();
        data.observeForever(latest::set);
        return latest;
    }

    private <T extends android.app.Activity> T open(Class<T> cls, Intent intent) {
        // setup takes the screen to resumed; adding its controller to screens lets closeScreens
        // finish it in teardown.
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Signs in and opens the main screen as the sign-in does, with the services it starts and binds. */
    private MainActivity openMain() throws Exception {
        // Fresh preferences and a placed device give each sign-in the same start; services.prepare
        // comes before launch so the services sign-in starts are hosted.
        freshPreferences();
        Screens.placeDevice();
        services.prepare();
        LoginActivity login = launch();
        Intent main = signIn(login, COMPANY, USER, PASSWORD);
        assertNotNull(main);
        return open(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void reservationsArePolledIntoRoomAndListed() throws Exception {
        long now = System.currentTimeMillis();
        // A reservation one hour ahead: StartTime is now + 3600000 ms and StopTime now + 7200000
        // ms.
        JsonObject d = Store.obj("ObjId", 102, "ObjName", Store.str(server.getStore().object(102), "ObjName"),
                "MasterObjId", 0, "TypeMask", Store.TYPE_RESERVATION, "PaymentType", 1);
        Store.putDate(d, "StartTime", now + 3600000L);
        Store.putDate(d, "StopTime", now + 7200000L);
        Store.putDate(d, "ReservationStartDateTime", now + 3600000L);
        int shipmentId = server.getStore().newShipment(account(), d).d.get("ShipmentId").getAsInt();
        // Watching before sign-in catches the first write the poll makes.
        java.util.concurrent.atomic.AtomicReference<ReservationList> room = watch(SelneRiaRepository.INSTANCE.getReservations());
        services.prepare();
        LoginActivity login = launch();
        assertNotNull(signIn(login, COMPANY, USER, PASSWORD));
        // Takes the intent sign-in started off the queue, so the next read returns the reservation
        // list's intent.
        shadowOf(login).getNextStartedActivity();
        BaseDrawerActivity.openActivity(login, ReservationListActivity.class, null, 1102, null);
        ReservationListActivity list = open(ReservationListActivity.class, shadowOf(login).getNextStartedActivity());
        // Room must hold the reservation before the list is checked for its name.
        assertTrue(running(() -> room.get() != null && !room.get().isEmpty(), 20000));
        ReservationData row = room.get().get(0);
        assertEquals(shipmentId, row.ShipmentId);
        assertEquals(102, row.ObjId);
        String name = Store.str(server.getStore().object(102), "ObjName");
        assertTrue(running(() -> Screens.visibleTexts(list).toString().contains(name), 10000));
    }

    @Test
    public void serviceOrdersArePolledIntoRoomAndListed() throws Exception {
        java.util.concurrent.atomic.AtomicReference<ServiceOrderList> room = watch(SelneRiaRepository.INSTANCE.getServiceOrders());
        services.prepare();
        LoginActivity login = launch();
        assertNotNull(signIn(login, COMPANY, ServiceJobsTest.SERVICEMAN, ServiceJobsTest.SERVICEMAN_PASSWORD));
        shadowOf(login).getNextStartedActivity();
        ServiceOrderListActivity.start(login, 110, new OrderFiltering());
        ServiceOrderListActivity list = open(ServiceOrderListActivity.class, shadowOf(login).getNextStartedActivity());
        // Counts the orders the server was seeded with; after the first poll Room must hold
        // exactly that many.
        int seeded = server.getStore().serviceOrders.size();
        assertTrue(running(() -> room.get() != null && room.get().size() == seeded, 20000));
        // an order the operator adds later reaches Room and the list with the next poll
        JsonObject added = server.getStore().serviceOrders.get(0).deepCopy();
        // deepCopy leaves the seeded order unchanged, and id 7009 makes the copy a distinct order.
        added.addProperty("id", 7009);
        server.getStore().serviceOrders.add(added);
        // Waits up to 25 s, long enough for the next poll to bring the added order.
        assertTrue(running(() -> room.get().size() == seeded + 1, 25000));
        boolean inRoom = false;
        for (ServiceOrder o : room.get()) {
            // Searched by id, since the new order's position in Room is not fixed.
            inRoom |= o.getId() == 7009;
        }
        assertTrue(inRoom);
        pl.cysavo.pda.android.alttaxishared.fragments.ServiceOrderRecyclerFragment orders =
                (pl.cysavo.pda.android.alttaxishared.fragments.ServiceOrderRecyclerFragment) list.getSupportFragmentManager().findFragmentById(R.id.serviceOrderFragment);
        // The list fragment must show the added order too, seeded + 1 rows.
        assertTrue(running(() -> orders.getData() != null && orders.getData().size() == seeded + 1, 5000));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h800dp")
    public void thePaymentStatusIsPolledIntoRoomAndShownOnTheMainScreen() throws Exception {
        // a finished rent whose charge did not go through
        long now = System.currentTimeMillis();
        JsonObject d = Store.obj("ObjId", 103, "ObjName", Store.str(server.getStore().object(103), "ObjName"),
                "TypeMask", Store.TYPE_RENT, "PaymentStatus", 1);
        Store.putDate(d, "UsageStartDateTime", now - 3600000L);
        Store.putDate(d, "UsageStopDateTime", now - 1800000L);
        Store.Shipment unpaid = server.getStore().newShipment(account(), d);
        // The test expects the 2350 outstanding to be shown as 23.5 below, so the amount is held
        // in hundredths.
        unpaid.outstanding = 2350;
        java.util.concurrent.atomic.AtomicReference<ClientPaymentStatusData> room = watch(SelneRiaRepository.INSTANCE.getPaymentStatus());
        MainActivity main = openMain();
        assertTrue(running(() -> room.get() != null, 20000));
        // Room must hold the status of the unpaid shipment, matched by ShipmentId.
        assertEquals(unpaid.d.get("ShipmentId").getAsInt(), room.get().ShipmentId);
        String amount = PriceFormatter.formatPrice(23.5);
        assertTrue(running(() -> Screens.visibleTexts(main).contains(amount), 10000));
    }

    @Test
    public void inputStatesOfTheRentedCarArePolledIntoRoomAndFeedTheFinishScreen() throws Exception {
        // Watched before any screen opens, so the first write of the input states is caught.
        java.util.concurrent.atomic.AtomicReference<List<ObjInputStateData>> room = watch(SelneRiaRepository.INSTANCE.getInputStates());
        assertNotNull(signIn(launch(), COMPANY, USER, PASSWORD));
        pl.cysavo.pda.android.alttaxishared.data.RentData rent = RentHost.startedRent(server, 101);
        // the end-of-rent screen asks for the car's input states of its shipment
        RentHost host = RentHost.open(101);
        services.prepare();
        // The end-of-rent screen asks for the input states of the rent's shipment.
        android.app.Activity finish = FinishRentTest.openFinish(host, rent);
        assertTrue(running(() -> room.get() != null && !room.get().isEmpty(), 20000));
        ObjInputStateData row = room.get().get(0);
        assertEquals(101, row.ObjId);
        assertEquals(rent.ShipmentId, row.ShipmentId);
        // the car was left open: the screen's controller holds that state for its finish check
        app.controller.BaseController controller = (app.controller.BaseController) MainScreenJobsTest.field(finish, "tripManager");
        assertTrue(running(() -> controller.getObjInputStateForObj(101) != null, 10000));
        // The test expects the car's polled input state to report its locks open.
        assertTrue(controller.getObjInputStateForObj(101).LocksOpen);
    }

    private static List<String> drawn(MainActivity main) {
        List<String> titles = new ArrayList<>();
        // Collects the titles of the markers on the main screen's map.
        for (com.google.android.gms.maps.model.Marker marker : MainScreenJobsTest.map(main).getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h800dp")
    public void parkingZonesAreSyncedIntoRoomAndDrawnOnTheMap() throws Exception {
        java.util.concurrent.atomic.AtomicReference<ParkingDataList> room = watch(SelneRiaRepository.INSTANCE.getParking());
        MainActivity main = openMain();
        // The expected zone count comes from the "parkings" array the server was seeded with.
        int zones = server.getStore().seed.getAsJsonArray("parkings").size();
        assertTrue(running(() -> room.get() != null && room.get().size() == zones, 20000));
        com.google.android.gms.maps.GoogleMap map = MainScreenJobsTest.map(main);
        // each zone is drawn on the map (shown or not as the camera and zoom have it)
        for (ParkingData zone : room.get()) {
            // drawn is rebuilt on each check, so markers added later are seen; the zone's name is
            // the failure message.
            assertTrue(zone.Name, running(() -> drawn(main).contains(zone.Name), 5000));
        }
    }
}
