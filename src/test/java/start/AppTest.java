package start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import standin.ApiServer;

/** Base of the job tests: the stand-in server on a free port, the app pointed at it, and the sign-in as a user does it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String COMPANY = "EasyShare";
    public static final String USER = "jan.kowalski@mail.example";
    public static final String PASSWORD = "Haslo123!";

    /** One address for the whole run: the app keeps the server's address it looked up at sign-in between tests. */
    private static int port;

    protected ApiServer server;
    /** The screens a test opened (launch and Screens.startNext add theirs), closed after it, last first, as Android would (the app's singletons outlive it). */
    protected static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        if (port == 0) {
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                port = free.getLocalPort();
            }
        }
        server = new ApiServer(port);
        server.start();
        System.setProperty("api.domain", server.getBaseUrl());
        configureLog();
        // Each test is a fresh process to the app: its singletons forget the earlier test's user and settings.
        app.settings.UserSettings.Companion.getInstance().load();
        app.settings.UserSettings.Companion.getInstance().setEncryptedPassword("");
        app.selneria.engine.SelneRiaEngine.clear();
        freshPreferences();
    }

    /**
     * The host's part for the app's log: logback-android reads the app's assets/logback.xml once the app exists, as
     * on a device, writing into this test's external files folder (Robolectric gives each test its own).
     */
    public static void configureLog() throws Exception {
        System.setProperty("app.log.dir", RuntimeEnvironment.getApplication().getExternalFilesDir(null).getPath());
        ch.qos.logback.classic.LoggerContext log = (ch.qos.logback.classic.LoggerContext) org.slf4j.LoggerFactory.getILoggerFactory();
        log.reset();
        new ch.qos.logback.classic.util.ContextInitializer(log).autoConfig();
    }

    /** A fresh install: the app's preferences singleton is read again from the (reset) settings. */
    public static void freshPreferences() throws ReflectiveOperationException {
        java.lang.reflect.Field preferences = app.prefs.AppPreferences.class.getDeclaredField("instance");
        preferences.setAccessible(true);
        preferences.set(null, null);
    }

    @After
    public void stopServer() {
        closeScreens();
        server.stop();
    }

    protected void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            try {
                screens.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone, or a poll result the host still delivers to a closing screen (Robolectric calls no onUnbind)
            }
        }
        screens.clear();
    }

    /** Launches the app's start screen as Android would. */
    protected LoginActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, launcher).setup();
        screens.add(controller);
        LoginActivity login = controller.get();
        Screens.waitFor(() -> false, 300);
        return login;
    }

    /** Fills the sign-in form, presses the button and waits until the app starts its next screen or shows an error. */
    protected Intent signIn(LoginActivity login, String company, String user, String password) {
        ((EditText) login.findViewById(R.id.company_input)).setText(company);
        ((EditText) login.findViewById(R.id.user_name_input)).setText(user);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Screens.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null
                || org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null, 20000);
        return Shadows.shadowOf(login).peekNextStartedActivity();
    }

    /** Signs in with the seed user and opens the screen the app starts after sign-in. */
    protected Activity signInToMain() throws Exception {
        LoginActivity login = launch();
        signIn(login, COMPANY, USER, PASSWORD);
        return Screens.startNext(login);
    }
}
