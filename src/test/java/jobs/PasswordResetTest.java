/*
 * Drives the forgotten-password flow on the login screen: the name typed in the dialog goes to the
 * server's store, which keeps a reset code on the account, and the app shows a "sent" message. The
 * test then broadcasts an SMS Retriever intent carrying that code, checks that the code fills the
 * password field, and waits for the sign-in to open the main screen. The same code then signs in
 * from a fresh login screen. State from earlier tests is cleared before each test.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.fragments.SuggestionFragment;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.AppTest;
import start.Screens;
import standin.Store;

/** Reset the password, or sign in with a login code that arrives by SMS. */
public class PasswordResetTest extends AppTest {

    /**
     * Clears what earlier tests left in the process, using the helper shared with SignInTest.
     */
    @Before
    public void freshProcess() throws Exception {
        SignInTest.forgetEarlierTests();
    }

    /** Presses "forgot password", enters the user in the dialog and confirms; waits for the server's answer. */
    private Store.Account askForReset(LoginActivity login, String user) {
        // Clicking offline_button opens the dialog that is then found by the tag EditTextFragment.
        login.findViewById(R.id.offline_button).performClick();
        // Idling the main looper lets the fragment transaction commit, so the dialog can be found
        // by its tag.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        SuggestionFragment dialog = (SuggestionFragment) login.getSupportFragmentManager().findFragmentByTag("EditTextFragment");
        ((com.google.android.material.textfield.TextInputLayout) dialog.getView().findViewById(R.id.login_layout)).getEditText().setText(user);
        clickPositive(dialog);
        // The account is looked up for USER rather than for the user argument, so callers get the
        // default account whatever name was typed.
        Store.Account account = server.getStore().findAccount(COMPANY, USER);
        // Returns even if no AlertDialog appears within 10 s; callers check the dialog themselves.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog, 10000);
        return account;
    }

    /**
     * Clicks the last child of the last child of the dialog's root view; this works only while the
     * positive button stays last in the layout.
     */
    private static void clickPositive(SuggestionFragment dialog) {
        android.view.ViewGroup root = (android.view.ViewGroup) dialog.getView();
        android.view.ViewGroup buttons = (android.view.ViewGroup) root.getChildAt(root.getChildCount() - 1);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
    }

    @Test
    public void resetSendsACodeThatArrivesBySmsAndSignsIn() {
        LoginActivity login = launch();
        Store.Account account = askForReset(login, USER);

        // The latest dialog is the message shown after the server's answer.
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(sent.isShowing());
        assertEquals(login.getString(R.string.passwordSentMessage),
                ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        // The store put the reset code on the account, and it is the code the SMS below carries.
        String code = account.resetCode;
        assertNotNull(code);
        // The name typed in the dialog has been copied into the login field.
        assertEquals(USER, ((EditText) login.findViewById(R.id.user_name_input)).getText().toString());

        // the SMS with the code, as the SMS Retriever hands it over
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        // A SUCCESS status marks the message as delivered.
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // The code follows a text prefix on the first line, so the app has to pick it out of the
        // message text.
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "EasyShare login code: " + account.resetCode + "\nFA+9qCX9VSu");
        // Sent with the retriever's permission, so a receiver registered with that permission gets
        // it.
        login.sendBroadcast(sms, SmsRetriever.SEND_PERMISSION);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The code taken from the SMS is now in the password field.
        assertEquals(account.resetCode, ((EditText) login.findViewById(R.id.password_input)).getText().toString());

        // Moves the main looper's clock on by 300 ms before waiting.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Waits up to 20 s for the sign-in with the code to start the next screen.
        Screens.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        assertEquals(MainActivity.class.getName(), Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The engine now holds the signed-in user.
        assertEquals(USER, SelneRiaEngine.getCurrentUser().Email);
        // the code is the password from now on: the next start signs in with it
        assertEquals(MainActivity.class.getName(), signIn(launch(), COMPANY, USER, code).getComponent().getClassName());
    }
}
