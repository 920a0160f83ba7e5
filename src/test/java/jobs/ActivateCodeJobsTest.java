/*
 * Drives code activation end to end: each test signs in, opens the code screen, types a code,
 * presses submit and waits for the screen or dialog the server's answer leads to. A money code is
 * expected to open the info screen, be marked used in the server's store and raise the balance. A
 * second use of the same code is expected to be refused. A reservation code's info screen has to
 * hand its result back to the code screen before the booking screen opens.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationConfirmationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CodeActivity;
import pl.cysavo.pda.android.alttaxishared.activities.InfoActivity;
import pl.cysavo.pda.android.alttaxishared.data.ActivateCodeResponse;
import pl.cysavo.pda.android.alttaxishared.fragments.ReservableObjElementRecyclerFragment;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.services.RecDataService;
import app.dashboard.viewmodel.AppContext;
import start.Screens;

/** Activate a code (CodeActivity, InfoActivity; /payment/activateCode, /payment/getCodeDetails). */
public class ActivateCodeJobsTest extends PaymentJobsBase {

    /**
     * Signs in before the screen is built, so the code screen is created with that session;
     * setup() takes it through create, start and resume so its views can be clicked at once.
     */
    private Activity openCodeScreen(String user, String password) {
        signedIn(user, password);
        return Robolectric.buildActivity(CodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), CodeActivity.class))
                .setup().get();
    }

    /**
     * The request runs after the click returns, so callers wait for a started intent or a dialog
     * rather than checking right away.
     */
    private void submit(Activity codeScreen, String code) {
        ((EditText) codeScreen.findViewById(R.id.couponCodeInput)).setText(code);
        codeScreen.findViewById(R.id.couponSubmitButton).performClick();
    }

    @Test
    public void aMoneyCodeIsActivatedAndItsAmountLandsInTheMoneyBox() throws Exception {
        Activity codeScreen = openCodeScreen(USER, PASSWORD);
        // The code is typed in lower case, yet "PROMO50" is looked for in the store below, so the
        // test expects the code to reach the server upper-cased.
        submit(codeScreen, "promo50");
        // Under Robolectric a started activity is only recorded, so the test polls for the
        // recorded intent for up to 10 s.
        assertTrue(waitFor(() -> shadowOf(codeScreen).peekNextStartedActivity() != null, 10000));

        Activity info = Screens.startNext(codeScreen);
        assertTrue(info instanceof InfoActivity);
        assertTrue(Screens.visibleTexts(info).contains(codeScreen.getString(R.string.activate_code_success_title)));
        assertTrue(Screens.visibleTexts(info).contains(codeScreen.getString(R.string.activate_code_success_text)));
        assertTrue(server.getStore().usedCodes.contains("PROMO50"));
        // The balance is compared to 70.0 within 0.001, since amounts are doubles.
        assertEquals(70.0, balance(USER), 0.001);

        // Closing the info screen is what sets its result: RESULT_OK and the ActivateCodeResponse
        // under "BUNDLE_PARAMS_KEY".
        info.findViewById(R.id.closeButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        ActivateCodeResponse returned = (ActivateCodeResponse) shadowOf(info).getResultIntent().getSerializableExtra("BUNDLE_PARAMS_KEY");
        assertNotNull(returned);
        assertEquals(ActivateCodeResponse.Statuses.CompletedSuccessfully.getValue(), returned.Status);
    }

    @Test
    public void aCodeUsedOnceIsRefusedTheSecondTime() throws Exception {
        Activity codeScreen = openCodeScreen(USER, PASSWORD);
        submit(codeScreen, "PROMO50");
        assertTrue(waitFor(() -> shadowOf(codeScreen).peekNextStartedActivity() != null, 10000));
        // Drops the first info screen's intent, so the assertNull after the second submit sees
        // only what that submit started.
        shadowOf(codeScreen).clearNextStartedActivities();

        submit(codeScreen, "PROMO50");
        // A refused code is expected to show an AlertDialog on the code screen instead of opening
        // the info screen.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(codeScreen.getString(R.string.activate_code_failed_message),
                ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(codeScreen).peekNextStartedActivity());
        // The balance stays at 70.0, where the first use left it, so the refusal adds nothing.
        assertEquals(70.0, balance(USER), 0.001);
    }

    @Test
    public void aReservationCodeOpensTheBookingWithItsRoomFreeToBook() throws Exception {
        Activity codeScreen = openCodeScreen(USER, PASSWORD);
        // the main screen (left aside) keeps the objects' records that the booking screen shows
        host(RecDataService.class);
        // Starts the records service so AppContext gets object 202 with a sample record, which the
        // booking screen needs; the code is submitted only once that record is there, up to 20 s.
        pl.cysavo.pda.android.shared.services.control.ServiceController.startService(codeScreen, RecDataService.class, null);
        assertTrue(waitFor(() -> AppContext.getInstance().getObj(202) != null && AppContext.getInstance().getObj(202).LastSampleRec != null, 20000));
        submit(codeScreen, "ROOM2024");
        assertTrue(waitFor(() -> shadowOf(codeScreen).peekNextStartedActivity() != null, 10000));
        // The intent is kept before startNext runs because receiveResult needs that same intent to
        // match the result to its request.
        Intent infoIntent = shadowOf(codeScreen).peekNextStartedActivity();
        Activity info = Screens.startNext(codeScreen);
        info.findViewById(R.id.closeButton).performClick();
        // Delivers the info screen's result by hand, as Android would on return; for a reservation
        // code this is what makes the code screen start the booking screen.
        shadowOf(codeScreen).receiveResult(infoIntent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());

        // the booking screen opens at the code's time; the room is offered, and taking it goes on to confirm it
        Activity booking = Screens.startNext(codeScreen);
        assertTrue(booking instanceof BaseReservationActivity);
        ReservableObjElementRecyclerFragment rooms = (ReservableObjElementRecyclerFragment) ((AppCompatActivity) booking)
                .getSupportFragmentManager().findFragmentById(R.id.reservable_list_fragment);
        // The room list fills asynchronously; tapping row 0 before it has data would hit an empty
        // list.
        assertTrue(waitFor(() -> rooms.getData() != null && rooms.getData().size() > 0, 10000));
        tapRow(rooms.getView().findViewById(R.id.recyclerViewId), 0);
        assertTrue(waitFor(() -> shadowOf(booking).peekNextStartedActivity() != null, 10000));
        // Taking the first offered room is checked by the class name of the next intent, the
        // confirmation screen.
        assertEquals(BaseReservationConfirmationActivity.class.getName(), shadowOf(booking).peekNextStartedActivity().getComponent().getClassName());
    }
}
