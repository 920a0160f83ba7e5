/*
 * Drives the end of a rent against the test server, from the end questionnaire to the summary. It
 * covers a plain end, open windows sent to a problems screen, a survey that lowers the cost or
 * cannot be taken, a stop-start that opens the next rent on the same car, and an end without
 * network that is queued and sent later. Screens the app starts are built with Robolectric from
 * the captured intents, and their results are handed back to the end screen with receiveResult.
 * The @After method destroys services left running and empties the shared operation queue's
 * completed sends.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.coffee.SelneRiaRepository;

import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.activities.FinishErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.FinishRentActivity;
import pl.cysavo.pda.android.alttaxishared.activities.NoInternetFinishRentActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentQuestionnaireActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentSummaryActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SurveyActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.tools.NetworkMonitor;
import standin.BleCarModule;
import standin.Store;
import start.AppTest;
import start.Screens;

/** End the rent. */
public class FinishRentTest extends AppTest {

    /** The main screen's "end rent" for a rent in use: the end questionnaire. */
    static Activity openFinish(RentHost host, RentData rent) throws Exception {
        // The rented car and its master object are looked up in AppContext by id and passed to the
        // questionnaire with request code 2.
        ClientObjDataExtended car = AppContext.getInstance().getObjectData(rent.ObjId);
        // The second of the three trailing flags is false here; the stop-start test passes true in
        // that place.
        RentQuestionnaireActivity.launch(host, FinishRentActivity.class, 2, rent, car, AppContext.getInstance().getObjectData(rent.MasterObjId),
                true, host.rentController().getTags(), false, false, false);
        // Screens.startNext builds the activity the host just started.
        Activity finish = Screens.startNext(host);
        // Waiting for the first question's text ensures the questionnaire has rendered before any
        // answers are ticked.
        Screens.waitFor(() -> Screens.visibleTexts(finish).contains("Czy zostawiłeś kluczyk w schowku?"), 10000);
        return finish;
    }

    /** Answers the end questionnaire, confirms, and declines the bonus survey the app offers first. */
    static void confirmAndDeclineSurvey(Activity finish) {
        RentHost.tickAllAnswers(finish);
        finish.findViewById(R.id.confirmButton).performClick();
        AlertDialog survey = RentHost.waitForAlert(10000);
        assertNotNull(survey);
        // BUTTON_NEGATIVE on this first alert declines the survey, so the end goes on without it.
        RentHost.press(survey, DialogInterface.BUTTON_NEGATIVE);
    }

    private Store.Shipment shipment(RentData rent) {
        // The store is read on each call, so values the app wrote to the shipment after an earlier
        // call are seen.
        return server.getStore().shipment(null, rent.ShipmentId);
    }

    @Test
    public void answeringTheEndQuestionnaireLocksTheCarEndsTheRentAndShowsTheSummary() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        Activity finish = openFinish(host, rent);
        // the end questionnaire: the stop questions only
        assertFalse(Screens.visibleTexts(finish).contains("Czy samochód jest czysty?"));

        confirmAndDeclineSurvey(finish);
        // A nonzero UsageStopDateTime in the server store marks the rent as ended; 0 means it is
        // still running.
        RentHost.waitRunning(() -> Store.date(shipment(rent).d, "UsageStopDateTime") != 0, 20000);
        assertEquals(1, server.getStore().reports.get("stopUsageAttempts").size());
        // the car was open, so it was locked before the usage stopped
        assertFalse(Store.bool(server.getStore().inputStates.get(101), "LocksOpen"));
        // The first reported object action is the lock, and its Result must be 1.
        JsonObject close = (JsonObject) server.getStore().reports.get("objActions").get(0);
        assertEquals(1, close.get("Result").getAsInt());

