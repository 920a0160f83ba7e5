/*
 * Tests that an ended rent is listed in the rent history, that its row opens a summary showing the
 * car and the cost the server charged, that the summary offers to reserve again, and that a base
 * item's rent summary opens. Each rent is carried to its end through the engine calls the app
 * makes before any screen opens, so the screens only read what the test server holds. Each next
 * screen is built by Robolectric from the intent the previous one asked Android to start, taking
 * Android's part in the launch.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.activities.RentHistoryActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentSummaryActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import standin.Store;
import start.AppTest;
import start.Screens;

/** Rent summary, rent history, reserve again. */
public class RentSummaryTest extends AppTest {

    /** A rent that has ended, through the engine calls the app makes. */
    static RentData endedRent(standin.ApiServer server, int objId) {
        // RentHost.startedRent books the car, starts its usage and marks the server's locks open
        // and starter unlocked, so stopUsage has a running rent to end.
        RentData rent = RentHost.startedRent(server, objId);
        AtomicReference<RentData> ended = new AtomicReference<>();
        SelneRiaEngine.stopUsage(rent.ShipmentId, null, null, false, null, new RequestEngine.Callback<RentData>() {
            @Override
            public void onSuccess(RentData data) {
                ended.set(data);
            }

            @Override
            public void onError(int errorCode) {
                // A refusal is turned into an AssertionError that carries the server's error code.
                throw new AssertionError("stop refused: " + errorCode);
            }

            @Override
            public void onFinished() {
            }
        });
        // If no answer comes within ten seconds this returns null, and the caller fails on its
        // first use of the rent.
        Screens.waitFor(() -> ended.get() != null, 10000);
        return ended.get();
    }

    /** The shown view with this text, or null. */
    static android.view.View viewWithText(android.view.View view, String text) {
        // A view matches only if it is shown and its whole text equals the given text; the search
        // is depth-first, so the first match in child order wins.
        if (view.isShown() && view instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) view).getText()))) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = viewWithText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theHistoryListsTheEndedRentItsSummaryShowsItAndOffersToReserveAgain() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = endedRent(server, 101);
        RentHost host = RentHost.open(101);

        // the drawer's "rent history"
        RentHistoryActivity.startForResult(host, 5);
        // RentHost.started skips earlier requests, such as the sign-in's, and returns the history
        // intent the host asked for; request code 5 is only passed through.
        Activity history = Robolectric.buildActivity(RentHistoryActivity.class, RentHost.started(host, RentHistoryActivity.class, 3000)).setup().get();
        Screens.waitFor(() -> viewWithText(history.getWindow().getDecorView(), "Toyota Corolla WX 1234A") != null, 10000);

        // a row opens the rent's summary
        android.view.View row = viewWithText(history.getWindow().getDecorView(), "Toyota Corolla WX 1234A");
        // The matching TextView need not be clickable itself; climbing through its parents reaches
        // the row that takes the click.
        while (!row.isClickable()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        Intent summaryIntent = RentHost.started(history, RentSummaryActivity.class, 3000);
        assertNotNull(summaryIntent);
        // The summary must be for this same rent, checked by the ShipmentId it carries under
        // "RENT_DATA_KEY".
        assertEquals(rent.ShipmentId, ((RentData) summaryIntent.getSerializableExtra("RENT_DATA_KEY")).ShipmentId);
        Activity summary = Robolectric.buildActivity(RentSummaryActivity.class, summaryIntent).setup().get();
        // A condition that is never true only lets a second pass, so the summary can fill its
        // views.
        Screens.waitFor(() -> false, 1000);

        List<String> texts = Screens.visibleTexts(summary);
        assertTrue(texts.toString(), texts.contains("Toyota Corolla WX 1234A"));
        // the cost the server charged, in złoty
        String cost = String.format(java.util.Locale.getDefault(), "%.2f", Store.num(server.getStore().shipment(null, rent.ShipmentId).d, "UsageCost", 0) / 100.0);
        assertTrue(texts.toString(), texts.toString().contains(cost));

        // reserve again: the booking screen for the same place
        summary.findViewById(R.id.reserveAgainButton).performClick();
        Intent again = RentHost.started(summary, BaseReservationActivity.class, 3000);
        assertNotNull(again);
    }

    /** The summary of a base item's rent opens too. */
    @Test
    public void aBaseItemRentsSummaryOpens() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        // Set before the rent is made, so the whole rent runs with the item's engine reported off.
        server.getStore().inputStates.get(202).addProperty("EngineOff", true);
        RentData rent = endedRent(server, 202);
        RentHost host = RentHost.open(202);
        // The summary is started directly with the data of objects 201 and 202 rather than through
        // the history list.
        RentSummaryActivity.startSummary(host, 5, rent, AppContext.getInstance().getObjectData(201), AppContext.getInstance().getObjectData(202),
                null, null, false, false, false, false);
        Activity summary = Robolectric.buildActivity(RentSummaryActivity.class, RentHost.started(host, RentSummaryActivity.class, 3000)).setup().get();
        // The check is the result of the wait; on failure the message lists the texts the summary
        // shows.
        assertTrue(Screens.visibleTexts(summary).toString(), Screens.waitFor(() -> Screens.visibleTexts(summary).contains("Sala konferencyjna A"), 5000));
    }
}
