/*
 * Robolectric tests of background work around the sharing-type screen, built on ServiceHostTest's
 * service hosting. They cover the fleet state sync and its no-connection overlay, the nearest-car
 * text following GPS fixes, the usage report and rent arrival events, and links opened into the
 * sign-in screen. Screens open through open, which records each controller in screens so the
 * @After hook can close them. openTypeSelection signs in first and hosts the services the screen
 * asks for. Location comes from the shadow LocationManager that deviceAt sets up. Results are read
 * from the test server's store reports and polled with live or Screens.waitFor.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import app.controller.RentActionsLoader;
import app.dashboard.viewmodel.AppContext;
import app.soldarel.commands.RentLogger;
import app.util.PriceFormatter;
import pl.cysavo.pda.android.alttaxishared.activities.CarSharingReservationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.InfoActivity;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ObjTypeSelectionActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.RentDataList;
import pl.cysavo.pda.android.alttaxishared.params.SendRentInfoLogParams;
import pl.cysavo.pda.android.alttaxishared.services.RentDataService;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.services.ChangeDataService;
import pl.cysavo.pda.android.shared.services.RecDataService;
import start.AppTest;
import start.Screens;
import standin.Store;

/** Fleet sync with its overlay, usage and rent reports, dynamic links, location. */
public class SyncAndReportJobsTest extends ServiceHostTest {

    /**
     * The overlay text shown while no object states are loaded; tests search the joined visible
     * texts for it.
     */
    private static final String OVERLAY_TEXT = "No connection: data not synchronized";

    /**
     * JUnit runs this after every test, including a failing one.
     */
    @After
    public void stopServices() {
        // the screens go before their services, so none of them keeps observing the shared repository in the next test
        closeScreens();
    }

    /**
     * Joins every visible text with a separator; the result serves both as the search target and
     * as the failure message of asserts.
     */
    private String texts(Activity activity) {
        return String.join(" | ", Screens.visibleTexts(activity));
    }

    /**
     * Builds a GPS fix at the given coordinates with 5 m accuracy, stamped with the current time.
     */
    private static Location fix(double lat, double lon) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** The device's location is on, the app may read it, and the GPS has this fix. */
    private LocationManager deviceAt(Location location) {
        // Grants both location permissions, enables GPS and sets its last known fix, so a position
        // is there as soon as the app asks.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        return lm;
    }

    /** Signs in and opens the sharing-type screen as the main screen does, with the services it asks for. */
    private ActivityController<ObjTypeSelectionActivity> openTypeSelection(boolean recData) {
        assertNotNull(signIn(launch(), COMPANY, USER, PASSWORD));
        // The services are hosted before the screen opens, with RecDataService only when the
        // caller asks for it.
        host(ChangeDataService.class);
        host(RentDataService.class);
        if (recData) {
            host(RecDataService.class);
        }
        // An unstarted LoginActivity serves only as the caller of startForResult; the intent it
        // queues is taken back and opened as the screen.
        LoginActivity from = Robolectric.buildActivity(LoginActivity.class).get();
        ObjTypeSelectionActivity.startForResult(from, 109);
        return open(ObjTypeSelectionActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
        // setup drives the activity to resumed and visible; adding the controller to screens lets
        // closeScreens end it after the test.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        return c;
    }

    /** The screen's own loader of the user's rents. */
    private static app.controller.BaseController tripManager(Activity screen) {
        // getTripManager is called by reflection on BaseSelneRiaActivity; any reflective failure
        // becomes an AssertionError, so the test fails at once.
        try {
            java.lang.reflect.Method m = pl.cysavo.pda.android.alttaxishared.activities.BaseSelneRiaActivity.class.getDeclaredMethod("getTripManager");
            m.setAccessible(true);
            return (app.controller.BaseController) m.invoke(screen);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static double metres(Location from, ClientObjDataExtended obj) {
        // distanceBetween writes the metres into d[0]; that is the number the nearest-car text
        // should show.
        float[] d = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), obj.getPosition().latitude, obj.getPosition().longitude, d);
        return d[0];
    }

    /** A reservation of the object made a minute ago, as the server holds it. */
    private Store.Shipment reservation(int objId) {
        JsonObject o = server.getStore().object(objId);
        long now = System.currentTimeMillis();
        // Copies the object's name from the server's record and describes an unconsumed rent with
        // no cost, distance or time used yet.
        JsonObject d = Store.obj("ObjId", objId, "ObjName", Store.str(o, "ObjName"), "MasterObjId", 0, "TypeMask", Store.TYPE_RENT,
                "IsReservationConsumed", false, "UsageCost", 0, "UsageDistance", 0, "UsageTimeInSec", 0, "PaymentType", 1);
        // The reservation window opened 60 000 ms (a minute) ago and closes 900 000 ms (15
        // minutes) from now, so it is active for the whole test.
        Store.putDate(d, "ReservationStartDateTime", now - 60000L);
        Store.putDate(d, "ReservationStopDateTime", now + 900000L);
        // Stored under the test's account, so the app loads it as the user's rent.
        return server.getStore().newShipment(account(), d);
    }

    // ---- fleet data kept in sync while a screen is open ----

    @Test
    public void fleetStatesSyncWhileTheScreenIsOpenAndTheOverlayShowsUntilThen() throws Exception {
        // a fresh device: nothing synced yet (the repository outlives the test's app)
        Thread wipe = new Thread(() -> app.combo.repository.ComboRepository.INSTANCE.deleteComboData(true));
        // The wipe runs off the test thread, which Robolectric runs as the main thread, and the
        // join makes sure it has finished before the screen opens.
        wipe.start();
        wipe.join();
        // false: RecDataService is not hosted yet, so no states arrive and the overlay has to
        // show.
        ActivityController<ObjTypeSelectionActivity> controller = openTypeSelection(false);
        ObjTypeSelectionActivity screen = controller.get();
        // no object states loaded yet: the screen says so
        assertTrue(texts(screen), live(() -> texts(screen).contains(OVERLAY_TEXT), 10000));

        // the state poller the screen starts on resume syncs the fleet, and the overlay goes
        host(RecDataService.class);
        // Pausing and resuming reruns the resume step that starts the state poller, now that its
        // service is hosted.
        controller.pause().resume();
        assertTrue(texts(screen), live(() -> !texts(screen).contains(OVERLAY_TEXT), 15000));
        // the records reach the app's objects through their own observer, not with the overlay's mark
        assertTrue(live(() -> AppContext.getInstance().getObj(101).LastSampleRec != null, 10000));

        // leaving the screen stops the pollers
        controller.pause();
        // Drains every stop request the application shadow recorded and keeps their class names.
        List<String> stopped = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            stopped.add(intent.getComponent().getClassName());
        }
        // Both pollers must be among the stopped services; other services may be listed too.
        assertTrue(stopped.toString(), stopped.contains(RecDataService.class.getName()) && stopped.contains(ChangeDataService.class.getName()));
    }

