package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.AppTest;
import start.HostServices;
import start.Screens;

/** Tests that start on the main screen: the device in Warsaw, the services the screen binds, the seed user signed in. */
public abstract class MainScreenTest extends AppTest {
    protected final HostServices services = new HostServices();

    @After
    public void stopServices() {
        closeScreens();
        services.stopAll();
    }

    /** Signs in and waits until the main screen lists the fleet. */
    MainActivity openMain() throws Exception {
        Screens.placeDevice();
        services.prepare();
        LoginActivity login = launch();
        signIn(login, COMPANY, USER, PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup();
        screens.add(controller);
        MainActivity main = controller.get();
        services.runStarted();
        assertTrue(Screens.waitFor(() -> MainScreenJobsTest.markerTitles(main).contains("Toyota Corolla WX 1234A")
                && MainScreenJobsTest.texts(main.findViewById(R.id.listContainer)).size() > 0, 10000));
        return main;
    }
}
