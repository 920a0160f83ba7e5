/*
 * Robolectric tests of the sign-in screen. Each test launches LoginActivity through the AppTest
 * helpers and fills in or submits the form. It then checks which screen comes next, the user held
 * by SelneRiaEngine and AppContext, and the account state in the test server's store. Before each
 * test, forgetEarlierTests clears the remembered settings, the cached config rows and the engine's
 * user, so earlier tests do not change what the form does. The restart tests repeat parts of that
 * reset by hand between their two launches to act like a new process start.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.room.RoomDatabase;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import app.combo.repository.ComboRepository;
import app.dashboard.viewmodel.AppContext;
import app.selneria.engine.SelneRiaEngine;
import app.settings.UserSettings;
import app.soldarel.commands.ErrorCodeHelper;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.database.AppDatabases;
import start.AppTest;
import start.Screens;

/** Sign in with company, user and password; remembered credentials; demo login. */
public class SignInTest extends AppTest {

    /**
     * Robolectric gives each test a new application, but the app's process-wide singletons outlive it: the
     * settings (remember me, auto-login, the last credentials) and the config cache, whose addresses point at
     * the previous test's server. Left as they are, the next LoginActivity signs in by itself against a closed
     * port and shows the connection error screen instead of the form's answer.
     */
    static void forgetEarlierTests() throws Exception {
        // Loading comes before the password is cleared, so the empty password is what the
        // singleton holds when the next LoginActivity starts.
        UserSettings.Companion.getInstance().load();
        UserSettings.Companion.getInstance().setEncryptedPassword("");
        // The repository's databases sit in a Kotlin lazy in a static field, read here by
        // reflection with access checks turned off.
        Field lazyField = ComboRepository.class.getDeclaredField("databaseLazy");
        lazyField.setAccessible(true);
        kotlin.Lazy<?> lazy = (kotlin.Lazy<?>) lazyField.get(null);
        // The database is only touched if an earlier test already opened it; getValue on an
        // uninitialized lazy would create the databases just to empty them.
        if (lazy.isInitialized()) {
            Field configField = AppDatabases.class.getDeclaredField("configDatabase");
            configField.setAccessible(true);
            // configDatabase is a field of the AppDatabases object the lazy holds; null means it
            // was never opened, so there are no rows to delete.
            RoomDatabase config = (RoomDatabase) configField.get(lazy.getValue());
            if (config != null) {
                // Removes every ConfigData row, so no cached config is left for the next sign-in.
                config.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM ConfigData");
            }
        }
        // Clearing the engine drops the signed-in user, so getCurrentUser starts at null, which
        // the wrong-password test depends on.
        SelneRiaEngine.clear();
    }

    /**
     * JUnit runs this reset before every test in the class, whatever their order.
     */
    @Before
    public void freshProcess() throws Exception {
        forgetEarlierTests();
    }

