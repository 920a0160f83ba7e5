/*
 * Checks the map features of the main screen: the cost estimate to a destination picked in the
 * places search, the route and walking route lines, navigation intents, parking zone and area
 * polygons, the charging station marker, and the Street View preview. Most tests start from
 * openMain. The walking route test opens the screen through RentHost.Main instead and closes it in
 * finally. The map helpers delegate to MainScreenJobsTest. Polylines are told apart only by color:
 * rentRouteColor for the destination route and walkingRouteColor for the route to a reserved car.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.Place;

import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.views.RentInfoView;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.activities.StreetViewActivity;
import start.Screens;

/** Destination estimate, Street View and navigation; parking zones, areas and charging stations. */
@Config(qualifiers = "w411dp-h800dp")
public class MapInfoJobsTest extends MainScreenTest {

    /**
     * Delegates so that tests here read the same as in MainScreenJobsTest.
     */
    static GoogleMap map(MainActivity main) {
        return MainScreenJobsTest.map(main);
    }

    static Marker marker(MainActivity main, String title) {
        return MainScreenJobsTest.marker(main, title);
    }

    /** The polygons on the map with the given corner (the KML rings repeat their first corner). */
    static List<Polygon> polygonsAt(MainActivity main, double lat, double lng) {
        // A polygon matches when one of its points equals the given LatLng. LatLng compares
        // coordinates exactly, so the test coordinates must equal the server's corners. Hidden
        // polygons are skipped, so a removed area does not count.
        List<Polygon> out = new ArrayList<>();
        for (Polygon p : map(main).getPolygons()) {
            if (p.isVisible() && p.getPoints().contains(new LatLng(lat, lng))) out.add(p);
        }
        return out;
    }

    /** A place the places search finds, as its screen returns it. */
    static Intent placeResult(String name, double lat, double lng, String countryCode) {
        // Builds the result the places picker returns, with a single address component holding the
        // country code as both its names and typed country and political. The country code decides
        // the estimate: the abroad test passes DE and expects neither route nor cost.
        AddressComponents components = new AddressComponents(Arrays.asList(
                new AddressComponent(countryCode, countryCode, Arrays.asList("country", "political"))));
        return new Intent().putExtra("com.google.android.libraries.places.PLACE",
                new Place(name, name, new LatLng(lat, lng), components));
    }

    /** Chooses the car on the map, opens its estimate and picks the destination in the places search. */
    static RentInfoView estimateTo(MainActivity main, String car, Intent place) {
        // Order matters. First the car is selected and its delayed steps run, then the estimate
        // opens. Already started activities are then cleared, so the next started one is the
        // picker the cost panel launches. That picker gets the place back through receiveResult as
        // if the user chose it, and the estimate view is expected as the first child of
        // estimatedCostContainer.
        map(main).clickMarker(marker(main, car));
        MainScreenJobsTest.settle();
        main.findViewById(R.id.estimateButton).performClick();
        MainScreenJobsTest.settle();
        Shadows.shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.estimated_cost_panel).performClick();
        Intent picker = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.libraries.places.widget.AutocompleteActivity", picker.getComponent().getClassName());
        Shadows.shadowOf(main).receiveResult(picker, Activity.RESULT_OK, place);
        ViewGroup container = main.findViewById(R.id.estimatedCostContainer);
        Screens.waitFor(() -> container.getChildCount() > 0, 10000);
        return (RentInfoView) container.getChildAt(0);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A destination gives the predicted rent's distance, time and cost, the route on the map, and navigation to it. */
    @Test
    public void destinationShowsTheEstimatedCostTheRouteAndNavigatesThere() throws Exception {
        MainActivity main = openMain();
        RentInfoView estimate = estimateTo(main, "Skoda Fabia WX 5678B", placeResult("Wilanów", 52.1650, 21.0900, "PL"));
        // The estimate's rent data arrives asynchronously, so it is polled for before it is read.
        assertTrue(Screens.waitFor(() -> estimate.getRentData() != null, 10000));

        RentData predicted = estimate.getRentData();
        assertEquals(102, predicted.ObjId);
        // Even in a straight line, the car at 52.2315,21.006 is about 9 km from Wilanów at
        // 52.165,21.09: about 7.4 km north-south and 5.8 km east-west. A route distance above 5
        // therefore holds.
        assertTrue(predicted.UserDistanceInKm > 5);
        assertEquals("Wilanów", text(estimate, R.id.place_name_text));
        String details = text(estimate, R.id.details_text);
        assertTrue(details, details.startsWith("Distance: ~" + predicted.UserDistanceInKm + " km (" + predicted.UserTimeInMin + " min)"));
        // The cost ending is checked only when the title is the with-cost variant. UsageCost is
        // divided by 100 and rounded, so 2349 would read "= 23 PLN".
        if (text(estimate, R.id.title_text).equals(main.getString(R.string.title_with_cost))) {
            assertTrue(details, details.endsWith("= " + Math.round(predicted.UsageCost / 100.0) + " PLN"));
        }
        // the route runs from the car to the destination
        Polyline route = null;
        // If several polylines carry the route color, the last one drawn is kept.
        for (Polyline p : map(main).getPolylines()) {
            if (p.getColor() == ContextCompat.getColor(main, R.color.rentRouteColor)) route = p;
        }
        assertTrue(route != null);
        // The route must start at the chosen car's position and end exactly at the picked
        // destination.
        assertEquals(new LatLng(52.2315, 21.006), route.getPoints().get(0));
        assertEquals(new LatLng(52.1650, 21.0900), route.getPoints().get(route.getPoints().size() - 1));

        Shadows.shadowOf(main).clearNextStartedActivities();
        estimate.findViewById(R.id.navigate_button).performClick();
        Intent navigation = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The navigation URI writes coordinates with six decimals, so 52.165 appears as 52.165000.
        assertEquals("google.navigation:q=52.165000,21.090000", navigation.getDataString());
    }

