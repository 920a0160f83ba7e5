/*
 * Checks on the main screen that a finished rent with money still owed shows a payment panel. A
 * payment link leaves the amount due and the panel in place, and a card charge clears the amount
 * and removes the panel. Each test puts the unpaid rent in the server's store before signing in,
 * so the panel comes from the app's own polling after start. Setup empties any payment status the
 * app stored earlier, and teardown closes the screens and stops the hosted services.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.util.PriceFormatter;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.views.PaymentStatusView;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.AppTest;
import start.HostServices;
import start.Screens;
import standin.Store;

/** An outstanding payment shown on the main screen, paid by a payment link or by the card. */
@Config(qualifiers = "w411dp-h800dp")
public class OutstandingPaymentJobTest extends AppTest {
    /**
     * Hosted polling services: prepared before sign-in, run once the main screen is set up, and
     * stopped after each test.
     */
    private final HostServices services = new HostServices();

    /** The status kept by an earlier test's app is not on the device. */
    @Before
    public void noPaymentStatusKept() throws Exception {
        // The repository keeps its database in a static lazy field, which is read here by
        // reflection.
        java.lang.reflect.Field database = app.coffee.SelneRiaRepository.class.getDeclaredField("databaseLazy");
        database.setAccessible(true);
        kotlin.Lazy<?> lazy = (kotlin.Lazy<?>) database.get(null);
        // The table is cleared only if the database was already created, so it is not built just
        // to be emptied.
        if (lazy.isInitialized()) {
            // The delete runs on a separate thread that is joined, so it has finished before the
            // test goes on.
            Thread clear = new Thread(() -> ((pl.cysavo.pda.android.alttaxishared.database.SelneRiaDatabaseClient) lazy.getValue())
                    .getPaymentStatusDao().delete());
            clear.start();
            clear.join();
        }
    }

    /**
     * Closes the screens registered by openMain, then stops the services it started.
     */
    @After
    public void stopServices() {
        closeScreens();
        services.stopAll();
    }

    /** A finished rent of the user whose charge did not go through: 24.50 PLN is still to pay. */
    private Store.Shipment unpaidRent() {
        // The rent belongs to the account the tests sign in with, so the app's requests for that
        // user return it.
        Store.Account jan = server.getStore().findAccount(COMPANY, USER);
        JsonObject d = new JsonObject();
        d.addProperty("ObjId", 101);
        d.addProperty("ObjName", "Toyota Corolla WX 1234A");
        d.addProperty("TypeMask", Store.TYPE_RENT);
        // Usage ran from 3600000 ms (one hour) to 1800000 ms (half an hour) before now, so the
        // rent has ended.
        d.addProperty("UsageStartDateTime", Store.format(System.currentTimeMillis() - 3600000L));
        d.addProperty("UsageStopDateTime", Store.format(System.currentTimeMillis() - 1800000L));
        // PaymentStatus starts at 1; the card test expects 2 once the charge has gone through.
        d.addProperty("PaymentStatus", 1);
        Store.Shipment s = server.getStore().newShipment(jan, d);
        // The amount is in hundredths: 2450 is expected on screen as
        // PriceFormatter.formatPrice(24.5).
        s.outstanding = 2450;
        return s;
    }

    /** Signs in and opens the main screen with its polling services as the app starts them. */
    private MainActivity openMain() throws Exception {
        // Services are prepared before sign-in, so those the app starts can be run once the main
        // screen is set up.
        services.prepare();
        LoginActivity login = launch();
        assertNotNull(signIn(login, COMPANY, USER, PASSWORD));
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, Shadows.shadowOf(login).getNextStartedActivity()).setup();
        // Registered so that closeScreens in teardown finishes it.
        screens.add(controller);
        services.runStarted();
        return controller.get();
    }

    /**
     * Returns the first PaymentStatusView child of the payment container, or null if there is
     * none; the tests read null as "the panel has gone".
     */
    private static PaymentStatusView panel(MainActivity main) {
        ViewGroup container = main.findViewById(R.id.paymentContainer);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof PaymentStatusView) {
                return (PaymentStatusView) container.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Reads the message of the latest dialog; it fails if no dialog was shown or the latest one is
     * not an AlertDialog.
     */
    private static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void anOutstandingAmountIsPaidByLinkThenByCardAndThePanelGoes() throws Exception {
        // The rent exists before the main screen opens, so the first poll already sees the amount.
        Store.Shipment rent = unpaidRent();
        MainActivity main = openMain();

        // The panel is added only after polling, so the test waits up to 10 s for it.
        assertTrue(Screens.waitFor(() -> panel(main) != null, 10000));
        PaymentStatusView panel = panel(main);
        // The expected text comes from the app's own formatter, so the check does not depend on
        // the locale's number format.
        assertEquals(PriceFormatter.formatPrice(24.5), ((TextView) panel.findViewById(R.id.amount_text)).getText().toString());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.link_payment_button).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.card_payment_button).getVisibility());

        // the link is sent; the amount stays due until it is paid
        panel.findViewById(R.id.link_payment_button).performClick();
        // The store records each link request under paymentLinks.
        assertTrue(Screens.waitFor(() -> server.getStore().reports.get("paymentLinks") != null, 10000));
        // The result is ignored here; the assertion that follows reports the dialog text actually
        // shown.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && main.getString(R.string.linkPaymentConfirmed).equals(dialogMessage()), 5000);
        assertEquals(main.getString(R.string.linkPaymentConfirmed), dialogMessage());
        assertEquals(1, server.getStore().reports.get("paymentLinks").size());
        // Still 2450: sending a link does not pay anything.
        assertEquals(2450, rent.outstanding);
        // It is the same view instance, so the panel was not rebuilt.
        assertTrue(panel(main) == panel);

        // the card is charged: nothing is due any more and the panel goes
        panel.findViewById(R.id.card_payment_button).performClick();
        // Once the charge goes through, the next update removes the panel.
        assertTrue(Screens.waitFor(() -> panel(main) == null, 10000));
        assertEquals(0, rent.outstanding);
        // The store changed the rent's PaymentStatus from 1 to 2.
        assertEquals(2, rent.d.get("PaymentStatus").getAsInt());
        assertEquals(main.getString(R.string.cardPaymentConfirmed), dialogMessage());
        assertNull(panel(main));
    }

    @Test
    public void withoutAWorkingCardOnlyTheLinkIsOffered() throws Exception {
        // Every card of the user gets CardStatus 0 before sign-in, so the app sees no working
        // card.
        for (JsonObject card : server.getStore().cards.get(server.getStore().findAccount(COMPANY, USER).id())) {
            card.addProperty("CardStatus", 0);
        }
        unpaidRent();
        MainActivity main = openMain();

        assertTrue(Screens.waitFor(() -> panel(main) != null, 10000));
        assertEquals(View.VISIBLE, panel(main).findViewById(R.id.link_payment_button).getVisibility());
        // The card button is INVISIBLE rather than GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, panel(main).findViewById(R.id.card_payment_button).getVisibility());
    }
}
