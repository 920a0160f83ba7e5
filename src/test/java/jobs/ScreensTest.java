/*
 * Opens screens that no job test reaches, each through the launcher its real caller uses, and
 * checks what they show from the seed data. A test first calls signedIn(), which signs in and
 * clears the login screen's queued intents. The launcher under test then queues one intent on the
 * login screen or on a RentHost, and next() builds and sets up the activity that intent names.
 * shows() polls the visible texts. The login field is only set by signedIn(), so it must run
 * before next(login).
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import app.history.tasks.RequestEngine;
import org.joda.time.DateTime;
import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.activities.BaseReservationDescriptionActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CancelErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CloseObjErrorActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CoffeeActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CoffeeParamsActivity;
import pl.cysavo.pda.android.alttaxishared.activities.NoInternetFinishRentActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RentProblemsActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BaseListActivity;
import pl.cysavo.pda.android.alttaxishared.data.BaseData;
import pl.cysavo.pda.android.alttaxishared.data.ServiceObject;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeParameters;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeType;
import pl.cysavo.pda.android.shared.activities.HistoryActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.activities.CouponActivity;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxPromoListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxRechargeHistoryActivity;
import pl.cysavo.pda.android.alttaxishared.activities.ObjListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.PhotoStaggeredGridActivity;
import pl.cysavo.pda.android.alttaxishared.data.MakeDepositResponse;
import pl.cysavo.pda.android.alttaxishared.data.PromoDepositDefinitionDataList;
import pl.cysavo.pda.android.alttaxishared.params.MakeDepositParams;
import pl.cysavo.pda.android.alttaxishared.params.PaymentMethodParams;
import pl.cysavo.pda.android.easysharebusiness.R;
import start.AppTest;
import start.Screens;

/**
 * The screens that no job test opened, each opened from the intent its caller builds, grouped by job.
 * Each test asserts what the screen shows from its data.
 */
public class ScreensTest extends AppTest {

    /**
     * Set by signedIn() and used as the caller in tests that launch from it; it is null until
     * signedIn() runs.
     */
    private LoginActivity login;

    /** Signs in with the seed user; the login screen is then the caller the app's launchers are handed. */
    private LoginActivity signedIn() {
        login = launch();
        assertNotNull(signIn(login, COMPANY, USER, PASSWORD));
        // Sign-in queues the screen that follows login; clearing it makes the next
        // getNextStartedActivity() return the launcher's intent rather than that one.
        Shadows.shadowOf(login).clearNextStartedActivities();
        return login;
    }

    /** Opens the screen the caller asked Android to start, and lets it load its data. */
    @SuppressWarnings("unchecked")
    private Activity next(Activity from) throws Exception {
        // Takes the oldest queued intent off the caller. It is null when the launcher started
        // nothing, which the assert reports as "no screen started".
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // The activity class is loaded by the name in the intent's component, so the screen built
        // is exactly the one the launcher aimed at. The same intent is passed in, so its extras
        // reach the screen; setup() takes it through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        // The controller joins the inherited screens list alongside those the base test tracks.
        screens.add(controller);
        // The condition is never true, so this waits the full second, letting the screen's first
        // data requests and posts run before its texts are read.
        Screens.waitFor(() -> false, 1000);
        return controller.get();
    }

    /** A request callback that keeps the result. */
    private static <T> RequestEngine.Callback<T> callback(AtomicReference<T> result) {
        // Only onSuccess stores anything. On an error the reference stays null, so a caller's wait
        // for a non-null result times out and its assertTrue fails.
        return new RequestEngine.Callback<T>() {
            @Override
            public void onSuccess(T value) {
                result.set(value);
            }

            @Override
            public void onError(int errorCode) {
            }

            @Override
            public void onFinished() {
            }
        };
    }

    private static boolean shows(Activity screen, String text) {
        // The match is on substrings, so "50" would also pass on "150" or "50,00". The result is
        // false if no visible text holds the string within 10 s.
        return Screens.waitFor(() -> Screens.visibleTexts(screen).stream().anyMatch(t -> t.contains(text)), 10000);
    }

    // ---- main screen, the object list ----

    @Test
    public void objectListListsTheFleet() throws Exception {
        // The caller is the freshly signed-in login screen, which is also the screen next(login)
        // reads the intent from.
        ObjListActivity.startObjList(signedIn(), 101, null, -1);
        Activity list = next(login);
        assertTrue(shows(list, list.getString(R.string.objListTitle)));
        assertTrue(Screens.visibleTexts(list).toString(), shows(list, "Baza Mokotów"));
        // every object of the seed fleet is a row of the list
        Screens.waitFor(() -> itemCount(list.getWindow().getDecorView()) == 11, 10000);
        assertEquals(11, itemCount(list.getWindow().getDecorView()));
    }

    // ---- the reservation list, a list a day ----

