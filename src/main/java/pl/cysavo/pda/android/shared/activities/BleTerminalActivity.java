/*
 * Connects a terminal screen to one Bluetooth LE device through the nested Connection, which wraps
 * BleEngine. setupContent reads the intent extras and creates the Connection before the subclass
 * builds its content; onContentReady starts connecting and onDestroy stops. Connection tracks the
 * link state and the characteristic to write to. GATT callbacks update these and forward events to
 * the activity's empty hook methods on the UI thread. sendText works only after service discovery
 * has found a writable characteristic; before that it returns false.
 */
package pl.cysavo.pda.android.shared.activities;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;

import java.util.List;

import pl.cysavo.pda.android.shared.data.ObjInputMapData;
import pl.cysavo.pda.android.shared.fragments.BluetoothDiagnosticSettingsFragment;
import pl.garbevio.m.comboclientmobile.engine.BleEngine;
import pl.garbevio.m.comboclientmobile.tools.CryptoUtils;

/**
 * Terminal for one Bluetooth LE device. The device address, object id and name come from the
 * intent (BaseActivity.openActivity). Data the device notifies is passed to onTxData, decrypted
 * with encryptionKey when it is a 32-character hex frame; text written to the device is passed
 * to onRxInput and the write result to onRxOutput.
 */
public abstract class BleTerminalActivity extends ProgressActivity {
    protected String deviceAddress;
    protected String subtitle;
    /**
     * -1 when the intent carries no object id.
     */
    protected int objId;
    protected String objName;
    /**
     * Not set in this class; decode decrypts only after a subclass fills it with a non-empty key.
     */
    protected byte[] encryptionKey;
    protected boolean connected = false;
    /**
     * Milliseconds between reads the terminal shows as device info.
     */
    protected int refreshInterval = 1000;
    protected ObjInputMapData objInputMap;
    protected Connection connection;

    /**
     * Called from setupContent after the intent extras are read and the connection exists, so
     * subclasses can use both.
     */
    protected abstract void onCreateContent(Bundle savedInstanceState);

    protected void setupToolbar() {
    }

    /**
     * The hooks do nothing by default. Connection calls onConnectionChanged, onStateChanged,
     * onTxData and onRxOutput on the UI thread; onRxInput runs on whichever thread calls sendText.
     */
    protected void onRxInput(String readMessage) {
    }

    protected void onRxOutput(String readMessage) {
    }

    protected void onTxData(String readMessage) {
    }

    protected void onConnectionChanged(boolean isConnected) {
    }

    protected void onVoltageReading(double value) {
    }

    protected void onStateChanged(String state) {
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        subtitle = getIntent().getStringExtra("SUBTITLE_KEY");
        deviceAddress = getIntent().getStringExtra("DEVICE_ADDRESS_KEY");
        objId = getIntent().getIntExtra("OBJ_ID_KEY", -1);
        objName = getIntent().getStringExtra("OBJ_NAME_KEY");

        connection = new Connection();

        onCreateContent(savedInstanceState);
        setupToolbar();
    }

    @Override
    protected void onContentReady(Bundle savedInstanceState) {
        super.onContentReady(savedInstanceState);
        // Connecting starts as soon as the content is ready, with no user action.
        onConnectRequested();
    }

    @Override
    protected void onDestroy() {
        // Stopping here drops the GATT link together with the screen.
        connection.stop(null);
        super.onDestroy();
    }

    protected void onConnectRequested() {
        onStateChanged("connecting " + deviceAddress);
        // false means the attempt did not start; when it does start, the outcome arrives later
        // through onConnectionStateChange.
        if (!connection.connect(deviceAddress, false, false)) {
            onStateChanged("connect failed");
        }
    }

    protected void onDisconnectRequested() {
        connection.stop(null);
    }

    protected void onClearRequested() {
    }

    protected void onSettingsRequested() {
        BluetoothDiagnosticSettingsFragment.newInstance().show(getSupportFragmentManager(), "BluetoothDiagnosticSettingsFragment");
    }

