/*
 * Tests reporting a problem and describing damage with a comment and photos, and the list of known
 * damages shown to users. The first test goes from the main screen's menu through the describe
 * screen to the report the test server stores, checking the object, the comment, the damage type
 * and the size of the photo. The others go from the start-of-rent questionnaire to the describe
 * and known-damages screens. installCameraApp and takePhoto take the phone's camera app's part,
 * and the shared RentHost.Main is closed after each test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

import androidx.appcompat.app.AlertDialog;

import java.io.OutputStream;

import java.util.ArrayList;
import java.util.List;

import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.activities.DescribeActivity;
import pl.cysavo.pda.android.alttaxishared.activities.KnownDamagesActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.AppTest;
import start.Screens;

/** Report a problem or describe damage with comment and photos; see the known damages. */
public class ReportProblemTest extends AppTest {

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches each view whose text contains the given
     * text, ignoring case.
     */
    private static List<View> withText(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * JUnit makes a new instance per test, so each test has its own Main; close() runs after every
     * test, even one that never opened it, and skips the screen's teardown while its controller is
     * null.
     */
    private final RentHost.Main main = new RentHost.Main();

    @After
    public void closeMain() {
        main.close();
    }

    /** The phone's storage is mounted and it has a camera app answering the app's capture intent. */
    static void installCameraApp() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // An activity with an IMAGE_CAPTURE filter in the default category lets the package
        // manager resolve the app's capture intent to it.
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(camera);
        android.content.IntentFilter filter = new android.content.IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
    }

    /** The camera app's part: writes a photo where the app asked (EXTRA_OUTPUT) and answers OK. */
    static void takePhoto(Activity screen, int color) throws Exception {
        // Other activities the screen started for a result are passed over; null here means the
        // app asked for no capture.
        Intent capture = RentHost.startedForResult(screen, MediaStore.ACTION_IMAGE_CAPTURE);
        assertNotNull(capture);
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The 64×48 size is what the first test expects when it decodes the photo sent in the
        // report.
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        OutputStream out = screen.getContentResolver().openOutputStream(output);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        try {
            out.close();
        } catch (java.lang.reflect.InaccessibleObjectException e) {
            // the photo is written; only Robolectric's descriptor bookkeeping on close needs java.io opened to it (JDK 17)
        }
        // The result comes back against the capture intent with no data, since the photo is
        // already at the URI the app gave.
        Shadows.shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        Screens.waitFor(() -> false, 300);
    }

    @Test
    public void aDamagePhotoTakenWithTheCameraIsSentWithTheCommentInTheReport() throws Exception {
        main.prepare();
        installCameraApp();
        Intent afterSignIn = signIn(launch(), COMPANY, USER, PASSWORD);
        MainActivity screen = main.open(afterSignIn, 101).get();
        // Selecting the car makes it the report's object, checked below as ObjId 101.
        main.tapMarker("Toyota Corolla WX 1234A");

        // menu "report a problem": the report questions, the user picks the damage one
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.menu_report_problem));
        AlertDialog questions = RentHost.waitForAlert(10000);
        assertNotNull(questions);
        // Position 1 picks the list's second entry, the damage question.
        questions.getListView().performItemClick(null, 1, 1);
        Intent describeIntent = RentHost.started(screen, DescribeActivity.class, 3000);
        assertNotNull(describeIntent);
        Activity describe = Robolectric.buildActivity(DescribeActivity.class, describeIntent).setup().get();

        // the photo through the camera app, then the comment
        describe.findViewById(R.id.addPhotoButton).performClick();
        takePhoto(describe, Color.rgb(170, 51, 51));
        ((EditText) describe.findViewById(R.id.commentInput)).setText("Wgniecenie na lewych drzwiach");
        // The confirm button enables only once both a photo and the comment are there, as the next
        // test shows from the other side.
        assertTrue(Screens.waitFor(() -> describe.findViewById(R.id.confirmButton).isEnabled(), 10000));
        assertEquals(1, ((ViewGroup) describe.findViewById(R.id.photosLayout)).getChildCount());
        describe.findViewById(R.id.confirmButton).performClick();
        assertTrue(describe.isFinishing());

        // Hands the describe screen's result code and intent back to the main screen, as Android
        // does when it finishes; the report is sent from there.
        Shadows.shadowOf(screen).receiveResult(describeIntent, Shadows.shadowOf(describe).getResultCode(), Shadows.shadowOf(describe).getResultIntent());
        assertTrue(Screens.waitFor(() -> server.getStore().reports.containsKey("problems"), 10000));
        // The first report the server stored under "problems".
        JsonObject report = (JsonObject) server.getStore().reports.get("problems").get(0);
        JsonObject problem = report.getAsJsonObject("Problem");
        assertEquals(101, problem.get("ObjId").getAsInt());
        String sent = problem.toString();
        assertTrue(sent, sent.contains("Wgniecenie na lewych drzwiach"));
        // under the damage question's own type
        assertEquals("[2]", problem.getAsJsonObject("ConditionStates").keySet().toString());
        // the photo went as a picture of the size taken
        JsonObject state = problem.getAsJsonObject("ConditionStates").entrySet().iterator().next().getValue().getAsJsonObject();
        // Photos travel as Base64 (NO_WRAP) JPEG; a decoded 64×48 bitmap shows the photo taken is
        // the one sent.
        byte[] jpeg = android.util.Base64.decode(state.getAsJsonArray("Photos").get(0).getAsString(), android.util.Base64.NO_WRAP);
        Bitmap received = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(64, received.getWidth());
        assertEquals(48, received.getHeight());
        // The toast confirms to the user that the report was sent.
        assertTrue(Screens.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(screen.getString(R.string.report_problem_sent)), 10000));
    }

    @Test
    public void describingADamageNeedsAPhotoAsWellAsTheComment() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentHost.reserve(101);
        RentHost host = RentHost.open(101);
        // StartRentTest.unlockReserved returns the start-of-rent questionnaire for the reserved
        // car.
        Activity start = StartRentTest.unlockReserved(host, rent, AppContext.getInstance().getObjectData(101));

        // "add a description" of a question that takes a photo and a comment
        withText(start, "Dodaj opis").get(0).performClick();
        Intent describeIntent = RentHost.started(start, DescribeActivity.class, 3000);
        assertNotNull(describeIntent);
        Activity describe = Robolectric.buildActivity(DescribeActivity.class, describeIntent).setup().get();
        assertTrue(Screens.visibleTexts(describe).contains("Toyota Corolla WX 1234A"));
        // With neither a photo nor a comment, confirming is off; it stays off after the comment
        // alone, while adding a photo stays on offer.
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
        // Half a second passes for the known damages to load.
        Screens.waitFor(() -> false, 500);

        List<String> texts = Screens.visibleTexts(known);
        // One known damage is shown to users while the other is not, so the list is filtered, not
        // passed through whole.
        assertTrue(texts.toString(), texts.contains("Rysa na tylnym zderzaku"));
        assertFalse(texts.toString(), texts.contains("Notatka serwisowa"));
    }
}
