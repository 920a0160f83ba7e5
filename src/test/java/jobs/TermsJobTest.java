/*
 * Robolectric tests of the terms and agreements dialog that MainActivity shows after sign-in.
 * openMain signs in through the login screen, builds the MainActivity it asked for and records it
 * for closing. The tests then find the dialog by its tag and its buttons by their text, tick
 * boxes, and check the server's account: accepted terms version, agreed ids, login state and push
 * tokens. NEW_TERMS_USER gets the dialog on first sign-in, while USER starts with everything
 * accepted.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.fragments.RegistrationTermsDialogFragment;
import pl.cysavo.pda.android.alttaxishared.views.AgreementView;
import pl.cysavo.pda.android.easysharebusiness.R;
import standin.Store;
import start.AppTest;
import start.Screens;

/** A user who has not accepted the terms of use and agreements is asked after sign-in; declining logs out. */
public class TermsJobTest extends AppTest {
    /**
     * An account in the server store that is shown the terms dialog after sign-in.
     */
    static final String NEW_TERMS_USER = "anna.nowak@mail.example";
    static final String NEW_TERMS_PASSWORD = "Haslo456!";

    /**
     * The sign-in screen of the latest openMain, kept so the decline test can check that it is
     * still open.
     */
    private LoginActivity login;

    private Store.Account account(String user) {
        return server.getStore().findAccount(COMPANY, user);
    }

    /** Signs in and opens the main screen the app asks for, as Android would. */
    private MainActivity openMain(String user, String password) {
        // login is reassigned on each call, so it always refers to the screen of the last sign-in.
        login = launch();
        signIn(login, COMPANY, user, password);
        // setup drives MainActivity to resumed; adding it to screens lets closeScreens end it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup();
        screens.add(controller);
        MainActivity main = controller.get();
        // A 1.5 s pause for the dialog to appear before the test looks it up.
        Screens.waitFor(() -> false, 1500);
        return main;
    }

    private static RegistrationTermsDialogFragment termsDialog(MainActivity main) {
        // Null when the dialog is not showing or has been dismissed, which the accept tests rely
        // on.
        return (RegistrationTermsDialogFragment) main.getSupportFragmentManager().findFragmentByTag("TermsOfUseDialogFragment");
    }

    private static Button button(RegistrationTermsDialogFragment dialog, int textRes) {
        // Buttons are matched by their text, so the dialog's own strings decide which one is
        // found; no match fails the test.
        for (Button b : Screens.viewsOf(dialog.getView(), Button.class, new ArrayList<>())) {
            if (b.getText().toString().equals(dialog.getString(textRes))) {
                return b;
            }
        }
        throw new AssertionError("no button " + dialog.getString(textRes));
    }

    @Test
    public void newTermsAreAcceptedAfterSignIn() {
        MainActivity main = openMain(NEW_TERMS_USER, NEW_TERMS_PASSWORD);
        RegistrationTermsDialogFragment dialog = termsDialog(main);
        assertNotNull("the terms dialog shows", dialog);
        Button accept = button(dialog, R.string.positiveButtonTextId);
        // Accept starts disabled and is enabled only once the terms and every required agreement
        // are ticked.
        assertFalse("nothing ticked yet", accept.isEnabled());

        // the terms and the required general agreement are ticked; the optional one is left
        ((CheckBox) dialog.getView().findViewById(R.id.terms_of_use_accept)).setChecked(true);
        assertFalse("the general agreement is required too", accept.isEnabled());
        for (AgreementView agreement : Screens.viewsOf(dialog.getView(), AgreementView.class, new ArrayList<>())) {
            // Only required agreements are ticked, so agreedIds ends up holding just id 1.
            if (agreement.getAgreement().Required) {
                ((CheckBox) agreement.findViewById(R.id.agreementCheckBox)).setChecked(true);
            }
        }
        assertTrue(accept.isEnabled());
        accept.performClick();
        // Waits up to 10 s for the accepted toast, which follows the server call.
        Screens.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.agreementsAccepted)), 10000);

        // The server now holds terms version 1 and agreement 1 only, and the dialog is gone.
        assertEquals(1, account(NEW_TERMS_USER).acceptedTermsVersion);
        assertEquals(Arrays.asList(1), account(NEW_TERMS_USER).agreedIds);
        assertNull(termsDialog(main));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.agreementsAccepted)));
        assertFalse("the main screen stays", main.isFinishing());
        assertTrue(account(NEW_TERMS_USER).loggedIn);
    }

    @Test
    public void decliningTheTermsLogsOut() {
        MainActivity main = openMain(NEW_TERMS_USER, NEW_TERMS_PASSWORD);
        // Waits until a push token is registered, so the logout below has one to remove.
        Screens.waitFor(() -> !account(NEW_TERMS_USER).pushTokens.isEmpty(), 5000);
        RegistrationTermsDialogFragment dialog = termsDialog(main);
        assertNotNull(dialog);
        button(dialog, R.string.negativeButtonTextId).performClick();
        // Declining must log out on the server and finish the main screen.
        Screens.waitFor(() -> !account(NEW_TERMS_USER).loggedIn && main.isFinishing(), 5000);

        assertFalse(account(NEW_TERMS_USER).loggedIn);
        assertTrue(account(NEW_TERMS_USER).pushTokens.isEmpty());
        assertEquals(0, account(NEW_TERMS_USER).acceptedTermsVersion);
        assertTrue(main.isFinishing());
        // The main screen finishes with result code 2, leaving the sign-in screen open beneath it.
        assertEquals(2, Shadows.shadowOf(main).getResultCode());
        assertFalse("back on the sign-in screen", login.isFinishing());
    }

    @Test
    public void aWithdrawnGeneralAgreementIsAskedForAgain() {
        MainActivity main = openMain(USER, PASSWORD);
        assertNull("everything accepted: no dialog", termsDialog(main));
        // closeScreens ends the first main screen before the second sign-in.
        closeScreens();

        // Removing by Integer deletes the value 1, not the element at index 1, which withdraws the
        // general agreement on the server.
        account(USER).agreedIds.remove(Integer.valueOf(1));
        main = openMain(USER, PASSWORD);
        RegistrationTermsDialogFragment dialog = termsDialog(main);
        assertNotNull(dialog);
        // The terms stay ticked from the earlier acceptance, yet accept stays disabled until
        // agreement 1 is ticked again.
        assertTrue("the accepted terms show ticked", ((CheckBox) dialog.getView().findViewById(R.id.terms_of_use_accept)).isChecked());
        Button accept = button(dialog, R.string.positiveButtonTextId);
        assertFalse(accept.isEnabled());
        for (AgreementView agreement : Screens.viewsOf(dialog.getView(), AgreementView.class, new ArrayList<>())) {
            if (agreement.getAgreement().Id == 1) {
                ((CheckBox) agreement.findViewById(R.id.agreementCheckBox)).setChecked(true);
            }
        }
        accept.performClick();
        // A copy of main that is never reassigned, so the lambda below may capture it.
        MainActivity shown = main;
        Screens.waitFor(() -> ShadowToast.showedToast(shown.getString(R.string.agreementsAccepted)), 10000);

        // Agreement 1 is back in the server's list, and the main screen stays open.
        assertTrue(account(USER).agreedIds.contains(1));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.agreementsAccepted)));
        assertFalse(main.isFinishing());
    }
}