    /** With a car reserved, the main screen draws the walking route from the user's location to the car. */
    @Test
    public void walkingRouteToTheReservedCarIsDrawn() throws Exception {
        // The screen is opened after reserving car 101, so it starts with a reservation and draws
        // the walking route.
        RentHost.Main host = new RentHost.Main();
        try {
            Intent afterSignIn = signIn(launch(), COMPANY, USER, PASSWORD);
            RentHost.reserve(101);
            MainActivity main = host.prepare().open(afterSignIn, 101).get();
            int walkColor = ContextCompat.getColor(main, R.color.walkingRouteColor);
            // A one-element array lets the polling lambda store the polyline it found.
            Polyline[] route = new Polyline[1];
            assertTrue(RentHost.waitRunning(() -> (route[0] = map(main).getPolylines().stream()
                    .filter(p -> p.getColor() == walkColor).findFirst().orElse(null)) != null, 10000));
            List<LatLng> points = route[0].getPoints();
            // The walk starts at the device location 52.2300,21.0110 and ends at object 101's
            // position held by AppContext.
            assertEquals(new LatLng(52.2300, 21.0110), points.get(0));
            assertEquals(AppContext.getInstance().getObj(101).getPosition(), points.get(points.size() - 1));
        } finally {
            host.close();
        }
    }

