package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiPredicate;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import standin.GattPeripheral;

/**
 * The radio between the app and a device stand-in: the device's advertisement reaches the running LE scans, a
 * connection is answered with the device's services (the two standard ones first, then the device's own), what
 * the app writes (and the TX client configuration it writes) reaches the device and its answers come back as
 * notifications.
 */
class GattRadio<M extends GattPeripheral> {
    static final UUID GENERIC_ACCESS = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    static final UUID GENERIC_ATTRIBUTE = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");
    /** The standard client characteristic configuration descriptor. */
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final M module;
    final BluetoothDevice device;
    final ConcurrentLinkedQueue<byte[]> written = new ConcurrentLinkedQueue<>();
    final List<BluetoothGattService> table = new ArrayList<>();
    /** The live wait the radio steps in (the main looper following the wall clock, Android starting services). */
    final BiPredicate<BooleanSupplier, Long> live;
    BluetoothGatt gatt;
    BluetoothGattCharacteristic tx;
    byte[] lastConfig;

    /** A radio stepped in CoffeeJobsTest.waitLive. */
    GattRadio(M module) {
        this(module, CoffeeJobsTest::waitLive);
    }

    GattRadio(M module, BiPredicate<BooleanSupplier, Long> live) {
        this.module = module;
        this.live = live;
        device = adapter().getRemoteDevice(module.getAddress());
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

    /** The device advertises once; the app's running LE scans (the scanner's and the adapter's own) hear it. */
    void advertise() throws Exception {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
            callback.onLeScan(device, -60, module.advertisement());
        }
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class).invoke(null, (Object) module.advertisement());
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, record, -62, System.nanoTime()));
        }
    }

    /** One step of the radio: advertises, answers a new connection, and carries what was written since the last step. */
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
                table.add(new BluetoothGattService(GENERIC_ACCESS, BluetoothGattService.SERVICE_TYPE_PRIMARY));
                table.add(new BluetoothGattService(GENERIC_ATTRIBUTE, BluetoothGattService.SERVICE_TYPE_PRIMARY));
                BluetoothGattService service = new BluetoothGattService(module.getServiceUuid(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
                tx = new BluetoothGattCharacteristic(module.getTxUuid(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                tx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
                BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(module.getRxUuid(),
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
                rx.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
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
        byte[] config = tx.getDescriptor(CLIENT_CONFIG).getValue();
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

    /** Waits live for the condition, stepping the radio before each look. */
    boolean waitFor(BooleanSupplier condition, long millis) {
        return live.test(() -> {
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

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        /** The services are listed in the device's attribute-table order (the shadow keeps them in a set). */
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
