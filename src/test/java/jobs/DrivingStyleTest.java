/*
 * Checks the driving-style screen opened from a rent host. With an ended rent whose car reported a
 * UsageDistance of 12500, it must show 12 distance units, a 4.0 score and no earnings line. With
 * no rents it shows a no-data alert whose positive button closes the screen. openDrivingStyle
 * builds the activity from the intent the host actually sent.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import pl.cysavo.pda.android.alttaxishared.activities.DrivingStyleActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.AppTest;
import start.Screens;

/** Driving style. */
public class DrivingStyleTest extends AppTest {

    private Activity openDrivingStyle() throws Exception {
        // The host activity for car 101 is what DrivingStyleActivity.start launches from.
        RentHost host = RentHost.open(101);
        // the drawer's "driving style"
        DrivingStyleActivity.start(host);
        // RentHost.started waits up to 3000 ms for the intent the host sent, and the screen is
        // then built from it.
        return Robolectric.buildActivity(DrivingStyleActivity.class, RentHost.started(host, DrivingStyleActivity.class, 3000)).setup().get();
    }

    @Test
    public void theDrivingStyleShowsTheScoreTimeAndDistanceOfTheUsersRents() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        RentData rent = RentSummaryTest.endedRent(server, 101);
        // the car's recorder reported 12.5 km for the rent
        server.getStore().shipment(null, rent.ShipmentId).d.addProperty("UsageDistance", 12500);
        Activity screen = openDrivingStyle();
        // A distance of 12500 is expected to show as 12 followed by the distance unit.
        Screens.waitFor(() -> Screens.visibleTexts(screen).contains("12 " + screen.getString(R.string.distanceUnit)), 10000);

        List<String> texts = Screens.visibleTexts(screen);
        assertTrue(texts.toString(), texts.contains("12 " + screen.getString(R.string.distanceUnit)));
        // The score is formatted with a dot or a comma, depending on the default locale.
        assertTrue(texts.toString(), texts.contains("4.0") || texts.contains("4,0"));
        assertEquals(4.0f, ((android.widget.RatingBar) screen.findViewById(R.id.ratingBar)).getRating(), 0.01f);
        // no earnings: their line is hidden
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.summaryContainer).getVisibility());
    }

    @Test
    public void withoutAnyDrivingTheScreenSaysSoAndCloses() throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        Activity screen = openDrivingStyle();

        AlertDialog dialog = RentHost.waitForAlert(10000);
        assertNotNull(dialog);
        assertEquals(screen.getString(R.string.noDrivingDataTitle), RentHost.message(dialog));
        RentHost.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }
}