    // ---- location tracking and object distances ----

    @Test
    public void theNearestCarAndItsDistanceFollowTheDevicesLocation() {
        // A fix near object 101, which the nearest-car text must name first.
        Location nearToyota = fix(52.2300, 21.0125);
        LocationManager lm = deviceAt(nearToyota);
        ObjTypeSelectionActivity screen = openTypeSelection(true).get();
        TextView nearest = screen.findViewById(R.id.carSharingItemNearestVehicleTextView);
        // Waits until object 101 has received a state record from the sync, before which its
        // position is not known.
        assertTrue(live(() -> AppContext.getInstance().getObj(101) != null && AppContext.getInstance().getObj(101).LastSampleRec != null, 15000));
        ClientObjDataExtended toyota = AppContext.getInstance().getObj(101);
        // Expected text: the name, a tilde and the metres from the fix, formatted the way the
        // screen formats them.
        String near = toyota.ObjName + " ~" + PriceFormatter.wholeNumberFormat.format(metres(nearToyota, toyota));
        assertTrue(texts(screen), live(() -> nearest.getText().toString().contains(near), 15000));

        Location nearSkoda = fix(52.2316, 21.0058);
        // simulateLocation delivers the new fix to the listeners; the nearest car should then be
        // object 102.
        shadowOf(lm).simulateLocation(nearSkoda);
        ClientObjDataExtended skoda = AppContext.getInstance().getObj(102);
        String moved = skoda.ObjName + " ~" + PriceFormatter.wholeNumberFormat.format(metres(nearSkoda, skoda));
        assertTrue(texts(screen), live(() -> nearest.getText().toString().contains(moved), 10000));
    }

    // ---- usage report, rent info logs, arrival by GPS or beacon ----

    @Test
    public void usageIsReportedOncePerSignInAndRentEventsReachTheServer() {
        Store.Shipment reserved = reservation(101);
        Location atToyota = fix(52.22971, 21.01221);
        LocationManager lm = deviceAt(atToyota);
        ObjTypeSelectionActivity screen = openTypeSelection(true).get();
        // The usage report must carry the fix from deviceAt as Lat and Lon, compared to within
        // 1e-6 degrees.
        assertTrue(live(() -> !reports("usage").isEmpty(), 15000));
        JsonObject usage = (JsonObject) reports("usage").get(0);
        assertEquals(52.22971, usage.get("Lat").getAsDouble(), 1e-6);
        assertEquals(21.01221, usage.get("Lon").getAsDouble(), 1e-6);
        // A later fix plus 1.5 s of waiting must not produce a second usage report.
        shadowOf(lm).simulateLocation(fix(52.2316, 21.0058));
        live(() -> false, 1500);
        assertEquals(1, reports("usage").size());

        // the rent the app loaded: the reserved car reached by GPS and by beacon, each reported once
        assertTrue(live(() -> tripManager(screen).getRentDataList() != null, 10000));
        // The rents that the screen's own loader fetched are handed to a separate
        // RentActionsLoader, with the screen passed as both of its arguments.
        RentDataList rents = tripManager(screen).getRentDataList();
        RentActionsLoader loader = new RentActionsLoader(screen, screen);
        loader.setRentDataList(rents);
        ClientObjDataExtended toyota = AppContext.getInstance().getObj(101);
        // Each way of arriving is checked twice; the second call of each kind adds no report,
        // leaving two in all, GPS first and then beacon.
        loader.checkGpsArrival(toyota, atToyota);
        loader.checkGpsArrival(toyota, atToyota);
        loader.checkBeaconArrival(toyota, 1.5);
        loader.checkBeaconArrival(toyota, 1.2);
        RentData rent = rents.getFirstRentFor(101);
        // A rent info log for the reserved rent is sent directly through RentLogger.
        RentLogger.logRentEvent(rent, 101, SendRentInfoLogParams.Events.Obj_reached_by_GPS_but_BT_not_ranging, "Dystans: 3m");
        assertTrue(live(() -> reports("objReached").size() == 2 && reports("rentInfoLogs").size() == 1, 10000));
        assertEquals("gps", ((JsonObject) reports("objReached").get(0)).get("By").getAsString());
        assertEquals("beacon", ((JsonObject) reports("objReached").get(1)).get("By").getAsString());
        JsonObject log = (JsonObject) reports("rentInfoLogs").get(0);
        // The log must carry the reservation's shipment id.
        assertEquals(reserved.d.get("ShipmentId").getAsInt(), log.get("ShipmentId").getAsInt());
    }

