package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.soldarel.commands.ObjectCommands;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CoffeeGenerationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CoffeeListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.alttaxishared.views.PaymentSelectionView;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.services.BTCarControlService;
import standin.CoffeeMachineModule;
import start.AppTest;
import start.Screens;

/** The coffee machine: menu, order, and brewing over the Bluetooth car-control link. */
public class CoffeeJobsTest extends AppTest {
    static final int MACHINE = 501;

    @Before
    public void freshProcess() throws Exception {
        SignInTest.forgetEarlierTests();
    }

    /**
     * As Screens.waitFor, but the main looper's clock follows the wall clock (the app's delayed posts come due),
     * and each service the app asked Android to start is created and started.
     */
    static boolean waitLive(BooleanSupplier condition, long millis) {
        return Screens.waitLive(CoffeeJobsTest::startRequestedServices, condition, millis);
    }

    /** The services running, one per class as Android keeps them. */
    static final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.LinkedHashMap<>();

    /** Android's part: creates each service the app asked for once, and hands it every further start request. */
    @SuppressWarnings("unchecked")
    static void startRequestedServices() {
        Intent intent;
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            org.robolectric.android.controller.ServiceController<?> running = services.get(name);
            if (running != null && !(running.get() instanceof BTCarControlService && ((BTCarControlService) running.get()).isStopped())) {
                running.withIntent(intent).startCommand(0, services.size() + 1);
                continue;
            }
            try {
                services.put(name, Robolectric.buildService((Class<? extends android.app.Service>) Class.forName(name), intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    @After
    public void stopServices() {
        for (org.robolectric.android.controller.ServiceController<?> running : services.values()) {
            running.destroy();
        }
        services.clear();
    }

    static CoffeeMachineModule machine() {
        return new CoffeeMachineModule(AppContext.getInstance().getObj(MACHINE).UUID, "00:11:22:33:55:01", "00000000000000000000000000000000");
    }

    /** Signs in, lets the fleet arrive and opens the machine's menu the way CoffeeListActivity.start does. */
    ActivityController<CoffeeListActivity> openMenu() throws Exception {
        LoginActivity login = launch();
        signIn(login, COMPANY, USER, PASSWORD);
        GattRadio.bluetoothOn();
        RentHost.open(MACHINE);
        Intent intent = new Intent(login, CoffeeListActivity.class).putExtra("OBJ_ID_KEY", MACHINE);
        return Robolectric.buildActivity(CoffeeListActivity.class, intent).setup();
    }

    /** Orders the drink in the given menu row with the default settings and opens the brewing screen. */
    static ActivityController<CoffeeGenerationActivity> order(ActivityController<CoffeeListActivity> menu, int row) {
        RecyclerView rows = menu.get().findViewById(R.id.recyclerView);
        Screens.waitFor(() -> rows.findViewHolderForAdapterPosition(row) != null, 2000);
        rows.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.coffeeSecondButton).performClick();
        Intent next = RentHost.started(menu.get(), CoffeeGenerationActivity.class, 3000);
        menu.pause();
        return Robolectric.buildActivity(CoffeeGenerationActivity.class, next).setup();
    }

    /** Ticks the cup box, confirms, and the scanner (as Android runs it: this screen paused meanwhile) reads the code. */
    static void scanCode(ActivityController<CoffeeGenerationActivity> screen, String code) {
        Activity activity = screen.get();
        ((CheckBox) activity.findViewById(R.id.cupCheckBox)).setChecked(true);
        activity.findViewById(R.id.confirm_button).performClick();
        Intent scan = null;
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (started.intent.getComponent() != null && started.intent.getComponent().getClassName().contains("CaptureActivity")) {
                scan = started.intent;
            }
        }
        assertTrue("the code scanner was not opened", scan != null);
        screen.pause();
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        screen.resume();
    }

    static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.statusTextView)).getText().toString();
    }

    @Test
    public void espressoFromTheMenuIsBrewedByTheMachineWithTheSettingsTheAppSent() throws Exception {
        ActivityController<CoffeeListActivity> menu = openMenu();
        GattRadio<CoffeeMachineModule> radio = new GattRadio<>(machine());
        assertTrue(Screens.visibleTexts(menu.get()).toString(), Screens.visibleTexts(menu.get()).contains("Espresso"));

        ActivityController<CoffeeGenerationActivity> screen = order(menu, 0);
        CoffeeGenerationActivity brewing = screen.get();
        assertEquals("Espresso", ((TextView) brewing.findViewById(R.id.coffee_active_name_text)).getText().toString());
        PaymentSelectionView payment = brewing.findViewById(R.id.paymentSelectionView);
        // the user stands at the machine: its beacon is in range, and the payment method is there
        assertTrue(radio.waitFor(() -> payment.getSelectedPaymentData() != null && brewing.getPendingState() != null
                && brewing.getPendingState().isCarReady(), 15000));

        scanCode(screen, MACHINE + "/lobby");
        String done = brewing.getString(R.string.coffee_done);
        assertTrue(status(brewing), radio.waitFor(() -> done.equals(status(brewing)), 40000));

        List<CoffeeMachineModule.Order> orders = radio.module.getOrders();
        assertEquals(1, orders.size());
        CoffeeMachineModule.Order espresso = orders.get(0);
        assertEquals(1, espresso.type);
        assertEquals(payment.getSelectedPaymentData().PaymentId, espresso.paymentType);
        // 50% of Espresso's ranges: volume 50..55 to a multiple of five, beans 10..13, temperature 75..95
        assertEquals(55, espresso.settings.get("Volume").getAsInt());
        assertEquals(11, espresso.settings.get("Beans").getAsInt());
        assertEquals(85, espresso.settings.get("Temperature").getAsInt());
        assertEquals(6, espresso.stage);
        assertEquals(View.VISIBLE, brewing.findViewById(R.id.coffeeProgressView).getVisibility());

        // the machine's open command (a coffee request) answers its caller: over Bluetooth, and as a failure without it
        assertEquals("ok", openMachine(brewing, brewing.getPendingState(), radio));
        assertEquals(-105, openMachine(brewing, null, radio));
    }

    static Object openMachine(Activity activity, CarControlActivity.CarServiceConnection link, GattRadio<?> radio) {
        AtomicReference<Object> answer = new AtomicReference<>();
        ObjectCommands.openObject(activity, link, 0, AppContext.getInstance().getObj(MACHINE), null, false, false, false, new RequestEngine.Callback<Void>() {
            public void onSuccess(Void v) { answer.set("ok"); }
            public void onError(int errorCode) { answer.set(errorCode); }
            public void onFinished() { }
        }, null);
        radio.waitFor(() -> answer.get() != null, 20000);
        return answer.get();
    }
}
