package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.List;

import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.activities.FinishErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.FinishRentActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentQuestionnaireActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentSummaryActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import standin.Store;
import start.AppTest;
import start.Screens;

/** Job 17: end the rent. */
public class FinishRentTest extends AppTest {

    /** The main screen's "end rent" for a rent in use: the end questionnaire. */
    static Activity openFinish(RentHost host, RentData rent) throws Exception {
        ClientObjDataExtended car = AppContext.getInstance().getObjectData(rent.ObjId);
        RentQuestionnaireActivity.launch(host, FinishRentActivity.class, 2, rent, car, AppContext.getInstance().getObjectData(rent.MasterObjId),
                true, host.rentController().getTags(), false, false, false);
        Activity finish = Screens.startNext(host);
        Screens.waitFor(() -> Screens.visibleTexts(finish).contains("Czy zostawiłeś kluczyk w schowku?"), 10000);
        return finish;
    }

    /** Answers the end questionnaire, confirms, and declines the bonus survey the app offers first. */
    static void confirmAndDeclineSurvey(Activity finish) {
        RentHost.tickAllAnswers(finish);
        finish.findViewById(R.id.confirmButton).performClick();
        AlertDialog survey = RentHost.waitForAlert(10000);
        assertNotNull(survey);
        RentHost.press(survey, DialogInterface.BUTTON_NEGATIVE);
    }

    private Store.Shipment shipment(RentData rent) {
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
        RentHost.waitRunning(() -> Store.date(shipment(rent).d, "UsageStopDateTime") != 0, 20000);
        assertEquals(1, server.getStore().reports.get("stopUsageAttempts").size());
        // the car was open, so it was locked before the usage stopped
        assertFalse(Store.bool(server.getStore().inputStates.get(101), "LocksOpen"));
        JsonObject close = (JsonObject) server.getStore().reports.get("objActions").get(0);
        assertEquals(1, close.get("Result").getAsInt());

        // the survey is offered once more after the end; declining it leads to the summary
        RentHost.waitRunning(() -> RentHost.latestAlert() != null, 10000);
        RentHost.press(RentHost.latestAlert(), DialogInterface.BUTTON_NEGATIVE);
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
        server.getStore().inputStates.get(101).addProperty("WindowsClosed", false);
        RentHost host = RentHost.open(101);
        Activity finish = openFinish(host, rent);

        confirmAndDeclineSurvey(finish);
        Intent problemsIntent = RentHost.started(finish, FinishErrorActivity.class, 20000);
        assertNotNull(problemsIntent);
        Activity problems = Robolectric.buildActivity(FinishErrorActivity.class, problemsIntent).setup().get();
        Screens.waitFor(() -> server.getStore().reports.containsKey("stopUsageProblems"), 10000);

        List<String> texts = Screens.visibleTexts(problems);
        assertTrue(texts.toString(), texts.contains("The windows are open."));
        assertFalse(texts.contains("The doors are open."));
        // the problems are reported to the server, and the rent goes on
        JsonObject report = (JsonObject) server.getStore().reports.get("stopUsageProblems").get(0);
        assertEquals(rent.ShipmentId, report.get("ShipmentId").getAsInt());
        assertTrue(report.toString().contains("The windows are open."));
        assertEquals(0, Store.date(shipment(rent).d, "UsageStopDateTime"));

        // the user closes the windows and checks again
        server.getStore().inputStates.get(101).addProperty("WindowsClosed", true);
        problems.findViewById(R.id.primaryButtonId).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(problems).getResultCode());
        Shadows.shadowOf(finish).receiveResult(problemsIntent, Activity.RESULT_OK, Shadows.shadowOf(problems).getResultIntent());
        RentHost.waitRunning(() -> Store.date(shipment(rent).d, "UsageStopDateTime") != 0, 20000);
        assertTrue(Store.date(shipment(rent).d, "UsageStopDateTime") != 0);
    }
}