    // ---- dynamic links ----

    @Test
    public void goingBackFromAPromoCodeLinksDetailsLeavesTheSignInFormAsItWas() throws Exception {
        // An ACTION_VIEW intent with a promo code link as its data.
        Intent promo = new Intent(Intent.ACTION_VIEW, Uri.parse("https://easyshare.page.link/promocode/?code=GIFT-JAN"));
        LoginActivity login = open(LoginActivity.class, promo).get();
        // The sign-in screen starts InfoActivity by itself for this link; the test waits for that
        // intent.
        assertTrue(Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        Intent shown = shadowOf(login).getNextStartedActivity();
        Activity info = open(InfoActivity.class, shown).get();
        info.onBackPressed();
        // receiveResult hands the info screen's result back to the sign-in screen, as returning to
        // it would.
        shadowOf(login).receiveResult(shown, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // Going back leaves the user name field empty.
        assertEquals("", ((TextView) login.findViewById(R.id.user_name_input)).getText().toString());
    }

    @Test
    public void aPromoCodeLinkOpensTheCodeAndAnUnlockLinkReservesTheCar() throws Exception {
        Intent promo = new Intent(Intent.ACTION_VIEW, Uri.parse("https://easyshare.page.link/promocode/?code=GIFT-JAN"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, promo).setup().get();
        assertTrue(Screens.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000));
        Intent shown = shadowOf(login).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), shown.getComponent().getClassName());
        Activity info = Robolectric.buildActivity(InfoActivity.class, shown).setup().get();
        // Closing with the close button, unlike going back, returns a result that fills in the
        // code's user.
        info.findViewById(R.id.closeButton).performClick();
        shadowOf(login).receiveResult(shown, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        // the code is meant for a registered user: the form offers that user, and the code goes on with the sign-in
        assertEquals(USER, ((TextView) login.findViewById(R.id.user_name_input)).getText().toString());
        Intent main = signIn(login, COMPANY, USER, PASSWORD);
        // The code reaches MainActivity as an extra carried through the sign-in.
        assertEquals("GIFT-JAN", String.valueOf(main.getExtras().get("ACTIVATE_CODE_DATA_KEY")));

        // Drops the MainActivity intent, so the next intent taken is the sharing-type screen's.
        shadowOf(login).getNextStartedActivity();
        host(ChangeDataService.class);
        host(RentDataService.class);
        host(RecDataService.class);
        ObjTypeSelectionActivity.startForResult(login, 109);
        ObjTypeSelectionActivity types = open(ObjTypeSelectionActivity.class, shadowOf(login).getNextStartedActivity()).get();
        assertTrue(live(() -> AppContext.getInstance().getObj(101) != null && AppContext.getInstance().getObj(101).LastSampleRec != null, 15000));
        // Launches the reservation screen for object 101 from the sharing-type screen and opens
        // the intent it queued.
        CarSharingReservationActivity.launch(types, 304, null, true, AppContext.getInstance().getObj(101), false, 0D);
        Intent reserve = shadowOf(types).getNextStartedActivity();
        CarSharingReservationActivity screen = open(CarSharingReservationActivity.class, reserve).get();
        // Waits until the reservation screen shows the expected text, a sign that it has loaded.
        assertTrue(texts(screen), live(() -> texts(screen).contains("4242"), 10000));
        // the car's QR code carries the unlock link; the scanner hands it back as Android does
        shadowOf(screen).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK,
                new Intent(Intents.Scan.ACTION).putExtra(Intents.Scan.RESULT, "https://easyshare.page.link/unlock/101"));
        // Polls the server's shipments until one exists for object 101, returning on the first
        // match.
        assertTrue(live(() -> {
            for (Store.Shipment s : server.getStore().shipments) {
                if (s.d.get("ObjId").getAsInt() == 101) {
                    return true;
                }
            }
            return false;
        }, 15000));
    }
}
