package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import app.dashboard.viewmodel.AppContext;
import pl.cysavo.pda.android.alttaxishared.activities.RentQuestionnaireActivity;
import pl.cysavo.pda.android.alttaxishared.data.RentData;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.activities.CarControlActivity;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import standin.BleCarModule;
import standin.Store;
import start.AppTest;

/**
 * The Bluetooth car control service during a rent: it ranges the rented car's beacon, links to the car's
 * module, sends the app's command over the link and takes the input state the module answers.
 */
public class BluetoothCarServiceJobTest extends AppTest {
    static final int CAR = 101;
    static final String ADDRESS = "00:11:22:33:41:01";

    @Before
    public void freshProcess() throws Exception {
        SignInTest.forgetEarlierTests();
    }

    @After
    public void stopServices() {
        for (org.robolectric.android.controller.ServiceController<?> running : CoffeeJobsTest.services.values()) {
            running.destroy();
        }
        CoffeeJobsTest.services.clear();
    }

    /** The car's module reporting the car's present input state (as the server knows it), under the given key. */
    BleCarModule carModule(String keyHex) {
        JsonObject state = server.getStore().inputStates.get(CAR);
        String[] bits = {"DoorsClosed", "WindowsClosed", "EngineOff", "IgnitionOff", "StarterLock", "LocksOpen", "AccessoryIgnition",
                "HazardLights", "DippedBeam", "ParkingBrake", "EngineHoodOpen", "AutoGearboxStateP", "KeyProtected", "IsLowFuel"};
        int flags = 0;
        for (int i = 0; i < bits.length; i++) {
            flags |= Store.bool(state, bits[i]) ? 1 << i : 0;
        }
        return new BleCarModule(AppContext.getInstance().getObj(CAR).UUID, ADDRESS, keyHex, new byte[] {(byte) flags, (byte) (flags >> 8)});
    }

    /**
     * The car reserved and unlocked; its start-rent screen binds the car control service, which Android starts, and
     * takes the rent's Bluetooth data when the service reports its beacons ready.
     */
    RentQuestionnaireActivity startScreenWithService(GattRadio<BleCarModule>[] radio, String keyHex) throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        GattRadio.bluetoothOn();
        RentData rent = RentHost.reserve(CAR);
        RentHost host = RentHost.open(CAR);
        assertEquals(AppContext.getInstance().getObj(CAR).UUID, rent.BTData.get(0).UUID);
        ClientObjDataExtended car = AppContext.getInstance().getObjectData(CAR);
        RentQuestionnaireActivity start = (RentQuestionnaireActivity) StartRentTest.unlockReserved(host, rent, car);
        radio[0] = new GattRadio<>(carModule(keyHex));
        assertTrue(radio[0].waitFor(() -> start.getCarConnection() != null && start.getCarConnection().service != null, 5000));
        // the service's "beacons ready" (it reports it after Bluetooth was cycled): the screen hands over the rent's data
        start.onBtReady();
        return start;
    }

    /** Answers the start questionnaire, confirms it and accepts the message shown; the screen closes. */
    static void confirm(RentQuestionnaireActivity start, GattRadio<BleCarModule> radio) {
        RentHost.tickAllAnswers(start);
        start.findViewById(R.id.confirmButton).performClick();
        assertTrue(radio.waitFor(() -> RentHost.latestAlert() != null, 30000));
        AlertDialog info = RentHost.latestAlert();
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(radio.waitFor(start::isFinishing, 20000));
        assertEquals(Activity.RESULT_OK, shadowOf(start).getResultCode());
    }

    /** The medium the last command done was reported with (1 Bluetooth, 2 the server). */
    int lastCommandMedium() {
        List<Object> actions = server.getStore().reports.get("objActions");
        JsonObject last = (JsonObject) actions.get(actions.size() - 1);
        assertEquals(1, last.get("Result").getAsInt());
        return last.get("Medium").getAsInt();
    }

    @Test
    public void theStarterLockCommandGoesOverTheLinkAndTheCarsNewStateComesBack() throws Exception {
        GattRadio<BleCarModule>[] radio = new GattRadio[1];
        RentQuestionnaireActivity start = startScreenWithService(radio, "00112233445566778899AABBCCDDEEFF");
        CarControlActivity.CarServiceConnection connection = start.getCarConnection();

        // the car's beacon is ranged, the service links to the module, which reports the car's state
        assertTrue(radio[0].waitFor(() -> connection.isConnectedToCar() && connection.getInputState(CAR) != null, 20000));
        assertTrue(connection.isObjInUse(CAR));
        assertTrue(connection.getInputState(CAR).LocksOpen);
        assertTrue(connection.getInputState(CAR).StarterLock);

        // the questionnaire confirmed: the starter lock goes off over the link
        confirm(start, radio[0]);

        assertTrue(radio[0].module.getReceived().toString(), radio[0].module.getReceived().stream().anyMatch(line -> line.matches("\\d+ 2")));
        assertFalse(radio[0].module.isStarterLock());
        ObjInputStateData state = connection.getInputState(CAR);
        assertNotNull(state);
        assertFalse(state.StarterLock);
        assertTrue(state.LocksOpen);
        // the server heard of the command done over Bluetooth
        assertEquals(1, lastCommandMedium());
    }

    @Test
    public void aModuleUnderAnotherKeyIsNotCommandedAndTheCommandGoesOverTheServer() throws Exception {
        GattRadio<BleCarModule>[] radio = new GattRadio[1];
        RentQuestionnaireActivity start = startScreenWithService(radio, "FFEEDDCCBBAA99887766554433221100");
        CarControlActivity.CarServiceConnection connection = start.getCarConnection();

        // linked, but nothing the module answers reads as a state under the rent's key
        assertTrue(radio[0].waitFor(() -> connection.isConnectedToCar() && radio[0].module.isNotifying(), 20000));
        radio[0].waitFor(() -> false, 1000);
        assertNull(connection.getInputState(CAR));

        confirm(start, radio[0]);
        assertTrue(radio[0].module.getReceived().toString(), radio[0].module.getReceived().isEmpty());
        assertTrue(radio[0].module.isStarterLock());
        assertEquals(2, lastCommandMedium());
        assertFalse(Store.bool(server.getStore().inputStates.get(CAR), "StarterLock"));
    }
}
