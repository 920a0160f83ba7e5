package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;

import org.joda.time.DateTime;

import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.easysharebusiness.R;
import standin.Store;
import start.AppTest;

/** The main screen with a current rent: the rent is shown and the rent list is polled, not reloaded without end. */
@Config(qualifiers = "w411dp-h800dp")
public class MainScreenRentTest extends AppTest {
    private final RentHost.Main main = new RentHost.Main();

    @After
    public void closeMain() {
        main.close();
    }

    /** How many times the screen's rent service has fetched the current rents (the service's own run counter). */
    private int rentFetches() throws Exception {
        Object connection = MainScreenJobsTest.field(main.controllerOfScreen(), "rentDataConnection");
        return (Integer) MainScreenJobsTest.field(MainScreenJobsTest.field(connection, "service"), "iteration");
    }

    @Test
    public void aCurrentRentIsShownInThePanelAndPolledAFewTimes() throws Exception {
        Intent afterSignIn = signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.startedRent(server, 101);
        main.prepare().open(afterSignIn, 101);

        RentHost.waitRunning(() -> false, 5000);
        // the rented car, with its rent, is the selected object in the panel
        assertEquals(rent.ShipmentId, ((RentData) MainScreenJobsTest.field(main.get(), "selectedRent")).ShipmentId);
        List<String> panel = MainScreenJobsTest.texts(main.get().findViewById(R.id.selectedObjView));
        assertTrue(panel.toString(), panel.contains("Toyota Corolla WX 1234A"));
        // a car in use is not offered an extension of its (consumed) reservation: the screen's extend item follows this
        assertFalse(((RentData) MainScreenJobsTest.field(main.get(), "selectedRent")).canBeExtended());
        // a fetch on start and a reload or two the screen asks for; the next 20 s poll is not due yet
        assertTrue("rent fetches: " + rentFetches(), rentFetches() <= 5);
    }

    /** A booking of the user's own that is due now is started by the main screen (/rent/startReservation) under its shipment. */
    @Test
    public void aDueBookingIsStartedByTheMainScreen() throws Exception {
        Intent afterSignIn = signIn(launch(), COMPANY, USER, PASSWORD);
        ReservationData booking = new ReservationData(ReservationData.FareKinds.Standard, 102, 0, 0, 0, null, false, null, null);
        booking.StartTime = DateTime.now().minusMinutes(1);
        booking.StopTime = DateTime.now().plusHours(1);
        SelneRiaEngine.addReservation(booking, null);
        Store.Shipment booked = RentHost.waitRunning(() -> server.getStore().shipments.size() == 1, 10000) ? server.getStore().shipments.get(0) : null;
        main.prepare().open(afterSignIn, 102);
        assertTrue(RentHost.waitRunning(() -> (booked.d.get("TypeMask").getAsInt() & Store.TYPE_RENT) != 0, 15000));
        assertEquals(1, server.getStore().shipments.size());
    }
}
