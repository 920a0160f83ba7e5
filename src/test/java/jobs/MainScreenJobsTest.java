/*
 * Drives the signed-in main screen in Robolectric and checks what it shows on the map and in the
 * object list. openMain from MainScreenTest prepares the screen. The static helpers turn the
 * screen into plain data for the assertions: field reads private state by reflection, map reaches
 * the screen's map through its map manager, and markerTitles, marker, texts, collect and row read
 * marker titles and visible texts. settle moves the main looper's clock so that posted delayed
 * steps run. The one test runs type filtering, list and map selection, and the for-sale filter in
 * order, and each step starts from the state the previous one left. Other test classes here reuse
 * these helpers.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.Screens;

/** The main screen (map, list, type and for-sale filters, selection). */
@Config(qualifiers = "w411dp-h800dp")
public class MainScreenJobsTest extends MainScreenTest {

    /**
     * Starts at the object's runtime class and walks up the superclass chain, returning the first
     * declared field with that name, private ones included through setAccessible. A subclass field
     * that shadows a superclass field therefore wins. NoSuchFieldException is thrown only once
     * getSuperclass returns null, past Object.
     */
    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The stand-in map of the screen. */
    static GoogleMap map(MainActivity main) {
        // Calls a public no-argument getHost on the private mapManager by reflection. A null
        // manager gives a null map, so callers that poll before the map exists can cope. Any
        // reflection failure becomes an AssertionError and fails the test.
        try {
            Object manager = field(main, "mapManager");
            return manager == null ? null : (GoogleMap) manager.getClass().getMethod("getHost").invoke(manager);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Lists only visible markers, so a marker the screen hides counts as absent in the filter
     * assertions. Before the map exists the list is empty rather than an error, which lets
     * openMain poll this until the fleet appears.
     */
    static List<String> markerTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        GoogleMap map = map(main);
        if (map != null) {
            for (Marker marker : map.getMarkers()) {
                if (marker.isVisible()) titles.add(marker.getTitle());
            }
        }
        return titles;
    }

    /**
     * Unlike markerTitles, this also matches hidden markers and returns the first one whose title
     * is equal. It needs the map to exist, so it is used only after openMain.
     */
    static Marker marker(MainActivity main, String title) {
        for (Marker marker : map(main).getMarkers()) {
            if (title.equals(marker.getTitle())) return marker;
        }
        throw new AssertionError("no marker " + title);
    }

    /** Lets the screen's delayed steps (a row's tap delay) run: the clock moves on a second. */
    static void settle() {
        // idleFor on the main looper advances Robolectric's clock one second and runs the messages
        // due by then. The short wait that follows gives work posted from elsewhere time to land.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Screens.waitFor(() -> false, 300);
    }

    /** The texts of shown TextViews under a view. */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    /**
     * Walks the tree depth first and drops any subtree that is not VISIBLE, so a GONE or INVISIBLE
     * parent hides all its children. Non-empty TextView texts are added in tree order. When views
     * is non-null, every direct child of a RecyclerView, that is each list row, is also recorded.
     * texts passes null here; row passes a list and throws the texts away.
     */
    static void collect(View view, List<String> out, List<View> views) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (views != null && child.getParent() instanceof androidx.recyclerview.widget.RecyclerView) views.add(child);
                collect(child, out, views);
            }
        }
    }

    /** The list row showing the given name. */
    static View row(View list, String name) {
        // Because rows come from collect, only visible rows are candidates. The first row whose
        // own visible texts contain the exact name is returned. On failure, the message prints the
        // whole list's texts to show what was on screen.
        List<View> rows = new ArrayList<>();
        collect(list, new ArrayList<>(), rows);
        for (View row : rows) {
            if (texts(row).contains(name)) return row;
        }
        throw new AssertionError("no row " + name + " in " + texts(list));
    }

    @Test
    public void mainScreenShowsTheFleetFiltersItAndShowsTheChosenObject() throws Exception {
        MainActivity main = openMain();
        View list = main.findViewById(R.id.listContainer);
        // cars, a base, a hotel and an office on the map and in the list
        for (String name : new String[]{"Toyota Corolla WX 1234A", "Skoda Fabia WX 5678B", "Baza Mokotów", "Hotel Centrum", "Biuro Wola"}) {
            assertTrue(name, markerTitles(main).contains(name));
        }
        assertTrue(texts(list).contains("Hotel Centrum"));
        assertTrue(texts(list).contains("Skoda Fabia WX 5678B"));

        // type filter: the cars leave the map and the list, the others stay
        main.findViewById(R.id.carSharingChip).performClick();
        // The condition never holds, so the call serves only as a timed pause while the screen
        // refilters.
        Screens.waitFor(() -> false, 300);
        assertFalse(markerTitles(main).contains("Toyota Corolla WX 1234A"));
        assertFalse(texts(list).contains("Skoda Fabia WX 5678B"));
        assertTrue(markerTitles(main).contains("Hotel Centrum"));
        main.findViewById(R.id.carSharingChip).performClick();
        Screens.waitFor(() -> false, 300);
        assertTrue(markerTitles(main).contains("Toyota Corolla WX 1234A"));

        // choose one in the list: its details show in the panel, and it leaves the list
        row(list, "Renault Zoe WX 9012C").performClick();
        settle();
        View selected = main.findViewById(R.id.selectedObjView);
        assertEquals(View.VISIBLE, selected.getVisibility());
        assertTrue(texts(selected).toString(), texts(selected).contains("Renault Zoe WX 9012C"));
        // The chosen object is expected to leave the list while it sits in the selected panel.
        assertFalse(texts(list).contains("Renault Zoe WX 9012C"));

        // choose one on the map
        map(main).clickMarker(marker(main, "Skoda Fabia WX 5678B"));
        Screens.waitFor(() -> false, 300);
        assertTrue(texts(selected).toString(), texts(selected).contains("Skoda Fabia WX 5678B"));

        // "for sale" filter: only the car on sale stays
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_filter));
        Screens.waitFor(() -> false, 300);
        assertTrue(markerTitles(main).toString(), markerTitles(main).contains("Opel Astra WX 3456D"));
        assertFalse(markerTitles(main).contains("Skoda Fabia WX 5678B"));
        assertFalse(markerTitles(main).contains("Hotel Centrum"));
    }
}
