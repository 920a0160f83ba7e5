/*
 * Tests of the screens the main screen opens, run under Robolectric. Each test opens the main
 * screen, makes it (or a screen it opened) start another screen, and `next` turns the recorded
 * intent into a live, set-up activity before the test reads its visible texts or clicks its views.
 * Some tests also check what reaches the server's store, the latest toast, or only the class named
 * in the started intent, without building that screen.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;

import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.activities.AboutActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.InformationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ObjToBuyActivity;
import pl.cysavo.pda.android.alttaxishared.activities.PriceListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelectLocationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.StaggeredGridActivity;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.activities.SummaryActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ClientObjMediaData;
import start.Screens;

/** The screens the main screen opens for the chosen object. */
public class MainFollowOnJobsTest extends MainScreenJobsTest {

    /** Opens the screen the app asked for and lets it load. */
    @SuppressWarnings("unchecked")
    Activity next(Activity from) throws Exception {
        // getNextStartedActivity consumes the recorded intent, so each call to next takes a
        // different one; null means nothing was started, and the assert turns that into a failure.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        // The class comes from the intent's component name, so the Class.forName result needs an
        // unchecked cast. Passing the intent gives the new screen its extras, and setup drives it
        // through create, start and resume.
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = org.robolectric.Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        screens.add(controller);
        Activity next = controller.get();
        // The condition is always false, so this waits the full 1500 ms and its result is ignored;
        // the wait lets the screen's loading run before settle.
        Screens.waitFor(() -> false, 1500);
        settle();
        return next;
    }

    /**
     * Ids such as 101 and 104 pick objects from the AppContext singleton's list, so the tests
     * depend on that data being loaded by openMain.
     */
    static ClientObjDataExtended obj(int id) {
        return AppContext.getInstance().getObj(id);
    }

    @Test
    public void priceListShowsTheCarsFares() throws Exception {
        MainActivity main = openMain();
        // values()[0] is simply the first fare kind the enum declares.
        PriceListActivity.start(main, obj(101), ReservationData.FareKinds.values()[0]);
        Activity prices = next(main);
        List<String> texts = Screens.visibleTexts(prices);
        assertTrue(texts.toString(), texts.contains("Price list"));
        // The prices are matched with contains because they appear inside longer texts rather than
        // as whole entries.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("0.90 PLN")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("199 PLN")));
    }

    @Test
    public void objectPhotosOpenInTheGrid() throws Exception {
        MainActivity main = openMain();
        ClientObjDataExtended car = obj(101);
        StaggeredGridActivity.launch(main, car.ObjName, car.ObjId, ClientObjMediaData.MediaTypes.CoverPhoto, 2);
        Activity grid = next(main);
        assertTrue(Screens.visibleTexts(grid).contains("Toyota Corolla WX 1234A"));
    }

    @Test
    public void carForSaleShowsItsOfferAndSendsAContactRequest() throws Exception {
        MainActivity main = openMain();
        ObjToBuyActivity.startObjToBuy(main, obj(104));
        Activity offer = next(main);
        List<String> texts = Screens.visibleTexts(offer);
        assertTrue(texts.toString(), texts.contains("Opel Astra WX 3456D"));
        assertTrue(texts.toString(), texts.contains("2019"));
        offer.findViewById(R.id.contactButtonId).performClick();
        // The contact button starts a further screen, so next is called on the offer screen rather
        // than on main.
        Activity contact = next(offer);
        ((EditText) contact.findViewById(R.id.contactPleasePhoneInput)).setText("600100200");
        ((EditText) contact.findViewById(R.id.contactPleaseMessageInput)).setText("Is it still available?");
        contact.findViewById(R.id.contactPleaseSendButton).performClick();
        // The request is sent in the background, so the test polls for up to 10 s until the store
        // has a contactRequests entry, then checks the first one for the car name and phone.
        assertTrue(Screens.waitFor(() -> server.getStore().reports.get("contactRequests") != null, 10000));
        String sent = server.getStore().reports.get("contactRequests").get(0).toString();
        assertTrue(sent, sent.contains("Opel Astra WX 3456D") && sent.contains("600100200"));
        // Only after a send does the contact screen finish itself, so isFinishing confirms the
        // send completed.
        assertTrue(Screens.waitFor(contact::isFinishing, 5000));
    }

