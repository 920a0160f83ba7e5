package jobs;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

import app.controller.RentActionsLoader;
import app.dashboard.viewmodel.AppContext;
import app.history.tasks.RequestEngine;
import app.selneria.engine.SelneRiaEngine;
import pl.cysavo.pda.android.alttaxishared.activities.BaseOrderActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.alttaxishared.data.ReservationData;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import start.Screens;

/**
 * The rent jobs' host screen in the tests: a rent screen holding the same controller the main screen holds
 * (RentActionsLoader), so the tests drive consume/open/close/finish the way the main screen does without it.
 */
public class RentHost extends BaseOrderActivity {
    private ProgressLayout progress;

    @Override
    protected RentActionsLoader createTripManager() {
        return new RentActionsLoader(this, this);
    }

    public RentActionsLoader rentController() {
        return (RentActionsLoader) super.getTripManager();
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        progress = new ProgressLayout(this);
        setContentView(progress);
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return progress;
    }

    @Override
    protected boolean isLocationRequired() {
        return false;
    }

    @Override
    protected FrameLayout getOverlayContainer() {
        return null;
    }

    @Override
    protected boolean usesObjData() {
        return false;
    }

    @Override
    public boolean isRentScreenActive() {
        return false;
    }

    /** Opens the host and lets the fleet data arrive (the sync service the screen asks Android to start). */
    static RentHost open(int objId) throws Exception {
        RentHost host = Robolectric.buildActivity(RentHost.class, new Intent()).setup().get();
        startRequestedServices();
        Screens.waitFor(() -> AppContext.getInstance().getObjectData(objId) != null, 15000);
        return host;
    }

    /** Android's part: creates and starts each service the app asked for. */
    @SuppressWarnings("unchecked")
    static void startRequestedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** As Screens.waitFor, but the main looper's clock runs with the wall clock, so the app's delayed retries come due. */
    static boolean waitRunning(java.util.function.BooleanSupplier condition, long millis) {
        return Screens.waitFor(() -> {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.getAsBoolean();
        }, millis);
    }

    /** The next screen of the given kind the app asked Android to start (earlier other requests, e.g. the sign-in's, are passed over). */
    static Intent started(Activity from, Class<? extends Activity> kind, long millis) {
        AtomicReference<Intent> found = new AtomicReference<>();
        waitRunning(() -> {
            Intent intent;
            while (found.get() == null && (intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && kind.getName().equals(intent.getComponent().getClassName())) {
                    found.set(intent);
                }
            }
            return found.get() != null;
        }, millis);
        return found.get();
    }

    /** The intent with the given action the screen started for a result (others it started, e.g. Bluetooth's, are passed over). */
    static Intent startedForResult(Activity from, String action) {
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        while ((next = Shadows.shadowOf(from).getNextStartedActivityForResult()) != null) {
            if (action.equals(next.intent.getAction())) {
                return next.intent;
            }
        }
        return null;
    }

    /** Waits for a shown app dialog (AlertDialog) and returns it. */
    static androidx.appcompat.app.AlertDialog waitForAlert(long millis) {
        Screens.waitFor(() -> latestAlert() != null, millis);
        return latestAlert();
    }

