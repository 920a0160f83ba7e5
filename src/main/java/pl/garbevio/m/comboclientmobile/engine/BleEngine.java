/*
 * Keeps one BluetoothGatt per MAC address in connections, plus a set of addresses whose connection
 * attempt has not yet reported a state. connect creates or reuses the GATT and gives it a Callback
 * bound to that address. The Callback drives the setup: after connecting it optionally requests a
 * larger MTU, then discovers services. It turns GATT events into app-local broadcasts and forwards
 * them to the listener. The other calls look up the GATT by address and do nothing, or return
 * false or an empty list, when no connection is stored.
 */
package pl.garbevio.m.comboclientmobile.engine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * GATT client for the cars' Bluetooth modules, one connection per MAC address. Every GATT event
 * goes out as an app-local broadcast ("com.example.bluetooth.le.ACTION_..."); characteristic data
 * carries the characteristic UUID in EXTRA_DATA_SOURCE and its text in EXTRA_DATA. An optional
 * listener receives the same GATT callbacks directly.
 */
@SuppressLint("MissingPermission")
public class BleEngine {

    /**
     * Broadcast action names; receivers match on these strings, so they must not change.
     */
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_CONNECTION_ERROR = "com.example.bluetooth.le.ACTION_GATT_CONNECTION_ERROR";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_OPERATION_STATE_CHANGED = "com.example.bluetooth.le.ACTION_OPERATION_STATE_CHANGED";
    public static final String ACTION_READ_REMOTE_RSSI = "com.example.bluetooth.le.ACTION_READ_REMOTE_RSSI";
    /**
     * Holds the data as text: characteristic content, the status code of a connection error, the
     * RSSI value, or the write result.
     */
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    public static final String EXTRA_DATA_SOURCE = "com.example.bluetooth.le.EXTRA_DATA_SOURCE";

    /**
     * The standard Client Characteristic Configuration descriptor that switches notifications on.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The MTU asked for when a device needs fast transfers.
     */
    private static final int FAST_MTU = 247;

    /**
     * The application context, when there is one, so the engine does not hold an activity.
     */
    private final Context context;
    private BluetoothAdapter adapter;
    /**
     * Only used inside synchronized methods; the Callback never touches it.
     */
    private final Map<String, BluetoothGatt> connections = new HashMap<>();
    /**
     * Concurrent because the Callback removes entries from GATT callback threads without holding
     * the engine's lock.
     */
    private final Set<String> connecting = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Volatile so a listener set from any thread is seen by the callback threads.
     */
    private volatile BluetoothGattCallback listener;

    public BleEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setListener(BluetoothGattCallback listener) {
        this.listener = listener;
    }

    /**
     * Looks up the Bluetooth adapter; false when the device has none.
     */
    public boolean initialize() {
        final BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null;
    }

    public boolean isInitialized() {
        return adapter != null;
    }

    /**
     * Connects to the device. An existing connection is reused unless useNewConnect asks for a
     * fresh one; requiresFastMTU asks the device for a larger MTU before services are discovered.
     */
    public synchronized boolean connect(String macAddress, boolean requiresFastMTU, boolean useNewConnect) {
        // Needs initialize() to have found an adapter and a valid address; otherwise it fails
        // before any GATT work.
        if (adapter == null || macAddress == null || !BluetoothAdapter.checkBluetoothAddress(macAddress)) {
            return false;
        }
        BluetoothGatt gatt = connections.get(macAddress);
        if (gatt != null && !useNewConnect) {
            // Marked as connecting before gatt.connect(), so a state change that arrives at once
            // still clears the mark. If the reconnect is refused, the mark is dropped and a fresh
            // connection is made below.
            connecting.add(macAddress);
            if (gatt.connect()) {
                return true;
            }
            connecting.remove(macAddress);
        }
        // Reached when useNewConnect is set or the reconnect failed. The old GATT is closed, so
        // its Callback stops getting events.
        if (gatt != null) {
            gatt.close();
            connections.remove(macAddress);
        }
        final BluetoothDevice device = adapter.getRemoteDevice(macAddress);
        connecting.add(macAddress);
        // Connects directly (no autoConnect) over LE, with a new Callback that remembers this
        // address and the MTU wish.
        gatt = device.connectGatt(context, false, new Callback(macAddress, requiresFastMTU), BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            connecting.remove(macAddress);
            return false;
        }
        connections.put(macAddress, gatt);
        return true;
    }

    public boolean isConnecting(String macAddress) {
        return macAddress != null && connecting.contains(macAddress);
    }

    /**
     * Closes the connection to the device, or every connection when macAddress is null.
     */
    public synchronized void disconnect(String macAddress) {
        // A null address closes every connection and forgets all pending attempts.
        if (macAddress == null) {
            for (BluetoothGatt gatt : connections.values()) {
                gatt.disconnect();
                gatt.close();
            }
            connections.clear();
            connecting.clear();
            return;
        }
        // Removed first, so later calls for this address find no connection even before the
        // disconnect has completed.
        final BluetoothGatt gatt = connections.remove(macAddress);
        connecting.remove(macAddress);
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Reads the link's signal strength; the result arrives as ACTION_READ_REMOTE_RSSI.
     */
    public synchronized void refreshConnection(String macAddress) {
        final BluetoothGatt gatt = connections.get(macAddress);
        if (gatt != null) {
            // Only starts the read; nothing is broadcast if the read fails.
            gatt.readRemoteRssi();
        }
    }

    public synchronized List<BluetoothGattService> getServices(String macAddress) {
        final BluetoothGatt gatt = connections.get(macAddress);
        // Empty until discovery has run, or when no connection is stored for the address.
        return gatt != null ? gatt.getServices() : Collections.<BluetoothGattService>emptyList();
    }

    /**
     * Switches on notifications of the characteristic with this UUID, in whichever service holds
     * it.
     */
    public synchronized boolean enableNotifications(String macAddress, String characteristicUuid) {
        // A malformed UUID string makes UUID.fromString throw IllegalArgumentException. When
        // several services hold the characteristic, the first one found is used.
        final UUID uuid = UUID.fromString(characteristicUuid);
        for (BluetoothGattService service : getServices(macAddress)) {
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return setCharacteristicNotification(macAddress, characteristic, true);
            }
        }
        return false;
    }

