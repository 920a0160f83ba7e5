package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.controller.RentActionsLoader;
import app.dashboard.viewmodel.AppContext;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.activities.BaseDrawerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CancelReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ReservationListActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.pda.android.shared.services.RecDataService;
import start.AppTest;
import standin.Store;
import start.Screens;

/** Jobs 10-14: reservations. */
public class ReservationJobsTest extends AppTest {
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();

    @After
    public void stopServices() {
        for (ServiceController<? extends Service> s : services) {
            s.destroy();
        }
    }

    /** Runs the services the app asked Android to start, as Android would. */
    @SuppressWarnings("unchecked")
    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1));
        }
    }

    /** Waits, running the main looper and starting the services the app asks for. */
    private boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        return Screens.waitFor(() -> {
            // the app's clock runs ten times faster than the real one, so its delayed posts and 30 s polls run
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                runStartedServices();
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            return condition.getAsBoolean();
        }, millis);
    }

    /** Signs in and opens the reservation list as the drawer does; waits until the fleet data is loaded. */
    private ReservationListActivity openReservationList() throws Exception {
        // a new process holds no objects yet (the app's statics outlive a test here)
        AppContext.getInstance().setObjects(new ClientObjDataExtendedList());
        LoginActivity login = launch();
        signIn(login, COMPANY, USER, PASSWORD);
        Shadows.shadowOf(login).getNextStartedActivity();
        // the main screen (not opened here) keeps the objects' last records fresh for every later screen
        pl.cysavo.pda.android.shared.services.control.ServiceController.startService(login, RecDataService.class, null);
        BaseDrawerActivity.openActivity(login, ReservationListActivity.class, null, 1102, null);
        ReservationListActivity list = (ReservationListActivity) Screens.startNext(login);
        assertTrue(waitFor(() -> AppContext.getInstance().isDataLoaded() && AppContext.getInstance().getObjects().size() > 0
                && AppContext.getInstance().getObj(201).LastSampleRec != null, 30000));
        return list;
    }

    /** Starts the screen the app asked for from the given one. */
    private Activity next(Activity from) throws Exception {
        Activity next = Screens.startNext(from);
        waitFor(() -> false, 1500);
        return next;
    }

    /** Waits for a shown dialog other than the given one. */
    private AlertDialog awaitDialog(Dialog previous) {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != previous
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogText(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks the view showing the text, or the nearest clickable view holding it, as a finger does. */
    private static void clickText(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(Activity activity) {
        return String.join(" | ", Screens.visibleTexts(activity));
    }

    private List<Store.Shipment> shipmentsOf(int objId) {
        List<Store.Shipment> list = new ArrayList<>();
        for (Store.Shipment s : server.getStore().shipments) {
            if (s.d.get("ObjId").getAsInt() == objId) {
                list.add(s);
            }
        }
        return list;
    }

    /** Job 10: reserve a car-sharing car with the shown fare and the default payment. */
    @Test
    public void reservingACarSharingCarBooksItOnTheServer() throws Exception {
        ReservationListActivity list = openReservationList();
        ClientObjDataExtended car = AppContext.getInstance().getObj(101);
        CarSharingReservationActivity.launch(list, 304, null, true, car, false, 0D);
        CarSharingReservationActivity screen = (CarSharingReservationActivity) next(list);
        assertTrue(texts(screen), waitFor(() -> texts(screen).contains("4242"), 10000));
        assertTrue(texts(screen), texts(screen).contains("Toyota Corolla WX 1234A"));

        screen.findViewById(R.id.confirmButton).performClick();
        AlertDialog done = awaitDialog(null);
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing(), 5000);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        List<Store.Shipment> booked = shipmentsOf(101);
        assertEquals(1, booked.size());
        assertEquals(1, booked.get(0).d.get("PaymentId").getAsInt());
        assertFalse(booked.get(0).d.get("IsReservationConsumed").getAsBoolean());
    }

    /** Opens the base's booking screen from the list, taps the item and waits for its confirmation screen. */
    private Activity bookingConfirmation(ReservationListActivity list, String item) throws Exception {
        BaseReservationActivity.launchForBase(list, 301, 201);
        Activity booking = next(list);
        assertTrue(texts(booking), waitFor(() -> texts(booking).contains(item), 10000));
        clickText(booking, item);
        waitFor(() -> Shadows.shadowOf(booking).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null, 10000);
        return booking;
    }

    /** Presses Reserve on the confirmation screen and confirms the saved-reservation dialog. */
    private void reserve(Activity confirmation) {
        assertTrue(texts(confirmation), waitFor(() -> texts(confirmation).contains("4242"), 10000));
        Dialog before = ShadowDialog.getLatestDialog();
        confirmation.findViewById(R.id.reserve_button).performClick();
        awaitDialog(before).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(confirmation::isFinishing, 5000);
    }

    /** Job 11: book a base item for the offered slot, see its cost, confirm; the list and the server both hold it. */
    @Test
    public void bookingABaseItemShowsTheCostAndIsListed() throws Exception {
        ReservationListActivity list = openReservationList();
        Activity booking = bookingConfirmation(list, "Sala konferencyjna A");
        Activity confirmation = next(booking);
        assertTrue(texts(confirmation), waitFor(() -> texts(confirmation).contains("Currency unit"), 10000));
        reserve(confirmation);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirmation).getResultCode());
        List<Store.Shipment> booked = shipmentsOf(202);
        assertEquals(1, booked.size());
        // back on the list, the next poll shows it
        assertTrue(texts(list), waitFor(() -> texts(list).contains("Sala konferencyjna A"), 40000));
    }

    /** The app's current rents, as the main screen gets them. */
    private RentData currentRent(int objId) {
        final RentData[] found = new RentData[1];
        SelneRiaEngine.getCurrentRents(new RequestCallback<RentDataList>() {
            @Override
            public void onSuccess(RentDataList rents) {
                for (RentData rent : rents) {
                    if (rent.ObjId == objId) {
                        found[0] = rent;
                    }
                }
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onFinished() {
            }
        });
        waitFor(() -> found[0] != null, 10000);
        return found[0];
    }

    private ReservationListActivity reserveCar(int objId) throws Exception {
        ReservationListActivity list = openReservationList();
        CarSharingReservationActivity.launch(list, 304, null, true, AppContext.getInstance().getObj(objId), false, 0D);
        Activity screen = next(list);
        assertTrue(texts(screen), waitFor(() -> texts(screen).contains("4242"), 10000));
        screen.findViewById(R.id.confirmButton).performClick();
        awaitDialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing, 5000);
        return list;
    }

    /** Job 13: cancelling a car reservation shows its fee first; confirming ends it on the server. */
    @Test
    public void cancellingAReservationShowsTheFeeAndEndsIt() throws Exception {
        ReservationListActivity list = reserveCar(102);
        RentData rent = currentRent(102);
        assertNotNull(rent);
        CancelReservationActivity.start(list, CancelReservationActivity.class, 302, rent, AppContext.getInstance().getObj(102));
        Activity cancel = next(list);
        // booked a moment ago, so within the free minutes: no fee is shown
        assertTrue(waitFor(() -> texts(cancel).contains("Keep it"), 10000));
        assertFalse(texts(cancel), texts(cancel).contains(cancel.getString(R.string.cancel_cost_prefix)));
        cancel.findViewById(R.id.cancel_confirm_button).performClick();
        waitFor(cancel::isFinishing, 10000);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cancel).getResultCode());
        assertTrue(Store.date(shipmentsOf(102).get(0).d, "ReservationCancelDateTime") != 0);
    }

    /** Job 14: extending a car reservation moves its end on the server and tells the new end. */
    @Test
    public void extendingAReservationMovesItsEnd() throws Exception {
        ReservationListActivity list = reserveCar(103);
        RentData rent = currentRent(103);
        long before = Store.date(shipmentsOf(103).get(0).d, "ReservationStopDateTime");
        // the main screen (not opened here) extends through its trip manager, a RentActionsLoader
        new RentActionsLoader(list, list).extendReservation(rent, null);
        assertTrue(waitFor(() -> Store.date(shipmentsOf(103).get(0).d, "ReservationStopDateTime") > before, 10000));
        assertEquals(before + 15 * 60000L, Store.date(shipmentsOf(103).get(0).d, "ReservationStopDateTime"));
        assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
    }
}
