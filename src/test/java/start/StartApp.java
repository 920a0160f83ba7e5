package start;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * The starter (build/start.sh runs it; not part of the default test set): launches LoginActivity as Android
 * would, signs in when given credentials (-Dstart.company, -Dstart.user, -Dstart.password), prints the
 * visible texts of the screen it ends on and saves a PNG of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        AppTest.configureLog();
        HostServices services = new HostServices().prepare();
        Screens.placeDevice();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        Screens.waitFor(() -> false, 1000);
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            ((EditText) screen.findViewById(R.id.company_input)).setText(System.getProperty("start.company", ""));
            ((EditText) screen.findViewById(R.id.user_name_input)).setText(user);
            ((EditText) screen.findViewById(R.id.password_input)).setText(System.getProperty("start.password", ""));
            screen.findViewById(R.id.login_button).performClick();
            final Activity login = screen;
            Screens.waitFor(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null, 30000);
            Activity next = Screens.startNext(login);
            if (next != null) {
                screen = next;
                services.runStarted();
                Screens.waitFor(() -> false, 3000);
            }
        }
        System.out.println("SCREEN " + screen.getClass().getSimpleName());
        for (String text : Screens.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
        Screens.savePng(screen, "target/screen.png");
        System.out.println("PNG target/screen.png");
        // the log the app wrote in its external files folder (Robolectric deletes that folder at the end)
        java.nio.file.Files.copy(new java.io.File(screen.getExternalFilesDir(null), "application.log").toPath(),
                java.nio.file.Paths.get("target/application.log"), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        System.out.println("LOG target/application.log");
        services.stopAll();
    }
}