    public synchronized boolean setCharacteristicNotification(String macAddress, BluetoothGattCharacteristic characteristic, boolean enabled) {
        return configure(macAddress, characteristic, enabled,
                enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    public synchronized boolean setCharacteristicIndication(String macAddress, BluetoothGattCharacteristic characteristic, boolean enabled) {
        return configure(macAddress, characteristic, enabled,
                enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
    }

    /**
     * First switches the local notification or indication routing on or off, then writes the value
     * into the characteristic's configuration descriptor so the device starts or stops sending.
     */
    private boolean configure(String macAddress, BluetoothGattCharacteristic characteristic, boolean enabled, byte[] value) {
        final BluetoothGatt gatt = connections.get(macAddress);
        if (gatt == null || !gatt.setCharacteristicNotification(characteristic, enabled)) {
            return false;
        }
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor == null) {
            // A characteristic without the configuration descriptor counts as success once local
            // routing is set.
            return true;
        }
        descriptor.setValue(value);
        // True only means the write was queued; the device's answer is not reported by this class.
        return gatt.writeDescriptor(descriptor);
    }

    public synchronized boolean writeCharacteristic(String macAddress, BluetoothGattCharacteristic characteristic, String data) {
        final BluetoothGatt gatt = connections.get(macAddress);
        if (gatt == null) {
            return false;
        }
        // The string is encoded with the platform default charset; a null string throws
        // NullPointerException.
        characteristic.setValue(data.getBytes());
        return gatt.writeCharacteristic(characteristic);
    }

    private void broadcast(String action, String source, String data) {
        final Intent intent = new Intent(action);
        // Limited to this app's package, so only the app's own receivers get the broadcast.
        intent.setPackage(context.getPackageName());
        if (source != null) {
            intent.putExtra(EXTRA_DATA_SOURCE, source);
        }
        if (data != null) {
            intent.putExtra(EXTRA_DATA, data);
        }
        context.sendBroadcast(intent);
    }

    /**
     * One instance per connectGatt call, so every event is broadcast for the address it was
     * created with.
     */
    private final class Callback extends BluetoothGattCallback {
        private final String macAddress;
        private final boolean requiresFastMTU;

        Callback(String macAddress, boolean requiresFastMTU) {
            this.macAddress = macAddress;
            this.requiresFastMTU = requiresFastMTU;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any state report ends the connection attempt, whatever the outcome.
            connecting.remove(macAddress);
            // A non-success status without a disconnect is reported only as an error. A disconnect
            // with a failing status sends the error and then ACTION_GATT_DISCONNECTED; for
            // example, status 8 gives ERROR with data "8" and then DISCONNECTED.
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_CONNECTION_ERROR, null, String.valueOf(status));
            } else if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED, null, null);
                // Discovery starts at once unless a larger MTU is wanted and the request was
                // accepted; in that case onMtuChanged starts it. A refused MTU request falls back
                // to immediate discovery.
                if (!(requiresFastMTU && gatt.requestMtu(FAST_MTU))) {
                    gatt.discoverServices();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    broadcast(ACTION_GATT_CONNECTION_ERROR, null, String.valueOf(status));
                }
                broadcast(ACTION_GATT_DISCONNECTED, null, null);
            }
            // Copied once, so a listener cleared on another thread cannot turn null between the
            // check and the call.
            final BluetoothGattCallback l = listener;
            if (l != null) {
                l.onConnectionStateChange(gatt, status, newState);
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            // Discovery follows any MTU outcome, including a failed status, so setup always
            // continues.
            gatt.discoverServices();
            final BluetoothGattCallback l = listener;
            if (l != null) {
                l.onMtuChanged(gatt, mtu, status);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_GATT_SERVICES_DISCOVERED, null, null);
            } else {
                broadcast(ACTION_GATT_CONNECTION_ERROR, null, String.valueOf(status));
            }
            final BluetoothGattCallback l = listener;
            if (l != null) {
                l.onServicesDiscovered(gatt, status);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value is decoded as text with the platform default charset; binary payloads may
            // not survive this conversion.
            broadcast(ACTION_DATA_AVAILABLE, characteristic.getUuid().toString(), new String(characteristic.getValue()));
            final BluetoothGattCallback l = listener;
            if (l != null) {
                l.onCharacteristicChanged(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads send no broadcast; only the listener hears of them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_DATA_AVAILABLE, characteristic.getUuid().toString(), new String(characteristic.getValue()));
            }
            final BluetoothGattCallback l = listener;
            if (l != null) {
                l.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Every write result is broadcast, with "write ok" or the failing status as text.
            broadcast(ACTION_OPERATION_STATE_CHANGED, characteristic.getUuid().toString(),
                    status == BluetoothGatt.GATT_SUCCESS ? "write ok" : "write failed: " + status);
            final BluetoothGattCallback l = listener;
            if (l != null) {
                l.onCharacteristicWrite(gatt, characteristic, status);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // Failed reads send no broadcast, so a caller of refreshConnection hears nothing in
            // that case.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_READ_REMOTE_RSSI, null, String.valueOf(rssi));
            }
            final BluetoothGattCallback l = listener;
            if (l != null) {
                l.onReadRemoteRssi(gatt, rssi, status);
            }
        }
    }
}