        // the survey is offered once more after the end; declining it leads to the summary
        RentHost.waitRunning(() -> RentHost.latestAlert() != null, 10000);
        RentHost.press(RentHost.latestAlert(), DialogInterface.BUTTON_NEGATIVE);
        // The summary's RENT_DATA_KEY extra carries the ended rent.
        Intent summary = RentHost.started(finish, RentSummaryActivity.class, 5000);
        assertNotNull(summary);
        RentData ended = (RentData) summary.getSerializableExtra("RENT_DATA_KEY");
        assertEquals(rent.ShipmentId, ended.ShipmentId);
        assertTrue(ended.isFinished());
    }

    @Test
    public void openWindowsStopTheEndOnTheProblemsScreenAndCheckingAgainEndsOnceClosed() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.startedRent(server, 101);
        // Setting WindowsClosed to false in the server's input state makes the end check fail.
        server.getStore().inputStates.get(101).addProperty("WindowsClosed", false);
        RentHost host = RentHost.open(101);
        Activity finish = openFinish(host, rent);

        confirmAndDeclineSurvey(finish);
        // Robolectric does not launch started activities by itself, so the problems screen is
        // built from the intent the end screen sent.
        Intent problemsIntent = RentHost.started(finish, FinishErrorActivity.class, 20000);
        assertNotNull(problemsIntent);
        Activity problems = Robolectric.buildActivity(FinishErrorActivity.class, problemsIntent).setup().get();
        // The report is awaited before reading the screen, so the texts and the report come from
        // the same check.
        Screens.waitFor(() -> server.getStore().reports.containsKey("stopUsageProblems"), 10000);

        List<String> texts = Screens.visibleTexts(problems);
        assertTrue(texts.toString(), texts.contains("The windows are open."));
        assertFalse(texts.contains("The doors are open."));
        // the problems are reported to the server, and the rent goes on
        JsonObject report = (JsonObject) server.getStore().reports.get("stopUsageProblems").get(0);
        assertEquals(rent.ShipmentId, report.get("ShipmentId").getAsInt());
        assertTrue(report.toString().contains("The windows are open."));
        // A stop time of 0 shows the rent is still running after the problems are reported.
        assertEquals(0, Store.date(shipment(rent).d, "UsageStopDateTime"));

        // the user closes the windows and checks again
        server.getStore().inputStates.get(101).addProperty("WindowsClosed", true);
        problems.findViewById(R.id.primaryButtonId).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(problems).getResultCode());
        // The problems screen's result is handed to the end screen by hand, which resumes the end.
        Shadows.shadowOf(finish).receiveResult(problemsIntent, Activity.RESULT_OK, Shadows.shadowOf(problems).getResultIntent());
        RentHost.waitRunning(() -> Store.date(shipment(rent).d, "UsageStopDateTime") != 0, 20000);
        assertTrue(Store.date(shipment(rent).d, "UsageStopDateTime") != 0);
    }

    /** The web form's page: the form is sent (its responses request goes out), as the WebView reports it. */
    static void sendWebForm(Activity form, String responsesUrl) {
        WebView web = form.findViewById(R.id.web_view);
        // Stands for the request the form page makes when it is submitted; only the URL and the
        // POST method carry information.
        WebResourceRequest sent = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(responsesUrl); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "POST"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        // The WebView's client is given the request as if the page had sent it, which lets the
        // form screen notice the send and finish.
        Shadows.shadowOf(web).getWebViewClient().shouldInterceptRequest(web, sent);
        // Waits up to 10 seconds for the form screen to finish.
        RentHost.waitRunning(form::isFinishing, 10000);
    }

    @Test
    public void aSurveyFilledInDuringTheRentLowersItsCost() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        Activity finish = openFinish(host, rent);

        // the survey offered at the end: the user takes it and sends the web form
        RentHost.tickAllAnswers(finish);
        finish.findViewById(R.id.confirmButton).performClick();
        AlertDialog survey = RentHost.waitForAlert(10000);
        assertNotNull(survey);
        RentHost.press(survey, DialogInterface.BUTTON_POSITIVE);
        // Taking the survey opens the web form, whose address is passed under urlKey.
        Intent formIntent = RentHost.started(finish, WebViewActivity.class, 5000);
        assertNotNull(formIntent);
        assertEquals("https://forms.office.com/r/easyshare-ride", formIntent.getStringExtra(WebViewActivity.urlKey));
        Activity form = Robolectric.buildActivity(WebViewActivity.class, formIntent).setup().get();
        sendWebForm(form, "https://forms.office.com/formapi/api/easyshare/forms/ride/responses");
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(form).getResultCode());
        // The form's result is handed to the end screen, which then shows the thank-you alert.
        Shadows.shadowOf(finish).receiveResult(formIntent, Activity.RESULT_OK, Shadows.shadowOf(form).getResultIntent());
        AlertDialog thanks = RentHost.waitForAlert(5000);
        assertNotNull(thanks);
        RentHost.press(thanks, DialogInterface.BUTTON_POSITIVE);

        // the bonus is used, then the rent ends at the lowered cost, and the summary follows
        Intent summary = RentHost.started(finish, RentSummaryActivity.class, 20000);
        assertNotNull(summary);
        Store.Shipment ended = shipment(rent);
        assertTrue(Store.date(ended.d, "UsageStopDateTime") != 0);
        long full = ended.d.get("UsageCostWithoutDiscount").getAsLong();
        assertTrue(full > 0);
        // The discounted cost is 80% of the full cost, rounded. For example, a full cost of 1234
        // gives Math.round(987.2) = 987.
        assertEquals(Math.round(full * 0.8), ended.d.get("UsageCost").getAsLong());
        // The summary carries the same discounted cost that the server stored.
        assertEquals(ended.d.get("UsageCost").getAsLong(), ((RentData) summary.getSerializableExtra("RENT_DATA_KEY")).UsageCost);
    }

    @Test
    public void aSurveyThatCannotBeTakenEndsTheRentAtTheFullCost() throws Exception {
        // this survey is a SurveyMonkey collector, which cannot be reached here
        server.getStore().seed.getAsJsonArray("bonuses").get(1).getAsJsonObject().addProperty("Url", "EASYSHARE-RIDE");
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        Activity finish = openFinish(host, rent);

        RentHost.tickAllAnswers(finish);
        finish.findViewById(R.id.confirmButton).performClick();
        RentHost.press(RentHost.waitForAlert(10000), DialogInterface.BUTTON_POSITIVE);
        Intent surveyIntent = RentHost.started(finish, SurveyActivity.class, 5000);
        assertNotNull(surveyIntent);
        Activity surveyScreen = Robolectric.buildActivity(SurveyActivity.class, surveyIntent).setup().get();
        Screens.waitFor(surveyScreen::isFinishing, 5000);
        // The survey screen gives up: it finishes as cancelled and shows the survey error toast.
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(surveyScreen).getResultCode());
        assertEquals(surveyScreen.getString(R.string.surveyErrorText), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // A cancelled result with no data is handed back, which makes the end go on without the
        // bonus.
        Shadows.shadowOf(finish).receiveResult(surveyIntent, Activity.RESULT_CANCELED, null);

        // the rent ends without the bonus
        RentHost.waitRunning(() -> Store.date(shipment(rent).d, "UsageStopDateTime") != 0, 20000);
        Store.Shipment ended = shipment(rent);
        assertTrue(Store.date(ended.d, "UsageStopDateTime") != 0);
        // Without the bonus, the charged cost equals the cost without discount.
        assertEquals(ended.d.get("UsageCostWithoutDiscount").getAsLong(), ended.d.get("UsageCost").getAsLong());
    }

    @Test
    public void aStopStartEndsTheRentAndStartsTheNextOneOnTheSameCar() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        // the main screen's "end rent" when the user switches, e.g. from the private to the company rent
        ClientObjDataExtended car = AppContext.getInstance().getObjectData(101);
        // The second of the three trailing flags is true here, which the test treats as the
        // stop-start switch.
        RentQuestionnaireActivity.launch(host, FinishRentActivity.class, 2, rent, car, AppContext.getInstance().getObjectData(rent.MasterObjId),
                true, host.rentController().getTags(), false, true, false);
        Activity finish = Screens.startNext(host);
        Screens.waitFor(() -> Screens.visibleTexts(finish).contains("Czy zostawiłeś kluczyk w schowku?"), 10000);

        RentHost.tickAllAnswers(finish);
        finish.findViewById(R.id.confirmButton).performClick();
        // No survey is offered on a stop-start, so the end screen finishes by itself.
        RentHost.waitRunning(finish::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(finish).getResultCode());
        // no survey on a stop-start; the rent is stopped and a new one runs on the same car
        assertTrue(Store.date(shipment(rent).d, "UsageStopDateTime") != 0);
        // The newest shipment in the store is taken as the next rent: a new id on car 101, started
        // and not stopped.
        Store.Shipment next = server.getStore().shipments.get(server.getStore().shipments.size() - 1);
        assertTrue(next.d.get("ShipmentId").getAsInt() != rent.ShipmentId);
        assertEquals(101, next.d.get("ObjId").getAsInt());
        assertTrue(Store.date(next.d, "UsageStartDateTime") != 0);
        assertEquals(0, Store.date(next.d, "UsageStopDateTime"));
    }

    @Test
    public void endingTheRentWithoutNetworkIsQueuedAndSentWhenBackOnline() throws Exception {
        // The static state of earlier tests is reset before sign-in: remembered sign-in data,
        // NetworkMonitor's receiver and listeners, and the queue's completed sends.
        SignInTest.forgetEarlierTests();
        freshNetworkMonitor();
        freshOperationQueue();
        signIn(launch(), COMPANY, USER, PASSWORD);
        // Bluetooth is switched on before the rent starts and the module appears.
        GattRadio.bluetoothOn();
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        Activity finish = openFinish(host, rent);
        // the car's module is in reach: the end screen's car service links to it and learns the car's state
        GattRadio<BleCarModule> radio = new GattRadio<>(carModule());
        CarControlActivity.CarServiceConnection connection = ((RentQuestionnaireActivity) finish).getCarConnection();
        // The end screen's car service must bind before onBtReady is called.
        assertTrue(radio.waitFor(() -> connection.service != null, 5000));
        ((RentQuestionnaireActivity) finish).onBtReady();
        // The car's input state has to arrive over Bluetooth before the network goes down, so
        // locking can go over Bluetooth.
        assertTrue(radio.waitFor(() -> connection.getInputState(101) != null, 20000));

        // the network goes down; the user ends the rent: the car is locked over Bluetooth and the stop is kept on the phone
        network(false);
        confirmAndDeclineSurvey(finish);
        AtomicReference<Intent> noInternet = new AtomicReference<>();
        assertTrue(radio.waitFor(() -> {
            Intent next;
            // Drains the intents the end screen started until the no-internet screen's intent
            // turns up, passing over any others.
            while (noInternet.get() == null && (next = Shadows.shadowOf(finish).getNextStartedActivity()) != null) {
                if (NoInternetFinishRentActivity.class.getName().equals(next.getComponent().getClassName())) {
                    noInternet.set(next);
                }
            }
            return noInternet.get() != null;
        }, 30000));
        assertFalse(radio.module.isLocksOpen());
        // Operation type 2 for car 101 is the kept stop. It stays on the phone while the server's
        // stop time is still 0.
        assertNotNull(SelneRiaRepository.getOperation(2, 101));
        assertEquals(0, Store.date(shipment(rent).d, "UsageStopDateTime"));
        // the main screen, shown again with the rent, refreshes the car's queue and still finds its stop there
        app.rent.cache.RentOperationManager queue = new app.rent.cache.RentOperationManager(RuntimeEnvironment.getApplication());
        queue.clearStale(101);
        assertNotNull(queue.getPending(2, 101));
        queue.close();

        // the no-internet screen: once the network is back, "continue" sends the kept stop and the rent ends
        Activity screen = Robolectric.buildActivity(NoInternetFinishRentActivity.class, noInternet.get()).setup().get();
        // The network comes back after the no-internet screen is built, so the screen learns of it
        // from the broadcast.
        network(true);
        TextView hint = screen.findViewById(R.id.hintText);
        // The hint changes to hintReady once the network is seen as up; only then is continue
        // expected to be enabled.
        assertTrue(RentHost.waitRunning(() -> screen.getString(R.string.hintReady).equals(hint.getText().toString()), 5000));
        assertTrue(screen.findViewById(R.id.continueButton).isEnabled());
        screen.findViewById(R.id.continueButton).performClick();
        assertTrue(RentHost.waitRunning(screen::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(Store.date(shipment(rent).d, "UsageStopDateTime") != 0);
        RentData stopped = (RentData) Shadows.shadowOf(screen).getResultIntent().getSerializableExtra("RESULT_RENT_DATA_KEY");
        assertEquals(rent.ShipmentId, stopped.ShipmentId);
        // After the send, the kept operation is gone from the repository.
        assertEquals(null, SelneRiaRepository.getOperation(2, 101));

        // back on the end screen: the survey is declined and the summary shows the stopped rent
        Shadows.shadowOf(finish).receiveResult(noInternet.get(), Activity.RESULT_OK, Shadows.shadowOf(screen).getResultIntent());
        RentHost.press(RentHost.waitForAlert(10000), DialogInterface.BUTTON_NEGATIVE);
        Activity summary = Robolectric.buildActivity(RentSummaryActivity.class, RentHost.started(finish, RentSummaryActivity.class, 5000)).setup().get();
        // The summary shows the stop time of the rent returned by the no-internet screen,
        // formatted as HH:mm.
        assertEquals(stopped.UserStopTime.toString("HH:mm"), ((TextView) summary.findViewById(R.id.stopDateText)).getText().toString());
        // the summary's own loads (route, events) end before the next test
        RentHost.waitRunning(() -> false, 1000);
    }

    @After
    public void stopServices() {
        // Services started by tests are kept in CoffeeJobsTest.services. They are destroyed and
        // the map is cleared, so none carries into the next test.
        for (org.robolectric.android.controller.ServiceController<?> running : CoffeeJobsTest.services.values()) {
            running.destroy();
        }
        CoffeeJobsTest.services.clear();
        freshOperationQueue();
    }

    /** As in a fresh process: the app's one operation queue forgets the sends of earlier tests (their shipment ids recur). */
    private static void freshOperationQueue() {
        try {
            java.lang.reflect.Field lazyField = SelneRiaRepository.class.getDeclaredField("rentOperationsLazy");
            lazyField.setAccessible(true);
            kotlin.Lazy<?> lazy = (kotlin.Lazy<?>) lazyField.get(null);
            // Only a queue that already exists is touched; checking isInitialized avoids creating
            // one just to clear it.
            if (lazy.isInitialized()) {
                java.lang.reflect.Field completed = app.rent.cache.RentOperationManager.class.getDeclaredField("completed");
                completed.setAccessible(true);
                ((java.util.Map<?, ?>) completed.get(lazy.getValue())).clear();
            }
        } catch (ReflectiveOperationException e) {
            // Reflection failures become an AssertionError, so the test fails instead of running
            // on with stale sends.
            throw new AssertionError(e);
        }
    }

    /** As in a fresh process: NetworkMonitor's receiver and listeners belonged to an earlier test's application. */
    private static void freshNetworkMonitor() throws Exception {
        java.lang.reflect.Field receiver = NetworkMonitor.class.getDeclaredField("receiver");
        receiver.setAccessible(true);
        // A null receiver and an empty listener list leave nothing tied to an earlier application;
        // monitoring is then switched on again.
        receiver.set(null, null);
        java.lang.reflect.Field listeners = NetworkMonitor.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
        NetworkMonitor.setEnabled(true);
    }

    /** The car's module under the rent's key, reporting the car's state as the server holds it. */
    private BleCarModule carModule() {
        com.google.gson.JsonObject state = server.getStore().inputStates.get(101);
        String[] bits = {"DoorsClosed", "WindowsClosed", "EngineOff", "IgnitionOff", "StarterLock", "LocksOpen", "AccessoryIgnition",
                "HazardLights", "DippedBeam", "ParkingBrake", "EngineHoodOpen", "AutoGearboxStateP", "KeyProtected", "IsLowFuel"};
        int flags = 0;
        for (int i = 0; i < bits.length; i++) {
            // Each named flag sets one bit in order, from bit 0 for DoorsClosed to bit 13 for
            // IsLowFuel. For example, DoorsClosed and LocksOpen alone give 1 | 32 = 33.
            flags |= Store.bool(state, bits[i]) ? 1 << i : 0;
        }
        // The flags go into two bytes, low byte first, so 33 becomes {33, 0}. The address is the
        // one BluetoothCarServiceJobTest uses.
        return new BleCarModule(AppContext.getInstance().getObj(101).UUID, BluetoothCarServiceJobTest.ADDRESS,
                "00112233445566778899AABBCCDDEEFF", new byte[] {(byte) flags, (byte) (flags >> 8)});
    }

    /** The device's network goes down or comes back, as NetworkMonitor reads it, and Android announces the change. */
    static void network(boolean up) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; a connected Wi-Fi network reads as online.
        Shadows.shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The connectivity broadcast makes registered receivers read the network state again.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
