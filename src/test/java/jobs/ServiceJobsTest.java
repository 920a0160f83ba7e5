/*
 * Drives the serviceman's service-order flows through the app's own screens against the test
 * server's store, then checks what the store recorded. Tests sign in through signInAsServiceman,
 * open the list with openList and get the chosen ClientServiceOrder back from pick, which the
 * start, update and finish screens take as input. Every wait on network replies or delayed posts
 * goes through waitLive, which runs the main looper in real time and starts each service the app
 * asks for through RentHost. The last test hosts its services with start.HostServices instead,
 * builds MainActivity itself and takes a car out of service and back in from the map.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import android.view.View;
import androidx.appcompat.app.AlertDialog;
import org.robolectric.shadows.ShadowDialog;
import java.util.concurrent.atomic.AtomicReference;
import app.history.tasks.RequestEngine;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.activities.FinishServiceOrderActivity;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonObject;
import org.robolectric.shadows.ShadowToast;
import standin.Store;
import pl.cysavo.pda.android.alttaxishared.activities.BaseFinishActivity;
import pl.cysavo.pda.android.alttaxishared.activities.StartServiceOrderActivity;
import pl.cysavo.pda.android.alttaxishared.activities.UpdateServiceOrderActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientServiceOrder;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ObjListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ServiceOrderListActivity;
import pl.cysavo.pda.android.alttaxishared.data.OrderFiltering;
import pl.cysavo.pda.android.alttaxishared.fragments.ServiceOrderRecyclerFragment;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.AppTest;
import start.Screens;

/** The serviceman's service orders: list with filter, start, finish and update, object on/off. */
public class ServiceJobsTest extends AppTest {
    /**
     * The serviceman's credentials; signing in with them must succeed, as the assertNotNull after
     * signIn checks.
     */
    static final String SERVICEMAN = "serwis@mail.example";
    static final String SERVICEMAN_PASSWORD = "Serwis123!";

    @Before
    public void freshProcess() throws Exception {
        // Runs before each test so that state kept from earlier tests in the same process does not
        // leak into this one.
        SignInTest.forgetEarlierTests();
    }

    private LoginActivity signInAsServiceman() {
        LoginActivity login = launch();
        assertNotNull(signIn(login, COMPANY, SERVICEMAN, SERVICEMAN_PASSWORD));
        // Takes the main screen's intent, started by the sign-in, off the queue of started
        // activities, so that the next Screens.startNext(login) gets the screen the test opens
        // afterwards and not the main screen.
        Shadows.shadowOf(login).getNextStartedActivity();
        return login;
    }