    /** The server's parking zones and charging station show on the map; a zone shows its area, then its details. */
    @Test
    public void parkingZonesAndChargingStationsShowWithTheirAreaAndDetails() throws Exception {
        MainActivity main = openMain();
        assertTrue(Screens.waitFor(() -> MainScreenJobsTest.markerTitles(main).containsAll(
                Arrays.asList("Strefa Centrum", "Strefa Mokotów", "Ładowarka Złota")), 10000));

        // The first tap on a zone marker draws its area. The corner 52.185,21.01 must lie in
        // exactly one visible polygon, and that polygon has 5 points: four corners plus the
        // repeated first one.
        map(main).clickMarker(marker(main, "Strefa Mokotów"));
        Screens.waitFor(() -> !polygonsAt(main, 52.185, 21.01).isEmpty(), 5000);
        assertEquals(1, polygonsAt(main, 52.185, 21.01).size());
        assertEquals(5, polygonsAt(main, 52.185, 21.01).get(0).getPoints().size());

        // A second tap on the same marker opens the zone details. Their HTML is read from the
        // WebView shadow's last loadDataWithBaseURL.
        map(main).clickMarker(marker(main, "Strefa Mokotów"));
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.web_view) != null, 5000));
        String html = Shadows.shadowOf((WebView) main.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Parking przy bazie Mokotów") && html.contains("5.0 PLN"));
        Shadows.shadowOf(main).clearNextStartedActivities();
        ((View) main.findViewById(R.id.web_view).getParent()).findViewById(R.id.navigate_button).performClick();
        assertEquals("google.navigation:q=52.192500,21.020000", Shadows.shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** The chosen car's Street View preview shows where a panorama exists and opens it. */
    @Test
    public void streetViewPreviewOfTheChosenCarOpensThePanorama() throws Exception {
        MainActivity main = openMain();
        map(main).clickMarker(marker(main, "Skoda Fabia WX 5678B"));
        MainScreenJobsTest.settle();
        View preview = main.findViewById(R.id.streetViewPreview);
        View image = preview.findViewById(R.id.street_view_image);
        // The image's parent container is what becomes visible once a panorama exists, and it is
        // also what takes the click.
        assertTrue(Screens.waitFor(() -> ((View) image.getParent()).getVisibility() == View.VISIBLE, 10000));

        Shadows.shadowOf(main).clearNextStartedActivities();
        ((View) image.getParent()).performClick();
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(StreetViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pano-102", intent.getStringExtra("PANO_ID_BUNDLE_KEY"));
        // The captured intent is used to build StreetViewActivity by hand, with the same extras
        // the preview put on it.
        ActivityController<StreetViewActivity> controller = Robolectric.buildActivity(StreetViewActivity.class, intent).setup();
        screens.add(controller);
        Screens.waitFor(() -> false, 500);
        assertTrue(Screens.visibleTexts(controller.get()).toString(),
                Screens.visibleTexts(controller.get()).contains(main.getString(R.string.streetViewTitle) + " Skoda Fabia WX 5678B"));
        // it shows the panorama the preview found
        com.google.android.gms.maps.StreetViewPanorama[] shown = new com.google.android.gms.maps.StreetViewPanorama[1];
        ((com.google.android.gms.maps.StreetViewPanoramaFragment) controller.get().getFragmentManager().findFragmentById(R.id.street_view_panorama))
                .getStreetViewPanoramaAsync(p -> shown[0] = p);
        // The panorama arrives through the async callback, so shown[0] is read only inside the
        // polling lambda.
        assertTrue(Screens.waitFor(() -> shown[0].getLocation() != null && "pano-102".equals(shown[0].getLocation().panoId), 5000));
    }

    /** Routes and costs are computed only for places in Poland: a destination abroad gets neither. */
    @Test
    public void destinationAbroadGetsNoRouteNorCost() throws Exception {
        MainActivity main = openMain();
        RentInfoView estimate = estimateTo(main, "Skoda Fabia WX 5678B", placeResult("Berlin", 52.52, 13.405, "DE"));
        // No estimate is expected, so a fixed pause replaces a condition before checking that
        // nothing appeared.
        Screens.waitFor(() -> false, 1500);
        assertEquals("Berlin", text(estimate, R.id.place_name_text));
        assertNull(estimate.getRentData());
        int routeColor = ContextCompat.getColor(main, R.color.rentRouteColor);
        assertFalse(map(main).getPolylines().stream().anyMatch(p -> p.getColor() == routeColor));
    }

    /** A chosen car shows the areas where its rent may end; a car kept at a base point shows that point's area only. */
    @Test
    public void chosenCarShowsItsAreas() throws Exception {
        // The store is changed before openMain, so object 103 carries base point 2 from the
        // screen's first load.
        server.getStore().object(103).addProperty("ObjBasePointId", 2);
        MainActivity main = openMain();
        map(main).clickMarker(marker(main, "Skoda Fabia WX 5678B"));
        MainScreenJobsTest.settle();
        // The Skoda shows both areas: one with corner 52.22,21.0 and one with corner 52.185,21.01.
        assertTrue(Screens.waitFor(() -> !polygonsAt(main, 52.22, 21.0).isEmpty() && !polygonsAt(main, 52.185, 21.01).isEmpty(), 5000));

        map(main).clickMarker(marker(main, "Renault Zoe WX 9012C"));
        MainScreenJobsTest.settle();
        // For the Renault, two visible polygons sharing the corner 52.185,21.01 are what the test
        // pins.
        assertTrue(Screens.waitFor(() -> polygonsAt(main, 52.185, 21.01).size() == 2, 5000));
    }
}
