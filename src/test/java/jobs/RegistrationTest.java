/*
 * Walks the registration wizard from the login screen through the account and terms steps. It
 * checks the account the server's store created, and that the final dialog reopens sign-in with
 * the new user and automatic sign-in turned on. It also checks that a booking made without a
 * driving licence number opens the wizard on its documents step, and that finishing that step
 * saves the number to the account. Steps are told apart by the wizard's step title, and Next is
 * pressed only after asserting that it is enabled.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.AppTest;
import start.Screens;
import standin.Store;

/** Register a new account (this app's steps: Basic, then TermsOfUse). */
public class RegistrationTest extends AppTest {

    /**
     * Clears what earlier tests left in the process, using the helper shared with SignInTest.
     */
    @Before
    public void freshProcess() throws Exception {
        SignInTest.forgetEarlierTests();
    }

    /**
     * Sets the text of the EditText inside the TextInputLayout with that id.
     */
    private static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    private static String stepTitle(Activity activity) {
        return ((TextView) activity.findViewById(R.id.wizardStepTitle)).getText().toString();
    }

    /**
     * Recursively checks every CheckBox under the view, so all agreements are ticked however they
     * are nested.
     */
    private static void checkAll(View view) {
        if (view instanceof CheckBox) {
            ((CheckBox) view).setChecked(true);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                checkAll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Presses Next as a user can: only while it is enabled. */
    private static void next(Activity activity) {
        // Fails the test if Next is disabled, instead of clicking a button a user could not press.
        assertTrue(activity.findViewById(R.id.wizardNextButton).isEnabled());
        activity.findViewById(R.id.wizardNextButton).performClick();
    }

    @Test
    public void newUserRegistersThroughBasicAndTermsSteps() throws Exception {
        LoginActivity login = launch();
        login.findViewById(R.id.register_button).performClick();
        Activity reg = Screens.startNext(login);
        assertTrue(reg instanceof RegistrationActivity);
        // The wizard opens on the account step, with no error on the name field yet.
        assertEquals(reg.getString(R.string.registrationStepAccount), stepTitle(reg));
        assertNull(((TextInputLayout) reg.findViewById(R.id.name_layout)).getError());

        type(reg, R.id.name_layout, "Ewa");
        type(reg, R.id.surname_layout, "Zielinska");
        type(reg, R.id.phone_layout, "+48600100200");
        type(reg, R.id.email_layout, "ewa.zielinska@mail.example");
        type(reg, R.id.password_layout, "Tajne123!");
        type(reg, R.id.repeat_password_layout, "Tajne123!");
        // the form is complete once the company's e-mail domains have arrived; until then Next keeps the step, as a user sees
        assertTrue(Screens.waitFor(() -> {
            // Next is pressed on each try and asserts that it is enabled each time.
            next(reg);
            return reg.getString(R.string.registrationStepTerms).equals(stepTitle(reg));
        }, 10000));
        // Back from the terms step returns to the account step; Next then moves forward again.
        reg.onBackPressed();
        assertEquals(reg.getString(R.string.registrationStepAccount), stepTitle(reg));
        next(reg);
        // Gives the terms step 1.5 s of looper time to show its agreements before they are ticked.
        Screens.waitFor(() -> false, 1500);

        // Ticks every agreement on the terms step.
        checkAll(reg.findViewById(R.id.wizardStepContainer));
        next(reg);
        // A dialog after the last Next shows that the registration request has returned.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog done = ShadowDialog.getLatestDialog();
        assertNotNull(done);
        // The store now holds an account under the typed e-mail, with the typed password, an
        // accepted terms version and agreement ids 1, 2 and 3.
        Store.Account account = server.getStore().findAccount(COMPANY, "ewa.zielinska@mail.example");
        assertNotNull(account);
        assertEquals("Tajne123!", account.password);
        assertTrue(account.acceptedTermsVersion > 0);
        assertEquals(java.util.Arrays.asList(1, 2, 3), account.agreedIds);

        // OK on the message opens the sign-in with the new credentials, signing in by itself
        ((androidx.appcompat.app.AlertDialog) done).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> false, 200);
        // The login intent carries the new e-mail and asks for an automatic sign-in.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(reg).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ewa.zielinska@mail.example", next.getStringExtra("USER_NAME_BUNDLE_KEY"));
        assertTrue(next.getBooleanExtra("TRY_AUTO_LOGIN_BUNDLE_KEY", false));
    }

    /** Complete missing data: booking without a driving licence number leads to the documents step, whose Finish saves it. */
    @Test
    public void bookingWithoutALicenceLeadsToTheDocumentsStep() throws Exception {
        Store.Account jan = server.getStore().findAccount(COMPANY, USER);
        // Removing the licence number leaves the account with data missing for a booking.
        jan.user.remove("DrivingLicenseNumber");
        // the licence's photos were sent before
        jan.user.addProperty("IsDrivingLicensePhoto", true);
        jan.user.addProperty("IsDrivingLicensePhoto2", true);
        signIn(launch(), COMPANY, USER, PASSWORD);
        // Opens the rent screen for car 101.
        RentHost host = RentHost.open(101);
        // A standard-fare booking for car 101, starting in one hour and lasting one hour.
        pl.cysavo.pda.android.alttaxishared.data.ReservationData booking = new pl.cysavo.pda.android.alttaxishared.data.ReservationData(
                pl.cysavo.pda.android.alttaxishared.data.ReservationData.FareKinds.Standard, 101, 0, 0, 0, null, false, null, null);
        booking.StartTime = org.joda.time.DateTime.now().plusHours(1);
        booking.StopTime = booking.StartTime.plusHours(1);
        // The check finds the missing data and shows a question before going on.
        host.rentController().reserveAndCheck(booking, false, null);
        androidx.appcompat.app.AlertDialog ask = RentHost.waitForAlert(10000);
        // The question uses the registrationMessageNoCard text, and confirming it starts the
        // wizard.
        assertEquals(host.getString(R.string.registrationMessageNoCard), RentHost.message(ask));
        RentHost.press(ask, host.getString(R.string.confirmButton));
        // Waits up to 10 s for the rent screen to start the wizard.
        android.content.Intent started = RentHost.started(host, RegistrationActivity.class, 10000);
        // Built from the intent the booking flow started; the wizard opens on the documents step.
        Activity reg = org.robolectric.Robolectric.buildActivity(RegistrationActivity.class, started).setup().get();
        Screens.waitFor(() -> false, 500);
        assertEquals(reg.getString(R.string.registrationStepDocuments), stepTitle(reg));

        type(reg, R.id.driving_license_number_layout, "55555/20/0001");
        // The issue date is picked with the helper shared with AccountJobsTest.
        AccountJobsTest.pickIssueDate(reg);
        type(reg, R.id.pesel_layout, "85010112345");
        // Next on this step finishes the wizard, and the screen closes once the data is saved.
        next(reg);
        Screens.waitFor(() -> reg.isFinishing(), 10000);
        // The number has reached the server account's user data.
        assertEquals("55555/20/0001", jan.user.get("DrivingLicenseNumber").getAsString());
    }
}