    /**
     * Writes the text to the first writable characteristic of the device.
     */
    protected boolean sendText(String text) {
        // The text goes to onRxInput before the write, even when the write then returns false.
        onRxInput(text);
        return connection.write(text);
    }

    /**
     * Decrypts a 32-character hex frame with the key; other text is returned as it came.
     */
    private String decode(String text) {
        String trimmed = text.trim();
        // 32 hex characters make 16 bytes. Text that is not such a frame, or any frame while the
        // key is null or empty, passes through untrimmed. A decrypt exception is logged and the
        // original text is returned.
        if (encryptionKey != null && encryptionKey.length > 0 && trimmed.length() == 32 && trimmed.matches("[0-9a-fA-F]+")) {
            try {
                return CryptoUtils.decrypt(CryptoUtils.fromHex(trimmed), encryptionKey);
            } catch (Exception e) {
                logger.warn("decrypt failed: " + e.getMessage());
            }
        }
        return text;
    }

    /**
     * The GATT link to the device, kept by BleEngine.
     */
    public class Connection extends BluetoothGattCallback {
        private final BleEngine engine;
        /**
         * Null until onServicesDiscovered finds a writable characteristic, and again after
         * disconnect, so write returns false in those periods.
         */
        private BluetoothGattCharacteristic writeCharacteristic;
        /**
         * Last link state reported to onConnectionChanged; it lets each change be reported only
         * once.
         */
        private boolean linkUp = false;

        /**
         * Registering this object as the engine's listener routes its GATT callbacks to the
         * methods below.
         */
        Connection() {
            engine = new BleEngine(BleTerminalActivity.this);
            engine.initialize();
            engine.setListener(this);
        }

        public boolean connect(String address, boolean requiresFastMtu, boolean useNewConnect) {
            return engine.connect(address, requiresFastMtu, useNewConnect);
        }

        public boolean isConnected() {
            return linkUp;
        }

        /**
         * The change is posted only when the link was up, so repeated disconnects, or onDestroy
         * after a drop, don't report it twice.
         */
        public void disconnect() {
            engine.disconnect(deviceAddress);
            writeCharacteristic = null;
            if (linkUp) {
                linkUp = false;
                postConnectionChanged(false);
            }
        }

        /**
         * Disconnects and then runs the callback, when one is given.
         */
        public void stop(Runnable onStopped) {
            disconnect();
            if (onStopped != null) {
                onStopped.run();
            }
        }

        boolean write(String text) {
            return writeCharacteristic != null && engine.writeCharacteristic(deviceAddress, writeCharacteristic, text);
        }

        /**
         * GATT callbacks arrive off the UI thread; these helpers move the hook calls onto it.
         */
        private void postConnectionChanged(final boolean isConnected) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onConnectionChanged(isConnected);
                }
            });
        }

        private void postState(final String state) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onStateChanged(state);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A failed status is reported as "error" plus the status number, in addition to any
            // link change.
            boolean up = newState == BluetoothProfile.STATE_CONNECTED;
            if (up != linkUp) {
                linkUp = up;
                postConnectionChanged(up);
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                postState("error " + status);
            }
        }

        /**
         * Turns on notifications of every characteristic that has them and keeps the first
         * writable one for sendText.
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is reported, but the engine's services are still scanned if it
            // returns any.
            postState(status == BluetoothGatt.GATT_SUCCESS ? "services discovered" : "discovery failed " + status);
            List<BluetoothGattService> services = engine.getServices(deviceAddress);
            if (services == null) {
                return;
            }
            for (BluetoothGattService service : services) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        engine.enableNotifications(deviceAddress, characteristic.getUuid().toString());
                    }
                    // Only the first writable characteristic found is kept; later ones are ignored
                    // until disconnect clears it.
                    if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = characteristic;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The value bytes become text through the platform's default charset before decode.
            final String text = decode(new String(characteristic.getValue()));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onTxData(text);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only the write status reaches onRxOutput, not the text that was written.
            final String text = status == BluetoothGatt.GATT_SUCCESS ? "write ok" : "write failed: " + status;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onRxOutput(text);
                }
            });
        }
    }
}
