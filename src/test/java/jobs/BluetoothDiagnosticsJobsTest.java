package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.activities.BluetoothDiagnosticsDeviceActivity;
import pl.cysavo.pda.android.shared.activities.BluetoothDiagnosticsListActivity;
import pl.cysavo.pda.android.shared.fragments.BluetoothObjRecyclerFragment;
import standin.BleCarModule;
import start.AppTest;
import start.Screens;

/** Job 33: Bluetooth diagnostics: device scan list and the device terminal, against a car module stand-in. */
public class BluetoothDiagnosticsJobsTest extends AppTest {

    @Before
    public void freshProcess() throws Exception {
        SignInTest.forgetEarlierTests();
    }

    static BluetoothAdapter adapter() {
        Context app = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The phone: Bluetooth LE present and switched on. */
    static void bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(adapter()).setEnabled(true);
    }

    /**
     * Carries the radio's part between the app's GATT client and the module stand-in: when the app connects, the
     * module's service is offered and the link comes up; what the app writes reaches the module, and the module's
     * answers come back as TX notifications.
     */
    static class Radio {
        final BleCarModule module;
        final BluetoothDevice device;
        BluetoothGatt gatt;
        BluetoothGattCharacteristic tx;
        BluetoothGattCharacteristic rx;
        byte[] lastConfig;
        byte[] lastWrite;

        Radio(BleCarModule module) {
            this.module = module;
            device = adapter().getRemoteDevice(module.getAddress());
            shadowOf(device).setName(module.getBluetoothId());
        }

        /** The module advertises once; the app's running LE scan hears it. */
        void advertise() {
            for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter()).getLeScanCallbacks()) {
                callback.onLeScan(device, -60, module.advertisement());
            }
        }

        /** One step of the radio: answers a new connection and carries what was written since the last step. */
        void step() {
            List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
            if (gatts.isEmpty()) {
                return;
            }
            BluetoothGatt latest = gatts.get(gatts.size() - 1);
            ShadowBluetoothGatt shadow = shadowOf(latest);
            if (latest != gatt && !shadow.isClosed() && shadow.getGattCallback() != null) {
                gatt = latest;
                BluetoothGattService service = new BluetoothGattService(BleCarModule.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
                tx = new BluetoothGattCharacteristic(BleCarModule.TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                        BluetoothGattCharacteristic.PERMISSION_READ);
                tx.addDescriptor(new BluetoothGattDescriptor(BleCarModule.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
                rx = new BluetoothGattCharacteristic(BleCarModule.RX, BluetoothGattCharacteristic.PROPERTY_WRITE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                service.addCharacteristic(tx);
                service.addCharacteristic(rx);
                shadow.addDiscoverableService(service);
                shadow.allowCharacteristicNotification(tx);
                shadow.notifyConnection(module.getAddress());
                return;
            }
            if (gatt == null || shadowOf(gatt).isClosed()) {
                return;
            }
            byte[] config = tx.getDescriptor(BleCarModule.CLIENT_CONFIG).getValue();
            if (config != null && config != lastConfig) {
                lastConfig = config;
                deliver(module.onConfigWritten(config));
            }
            byte[] written = shadowOf(gatt).getLatestWrittenBytes();
            if (written != null && written != lastWrite) {
                lastWrite = written;
                deliver(module.onWritten(written));
            }
        }

        private void deliver(List<String> frames) {
            for (String frame : frames) {
                tx.setValue(frame.getBytes(StandardCharsets.UTF_8));
                shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
            }
        }

        boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
            return ServiceJobsTest.waitLive(() -> {
                step();
                return condition.getAsBoolean();
            }, millis);
        }
    }

    @Test
    public void scanListsTheCarModuleAndTheTerminalShowsWhatItAnswers() throws Exception {
        LoginActivity login = launch();
        signIn(login, COMPANY, USER, PASSWORD);
        shadowOf(login).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        bluetoothOn();
        Radio radio = new Radio(new BleCarModule("CA500000-0102-4C0F-8000-000000000102", "00:11:22:33:44:66", new byte[] {0x0B, 0x01}));
        // the main screen has synced the fleet by now; here a rent screen does it
        RentHost.open(102);
        BluetoothDiagnosticsListActivity list = Robolectric.buildActivity(BluetoothDiagnosticsListActivity.class).setup().get();
        BluetoothObjRecyclerFragment devices = (BluetoothObjRecyclerFragment) list.getSupportFragmentManager().findFragmentById(R.id.bluetooth_obj_list);

        radio.advertise();
        assertTrue(radio.waitFor(() -> devices.getData().size() == 1, 3000));
        assertTrue(Screens.visibleTexts(list).toString(), Screens.visibleTexts(list).toString().contains("Skoda Fabia WX 5678B"));

        RecyclerView rows = devices.getView().findViewById(R.id.bluetooth_obj_recycler_view);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(radio.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null, 2000));
        Activity next = Screens.startNext(list);
        assertTrue(String.valueOf(next), next instanceof BluetoothDiagnosticsDeviceActivity);

        TextView log = next.findViewById(R.id.terminal_log);
        assertTrue(radio.waitFor(() -> log.getText().toString().contains("TX:     BS [0B01]"), 5000));
        assertTrue(log.getText().toString(), log.getText().toString().contains(next.getString(R.string.connected)));
        assertTrue(radio.module.isNotifying());
        assertEquals("00:11:22:33:44:66", ((TextView) next.findViewById(R.id.terminal_device_name)).getText().toString());
    }
}
