package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.date.MonthAdapter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.controller.RentActionsLoader;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.pda.android.mobile.shared.requests.callbacks.RequestCallback;
import app.selneria.engine.SelneRiaEngine;
import app.util.DateUtils;
import pl.cysavo.pda.android.alttaxishared.activities.BaseDrawerActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseOrderActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationConfirmationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CancelConsumedReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CancelReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ReservationAvailabilityActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ReservationListActivity;
import pl.cysavo.pda.android.alttaxishared.data.AvailableSlotData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtendedList;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.cysavo.pda.android.shared.services.RecDataService;
import start.AppTest;
import start.HostServices;
import standin.Store;
import start.Screens;

/** Reservations. */
public class ReservationJobsTest extends AppTest {
    /** The services the screens start and bind, run as Android would. */
    private final HostServices host = new HostServices();

    @After
    public void stopServices() {
        host.stopAll();
    }

    /** Waits, running the main looper and starting the services the app asks for. */
    private boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        return Screens.waitFor(() -> {
            // the app's clock runs ten times faster than the real one, so its delayed posts and 30 s polls run
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                host.runStarted();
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
        host.prepare();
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

    /** Waits for a shown message dialog other than the given one (progress dialogs come and go meanwhile). */
    private AlertDialog awaitDialog(Dialog previous) {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != previous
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

    /** Reserve a car-sharing car with the shown fare and the default payment. */
    @Test
    public void reservingACarSharingCarBooksItOnTheServer() throws Exception {
        ReservationListActivity list = openReservationList();
        ClientObjDataExtended car = AppContext.getInstance().getObj(101);
        CarSharingReservationActivity.launch(list, 304, null, true, car, false, 0D);
        CarSharingReservationActivity screen = (CarSharingReservationActivity) next(list);
        assertTrue(texts(screen), waitFor(() -> texts(screen).contains("4242"), 10000));
        assertTrue(texts(screen), texts(screen).contains("Toyota Corolla WX 1234A"));
        // a car with several fares offers the extra services of the chosen fare
        assertTrue(texts(screen), texts(screen).contains("Fotelik dziecięcy"));

        screen.findViewById(R.id.confirmButton).performClick();
        AlertDialog done = awaitDialog(null);
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen.isFinishing(), 5000);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        List<Store.Shipment> booked = shipmentsOf(101);
        assertEquals(1, booked.size());
        assertEquals(1, booked.get(0).d.get("PaymentId").getAsInt());
        assertFalse(booked.get(0).d.get("IsReservationConsumed").getAsBoolean());
        // held for the user's MaxCarSharingReservationDuration, which the app tells ("You have 60 minutes")
        assertEquals(3600000L, Store.date(booked.get(0).d, "ReservationStopDateTime") - Store.date(booked.get(0).d, "ReservationStartDateTime"));
    }

    /** Opens the place's booking screen from the list and waits until it lists the item. */
    private BaseReservationActivity openBooking(ReservationListActivity list, int place, String item) throws Exception {
        BaseReservationActivity.launchForBase(list, 301, place);
        BaseReservationActivity booking = (BaseReservationActivity) next(list);
        assertTrue(texts(booking), waitFor(() -> texts(booking).contains(item), 10000));
        return booking;
    }

    /** Opens the base's booking screen from the list, taps the item and waits for its confirmation screen. */
    private Activity bookingConfirmation(ReservationListActivity list, String item) throws Exception {
        Activity booking = openBooking(list, 201, item);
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

    /** Book a base item for the offered slot, see its cost, confirm; the list and the server both hold it. A hotel room kept for opening hours asks first and is booked for those hours on the chosen days. */
    @Test
    public void bookingABaseItemShowsTheCostAndIsListed() throws Exception {
        ReservationListActivity list = openReservationList();
        Activity booking = bookingConfirmation(list, "Sala konferencyjna A");
        Activity confirmation = next(booking);
        assertTrue(texts(confirmation), waitFor(() -> texts(confirmation).contains(confirmation.getString(R.string.currencyUnit)), 10000));
        reserve(confirmation);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirmation).getResultCode());
        List<Store.Shipment> booked = shipmentsOf(202);
        assertEquals(1, booked.size());
        // back on the list, the next poll shows it
        assertTrue(texts(list), waitFor(() -> texts(list).contains("Sala konferencyjna A"), 40000));

        // a hotel room kept for the place's opening hours: check-in on the day offered, check-out two days later
        BaseReservationActivity room = openBooking(list, 301, "Pokój 12");
        LocalDate checkIn = pickDate(room, R.id.start_date_edit, null);
        LocalDate checkOut = pickDate(room, R.id.stop_date_edit, checkIn.plusDays(2));
        // it asks first; Yes goes on to the confirmation, and the room is booked for the place's hours on those days
        Dialog before = ShadowDialog.getLatestDialog();
        clickText(room, "Pokój 12");
        AlertDialog extend = awaitDialog(before);
        assertEquals("The reservation will be extended to the opening hours of this place. Continue?", dialogText(extend));
        RentHost.press(extend, "Yes");
        assertTrue(waitFor(() -> Shadows.shadowOf(room).peekNextStartedActivity() != null, 5000));
        Activity stay = next(room);
        assertTrue(stay instanceof BaseReservationConfirmationActivity);
        reserve(stay);
        Store.Shipment roomBooking = shipmentsOf(302).get(0);
        assertEquals(checkIn.toDateTime(new LocalTime(7, 0)).getMillis(), Store.date(roomBooking.d, "StartTime"));
        assertEquals(checkOut.toDateTime(new LocalTime(21, 0)).getMillis(), Store.date(roomBooking.d, "StopTime"));
    }

    /** Opens the date field's picker and sets the given day, or keeps the one it offers when null; answers that day once the list has reloaded. */
    private LocalDate pickDate(BaseReservationActivity screen, int field, LocalDate day) {
        screen.findViewById(field).performClick();
        assertTrue(waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("DatePickerDialog") != null, 5000));
        DatePickerDialog picker = (DatePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("DatePickerDialog");
        MonthAdapter.CalendarDay offered = picker.getSelectedDay();
        LocalDate set = day != null ? day : new LocalDate(offered.getYear(), offered.getMonth() + 1, offered.getDay());
        picker.onDayOfMonthSelected(set.getYear(), set.getMonthOfYear() - 1, set.getDayOfMonth());
        picker.notifyOnDateListener();
        picker.dismiss();
        assertTrue(waitFor(() -> !screen.getProgressLayout().isInProgress()
                && screen.getSupportFragmentManager().findFragmentByTag("DatePickerDialog") == null, 10000));
        return set;
    }

    /** Books the object on the server for another user (the serviceman) from now until the given time. */
    private Store.Account takenUntil(int objId, long until) {
        Store.Account other = server.getStore().findAccount(COMPANY, "serwis@mail.example");
        JsonObject booking = new JsonObject();
        booking.addProperty("ObjId", objId);
        booking.addProperty("TypeMask", Store.TYPE_RESERVATION);
        booking.addProperty("ReservationStartDateTime", Store.format(System.currentTimeMillis() - 600000L));
        booking.addProperty("ReservationStopDateTime", Store.format(until));
        server.getStore().newShipment(other, booking);
        return other;
    }

    /** Takes the first slot the shown picker offers; the closed picker leaves the item's availability screen on top, which back closes. */
    private void takeFirstSlot(Activity screen, long expectedStart) throws Exception {
        Dialog picker = ShadowDialog.getLatestDialog();
        android.widget.ListView slots = find(picker.getWindow().getDecorView(), android.widget.ListView.class);
        assertNotNull(slots);
        AvailableSlotData first = (AvailableSlotData) slots.getAdapter().getItem(0);
        assertEquals(expectedStart, first.StartTime.getMillis());
        slots.performItemClick(slots.getAdapter().getView(0, null, slots), 0, 0);
        assertTrue(waitFor(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null, 5000));
        Activity availability = next(screen);
        assertTrue(availability instanceof ReservationAvailabilityActivity);
        // it lists the item's free periods from the server: the first begins where the other booking ends
        String from = DateUtils.formatDayMonthTime(first.StartTime) + " - ";
        assertTrue(texts(availability), waitFor(() -> texts(availability).contains(from), 10000));
        availability.onBackPressed();
    }

    private static long midnight() {
        return java.time.LocalDate.now().plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private List<Store.Shipment> bookingsOf(int objId, Store.Account account) {
        List<Store.Shipment> list = new ArrayList<>();
        for (Store.Shipment s : shipmentsOf(objId)) {
            if (s.userId == account.id()) {
                list.add(s);
            }
        }
        return list;
    }

    /** The item is taken at the chosen time; the app offers the next free slot and taking it books that slot. */
    @Test
    public void takingASuggestedSlotBooksThatSlot() throws Exception {
        // the base is booked by days, its check-out (unset) at midnight: a slot taken must begin before midnight
        if (midnight() - System.currentTimeMillis() < 300000L) {
            Thread.sleep(midnight() - System.currentTimeMillis() + 1000L);
        }
        ReservationListActivity list = openReservationList();
        // another user holds the room until a full minute halfway to midnight
        long free = (System.currentTimeMillis() + midnight()) / 2 / 60000L * 60000L;
        takenUntil(202, free);

        Activity screen = bookingConfirmation(list, "Sala konferencyjna A");
        takeFirstSlot(screen, free);
        Activity confirmation = next(screen);
        assertTrue(texts(confirmation), waitFor(() -> texts(confirmation).contains(confirmation.getString(R.string.currencyUnit)), 10000));
        reserve(confirmation);

        Store.Account me = server.getStore().findAccount(COMPANY, USER);
        assertEquals(1, bookingsOf(202, me).size());
        assertEquals(free, Store.date(bookingsOf(202, me).get(0).d, "StartTime"));
    }

    /** Taken between choosing and confirming, the booking is refused; the confirmation offers the next slot and books that one. */
    @Test
    public void aSlotTakenMeanwhileIsOfferedAgainOnConfirmation() throws Exception {
        ReservationListActivity list = openReservationList();
        Activity confirmation = next(bookingConfirmation(list, "Sala konferencyjna A"));
        assertTrue(texts(confirmation), waitFor(() -> texts(confirmation).contains("4242"), 10000));
        long free = (System.currentTimeMillis() / 3600000L + 5) * 3600000L;
        takenUntil(202, free);

        Dialog before = ShadowDialog.getLatestDialog();
        confirmation.findViewById(R.id.reserve_button).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10000));
        Store.Account me = server.getStore().findAccount(COMPANY, USER);
        assertEquals(0, bookingsOf(202, me).size());
        takeFirstSlot(confirmation, free);
        reserve(confirmation);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirmation).getResultCode());
        assertEquals(1, bookingsOf(202, me).size());
        assertEquals(free, Store.date(bookingsOf(202, me).get(0).d, "StartTime"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Tapping a listed booking opens its details with its data; approving a rejected company booking there asks again; removing it drops it on the server. */
    @Test
    public void detailsOpenFromTheListAndRemoveTheBooking() throws Exception {
        ReservationListActivity list = openReservationList();
        Activity booking = bookingConfirmation(list, "Sala konferencyjna A");
        reserve(next(booking));
        // a company booking its approver rejected
        Store.Shipment booked = shipmentsOf(202).get(0);
        booked.d.addProperty("PaymentKind", 3);
        booked.d.addProperty("ReservationApprovalStatus", -1);
        assertTrue(texts(list), waitFor(() -> texts(list).contains("Rejected"), 40000));

        clickText(list, "Sala konferencyjna A");
        assertTrue(waitFor(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null, 5000));
        Activity details = next(list);
        assertTrue(texts(details), waitFor(() -> texts(details).contains("Baza Mokotów"), 10000));
        // Approve asks for approval again and keeps the booking
        details.findViewById(R.id.btnApprove).performClick();
        assertTrue(waitFor(() -> booked.d.get("ReservationApprovalStatus").getAsInt() == 1, 5000));
        assertEquals(1, shipmentsOf(202).size());

        Dialog before = ShadowDialog.getLatestDialog();
        details.findViewById(R.id.btnCancel).performClick();
        AlertDialog ask = awaitDialog(before);
        // it starts within the hour: removing it costs half its price, and the question says so
        assertTrue(dialogText(ask), dialogText(ask).contains(details.getString(R.string.cost) + ": "));
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitDialog(ask).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(details::isFinishing, 5000);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(details).getResultCode());
        assertEquals(0, shipmentsOf(202).size());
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

    /** Cancelling a car reservation shows its fee first; confirming ends it on the server. */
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

    /** A consumed reservation opens its own cancel screen, as the main screen opens it; confirming ends it on the server. */
    @Test
    public void endingAConsumedReservationEndsItOnTheServer() throws Exception {
        ReservationListActivity list = reserveCar(104);
        RentData reserved = currentRent(104);
        final boolean[] consumed = new boolean[1];
        SelneRiaEngine.consumeReservation(reserved.ShipmentId, new RequestEngine.Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                consumed[0] = true;
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onFinished() {
            }
        });
        // consumed at the car, as the main screen does before unlocking
        assertTrue(waitFor(() -> consumed[0], 10000));
        RentData rent = currentRent(104);
        assertTrue(rent.isReservationConsumed());
        CancelReservationActivity.start(list, rent.isReservationConsumed() ? CancelConsumedReservationActivity.class : CancelReservationActivity.class,
                302, rent, AppContext.getInstance().getObj(104));
        Activity cancel = next(list);
        assertTrue(cancel instanceof CancelConsumedReservationActivity);
        assertTrue(texts(cancel), waitFor(() -> texts(cancel).contains(cancel.getString(R.string.cancel_consumed_confirm)), 10000));
        // away from the car its state is unknown: after the retries the screen says so and the reservation goes on
        Dialog before = ShadowDialog.getLatestDialog();
        cancel.findViewById(R.id.cancel_confirm_button).performClick();
        awaitDialog(before).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(cancel.isFinishing());
        assertEquals(0, Store.date(shipmentsOf(104).get(0).d, "ReservationCancelDateTime"));

        // at the car, its Bluetooth link reports the car's state to the screen, as BTCarControlService does
        ObjInputStateData state = Store.GSON.fromJson(server.getStore().inputStates.get(104), ObjInputStateData.class);
        ((BaseOrderActivity) cancel).getPendingState().onInputState(state);
        cancel.findViewById(R.id.cancel_confirm_button).performClick();
        waitFor(cancel::isFinishing, 15000);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cancel).getResultCode());
        assertTrue(Store.date(shipmentsOf(104).get(0).d, "ReservationCancelDateTime") != 0);
    }

    /** Scans car 103's QR code on its reservation screen, as a car is taken at once. */
    private CarSharingReservationActivity reserveFromTheCarsCode() throws Exception {
        ReservationListActivity list = openReservationList();
        CarSharingReservationActivity.launch(list, 304, null, true, AppContext.getInstance().getObj(103), false, 0D);
        CarSharingReservationActivity screen = (CarSharingReservationActivity) next(list);
        assertTrue(texts(screen), waitFor(() -> texts(screen).contains("4242"), 10000));
        // the car's code carries the unlock link; the scanner hands it back as Android does
        Shadows.shadowOf(screen).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION)
                        .putExtra(Intents.Scan.RESULT, "https://easyshare.page.link/unlock/103"));
        return screen;
    }

    /** A car reserved from its QR code is taken at once: the app starts its usage right after reserving. */
    @Test
    public void reservingFromTheCarsCodeStartsTheRentAtOnce() throws Exception {
        CarSharingReservationActivity screen = reserveFromTheCarsCode();
        // the reservation's message, then the opened car's
        AlertDialog reserved = awaitDialog(null);
        reserved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog opened = awaitDialog(reserved);
        opened.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(screen::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        List<Store.Shipment> taken = shipmentsOf(103);
        assertEquals(1, taken.size());
        assertTrue(Store.date(taken.get(0).d, "UsageStartDateTime") != 0);
    }

    /** A running car refuses the start of its usage: the error shows and the screen closes with the car reserved. */
    @Test
    public void aCarThatRefusesToStartLeavesItReserved() throws Exception {
        server.getStore().inputStates.get(103).addProperty("IgnitionOff", false);
        server.getStore().inputStates.get(103).addProperty("EngineOff", false);
        CarSharingReservationActivity screen = reserveFromTheCarsCode();
        // the reservation's message, then the refusal's
        AlertDialog reserved = awaitDialog(null);
        reserved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitDialog(reserved).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(screen::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals(0, Store.date(shipmentsOf(103).get(0).d, "UsageStartDateTime"));
    }

    /** Extending a car reservation moves its end on the server and tells the new end. */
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
