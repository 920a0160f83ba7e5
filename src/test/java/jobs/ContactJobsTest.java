/*
 * Drives the two ways the app log reaches the server and checks the uploaded report. In the first
 * test, the contact screen's send-log dialog takes a phone number and a reason. In the second, the
 * crash log window sends on a single tap and closes. Both tests sign in first and then read the
 * server store's "logs" reports, which stay null until an upload arrives. findButton walks a
 * dialog's view tree to pick its submit button by label.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import app.dashboard.viewmodel.AppContext;
import app.selneria.application.SelneRiaApplication;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SendErrorLogActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.easysharebusiness.activities.CustomContactActivity;
import start.AppTest;
import start.Screens;

/** Contact support and send the app log; send a crash log. */
public class ContactJobsTest extends AppTest {

    @Before
    public void freshProcess() throws Exception {
        SignInTest.forgetEarlierTests();
    }

    /**
     * Returns null until the server has received a log upload, which is why the waits poll for a
     * non-null value.
     */
    private List<Object> logs() {
        return server.getStore().reports.get("logs");
    }

    @Test
    public void contactScreenSendsTheAppLogWithTheReason() throws Exception {
        LoginActivity login = launch();
        signIn(login, COMPANY, USER, PASSWORD);
        // The drawer's contact item opens the contact screen this way.
        SelneRiaApplication.getInstance().startContact(login, SelneRiaEngine.getCurrentUser().CompanyName,
                AppContext.getInstance().getUser().UserName);
        Activity contact = Screens.startNext(login);
        assertTrue(contact instanceof CustomContactActivity);

        contact.findViewById(R.id.sendLogButton).performClick();
        // This short wait lets the dialog fragment be committed before it is looked up by the
        // "SendLogFragment" tag.
        Screens.waitFor(() -> false, 200);
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) contact).getSupportFragmentManager()
                .findFragmentByTag("SendLogFragment");
        assertNotNull(dialog);
        ((EditText) dialog.getView().findViewById(R.id.second_input)).setText("500600700");
        ((EditText) dialog.getView().findViewById(R.id.third_input)).setText("door does not open");
        // The submit button is found by its visible label, so a change to
        // R.string.text_pair_submit changes which button gets clicked.
        button(dialog, contact.getString(R.string.text_pair_submit)).performClick();

        assertTrue(Screens.waitFor(() -> logs() != null, 10000));
        Screens.waitFor(() -> contact.getString(R.string.logSent).equals(ShadowToast.getTextOfLatestToast()), 5000);
        JsonObject sent = (JsonObject) logs().get(0);
        assertEquals(COMPANY, sent.get("Company").getAsString());
        // The server receives the fixed prefix "Kontakt - " joined to the text typed into the
        // reason field.
        assertEquals("Kontakt - door does not open", sent.get("Reason").getAsString());
        // the file the app's logger wrote, with the reason it logged before the upload
        assertTrue(sent.get("Content").getAsString().contains("Powód wysłania loga: door does not open"));
        assertEquals(contact.getString(R.string.logSent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void crashLogWindowSendsTheLogAndCloses() throws Exception {
        LoginActivity login = launch();
        signIn(login, COMPANY, USER, PASSWORD);
        SendErrorLogActivity window = Robolectric.buildActivity(SendErrorLogActivity.class).setup().get();


        window.findViewById(R.id.sendLogButton).performClick();

        // Both conditions must hold: the upload arrived and the window finished itself afterwards.
        assertTrue(Screens.waitFor(() -> logs() != null && window.isFinishing(), 10000));
        JsonObject sent = (JsonObject) logs().get(0);
        assertEquals(COMPANY, sent.get("Company").getAsString());
        // SendEmail arrives as the string "true", not as a JSON boolean.
        assertEquals("true", sent.get("SendEmail").getAsString());
        // The content must hold the window's own onResume entry, which ties the sent file to the
        // app's running log.
        assertTrue(sent.get("Content").getAsString().contains("onResume: " + SendErrorLogActivity.class.getName()));
    }

    /**
     * Returns null when no button carries the text, and the caller then fails on performClick.
     */
    static Button button(DialogFragment dialog, String text) {
        return findButton(dialog.getView(), text);
    }

    /**
     * Searches depth-first in child order and returns the first match. contentEquals compares the
     * label's characters whatever CharSequence type the button holds.
     */
    private static Button findButton(android.view.View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button b = findButton(group.getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
