package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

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
 * Job 38: the Bluetooth car control service during a rent: it ranges the rented car's beacon, links to the car's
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

    /**
     * The radio between the app and the car's module: the module's advertisement reaches the running LE scan, a
     * connection is answered with the module's services (the two standard ones first, then the module's own), what
     * the app writes reaches the module and its answers come back as notifications.
     */
    static class Radio {
        final BleCarModule module;
        final BluetoothDevice device;
        final ConcurrentLinkedQueue<byte[]> written = new ConcurrentLinkedQueue<>();
        final List<BluetoothGattService> table = new ArrayList<>();
        BluetoothGatt gatt;
        BluetoothGattCharacteristic tx;
        byte[] lastConfig;

        Radio(BleCarModule module) {
            this.module = module;
            device = CoffeeJobsTest.adapter().getRemoteDevice(module.getAddress());
        }

        void advertise() throws Exception {
            BluetoothLeScanner scanner = CoffeeJobsTest.adapter().getBluetoothLeScanner();
            if (scanner == null) {
                return;
            }
            ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) module.advertisement());
            for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, record, -62, System.nanoTime()));
            }
        }

        void step() throws Exception {
            advertise();
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            if (!gatts.isEmpty()) {
                BluetoothGatt latest = gatts.get(gatts.size() - 1);
                ShadowBluetoothGatt shadow = shadowOf(latest);
                if (latest != gatt && !shadow.isClosed() && shadow.getGattCallback() != null) {
                    gatt = latest;
                    written.clear();
                    lastConfig = null;
                    shadow.setGattCallback(new Tap(shadow.getGattCallback()));
                    table.clear();
                    table.add(new BluetoothGattService(UUID.fromString("00001800-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
                    table.add(new BluetoothGattService(UUID.fromString("00001801-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY));
                    BluetoothGattService service = new BluetoothGattService(BleCarModule.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                    tx = new BluetoothGattCharacteristic(BleCarModule.TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                    tx.addDescriptor(new BluetoothGattDescriptor(BleCarModule.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
                    BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(BleCarModule.RX,
                            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
                    rx.addDescriptor(new BluetoothGattDescriptor(BleCarModule.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
                    service.addCharacteristic(tx);
                    service.addCharacteristic(rx);
                    table.add(service);
                    for (BluetoothGattService each : table) {
                        shadow.addDiscoverableService(each);
                    }
                    shadow.allowCharacteristicNotification(tx);
                    shadow.allowCharacteristicNotification(rx);
                    shadow.notifyConnection(module.getAddress());
                    return;
                }
            }
            if (gatt == null || shadowOf(gatt).isClosed()) {
                return;
            }
            byte[] config = tx.getDescriptor(BleCarModule.CLIENT_CONFIG).getValue();
            if (config != null && config != lastConfig) {
                lastConfig = config;
                deliver(module.onConfigWritten(config));
            }
            byte[] bytes;
            while ((bytes = written.poll()) != null) {
                deliver(module.onWritten(bytes));
            }
            deliver(module.onTick(System.currentTimeMillis()));
        }

        private void deliver(List<String> frames) {
            for (String frame : frames) {
                tx.setValue(frame.getBytes(StandardCharsets.US_ASCII));
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
            }
        }

        boolean waitFor(BooleanSupplier condition, long millis) {
            return CoffeeJobsTest.waitLive(() -> {
                try {
                    step();
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return condition.getAsBoolean();
            }, millis);
        }

        /** Passes every GATT event on to the app's callback, keeping what the app wrote as it was written. */
        final class Tap extends BluetoothGattCallback {
            final BluetoothGattCallback app;

            Tap(BluetoothGattCallback app) {
                this.app = app;
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            /** The services are listed in the module's attribute-table order (the shadow keeps them in a set). */
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                List<BluetoothGattService> found = ReflectionHelpers.getField(shadowOf(g), "services");
                found.sort(Comparator.comparingInt(table::indexOf));
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                written.add(characteristic.getValue().clone());
                app.onCharacteristicWrite(g, characteristic, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                app.onCharacteristicChanged(g, characteristic);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                app.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
                app.onReadRemoteRssi(g, rssi, status);
            }
        }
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
    RentQuestionnaireActivity startScreenWithService(Radio[] radio, String keyHex) throws Exception {
        signIn(launch(), COMPANY, USER, PASSWORD);
        CoffeeJobsTest.bluetoothOn();
        RentData rent = RentHost.reserve(CAR);
        RentHost host = RentHost.open(CAR);
        assertEquals(AppContext.getInstance().getObj(CAR).UUID, rent.BTData.get(0).UUID);
        ClientObjDataExtended car = AppContext.getInstance().getObjectData(CAR);
        RentQuestionnaireActivity start = (RentQuestionnaireActivity) StartRentTest.unlockReserved(host, rent, car);
        radio[0] = new Radio(carModule(keyHex));
        assertTrue(radio[0].waitFor(() -> start.getCarConnection() != null && start.getCarConnection().service != null, 5000));
        // the service's "beacons ready" (it reports it after Bluetooth was cycled): the screen hands over the rent's data
        start.onBtReady();
        return start;
    }

    /** Answers the start questionnaire, confirms it and accepts the message shown; the screen closes. */
    static void confirm(RentQuestionnaireActivity start, Radio radio) {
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
        Radio[] radio = new Radio[1];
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
        Radio[] radio = new Radio[1];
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