    /**
     * Runs the main looper with its clock following real time (so the app's delayed posts come due), and, as
     * Android would, creates and starts each service the app asks for meanwhile.
     */
    static boolean waitLive(java.util.function.BooleanSupplier condition, long millis) {
        // RentHost.startRequestedServices throws the checked ClassNotFoundException, which the
        // lambda cannot pass on, so it is rethrown as an AssertionError and a requested service
        // class that cannot be found fails the test.
        return Screens.waitLive(() -> {
            try {
                RentHost.startRequestedServices();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }, condition, millis);
    }

    @Test
    public void orderListShowsTheOrdersAndTheFilterHidesOthersOrders() throws Exception {
        LoginActivity login = signInAsServiceman();
        // The main screen's service order menu item opens the list this way.
        ServiceOrderListActivity.start(login, 110, new OrderFiltering());
        ServiceOrderListActivity list = (ServiceOrderListActivity) Screens.startNext(login);
        ServiceOrderRecyclerFragment orders = (ServiceOrderRecyclerFragment) list.getSupportFragmentManager()
                .findFragmentById(R.id.serviceOrderFragment);
        // Waits up to 20 s of real time until the fragment holds exactly two orders: 7001 (Skoda
        // Fabia) and 7002 (Renault Zoe), the two that the later tests pick.
        assertTrue(waitLive(() -> orders.getData() != null && orders.getData().size() == 2, 20000));

        Toolbar toolbar = list.findViewById(R.id.toolbar);
        // performIdentifierAction returns true only if the filter item was found and its action
        // ran, so this also checks that the menu holds it.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.filterAction, 0));
        // The condition is never true, so the call just runs the looper for 200 ms, long enough
        // for the filter dialog fragment to be added before it is looked up by tag.
        waitLive(() -> false, 200);
        DialogFragment filter = (DialogFragment) list.getSupportFragmentManager().findFragmentByTag("OrderFilteringDialogFragment");
        CheckBox others = filter.getView().findViewById(R.id.other_orders);
        assertTrue(others.isChecked());
        others.setChecked(false);
        ContactJobsTest.button(filter, list.getString(R.string.confirm)).performClick();
        waitLive(() -> false, 200);

        // With others' orders unchecked, only the serviceman's own order 7001 is left, and 7002's
        // car no longer shows on screen.
        assertEquals(1, orders.getData().size());
        assertEquals(7001, orders.getData().get(0).getId());
        assertTrue(Screens.visibleTexts(list).toString(), Screens.visibleTexts(list).contains("Skoda Fabia WX 5678B"));
        assertTrue(!Screens.visibleTexts(list).contains("Renault Zoe WX 9012C"));
    }

    /** Opens the order list as the main screen does and waits for the orders. */
    private ServiceOrderListActivity openList(LoginActivity login) throws Exception {
        ServiceOrderListActivity.start(login, 110, new OrderFiltering());
        ServiceOrderListActivity list = (ServiceOrderListActivity) Screens.startNext(login);
        // Same two-order wait as the first test; orders(list) looks the fragment up again on each
        // poll.
        assertTrue(waitLive(() -> orders(list).getData() != null && orders(list).getData().size() == 2, 20000));
        return list;
    }

    private static ServiceOrderRecyclerFragment orders(ServiceOrderListActivity list) {
        return (ServiceOrderRecyclerFragment) list.getSupportFragmentManager().findFragmentById(R.id.serviceOrderFragment);
    }

    /** Taps the order's row; the list returns the picked order to the main screen. */
    private ClientServiceOrder pick(ServiceOrderListActivity list, long id) {
        // A row's view holder exists only once the row is laid out. If no order has the id,
        // nothing is clicked, the wait below runs its full 2 s and the result code check fails.
        RecyclerView rows = orders(list).getView().findViewById(R.id.recyclerViewId);
        for (int i = 0; i < orders(list).getData().size(); i++) {
            if (orders(list).getData().get(i).getId() == id) {
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        waitLive(list::isFinishing, 2000);
        Intent result = Shadows.shadowOf(list).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(list).getResultCode());
        // The list returns the picked order as a Serializable extra in its result intent.
        return (ClientServiceOrder) result.getSerializableExtra("SELECTED_SERVICE_ORDER_ID_KEY");
    }

    private JsonObject serverOrder(long id) {
        // Linear scan of the store's service orders; returns null when no order has the id.
        for (JsonObject so : server.getStore().serviceOrders) {
            if (so.get("id").getAsLong() == id) {
                return so;
            }
        }
        return null;
    }

    /** Starts the order from its screen, as the main screen's order action opens it. */
    private void startOrder(LoginActivity login, ClientServiceOrder order, String car) throws Exception {
        // No rent is passed, because the order has no reservation until it is started.
        BaseFinishActivity.start(login, StartServiceOrderActivity.class, 801, order, null);
        StartServiceOrderActivity start = (StartServiceOrderActivity) Screens.startNext(login);
        // The car name on the start screen shows that the screen opened for the intended order.
        assertEquals(car, ((TextView) start.findViewById(R.id.name_text)).getText().toString());
        start.findViewById(R.id.action_button).performClick();
        // The start screen finishes only after the server has answered, so this allows up to 15 s.
        assertTrue(waitLive(start::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(start).getResultCode());
    }

    @Test
    public void startingAnOrderTakesItAndReservesTheCarForIt() throws Exception {
        LoginActivity login = signInAsServiceman();
        ClientServiceOrder order = pick(openList(login), 7001);

        startOrder(login, order, "Skoda Fabia WX 5678B");

        // Status 1 on the server means the order was taken. The last shipment stored is its
        // reservation, which ties object 102 to order 7001.
        assertEquals(1, serverOrder(7001).get("status").getAsInt());
        Store.Shipment reservation = server.getStore().shipments.get(server.getStore().shipments.size() - 1);
        assertEquals(102, reservation.d.get("ObjId").getAsInt());
        assertEquals(7001, reservation.d.get("ServiceOrderId").getAsInt());
    }

    @Test
    public void markingAProblemSolvedOnTheUpdateScreenSavesIt() throws Exception {
        LoginActivity login = signInAsServiceman();
        ClientServiceOrder order = pick(openList(login), 7001);
        BaseFinishActivity.start(login, UpdateServiceOrderActivity.class, 803, order, null);
        UpdateServiceOrderActivity update = (UpdateServiceOrderActivity) Screens.startNext(login);
        // Gives the update screen 300 ms to load the order's problems before reading the rows.
        waitLive(() -> false, 300);
        RecyclerView problems = update.findViewById(R.id.problems_fragment).findViewById(R.id.recyclerViewId);
        assertTrue(Screens.visibleTexts(update).contains("Przebita opona, przednie lewe koło"));

        ((CheckBox) problems.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.solvedCheckBox)).setChecked(true);

        // This is the store's own JsonObject, so the condition re-reads its status as the app's
        // request changes it; 2 is expected once the solved mark is saved.
        JsonObject problem = serverOrder(7001).getAsJsonArray("problems").get(0).getAsJsonObject();
        assertTrue(waitLive(() -> problem.get("status").getAsInt() == 2, 10000));
        String updated = update.getString(R.string.problem_status_updated);
        assertTrue(waitLive(() -> updated.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** The serviceman's current rents as the app loads them. */
    private static RentDataList currentRents() {
        // Holds the result across the callback; null means no answer yet, which is what the wait
        // below polls. onError stores an empty list so the wait ends and callers find no rent, not
        // null. If neither callback runs within 10 s, null is returned.
        AtomicReference<RentDataList> rents = new AtomicReference<>();
        SelneRiaEngine.getCurrentRents(new RequestEngine.Callback<RentDataList>() {
            @Override
            public void onSuccess(RentDataList data) {
                rents.set(data);
            }

            @Override
            public void onError(int errorCode) {
                rents.set(new RentDataList());
            }

            @Override
            public void onFinished() {
            }
        });
        waitLive(() -> rents.get() != null, 10000);
        return rents.get();
    }

    /** The serviceman's current rent of the object: the order's reservation once the order started. */
    private RentData currentRent(int objId) {
        RentData rent = null;
        for (RentData r : currentRents()) {
            // Keeps the last rent whose ObjId matches, for example the second of two rents for
            // object 102, and null when none matches.
            rent = r.ObjId == objId ? r : rent;
        }
        return rent;
    }

    /** The main screen's primary action on an order in progress opens the finish screen. */
    private FinishServiceOrderActivity openFinish(LoginActivity login, ClientServiceOrder order, RentData rent) throws Exception {
        // Unlike the start screen, the finish screen also gets the order's current rent, so its
        // reservation can be ended.
        BaseFinishActivity.start(login, FinishServiceOrderActivity.class, 802, order, rent);
        return (FinishServiceOrderActivity) Screens.startNext(login);
    }

    /** Finish, confirmed in the dialog; the screen closes once the server has the order done. */
    private void finishOrder(FinishServiceOrderActivity finish) {
        finish.findViewById(R.id.action_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitLive(finish::isFinishing, 20000));
    }

    @Test
    public void finishingAnOrderLocksTheCarAndEndsTheOrderAndItsReservation() throws Exception {
        LoginActivity login = signInAsServiceman();
        ClientServiceOrder order = pick(openList(login), 7001);
        startOrder(login, order, "Skoda Fabia WX 5678B");
        RentData rent = currentRent(102);
        assertNotNull(rent);

        FinishServiceOrderActivity finish = openFinish(login, order, rent);
        ((CheckBox) finish.findViewById(R.id.confirm_checkbox)).setChecked(true);
        finishOrder(finish);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(finish).getResultCode());
        assertEquals(finish.getString(R.string.finishServiceSuccess), ShadowToast.getTextOfLatestToast());
        // Status 2 is the order done. activate is true because the confirm box was ticked, and
        // LocksOpen false shows the car was locked.
        assertEquals(2, serverOrder(7001).get("status").getAsInt());
        assertTrue(serverOrder(7001).get("activate").getAsBoolean());
        assertFalse(server.getStore().inputStates.get(102).get("LocksOpen").getAsBoolean());
        // the order's reservation is over
        JsonObject reservation = server.getStore().shipment(null, rent.ShipmentId).d;
        // The reservation counts as ended when its cancel time is present and not JSON null.
        assertTrue(reservation.has("ReservationCancelDateTime") && !reservation.get("ReservationCancelDateTime").isJsonNull());
        // the serviceman stays signed in, with the fleet reloaded after the lock
        assertTrue(app.dashboard.viewmodel.AppContext.getInstance().isLoggedIn());
    }

    @Test
    public void finishingAnOrderThatDidNotTakeTheCarOutOfServiceLeavesItActive() throws Exception {
        LoginActivity login = signInAsServiceman();
        ClientServiceOrder order = pick(openList(login), 7002);
        startOrder(login, order, "Renault Zoe WX 9012C");
        // the activate box is hidden for this order
        FinishServiceOrderActivity finish = openFinish(login, order, currentRent(103));
        // offline the car cannot be locked: the screen says why and stays
        FinishRentTest.network(false);
        finish.findViewById(R.id.action_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        String offline = finish.getString(R.string.errorCodeMinus4);
        assertTrue(waitLive(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && offline.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()), 30000));
        assertFalse(finish.isFinishing());
        // The error dialog is dismissed and the network restored before the same finish is
        // repeated, which must then close the screen.
        ShadowDialog.getLatestDialog().dismiss();
        FinishRentTest.network(true);
        finishOrder(finish);
        // Order 7002 did not take car 103 out of service, so it stays active after the finish.
        assertFalse(server.getStore().object(103).get("IsInactive").getAsBoolean());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h800dp")
    public void theServicemanTakesACarOutOfServiceFromTheMainScreenAndBackIn() throws Exception {
        Screens.placeDevice();
        // This test hosts services through HostServices, not through waitLive's RentHost.
        // runStarted runs once the main screen exists and stopAll runs in the finally block, so
        // hosted services are stopped even when an assertion fails.
        start.HostServices services = new start.HostServices().prepare();
        LoginActivity login = launch();
        assertNotNull(signIn(login, COMPANY, SERVICEMAN, SERVICEMAN_PASSWORD));
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(login).getNextStartedActivity()).setup();
        try {
            MainActivity main = controller.get();
            services.runStarted();
            assertTrue(Screens.waitFor(() -> MainScreenJobsTest.markerTitles(main).contains("Toyota Corolla WX 1234A"), 10000));
            MainScreenJobsTest.map(main).clickMarker(MainScreenJobsTest.marker(main, "Toyota Corolla WX 1234A"));
            Screens.waitFor(() -> false, 300);
            TextView service = main.findViewById(R.id.serviceButton);
            assertEquals(View.VISIBLE, service.getVisibility());
            assertEquals(main.getString(R.string.serviceActiveAction), service.getText().toString());

            // out of service, with the reason asked for
            service.performClick();
            Screens.waitFor(() -> false, 300);
            DialogFragment reason = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("InactivityEditTextFragment");
            android.widget.EditText note = findEdit(reason.getView());
            note.setText("Wymiana klocków hamulcowych");
            ContactJobsTest.button(reason, main.getString(android.R.string.ok)).performClick();
            // The store's live object for car 101; the checks below see the updates the app's
            // requests make to it.
            JsonObject car = server.getStore().object(101);
            String disabled = main.getString(R.string.objOptionDisabled);
            assertTrue(waitLive(() -> disabled.equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertTrue(car.get("IsInactive").getAsBoolean());
            assertEquals("Wymiana klocków hamulcowych", car.get("InactivityNote").getAsString());
            // the serviceman opens the object list, whose fleet sync (ChangeDataService) brings the change
            ObjListActivity.startObjList(main, 101, null, -1);
            Intent pickList = Shadows.shadowOf(main).getNextStartedActivity();
            controller.pause();
            org.robolectric.android.controller.ActivityController<ObjListActivity> list = Robolectric.buildActivity(ObjListActivity.class, pickList).setup();
            assertTrue(waitLive(() -> app.dashboard.viewmodel.AppContext.getInstance().getObj(101).isInactiveForService(), 10000));
            // and picks the car from it
            list.pause().stop().destroy();
            // After the list is destroyed, its pick of car 101 is delivered to the main screen as
            // an OK result. The screen is then resumed so the service button shows the car's new
            // state.
            Shadows.shadowOf(main).receiveResult(pickList, Activity.RESULT_OK, new Intent().putExtra("PICKED_OBJ_KEY", 101));
            controller.resume();
            assertTrue(waitLive(() -> main.getString(R.string.serviceInactiveAction).equals(service.getText().toString()), 5000));
            // the inactive car stays on the map
            assertTrue(MainScreenJobsTest.markerTitles(main).contains("Toyota Corolla WX 1234A"));

            // back in service at once
            service.performClick();
            String activated = main.getString(R.string.objActivatedMessage);
            assertTrue(waitLive(() -> activated.equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(car.get("IsInactive").getAsBoolean());
        } finally {
            try {
                // Guarded because the activity may already be destroyed; the RuntimeException that
                // follows is ignored so that stopAll still runs.
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone, as MainScreenJobsTest finds
            }
            services.stopAll();
        }
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none; used to find the reason field inside the inactivity dialog's view.
     */
    private static android.widget.EditText findEdit(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.widget.EditText e = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
