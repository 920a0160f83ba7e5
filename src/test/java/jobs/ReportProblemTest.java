package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.activities.DescribeActivity;
import pl.cysavo.pda.android.alttaxishared.activities.KnownDamagesActivity;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.ObjStateData;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReportProblemResponse;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.AppTest;
import start.Screens;

/** Job 20: report a problem or describe damage with comment and photos; see the known damages. */
public class ReportProblemTest extends AppTest {

    private static List<View> withText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void aProblemReportCarriesTheCommentAndPhotoToTheServer() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        // what the report-problem form gathers: a described, photographed damage
        ConditionState damage = new ConditionState();
        damage.Checked = true;
        damage.Comment = "Wgniecenie na lewych drzwiach";
        damage.Photos = new ArrayList<>();
        damage.Photos.add(standin.Store.pngBase64("#aa3333", 32, 24));
        ObjStateData report = new ObjStateData();
        report.ConditionStates = new HashMap<>();
        report.ConditionStates.put(0, damage);

        // the call the main screen's report makes: object id and position in microdegrees
        AtomicReference<Object> sent = new AtomicReference<>();
        SelneRiaEngine.reportProblem(101, 52229700, 21012200, report, new RequestEngine.Callback<ReportProblemResponse>() {
            @Override
            public void onSuccess(ReportProblemResponse data) {
                sent.set("ok");
            }

            @Override
            public void onError(int errorCode) {
                sent.set(errorCode);
            }

            @Override
            public void onFinished() {
            }
        });
        Screens.waitFor(() -> sent.get() != null, 10000);

        assertEquals("ok", sent.get());
        String problem = ((JsonObject) server.getStore().reports.get("problems").get(0)).toString();
        assertTrue(problem, problem.contains("Wgniecenie na lewych drzwiach"));
        assertTrue(problem, problem.contains(damage.Photos.get(0)));
    }

    @Test
    public void describingADamageNeedsAPhotoAsWellAsTheComment() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.reserve(101);
        RentHost host = RentHost.open(101);
        Activity start = StartRentTest.unlockReserved(host, rent, AppContext.getInstance().getObjectData(101));

        // "add a description" of a question that takes a photo and a comment
        withText(start, "Dodaj opis").get(0).performClick();
        Intent describeIntent = RentHost.started(start, DescribeActivity.class, 3000);
        assertNotNull(describeIntent);
        Activity describe = Robolectric.buildActivity(DescribeActivity.class, describeIntent).setup().get();
        assertTrue(Screens.visibleTexts(describe).contains("Toyota Corolla WX 1234A"));
        assertFalse(describe.findViewById(R.id.confirmButton).isEnabled());

        ((EditText) describe.findViewById(R.id.commentInput)).setText("Wgniecenie na lewych drzwiach");
        assertFalse(describe.findViewById(R.id.confirmButton).isEnabled());
        assertTrue(describe.findViewById(R.id.addPhotoButton).isShown());
    }

    @Test
    public void theQuestionnaireShowsOnlyTheKnownDamagesMeantForUsers() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.reserve(101);
        RentHost host = RentHost.open(101);
        Activity start = StartRentTest.unlockReserved(host, rent, AppContext.getInstance().getObjectData(101));

        start.findViewById(R.id.known_damages_button).performClick();
        Intent knownIntent = RentHost.started(start, KnownDamagesActivity.class, 3000);
        assertNotNull(knownIntent);
        Activity known = Robolectric.buildActivity(KnownDamagesActivity.class, knownIntent).setup().get();
        Screens.waitFor(() -> false, 500);

        List<String> texts = Screens.visibleTexts(known);
        assertTrue(texts.toString(), texts.contains("Rysa na tylnym zderzaku"));
        assertFalse(texts.toString(), texts.contains("Notatka serwisowa"));
    }
}