    /** Fills the form and presses the button, without waiting for an answer. */
    private static void submit(LoginActivity login, String company, String user, String password) {
        ((EditText) login.findViewById(R.id.company_input)).setText(company);
        ((EditText) login.findViewById(R.id.user_name_input)).setText(user);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        // Only the click happens here; callers wait for the outcome themselves, for example for
        // the error container to become visible.
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Reads the message in the error container, which the inactive-account test compares with the
     * string for an error code.
     */
    private static String errorText(LoginActivity login) {
        return ((TextView) login.findViewById(R.id.error_text)).getText().toString();
    }

    @Test
    public void goodPasswordOpensTheMainScreenWithTheUserLoaded() {
        // signIn returns the intent of the next screen; for a good password it must name
        // MainActivity.
        Intent next = signIn(launch(), COMPANY, USER, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(USER, SelneRiaEngine.getCurrentUser().Email);
        assertEquals(USER, AppContext.getInstance().getUser().UserString);
        // The server-side account must be marked logged in too, not only the app's own state.
        assertTrue(server.getStore().findAccount(COMPANY, USER).loggedIn);
    }

    @Test
    public void wrongPasswordIsRefusedOnTheForm() {
        LoginActivity login = launch();
        Intent next = signIn(login, COMPANY, USER, "wrong");
        assertNull(next);
        // A refusal shows up as a toast containing the login_wrong_data string, and no new screen
        // starts.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(login.getString(R.string.login_wrong_data)));
        // the form comes back 200 ms after the message
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        // No user is left in the engine after a refused sign-in.
        assertNull(SelneRiaEngine.getCurrentUser());
    }

    @Test
    public void unknownCompanyIsRefusedOnTheForm() {
        LoginActivity login = launch();
        Intent next = signIn(login, "NoSuchCompany", USER, PASSWORD);
        assertNull(next);
        // An unknown company name gets the no-config-data toast instead of the wrong-data one.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(login.getString(R.string.login_no_config_data)));
    }

    @Test
    public void rememberedCredentialsSignInByThemselvesOnTheNextStart() {
        LoginActivity first = launch();
        // Remember me is ticked by default, so this sign-in stores the credentials.
        assertTrue(((CheckBox) first.findViewById(R.id.remember_checkbox)).isChecked());
        assertNotNull(signIn(first, COMPANY, USER, PASSWORD));
        // Takes the first MainActivity intent off the queue, so the peek after the second launch
        // sees only what the second start opens.
        Shadows.shadowOf(first).getNextStartedActivity();

        // the next start reads the settings back from the stored preferences, the password decrypted
        SelneRiaEngine.clear();
        // The in-memory password is cleared before load(), so a MainActivity can only follow if
        // load() reads the stored, encrypted password back.
        UserSettings.Companion.getInstance().setEncryptedPassword("");
        UserSettings.Companion.getInstance().load();
        LoginActivity second = launch();
        // Auto sign-in runs on its own after launch; the test polls for up to 20 s until an intent
        // is started.
        Screens.waitFor(() -> Shadows.shadowOf(second).peekNextStartedActivity() != null, 20000);
        Intent next = Shadows.shadowOf(second).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(USER, SelneRiaEngine.getCurrentUser().Email);
    }

    @Test
    public void notRememberedCredentialsAreNotFilledInNorUsed() {
        LoginActivity first = launch();
        ((CheckBox) first.findViewById(R.id.remember_checkbox)).setChecked(false);
        // The sign-in still succeeds with remember me unticked.
        assertNotNull(signIn(first, COMPANY, USER, PASSWORD));
        Shadows.shadowOf(first).getNextStartedActivity();

        SelneRiaEngine.clear();
        // Only load() is called here; with remember me off, it must bring back no user name and
        // cause no auto sign-in.
        UserSettings.Companion.getInstance().load();
        LoginActivity second = launch();
        // A condition that never becomes true turns waitFor into a 1 s pause, long enough for an
        // auto sign-in to start if one were going to.
        Screens.waitFor(() -> false, 1000);
        assertNull(Shadows.shadowOf(second).peekNextStartedActivity());
        // The user name field stays empty and the form stays visible.
        assertEquals("", ((EditText) second.findViewById(R.id.user_name_input)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void demoButtonSignsInTheDemoUser() {
        LoginActivity login = launch();
        // The quick-login button needs no typed credentials.
        login.findViewById(R.id.quickLoginButton).performClick();
        Screens.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null, 20000);
        Intent next = Shadows.shadowOf(login).peekNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // isDemo tells the demo user apart from the test account.
        assertTrue(SelneRiaEngine.getCurrentUser().isDemo());
    }

    @Test
    public void inactiveOrUnverifiedAccountGetsTheErrorScreen() {
        // Sets IsInactive on the server's user record before the form is submitted.
        server.getStore().findAccount(COMPANY, USER).user.addProperty("IsInactive", true);
        LoginActivity login = launch();
        submit(login, COMPANY, USER, PASSWORD);
        // This refusal shows the error container on the same screen instead of a toast, so the
        // wait is on its visibility.
        Screens.waitFor(() -> login.findViewById(R.id.error_container).getVisibility() == View.VISIBLE, 5000);
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        // The shown text must equal the app's string for error code -3.
        assertEquals(login.getString(ErrorCodeHelper.getErrorStringId(-3)), errorText(login));

        // an unverified e-mail is checked first
        server.getStore().findAccount(COMPANY, USER).user.addProperty("UserEmailVerified", false);
        // Retry hides the error container again; checking that before the second submit means the
        // next wait sees a fresh change to VISIBLE.
        login.findViewById(R.id.retry_button).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.error_container).getVisibility());
        submit(login, COMPANY, USER, PASSWORD);
        Screens.waitFor(() -> login.findViewById(R.id.error_container).getVisibility() == View.VISIBLE, 5000);
        // The activity stays open on this error.
        assertFalse(login.isFinishing());
        // Now that both IsInactive and UserEmailVerified=false are set, the expected text is the
        // one for code -12.
        assertEquals(login.getString(ErrorCodeHelper.getErrorStringId(-12)), errorText(login));
    }
}
