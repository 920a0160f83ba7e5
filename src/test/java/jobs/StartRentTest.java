/*
 * Robolectric tests of starting a reserved rent. After signing in, a test reserves object 101 and
 * opens a RentHost for it through the RentHost helpers. unlockReserved then drives the rent
 * controller the way the main screen does and waits for the start questionnaire. One test answers
 * every question and confirms, then checks the server's shipment, the object's input states and
 * the reported object actions. The other confirms with a question left open and checks that
 * nothing starts.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.controller.BaseController;
import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.activities.RentQuestionnaireActivity;
import pl.cysavo.pda.android.alttaxishared.activities.StartRentActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import standin.Store;
import start.AppTest;
import start.Screens;

/** Unlock the reserved car and start the rent. */
public class StartRentTest extends AppTest {

    /** The main screen's unlock of a reserved car: consume the reservation, open the locks, then the start-rent screen. */
    static Activity unlockReserved(RentHost host, RentData rent, ClientObjDataExtended car) throws Exception {
        // Holds the outcome of the nested callbacks: null until one of them runs, then "opened" or
        // an error text with its code, so the test can wait on it and see which step failed.
        AtomicReference<String> opened = new AtomicReference<>();
        // completeRent consumes the reservation; the car is only opened inside its success
        // callback, so the locks never open while the reservation is unconsumed.
        host.rentController().completeRent(rent.ShipmentId, new BaseController.BaseResultCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                // openObjForRentBt gets the car, the rent and the car's name; the questionnaire is
                // requested only once it succeeds.
                host.rentController().openObjForRentBt(car, rent, null, true, car.ObjName, new BaseController.BaseResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void v) {
                        opened.set("opened");
                        // Requests the questionnaire with StartRentActivity as the target, the
                        // rent, the car and its master object; Screens.startNext builds that
                        // activity later.
                        RentQuestionnaireActivity.launch(host, StartRentActivity.class, 1, rent, car,
                                AppContext.getInstance().getObjById(rent.MasterObjId), true, null, false, false, false);
                    }

                    @Override
                    public void onError(int errorCode) {
                        // Keeps the error code in the text, so the assert below reports it.
                        opened.set("open error " + errorCode);
                    }
                });
            }

            @Override
            public void onError(int errorCode) {
                opened.set("consume error " + errorCode);
            }
        });
        // Waits up to 15 s for either callback chain to finish; the assert then fails with the
        // recorded error text if a step failed.
        Screens.waitFor(() -> opened.get() != null, 15000);
        assertEquals("opened", opened.get());
        // Builds the activity that the launch above requested from the host.
        Activity start = Screens.startNext(host);
        // The questionnaire's first question appearing on screen means the screen has loaded its
        // questions.
        Screens.waitFor(() -> Screens.visibleTexts(start).contains("Czy samochód jest czysty?"), 10000);
        return start;
    }

    @Test
    public void unlockingTheReservedCarAndConfirmingTheQuestionnaireStartsTheRent() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.reserve(101);
        RentHost host = RentHost.open(101);
        ClientObjDataExtended car = AppContext.getInstance().getObjectData(101);

        Activity start = unlockReserved(host, rent, car);
        // The server's shipment for this rent, looked up by its id.
        Store.Shipment shipment = server.getStore().shipment(null, rent.ShipmentId);
        // The unlock must have consumed the reservation and left the locks open on the server.
        assertTrue(Store.bool(shipment.d, "IsReservationConsumed"));
        assertTrue(Store.bool(server.getStore().inputStates.get(101), "LocksOpen"));
        // the start questionnaire: the start questions only
        List<String> texts = Screens.visibleTexts(start);
        // One question is listed and another is absent, as the start questionnaire shows only its
        // own questions.
        assertTrue(texts.contains("Czy widzisz nowe uszkodzenia?"));
        assertFalse(texts.contains("Czy zostawiłeś kluczyk w schowku?"));

        // Answering every question lets confirm pass the completeness check that the other test
        // trips.
        RentHost.tickAllAnswers(start);
        start.findViewById(R.id.confirmButton).performClick();
        // Confirming ends in an info dialog; its positive button finishes the screen with
        // RESULT_OK.
        AlertDialog info = RentHost.waitForAlert(15000);
        assertNotNull(info);
        RentHost.press(info, DialogInterface.BUTTON_POSITIVE);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(start).getResultCode());
        assertTrue(start.isFinishing());
        // A non-zero usage start time on the shipment means the rent started, and the starter lock
        // must be released.
        assertTrue(Store.date(shipment.d, "UsageStartDateTime") != 0);
        assertFalse(Store.bool(server.getStore().inputStates.get(101), "StarterLock"));
        // both commands went over the server (open, then starter lock off) and each was reported done
        List<Object> actions = server.getStore().reports.get("objActions");
        // There must be exactly two object actions, each reported with Result 1.
        assertEquals(2, actions.size());
        for (Object action : actions) {
            assertEquals(1, ((JsonObject) action).get("Result").getAsInt());
        }
    }

    @Test
    public void anIncompleteQuestionnaireStartsNothing() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.reserve(101);
        RentHost host = RentHost.open(101);
        Activity start = unlockReserved(host, rent, AppContext.getInstance().getObjectData(101));

        // "new damages?" is neither answered nor described
        start.findViewById(R.id.confirmButton).performClick();
        // A 1 s pause gives any request time to run, so the later asserts show that none did.
        Screens.waitFor(() -> false, 1000);

        assertEquals(start.getString(R.string.questionnaireIncomplete), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
        // UsageStartDateTime stays 0, so the rent never started on the server.
        assertEquals(0, Store.date(server.getStore().shipment(null, rent.ShipmentId).d, "UsageStartDateTime"));
    }
}