    @Test
    public void informationAboutAndTutorialOpenFromTheDrawer() throws Exception {
        MainActivity main = openMain();
        // a user without promo data opens it from the drawer too
        app.selneria.engine.SelneRiaEngine.getCurrentUser().PromoData = null;
        // The drawer's handler is called directly with the information menu item, instead of
        // opening the drawer and tapping the item.
        main.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.navigationViewId)).getMenu().findItem(R.id.informationItem));
        Activity info = next(main);
        assertEquals(InformationActivity.class, info.getClass());
        assertTrue(Screens.visibleTexts(info).contains("News"));
        assertTrue(Screens.visibleTexts(info).toString(), Screens.visibleTexts(info).contains("Price list"));
        main.startActivity(new Intent(main, AboutActivity.class));
        Activity about = next(main);
        assertEquals(AboutActivity.class, about.getClass());
        // The expected text is the version resource string in lower case followed by " 1.0".
        assertTrue(Screens.visibleTexts(about).toString(), Screens.visibleTexts(about).contains(about.getString(R.string.version).toLowerCase() + " 1.0"));
        main.startActivity(new Intent(main, pl.cysavo.pda.android.alttaxishared.activities.SelneRiaTutorialActivity.class));
        Activity tutorial = next(main);
        assertTrue(Screens.visibleTexts(tutorial).toString(), Screens.visibleTexts(tutorial).size() > 0);
    }

    @Test
    public void locationCanBePickedOnTheMap() throws Exception {
        MainActivity main = openMain();
        SelectLocationActivity.start(main, 5, 0);
        Activity select = next(main);
        assertTrue(Screens.visibleTexts(select).toString(), Screens.visibleTexts(select).size() > 0);
        // Accept with nothing chosen says so
        select.findViewById(R.id.acceptButton).performClick();
        // With no location chosen, Accept does not close the screen and only shows this toast.
        assertEquals(select.getString(R.string.noLocationSelected), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // the areas to choose from are listed too
        ((androidx.appcompat.widget.Toolbar) select.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.listMenuItem, 0);
        // The list is started from the select screen, so its intent is taken from there.
        Activity list = next(select);
        assertTrue(Screens.visibleTexts(list).toString(), Screens.visibleTexts(list).contains("Strefa Mokotów"));
    }

    @Test
    public void tripSummaryCoversTheDateRange() throws Exception {
        MainActivity main = openMain();
        // a 45-minute rent of the car that ended an hour ago
        com.google.gson.JsonObject done = new com.google.gson.JsonObject();
        done.addProperty("ObjId", 101);
        // The assertion below expects this distance of 12000 to be shown as "12 km".
        done.addProperty("UsageDistance", 12000);
        // Start 105 minutes ago and stop 60 minutes ago give 105 − 60 = 45 minutes, the "45 min"
        // the summary must show.
        done.addProperty("UsageStartDateTime", standin.Store.format(System.currentTimeMillis() - 105 * 60000L));
        done.addProperty("UsageStopDateTime", standin.Store.format(System.currentTimeMillis() - 60 * 60000L));
        // The trip is stored for the test account before the summary opens, so the summary's load
        // finds it.
        server.getStore().newShipment(server.getStore().findAccount(COMPANY, USER), done);
        // The seven-day range ending now includes the trip that ended an hour ago.
        SummaryActivity.launchSummary(main, obj(101), org.joda.time.DateTime.now().minusDays(7), org.joda.time.DateTime.now());
        Activity summary = next(main);
        List<String> texts = Screens.visibleTexts(summary);
        assertTrue(texts.toString(), texts.contains("Toyota Corolla WX 1234A"));
        assertTrue(texts.toString(), texts.contains("12 km") && texts.contains("45 min"));
    }

    @Test
    public void estimateForTheChosenCarOffersADestinationAndNavigation() throws Exception {
        MainActivity main = openMain();
        // The car must be chosen on the map first, because the estimate panel shows the chosen
        // car.
        map(main).clickMarker(marker(main, "Skoda Fabia WX 5678B"));
        settle();
        main.findViewById(R.id.estimateButton).performClick();
        settle();
        android.view.View estimate = main.findViewById(R.id.estimatedCostContainer);
        assertTrue(texts(estimate).toString(), texts(estimate).stream().anyMatch(t -> t.contains("Skoda Fabia WX 5678B")));
        // the destination is picked with the places search
        Shadows.shadowOf(main).clearNextStartedActivities();
        estimate.findViewById(R.id.estimated_cost_panel).performClick();
        // The picker is not built with next; checking the class name is enough to show the places
        // autocomplete was requested.
        Intent picker = Shadows.shadowOf(main).getNextStartedActivity();
        assertNotNull(picker);
        assertEquals("com.google.android.libraries.places.widget.AutocompleteActivity", picker.getComponent().getClassName());
    }

    /** Reserve on a hotel (a future-reservation object) opens its booking screen. */
    @Test
    public void reserveOnAHotelOpensItsBookingScreen() throws Exception {
        MainActivity main = openMain();
        map(main).clickMarker(marker(main, "Hotel Centrum"));
        settle();
        // Earlier intents are cleared here as well, so the check sees only the one the reserve
        // button starts.
        Shadows.shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.reserveButton).performClick();
        assertEquals(BaseReservationActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