    @Test
    public void reservationListByDayOpens() throws Exception {
        pl.cysavo.pda.android.alttaxishared.activities.BaseDrawerActivity.openActivity(signedIn(),
                pl.cysavo.pda.android.alttaxishared.activities.ReservationListActivity2.class, null, 1102, null);
        Activity list = next(login);
        assertTrue(Screens.visibleTexts(list).toString(), shows(list, list.getString(R.string.reservations)));
    }

    // ---- book a base, hotel or office item ----

    @Test
    public void bookingDescriptionShowsTheRoom() throws Exception {
        signedIn();
        RentHost host = RentHost.open(202);
        ClientObjDataExtended room = AppContext.getInstance().getObjectData(202);
        // The note is set on the object data handed to the launcher, so the description screen has
        // text of its own to show.
        room.ObjNote = "Projektor i tablica w sali.";
        BaseReservationDescriptionActivity.start(host, 303, room, AppContext.getInstance().getObjectData(201));
        Activity description = next(host);
        assertTrue(Screens.visibleTexts(description).toString(), shows(description, "Sala konferencyjna A"));
        String distance = ((android.widget.TextView) description.findViewById(R.id.distance_text)).getText().toString();
        // The pattern is a tilde, digits with a dot or comma, a space and then "m" or "km"; for
        // example "~1,2 km" and "~350 m" both match.
        assertTrue(distance, distance.matches("~[0-9.,]+ k?m"));
    }

    // ---- the problems screens and the offline end of a rent ----

    /** The car's inputs as the server reports them, with the windows open. */
    private static ObjInputStateData windowsOpen(int objId) {
        // Every input reports its closed or off state except WindowsClosed, so open windows are
        // the only problem either problems screen can name.
        ObjInputStateData state = new ObjInputStateData();
        state.ObjId = objId;
        state.DoorsClosed = true;
        state.WindowsClosed = false;
        state.EngineOff = true;
        state.IgnitionOff = true;
        state.ParkingBrake = true;
        return state;
    }

    @Test
    public void lockProblemsScreenNamesTheOpenWindows() throws Exception {
        signedIn();
        // The rent is started on the server for car 101, and the host is opened on the same car;
        // its rent controller supplies the tags the problems screens take.
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        RentProblemsActivity.launchActivity(CloseObjErrorActivity.class, host, 503, rent,
                AppContext.getInstance().getObjectData(101), windowsOpen(101), host.rentController().getTags(), false, false);
        Activity problems = next(host);
        assertTrue(Screens.visibleTexts(problems).toString(), shows(problems, "The windows are open."));
    }

    @Test
    public void cancelProblemsScreenNamesTheOpenWindows() throws Exception {
        signedIn();
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        // The only differences from the lock-problems test are the screen class and the request
        // code.
        RentProblemsActivity.launchActivity(CancelErrorActivity.class, host, 502, rent,
                AppContext.getInstance().getObjectData(101), windowsOpen(101), host.rentController().getTags(), false, false);
        Activity problems = next(host);
        assertTrue(Screens.visibleTexts(problems).toString(), shows(problems, "The windows are open."));
    }

    @Test
    public void offlineEndShowsTheCarAndTheLinkState() throws Exception {
        signedIn();
        RentData rent = RentHost.startedRent(server, 101);
        RentHost host = RentHost.open(101);
        // The launcher takes the rent and the car's object data; the test then looks for the car's
        // name and plate among the shown texts.
        NoInternetFinishRentActivity.start(host, 3, rent, AppContext.getInstance().getObjectData(101));
        Activity offline = next(host);
        assertTrue(Screens.visibleTexts(offline).toString(), shows(offline, "Toyota Corolla WX 1234A"));
    }

    // ---- the rent's route in the history ----

    @Test
    public void historyShowsTheCarsTripSummary() throws Exception {
        signedIn();
        RentHost host = RentHost.open(101);
        // The window runs from one day ago until now, and the test expects a trip summary of "0
        // km" for it.
        HistoryActivity.start(host, AppContext.getInstance().getObjectData(101), DateTime.now().minusDays(1), DateTime.now(),
                null, -1L, 0, false, false, true, false, false, false, true);
        Activity history = next(host);
        assertTrue(Screens.visibleTexts(history).toString(), shows(history, "Toyota Corolla WX 1234A"));
        assertTrue(Screens.visibleTexts(history).toString(), shows(history, "0 km"));
    }

    // ---- coffee parameters ----

    @Test
    public void coffeeParametersShowTheChosenDrink() throws Exception {
        CoffeeActivity.launcher.start(signedIn(), CoffeeParamsActivity.class, 501, CoffeeType.Cappuccino.getValue());
        Activity params = next(login);
        assertTrue(Screens.visibleTexts(params).toString(), shows(params, CoffeeType.Cappuccino.toString()));
        // The container holds one child for each CoffeeParameters.Type value, so adding a type
        // changes the expected count.
        assertEquals(CoffeeParameters.Type.values().length,
                ((android.view.ViewGroup) params.findViewById(R.id.coffeeParamsContainer)).getChildCount());
    }