    static androidx.appcompat.app.AlertDialog latestAlert() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d instanceof androidx.appcompat.app.AlertDialog && d.isShowing() ? (androidx.appcompat.app.AlertDialog) d : null;
    }

    static String message(androidx.appcompat.app.AlertDialog dialog) {
        android.widget.TextView text = dialog.findViewById(android.R.id.message);
        return text != null ? String.valueOf(text.getText()) : null;
    }

    /** Presses a button of the dialog as the user does. */
    static void press(androidx.appcompat.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        Screens.waitFor(() -> false, 200);
    }

    /** Presses the dialog's button that reads the given label, as the user picks it by its text. */
    static void press(androidx.appcompat.app.AlertDialog dialog, String label) {
        for (int which : new int[] {android.content.DialogInterface.BUTTON_POSITIVE, android.content.DialogInterface.BUTTON_NEGATIVE}) {
            if (label.contentEquals(dialog.getButton(which).getText())) {
                press(dialog, which);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    /** Answers every shown question of the condition questionnaire not answered yet (ticks the box, or picks the best face). */
    static void tickAllAnswers(Activity screen) {
        java.util.List<android.view.View> boxes = new java.util.ArrayList<>();
        collect(screen.findViewById(pl.cysavo.pda.android.easysharebusiness.R.id.objStateView), boxes);
        for (android.view.View box : boxes) {
            if (box instanceof android.widget.CompoundButton) {
                if (box.isShown() && !((android.widget.CompoundButton) box).isChecked()) {
                    box.performClick();
                }
            } else if (box.isShown()) {
                // a five-faces question: the best face
                android.view.ViewGroup faces = (android.view.ViewGroup) box;
                faces.getChildAt(faces.getChildCount() - 1).performClick();
            }
        }
    }

    private static void collect(android.view.View view, java.util.List<android.view.View> out) {
        if (view.getId() == pl.cysavo.pda.android.easysharebusiness.R.id.answerCheckBox
                || view.getId() == pl.cysavo.pda.android.easysharebusiness.R.id.faceButtons) {
            out.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** A rent in use: the car booked and its usage started through the engine calls the app makes, the car left open. */
    static RentData startedRent(standin.ApiServer server, int objId) {
        RentData booked = reserve(objId);
        AtomicReference<RentData> result = new AtomicReference<>();
        SelneRiaEngine.startUsage(booked.ShipmentId, null, true, null, new RequestEngine.Callback<RentData>() {
            @Override
            public void onSuccess(RentData data) {
                result.set(data);
            }

            @Override
            public void onError(int errorCode) {
                throw new AssertionError("usage refused: " + errorCode);
            }

            @Override
            public void onFinished() {
            }
        });
        Screens.waitFor(() -> result.get() != null, 10000);
        com.google.gson.JsonObject state = server.getStore().inputStates.get(objId);
        state.addProperty("LocksOpen", true);
        state.addProperty("StarterLock", false);
        return result.get();
    }

    /** The main screen opened after the sign-in, with the services it binds; close() ends both as Android would. */
    static final class Main {
        final start.HostServices services = new start.HostServices();
        org.robolectric.android.controller.ActivityController<pl.cysavo.pda.android.alttaxishared.activities.MainActivity> controller;

        pl.cysavo.pda.android.alttaxishared.activities.MainActivity get() {
            return controller.get();
        }

        /** The app's preferences singleton is read again (a fresh install); the device is in central Warsaw. */
        Main prepare() throws Exception {
            start.AppTest.freshPreferences();
            Screens.placeDevice();
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
            services.prepare();
            return this;
        }

        /** Launches the main screen the sign-in asked for and waits until it holds the fleet. */
        Main open(Intent afterSignIn, int objId) throws Exception {
            controller = Robolectric.buildActivity(pl.cysavo.pda.android.alttaxishared.activities.MainActivity.class, afterSignIn).setup();
            services.runStarted();
            Screens.waitFor(() -> AppContext.getInstance().getObj(objId) != null
                    && AppContext.getInstance().getObj(objId).LastSampleRec != null && rents() != null, 15000);
            return this;
        }

        /** The screen's controller (the same RentActionsLoader the screen drives). */
        RentActionsLoader controllerOfScreen() {
            try {
                java.lang.reflect.Method m = pl.cysavo.pda.android.alttaxishared.activities.MainActivity.class.getDeclaredMethod("getTripManager");
                m.setAccessible(true);
                return (RentActionsLoader) m.invoke(get());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        /** Taps the object's marker on the (stand-in) map, as a user picks it. */
        void tapMarker(String title) {
            try {
                java.lang.reflect.Field f = pl.cysavo.pda.android.alttaxishared.activities.MainActivity.class.getDeclaredField("mapManager");
                f.setAccessible(true);
                Object manager = f.get(get());
                com.google.android.gms.maps.GoogleMap map = (com.google.android.gms.maps.GoogleMap) manager.getClass().getMethod("getHost").invoke(manager);
                for (com.google.android.gms.maps.model.Marker marker : map.getMarkers()) {
                    if (title.equals(marker.getTitle())) {
                        map.clickMarker(marker);
                        Screens.waitFor(() -> false, 300);
                        return;
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            throw new AssertionError("no marker " + title);
        }

        /** The texts the selected-object panel shows (empty while it is hidden). */
        java.util.List<String> selectedPanel() {
            java.util.List<String> out = new java.util.ArrayList<>();
            texts(get().findViewById(pl.cysavo.pda.android.easysharebusiness.R.id.selectedObjView), out);
            return out;
        }

        private static void texts(android.view.View view, java.util.List<String> out) {
            if (view.getVisibility() != android.view.View.VISIBLE) {
                return;
            }
            if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
                out.add(((android.widget.TextView) view).getText().toString());
            }
            if (view instanceof android.view.ViewGroup) {
                for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    texts(((android.view.ViewGroup) view).getChildAt(i), out);
                }
            }
        }

        pl.cysavo.pda.android.alttaxishared.data.RentDataList rents() {
            return controllerOfScreen().getRentDataList();
        }

        void close() {
            // the services' loops end first; an answer already on its way still reaches the open screen
            services.stopAll();
            Screens.waitFor(() -> false, 500);
            if (controller != null) {
                try {
                    controller.pause().stop().destroy();
                } catch (RuntimeException e) {
                    // already gone
                }
            }
        }
    }

    /** Books the car now through the engine call the app makes (/rent/startReservation). */
    static RentData reserve(int objId) {
        AtomicReference<RentData> result = new AtomicReference<>();
        SelneRiaEngine.startReservation(new ReservationData(ReservationData.FareKinds.Standard, objId, 0, 0, 0, null, false, null, null),
                new RequestEngine.Callback<RentData>() {
                    @Override
                    public void onSuccess(RentData data) {
                        result.set(data);
                    }

                    @Override
                    public void onError(int errorCode) {
                        throw new AssertionError("reservation refused: " + errorCode);
                    }

                    @Override
                    public void onFinished() {
                    }
                });
        Screens.waitFor(() -> result.get() != null, 10000);
        return result.get();
    }
}