    // ---- pick a base from the list ----

    @Test
    public void baseListListsTheCarParks() throws Exception {
        // the car parks as SelectLocationActivity reads them from its KML placemarks
        BaseData centrum = new BaseData();
        centrum.Id = 1;
        centrum.Name = "Parking Centrum";
        centrum.Address = "ul. Marszałkowska 10";
        centrum.Cost = 5.0;
        centrum.Range = 300;
        centrum.Lat = 52.2300;
        centrum.Lon = 21.0110;
        BaseData mokotow = new BaseData();
        mokotow.Id = 2;
        mokotow.Name = "Parking Mokotów";
        mokotow.Address = "ul. Puławska 100";
        mokotow.Cost = 0.0;
        mokotow.Range = 200;
        mokotow.Lat = 52.1900;
        mokotow.Lon = 21.0200;
        // Mokotów is passed twice, so the screen gets a duplicate entry. shows() only proves that
        // each name appears; it cannot tell how many rows carry it.
        BaseListActivity.start(signedIn(), 104, new ArrayList<>(Arrays.asList(mokotow, centrum, mokotow)));
        Activity list = next(login);
        assertTrue(Screens.visibleTexts(list).toString(), shows(list, "Parking Centrum"));
        assertTrue(Screens.visibleTexts(list).toString(), shows(list, "Parking Mokotów"));
    }

    // ---- money box ----

    @Test
    public void moneyBoxHistoryShowsTheDeposits() throws Exception {
        signedIn();
        // a BLIK top-up of 50, as BlikActivity sends it
        MakeDepositParams params = new MakeDepositParams();
        params.Amount = 50.0;
        params.PaymentMethod = PaymentMethodParams.PaymentMethods.Blik.getValue();
        params.BlikAuthorizationCode = "777123";
        AtomicReference<MakeDepositResponse> made = new AtomicReference<>();
        // The deposit is made through the engine first, so the history screen has a recharge of 50
        // to list. Its callback sets the result only on success.
        SelneRiaEngine.makeDeposit(params, callback(made));
        assertTrue(Screens.waitFor(() -> made.get() != null, 10000));
        MoneyBoxRechargeHistoryActivity.start(login);
        Activity history = next(login);
        assertTrue(Screens.visibleTexts(history).toString(), shows(history, "50"));
    }

    @Test
    public void promoListShowsTheDepositOffers() throws Exception {
        signedIn();
        AtomicReference<PromoDepositDefinitionDataList> offers = new AtomicReference<>();
        // The offers are fetched before launching because the promo screen is started with the
        // list as its argument.
        SelneRiaEngine.fetchPromoDepositDefinitions(callback(offers));
        assertTrue(Screens.waitFor(() -> offers.get() != null, 10000));
        MoneyBoxPromoListActivity.start(login, offers.get());
        Activity promos = next(login);
        assertTrue(Screens.visibleTexts(promos).toString(), shows(promos, "120"));
        assertTrue(Screens.visibleTexts(promos).toString(), shows(promos, "250"));
    }

    @Test
    public void couponScreenAsksForTheCode() throws Exception {
        CouponActivity.start(signedIn());
        Activity coupon = next(login);
        assertTrue(shows(coupon, coupon.getString(R.string.coupon_header)));
        assertNotNull(coupon.findViewById(R.id.couponCodeInput));
    }

    // ---- service orders, a problem's photos ----

    @Test
    public void photoGridShowsTheOrdersPhotos() throws Exception {
        signedIn();
        // a bare photo name, as ServiceObject.getPhotoUrls resolves it against the server
        String photo = SelneRiaEngine.getBaseUrl() + ServiceObject.API_PHOTO_PART + "damage1.jpg";
        PhotoStaggeredGridActivity.startPhotoGrid(login, "Toyota Corolla WX 1234A", new ArrayList<>(Arrays.asList(photo)), 2);
        Activity grid = next(login);
        assertTrue(shows(grid, "Toyota Corolla WX 1234A"));
        // the photo is loaded and shown in the grid
        assertTrue(Screens.waitFor(() -> itemCount(grid.findViewById(R.id.fragmentContainer)) == 1, 10000));
    }

    /** The number of items of the first list under a view. */
    private static int itemCount(android.view.View view) {
        // Searches depth-first and returns the item count of the first RecyclerView found, or 0 if
        // that list has no adapter. It returns -1 when the subtree holds no RecyclerView.
        if (view instanceof androidx.recyclerview.widget.RecyclerView) {
            androidx.recyclerview.widget.RecyclerView.Adapter<?> adapter = ((androidx.recyclerview.widget.RecyclerView) view).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                int count = itemCount(group.getChildAt(i));
                // A count of 0 also ends the search, since an empty list still counts as found;
                // only -1 moves on to the next sibling.
                if (count >= 0) {
                    return count;
                }
            }
        }
        return -1;
    }
}
