package pl.cysavo.pda.android.shared.services;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import app.util.BeaconScanner;
import lib.android.app.common.bluetooth.tools.DataParser;
import app.util.DelayedCalls;
import app.util.TimeFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.shared.data.BTCarControlServiceData;
import pl.cysavo.pda.android.shared.data.ObjInputStateData;
import pl.garbevio.m.comboclientmobile.engine.BleEngine;
import pl.garbevio.m.comboclientmobile.model.BeaconMessageInfo;
import pl.garbevio.m.comboclientmobile.tools.CryptoUtils;

/**
 * Manages Bluetooth Low Energy (BTLE) interactions for the BTCar application.
 * <p/>
 * The BTCarControlService class manages the detection, connection, and data
 * exchange between the application and GATT-capable devices. It implements a state machine to handle
 * these varied behaviors and adapts to changes in beacon proximity and connectivity.
 * Other features include the reporting of audio and NFC states, as well as the ability to parse
 * and handle input data from devices.
 * <p/>
 * The service operates on multiple threads and provides synchronization to ensure safe access to
 * shared resources. It broadcasts events through the BleEventListener interface to keep the
 * application up-to-date with the current state of the system.
 */
// Define the BtCarControlService class which extends Android's Service class for background operations
public class BTCarControlService extends Service {

    // Initialize a logger instance for logging events and errors in this class
    static Logger logger = LoggerFactory.getLogger(BTCarControlService.class);
    // Static string field for log tagging
    private static final String TAG = BTCarControlService.class.getSimpleName();
    // State management for BtCarControlService
    protected static BleEventListener eventListener = null;
    /**
     * Set at the end of initService and cleared in closeService; setEventListener records listener
     * changes and calls onServiceReady only while this is non-null.
     */
    protected static BTCarControlService instance = null;
    /**
     * These locks are static and shared by every instance: stateLock guards serviceState, and
     * dataLock guards beaconsByUuid, beaconsById and lastSeenBeacons.
     */
    private static Object stateLock = new Object();
    private static Object dataLock = new Object();
    /**
     * Read and written only through getState and setState, except in onBtStateOffFinal, which
     * reads it while already holding stateLock.
     */
    private static ServiceState serviceState = ServiceState.Ranging;
    // Main worker thread
    private Thread workerThread;
    // BLE-specific engine and properties
    protected BleEngine bleEngine;
    /**
     * Once set, the worker loop exits after its current iteration, and onDestroy skips a second
     * closeService.
     */
    private AtomicBoolean stopRequested = new AtomicBoolean(false);
    // Bluetooth characteristic and connection properties
    protected int characteristicSetIndex = 2;
    /**
     * Set true only in onGattConnected, after service discovery; every disconnect and reset path
     * clears it.
     */
    protected AtomicBoolean gattConnected = new AtomicBoolean(false);
    /**
     * True only while a tryConnect method is waiting. onGattConnected ignores service discovery
     * unless it is set, and onGattDisconnected always clears it, which ends a connect wait loop at
     * its next poll.
     */
    protected AtomicBoolean connecting = new AtomicBoolean(false);
    /**
     * -1 means there is no target object; resetConnection, resetCommandState and failed commands
     * return it to -1.
     */
    protected AtomicInteger currentObjId = new AtomicInteger(-1);
    /**
     * Holds the CommandType.code of the last command started by connectAndSendCommand, or -1
     * before the first one. The coffee code turns off keep-alives and changes how TX data is
     * decrypted.
     */
    protected AtomicInteger commandType = new AtomicInteger(-1);
    /**
     * Set by CommandSession after the command is written, so a repeated onConnected(true) does not
     * send it again. Cleared at the start of each connectAndSendCommand.
     */
    protected AtomicBoolean commandSent = new AtomicBoolean(false);
    // Receiver registration and data properties
    protected AtomicBoolean receiverRegistered = new AtomicBoolean(false);
    /**
     * Set when a TX line contains neither "{" nor "BS". While it is set, isBeaconConnectable
     * returns false for every beacon.
     */
    protected AtomicBoolean trashData = new AtomicBoolean(false);
    // Buffers and synchronization objects for data handling
    private StringBuilder rxBuffer = new StringBuilder();
    /**
     * Serializes writeToCharacteristic calls. The receive path synchronizes on the service object,
     * not on this lock.
     */
    protected Object rxLock = new Object();
    /**
     * Replaced as a whole by discoverCharacteristics on each service discovery. The only keys are
     * "CHARACTERISTIC_TX" and "CHARACTERISTIC_RX".
     */
    protected ArrayList<HashMap<String, BluetoothGattCharacteristic>> characteristicMaps = new ArrayList<HashMap<String, BluetoothGattCharacteristic>>();
    /**
     * Passed to DataParser.parseLegacyInputState and set through setInputStateFlags.
     */
    protected AtomicBoolean parseFlag = new AtomicBoolean(false);
    /**
     * Input states from the device are dropped until setInputStateFlags sets this; closeService
     * clears it again.
     */
    protected AtomicBoolean inputStateExpected = new AtomicBoolean(false);
    // BLE Settings and Command handling
    protected boolean useNewConnect = false;
    /**
     * This session is notified after eventListener in onGattConnected. It is cleared when the
     * command finishes, fails or times out, and a cleared value also disarms the pending timeout
     * action.
     */
    protected ConnectionListener activeCommand = null;
    // Beacon scanner and ranging data
    BeaconScanner beaconScanner = null;
    /**
     * Follows the latest ranging report only while neither connected nor connecting, so the beacon
     * in use does not change mid-connection. The tryConnect methods pin it to the target beacon.
     */
    protected String currentUuid = null;
    protected AtomicBoolean inRange = new AtomicBoolean(false);
    /**
     * When false, onGattConnected does not hand the UUIDs back to the scanner after a connection.
     */
    protected AtomicBoolean rangingEnabled = new AtomicBoolean(true);
    /**
     * Milliseconds timestamp taken when the listener was removed, or -1 while a listener is set.
     * After 5 s without a listener the worker loop stops the service.
     */
    protected AtomicLong noListenerSince = new AtomicLong(-1);
    /**
     * Uses TimeFormatter.currentUnixTime units. The initial 0 lets the first connected iteration
     * send a keep-alive at once.
     */
    long lastKeepAliveSent = 0;
    // Collections for beacons, managed by UUID and ObjID
    HashMap<String, BTCarControlServiceData> beaconsByUuid = new HashMap<>();
    /**
     * beaconsByUuid keys are upper-cased UUIDs. beaconsById keeps the first object registered for
     * an ObjId, including ones without a usable UUID, which beaconsByUuid never holds.
     */
    HashMap<Integer, BTCarControlServiceData> beaconsById = new HashMap<>();
    /**
     * Keys are upper-cased UUIDs; entries older than 10 s are pruned in getSeenBeaconUuids.
     */
    private HashMap<String, Date> lastSeenBeacons = new HashMap<>();
    /**
     * Used only to log when the number of seen beacons changes.
     */
    private int lastSeenCount = 0;
    private final IBinder binder = new LocalBinder();

    /**
     * Each iteration takes the work time plus a 1 s sleep. In GattClient a connect attempt can
     * block an iteration for several seconds. Paused does nothing except the no-listener check.
     */
    Runnable mainLoop = new Runnable() {
        @Override
        public void run() {

            logger.info("SERVICE STARTED");

            String lastError = "";

            while (!stopRequested.get() && !Thread.currentThread().isInterrupted()) {

                try {

                    if (getState() == ServiceState.Ranging) {
                        refreshBeaconScan(true);

                        // updateRangingState may switch between Ranging and GattClient for the
                        // next iteration.
                        updateRangingState();
                    } else if (getState() == ServiceState.GattClient) {

                        handleGattClient();

                        updateRangingState();

                    } else if (getState() == ServiceState.Paused) {

                    }

                    long noListener = noListenerSince.get();

                    if (noListener != -1) {
                        // More than 5000 ms without an event listener closes and stops the service
                        // from this thread. The resulting onDestroy skips closeService because
                        // stopRequested is already set.
                        if (new Date().getTime() - noListener > 5 * 1000) {

                            closeService();
                            stopSelf();

                        }
                    }

                    logger.debug("BTCarControlService iteration");

                } catch (Exception e) {

                    Log.e(TAG, e.toString());

                    logger.error("BTCarControlService main loop error");

                    // The stack trace is logged only when the error text differs from the previous
                    // one, so an error that repeats every second logs its trace once.
                    if (!lastError.startsWith(e.toString())) {

                        lastError = e.toString();

                        logger.error("BTCarControlService main loop error (details in few next lines)");
                        StackTraceElement[] stackString = e.getStackTrace();
                        String msgStack = null;

                        for (StackTraceElement s : stackString) {
                            if (msgStack == null)
                                msgStack = s.toString();
                            else
                                msgStack += ",\n" + s.toString();
                        }

                        logger.error(e.toString() + "\r\n" + msgStack);
                    }
                }

                try {
                    // Fixed pause of 1000 ms between iterations.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };


    /**
     * Holds the pending connect timeout from connectAndSendCommand. At most one is pending,
     * because each new command and each successful connection cancels the previous one.
     */
    Handler timeoutHandler = null;

    BeaconScanner.RangingListener beaconListener = new BeaconScanner.RangingListener() {
        @Override
        public void onScanError(int resultNumber) {
            // The scan result number is forwarded unchanged through onDistanceChanged.
            if (eventListener != null) {
                eventListener.onDistanceChanged(resultNumber);
            }
        }

        @Override
        public void onBluetoothCycling() {
            if (eventListener != null)
                eventListener.onBeaconsReady();
        }

        @Override
        public void onBeaconMessage(BeaconMessageInfo beaconMessageInfo) {

        }

        @Override
        public void onBeaconDistance(String uuid, String macAddress, long rangeResultDouble, long rsslSigned) {

            BTCarControlServiceData beacon = getBeaconByUuid(uuid);

            // Reports for UUIDs that are not registered are ignored.
            if (beacon == null)
                return;

            beacon.lastBeaconResultDistance.set(rangeResultDouble);
            beacon.lastBeaconResultTimeStamp.set(new Date().getTime());

            // The MAC address is taken from the first report only and is never overwritten here.
            if (beacon.MacAddress == null)
                beacon.MacAddress = macAddress;

            beacon.lastRSSI.set(rsslSigned);

            // Switch the current beacon only when idle, so a running connection keeps its target.
            if ((!gattConnected.get() && !connecting.get()))
                currentUuid = uuid;
        }

        @Override
        public void onRangingTimeout(Set<String> uuidsSet) {
            // Stamps every registered beacon with the same time.
            setLastStopRangingTimestamps(new Date().getTime());
        }

        @Override
        public void onBeaconLost(String beaconId) {
            synchronized (dataLock) {
                try {
                    Date now = new Date();

                    // Stored upper-cased so it matches the keys added by onBeaconListChanged; the
                    // id then counts as seen for the next 10 s.
                    lastSeenBeacons.put(beaconId.toUpperCase(), now);

                } catch (Exception ex) {
                    logger.error(ex.toString());
                }
            }
        }
    };

    /**
     * Listens for GATT, Bluetooth adapter, headset and NFC broadcasts, updates the service state
     * accordingly and forwards the events to the eventListener.
     * <p/>
     * Actions handled:
     * - ACTION_GATT_CONNECTION_ERROR: ignored.
     * - ACTION_GATT_DISCONNECTED: Triggered when the device is disconnected from a GATT server.
     * - ACTION_GATT_SERVICES_DISCOVERED: Fired when services have been discovered by a GATT client.
     * - ACTION_DATA_AVAILABLE: Indicates that data has been read or written on the GATT characteristic.
     * - ACTION_OPERATION_STATE_CHANGED: Signals a change in the operation state.
     * - ACTION_READ_REMOTE_RSSI: Occurs upon the completion of a read remote RSSI action.
     * - STATE_CHANGED: Indicates a change in the Bluetooth adapter's state (e.g., turning on/off).
     * - Headset CONNECTION_STATE_CHANGED: The headset state has changed.
     * - NFC ADAPTER_STATE_CHANGED: Triggered when the NFC adapter's state changes (e.g., enabling/disabling NFC).
     */
    private final BroadcastReceiver gattReceiver = new BroadcastReceiver() {
        @Override
        public synchronized void onReceive(Context context, Intent intent) {

            try {

                final String action = intent.getAction();

                // Resolved once per broadcast from currentObjId; it is null when no connection
                // target is set.
                final BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

                // A connection error causes no state change here; the connect wait loop runs until
                // its own timeout instead.
                if ("com.example.bluetooth.le.ACTION_GATT_CONNECTION_ERROR".equals(action)) {
                } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    onGattDisconnected();
                } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {

                    // Services discovered while no target is set are ignored, so gattConnected
                    // stays false.
                    if (beacon == null)
                        return;

                    List<BluetoothGattService> gattServiceList = bleEngine.getServices(beacon.MacAddress);
                    // discDone reflects only the last notification subscription, not every
                    // characteristic.
                    boolean discDone = discoverCharacteristics(gattServiceList);

                    if (discDone) {
                        // RX notifications are enabled only when the selected service exposes an
                        // RX characteristic; onGattConnected runs either way.
                        if (characteristicMaps.size() > characteristicSetIndex && characteristicMaps.get(characteristicSetIndex).containsKey("CHARACTERISTIC_RX")) {
                            bleEngine.enableNotifications(beacon.MacAddress, characteristicMaps.get(characteristicSetIndex).get("CHARACTERISTIC_RX").getUuid().toString());
                        }

                        // onGattConnected returns early unless a connect attempt is still waiting.
                        onGattConnected();
                    }

                } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {

                    // The source is the characteristic UUID. A null source turns the data into an
                    // error message.
                    onDataAvailable(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA_SOURCE"), intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
                } else if ("com.example.bluetooth.le.ACTION_OPERATION_STATE_CHANGED".equals(action)) {

                    if (eventListener != null)
                        eventListener.onOperationState(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));

                } else if ("com.example.bluetooth.le.ACTION_READ_REMOTE_RSSI".equals(action)) {

                    // Integer.parseInt throws on a null or non-numeric extra, and the outer catch
                    // drops the broadcast.
                    long rssi = Integer.parseInt(intent.getStringExtra("com.example.bluetooth.le.EXTRA_DATA"));
                    long distance = Math.round(BeaconScanner.calculateDistance(-60, rssi, false));

                    if (beacon != null) {

                        // Distances above 16 are stored as 16; for example, a computed 23 is
                        // recorded as 16. The timestamp refresh keeps the beacon fresh while
                        // ranging is stopped for the connection.
                        beacon.lastBeaconResultDistance.set(distance > 16 ? 16 : distance);
                        beacon.lastRSSI.set(rssi);
                        beacon.lastBeaconResultTimeStamp.set(new Date().getTime());
                    }

                } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            logger.info("BT STATE OFF");

                            // True when the scanner was not power-cycling at the moment Bluetooth
                            // went off. Only in that case is the enable-prompt flag reset.
                            boolean wasScanning = !beaconScanner.isCycling();

                            // Passing true pauses immediately. pauseRangingDelayed sets Paused
                            // first, which onBtStateOffFinal requires.
                            pauseRangingDelayed(true);

                            if (eventListener != null)
                                eventListener.onBluetoothState(false);

                            if (wasScanning) {
                                resetBtEnablePrompt();
                            }

                            break;
                        case BluetoothAdapter.STATE_ON:
                            logger.info("BT STATE ON");

                            // Reinitializes the engine and clears the current beacon's distance,
                            // so a fresh reading is needed before GATT use resumes.
                            resumeRanging();

                            if (eventListener != null)
                                eventListener.onBluetoothState(true);

                            break;
                        default:
                            break;
                    }
                } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                    switch (state) {
                        // Each case maps a headset state to onAudioState; the AT command type
                        // values below are compared against the same state extra.
                        case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                            logger.info("BT STATE_AUDIO_CONNECTED");

                            if (eventListener != null)
                                eventListener.onAudioState(true);

                            break;
                        case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                            logger.info("BT STATE_AUDIO_DISCONNECTED");

                            if (eventListener != null)
                                eventListener.onAudioState(false);

                            break;
                        case BluetoothHeadset.AT_CMD_TYPE_READ:
                            logger.info("BTHEADSET.AT_CMD_TYPE_READ");

                            if (eventListener != null)
                                eventListener.onAudioState(false);

                            break;
                        case BluetoothHeadset.AT_CMD_TYPE_SET:
                            logger.info("BTHEADSET.AT_CMD_TYPE_SET");

                            if (eventListener != null)
                                eventListener.onAudioState(true);

                            break;
                        default:
                            break;
                    }
                } else if (action.equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                    // The default is STATE_OFF, so a missing extra reports NFC as off.
                    int state = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF);

                    switch (state) {
                        case NfcAdapter.STATE_OFF:
                            logger.info("NFC state off");

                            if (eventListener != null)
                                eventListener.onNfcState(false);

                            break;
                        case NfcAdapter.STATE_ON:
                            logger.info("NFC state on");

                            if (eventListener != null)
                                eventListener.onNfcState(true);

                            break;
                        default:
                            break;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Updates the application state based on the currently active beacon's distance.
     * It retrieves the distance from the active beacon, if any, and determines whether
     * the application is within range of a beacon. If in range, and depending on beacon's
     * settings, it can transition between GATT client and ranging state. It also triggers
     * the beacon update event to listeners.
     * <p>
     * This method:
     * - Checks the distance to the active beacon and updates the in-range state.
     * - Changes service state according to range status.
     * - Notifies listeners of beacon updates and seen beacons.
     * <p>
     * Called periodically from the main loop.
     */
    private void updateRangingState() {

        // While a connection exists or is in progress this is the connected beacon; otherwise it
        // is the nearest beacon with a fresh reading.
        BTCarControlServiceData beacon = getActiveBeacon();

        long distance = -1;

        if (beacon != null)
            distance = beacon.lastBeaconResultDistance.get();

        // Ranging is stopped during a connect attempt, so the distance is forced to 1 and the
        // timestamp refreshed. Without this, the 10 s ageing in getBeaconsByDistance would drop
        // the beacon and switch the service back to Ranging mid-connection.
        if (beacon != null && connecting.get()) {

            beacon.lastBeaconResultTimeStamp.set(new Date().getTime());
            distance = 1;
        }

        logger.info("Last distance to beacon: " + distance);

        // -1 means there is no beacon or no fresh reading.
        boolean inRangeNow = (distance > -1);

        if (!inRangeNow) {
            setState(ServiceState.Ranging);
        } else if (!beacon.BleConnectOnDemand && beacon != null) {
            currentObjId.set(beacon.ObjId);
            setState(ServiceState.GattClient);
        }

        inRange.set(inRangeNow);

        try {
            if (eventListener != null) {
                // getBeaconList is evaluated first and ages stale distances to -1, so
                // getObjIdsWithoutDistance on the next line already sees them.
                eventListener.onBeaconUpdate(beacon, getBeaconList(), gattConnected.get());
                eventListener.onBeaconsSeen(getSeenBeaconUuids(), getObjIdsWithoutDistance());
            }
        } catch (Exception e) {
            logger.error(e.toString());
        }
    }

    /**
     * Gracefully shuts down the Bluetooth Car control service.
     * Sets a stop request flag, stops scanning for beacons, and cleans up resources like
     * the Bluetooth engine, listeners and the broadcast receiver.
     * Logs the status of the service shutdown process.
     */
    private void closeService() {
        // Leaves the service Paused with no beacons, listener or receiver. beaconScanner is kept
        // so onDestroy can unregister it.
        logger.info("BTCarcontrolService OnClose started");

        try {
            // Set first so the worker loop ends even if a later step throws. An exception skips
            // all remaining steps and is only logged.
            stopRequested.set(true);
            // With instance null, setEventListener no longer records listener changes or calls
            // onServiceReady.
            instance = null;

            if (bleEngine != null)
                bleEngine.setListener(null);
            bleEngine = null;

            beaconScanner.stopRanging();

            clearBeacons();

            inRange.set(false);
            inputStateExpected.set(false);
            gattConnected.set(false);
            connecting.set(false);
            currentObjId.set(-1);

            setState(ServiceState.Paused);

            eventListener = null;

            if (receiverRegistered.get()) {

                unregisterReceiver(gattReceiver);
                receiverRegistered.set(false);
            }

            logger.info("BTCarcontrolService OnClose done");

        } catch (Exception e) {
            logger.error("BTCarcontrolService OnClose error:" + e.toString());
        }
    }

    /**
     * Retrieves a list of beacons sorted by their calibrated distance.
     * Only beacons with valid distance and those marked as non-beacons are included.
     * The method synchronizes access to ensure thread-safety while compiling the list.
     *
     * @return ArrayList of BTCarControlServiceData objects representing beacons.
     */
    private ArrayList<BTCarControlServiceData> getBeaconList() {

        ArrayList<BTCarControlServiceData> result = new ArrayList<BTCarControlServiceData>();

        // Beacons whose calibrated distances collide are missing from this map and therefore from
        // the result.
        HashMap<Integer, BTCarControlServiceData> beacons = getBeaconsByDistance();

        ArrayList<Integer> sortedList = new ArrayList<Integer>(beacons.keySet());

        // Ascending calibrated distance; for example, keys 5, 2 and 9 yield the beacons in the
        // order 2, 5, 9.
        Collections.sort(sortedList);

        for (int key : sortedList) {
            result.add(beacons.get(key));
        }

        // Beacons flagged by isNoBeacon have no distance entry; they come from beaconsById and are
        // appended after the ranged ones.
        synchronized (dataLock) {

            for (BTCarControlServiceData data : beaconsById.values()) {

                if (data.isNoBeacon()) {
                    result.add(data);
                }
            }

            return result;
        }
    }

    /**
     * Retrieves a list of ObjIds for beacons that are not marked as virtual (isNoBeacon() is false)
     * and have a last beacon result distance of -1, indicating an unknown or unavailable distance.
     * The method safely accesses the beaconsByUuid collection to compile this list.
     *
     * @return An ArrayList of integer ObjIds representing the beacons without a valid distance.
     */
    private ArrayList<Integer> getObjIdsWithoutDistance() {

        ArrayList<Integer> result = new ArrayList<Integer>();

        synchronized (dataLock) {

            // Only beacons registered by UUID are checked. The result is passed to onBeaconsSeen
            // as forbiddenBeacons.
            for (BTCarControlServiceData beacon : beaconsByUuid.values()) {

                if (beacon.isNoBeacon())
                    continue;

                if (beacon.lastBeaconResultDistance.get() == -1)
                    result.add(beacon.ObjId);
            }

            return result;
        }
    }

    /**
     * Organizes the beaconsByUuid map by calibrated distance. The connection state is only
     * logged. Non-viable distances (older than 10 seconds) are set to -1. A beacon whose
     * calibrated distance is already taken removes that entry instead of being added.
     * Ensures thread safety during access to the shared resource.
     *
     * @return A HashMap where keys are the calculated distances, and values are the corresponding BTCarControlServiceData objects.
     */
    private HashMap<Integer, BTCarControlServiceData> getBeaconsByDistance() {

        HashMap<Integer, BTCarControlServiceData> result = new HashMap<Integer, BTCarControlServiceData>();
        // This value is used only in the log line below.
        boolean connected = gattConnected.get() || connecting.get();

        synchronized (dataLock) {
            for (BTCarControlServiceData beacon : beaconsByUuid.values()) {

                // Counts whole seconds since the last reading: 10999 ms gives 10 and keeps the
                // distance, while 11000 ms gives 11 and resets it. The reset is written to the
                // shared beacon, so every later reader sees -1.
                long seconds = (new Date().getTime() - beacon.lastBeaconResultTimeStamp.get()) / 1000;

                beacon.lastBeaconResultDistance.set(seconds > 10 ? -1 : beacon.lastBeaconResultDistance.get());

                int distance = (int) beacon.lastBeaconResultDistance.get();

                if (distance > -1) {

                    logger.info(beacon.UUID + "/ rssi=" + beacon.lastRSSI.get() + " / conn=" + connected + " / calibFactor = " + beacon.CalibrationFactor + " / calibratedDistance: " + (beacon.CalibrationFactor * distance));

                    // Example: distance 4 with factor 1.5 gives key 6. A second beacon at key 6
                    // removes the first, and a third at key 6 would be added again. The cast
                    // truncates, so 2.9 becomes 2.
                    if (!result.containsKey((int) (beacon.CalibrationFactor * (double) distance))) {
                        result.put((int) (distance * beacon.CalibrationFactor), beacon);
                    } else {
                        result.remove((int) (distance * beacon.CalibrationFactor));
                    }
                }
            }

            return result;
        }
    }

    /**
     * Returns a list of UUIDs for all beacons seen recently (within the last 10 seconds).
     * Thread-safe method that iterates through the lastSeenBeacons collection and
     * constructs a list of active beacon UUIDs.
     *
     * @return An ArrayList of String beacon UUIDs.
     */
    private ArrayList<String> getSeenBeaconUuids() {

        ArrayList<String> beacons = new ArrayList<String>();

        synchronized (dataLock) {

            Date now = new Date();

            // Iterates over a copy of the keys so entries can be removed during the loop.
            for (String beaconId : new ArrayList<String>(lastSeenBeacons.keySet())) {

                // Entries older than 10000 ms are dropped permanently.
                if (now.getTime() - lastSeenBeacons.get(beaconId).getTime() > 10 * 1000)
                    lastSeenBeacons.remove(beaconId);
            }

            beacons = new ArrayList<String>(lastSeenBeacons.keySet());
        }

        if (lastSeenCount != beacons.size()) {
            logger.info("Last seen beacons count changed from: " + lastSeenCount + ", to: " + beacons.size());
            lastSeenCount = beacons.size();
        }

        return beacons;
    }

    /**
     * Determines which beacon is currently active based on connection status and distance.
     * Returns the beacon associated with the current UUID if connected or in the process of connecting.
     * If not connected, it returns the beacon with the smallest calculated distance.
     *
     * @return The active BTCarControlServiceData beacon, or null if no suitable beacon can be determined.
     */
    private BTCarControlServiceData getActiveBeacon() {

        BTCarControlServiceData beacon = null;

        if (gattConnected.get() || connecting.get()) {

            // While connected or connecting, the current beacon is returned whatever its distance,
            // or null if currentUuid is not registered.
            beacon = getBeaconByUuid(currentUuid);

            if (beacon != null) {

                logger.info(beacon.UUID + "/ rssi=" + beacon.lastRSSI.get() + " / conn=" + true + " / calibFactor = " + beacon.CalibrationFactor + " / calibratedDistance: " + (beacon.lastBeaconResultDistance.get() * beacon.CalibrationFactor));
            }

            return beacon;
        } else {

            HashMap<Integer, BTCarControlServiceData> beacons = getBeaconsByDistance();

            if (beacons.size() > 0) {
                // The smallest key is the nearest calibrated distance. Beacons tied on a key were
                // already removed, so the next larger key may win.
                int minIndex = Collections.min(beacons.keySet());
                beacon = beacons.get(minIndex);
            }
            return beacon;
        }
    }

    /**
     * Initializes the BTCarControlService, setting up necessary services like the
     * Bluetooth engine and beacon scanner.
     * <p>
     * Sets the initial state to Paused and registers the GATT receiver to handle
     * Bluetooth communications. Initializes the beacon scanner without data.
     * Starts the main execution thread and notifies any registered listeners that
     * the service is ready.
     */
    private void initService() {

        logger.info("BTCarControlService init");

        // Starts Paused. onBeaconListChanged moves the service to Ranging when beacons arrive, so
        // nothing is scanned for before that.
        setState(ServiceState.Paused);

        // From API 33 a runtime receiver must state whether it is exported. RECEIVER_NOT_EXPORTED
        // still receives system broadcasts and those sent by this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(gattReceiver, createIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(gattReceiver, createIntentFilter());
        // closeService unregisters the receiver only when this flag is set.
        receiverRegistered.set(true);

        bleEngine = new BleEngine(this);
        // A failed initialization is only logged; handleGattClient and resumeRanging call
        // initialize again later.
        if (!bleEngine.initialize()) {
            logger.error("Unable to initialize Bluetooth");
        }

        stopRequested.set(false);

        beaconScanner = new BeaconScanner(this, beaconListener, 5000, null, null, null);

        beaconScanner.setData(null, false);

        workerThread = new Thread(mainLoop);
        workerThread.start();

        // Set after the worker starts. The call below covers a listener that was set before this
        // point.
        instance = this;

        if (eventListener != null)
            eventListener.onServiceReady(this);
    }

    /**
     * Checks if the list of scanned beacons has changed compared to the currently registered beacons.
     * Returns true if the sizes are different or if there are changes in the encryption keys for any beacon.
     * Ensures thread-safe access to shared beacon data while performing the comparison.
     *
     * @param beacons The ArrayList of beacons to check against the registered beacons.
     * @return boolean indicating if there have been changes to the beacon list.
     */
    private boolean beaconListChanged(ArrayList<BTCarControlServiceData> beacons) {

        synchronized (dataLock) {

            // Any size difference counts as a change, for example 3 incoming beacons against 2
            // stored.
            if (beacons.size() != beaconsById.size())
                return true;

            for (BTCarControlServiceData beacon : beacons) {
                // A stored null key never counts as a change, and neither does an incoming null or
                // empty key. Only a different non-empty key replacing a stored one does.
                if (!beaconsById.containsKey(beacon.ObjId))
                    return true;
                else if (beaconsById.get(beacon.ObjId).EncryptionKey == null)
                    continue;
                else if (beacon.EncryptionKey != null && !beacon.EncryptionKey.equals("") && !beaconsById.get(beacon.ObjId).EncryptionKey.equals(beacon.EncryptionKey))
                    return true;
            }

            return false;
        }
    }

    /**
     * Creates and returns an IntentFilter configured with actions that the service needs to respond to.
     * These actions include GATT connection events, Bluetooth adapter state changes, and NFC adapter state changes.
     *
     * @return IntentFilter configured with required Bluetooth and NFC broadcast actions.
     */
    protected static IntentFilter createIntentFilter() {

        final IntentFilter intentFilter = new IntentFilter();

        // GATT_CONNECTED and the ACL actions are registered, but onReceive has no branch for them.
        // A GATT connection counts as established only after services are discovered.
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTION_ERROR");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_OPERATION_STATE_CHANGED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_READ_REMOTE_RSSI");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);

        return intentFilter;
    }

    /**
     * Pauses the Bluetooth ranging process, optionally delaying the action.
     * <p>
     * Sets the service state to Paused and determines if the BT off operation
     * should be finalized immediately or after a delay. If delayed, schedules
     * the finishing of the BT off action after 5000 milliseconds.
     *
     * @param now If true, completes the ranging pause immediately; otherwise, the action is performed after a delay.
     */
    private void pauseRangingDelayed(boolean now) {

        // The state becomes Paused at once. The delayed path re-checks it in onBtStateOffFinal, so
        // a resumeRanging within the 5000 ms cancels the teardown.
        setState(ServiceState.Paused);

        if (now) {
            onBtStateOffFinal();
        } else {
            // The returned handler is not kept, so this scheduled call cannot be cancelled.
            DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {

                    onBtStateOffFinal();
                }
            }, 5000);
        }
    }

    /**
     * Finalizes the Bluetooth off operation. Checks if the service state is Paused and, if true,
     * stops any ongoing ranging, resets connections, notifies listeners of disconnection,
     * and clears the current beacon's distance. Logs the state transition.
     * <p>
     * This method is thread-safe and operates under the context of a stateLock to ensure consistent state changes.
     */
    private void onBtStateOffFinal() {

        // Listener callbacks below run while stateLock is held, so getState calls on other threads
        // wait until they return.
        synchronized (stateLock) {
            if (serviceState != ServiceState.Paused)
                return;

            logger.info("call stop ranging from onBTStateOffFinal");

            beaconScanner.stopRanging();

            // Passing false keeps the state Paused instead of switching it to Ranging.
            resetConnection(false);

            if (bleEngine != null) {
                bleEngine.setListener(null);
            }

            if (eventListener != null)
                eventListener.onConnected(false);

            if (activeCommand != null)
                activeCommand.onConnected(false);

            BTCarControlServiceData beacon = getBeaconByUuid(currentUuid);

            // With the distance cleared, updateRangingState treats the beacon as out of range
            // until a new reading arrives.
            if (beacon != null)
                beacon.lastBeaconResultDistance.set(-1);

            logger.info("SERVICE PAUSED");
        }
    }

    /**
     * Resumes the Bluetooth ranging process.
     * Reinitializes the Bluetooth engine if necessary and resets the ranging state.
     */
    private void resumeRanging() {

        if (bleEngine != null)
            bleEngine.initialize();

        setState(ServiceState.Ranging);

        BTCarControlServiceData beacon = getBeaconByUuid(currentUuid);

        if (beacon != null)
            beacon.lastBeaconResultDistance.set(-1);
    }

    /**
     * Resets the current command state.
     * Disconnects from GATT, clears current object ID, resets RX buffer, and power-cycles the beacon scanner if idle.
     */
    private void resetCommandState() {

        // Listeners are notified only if gattConnected was set, but connecting is cleared in every
        // case.
        onGattDisconnected();

        currentObjId.set(-1);

        // Drops any partial frame so the next reception starts empty.
        rxBuffer = new StringBuilder();

        beaconScanner.powerCycleIfIdle();
    }

    /**
     * Marks the GATT connection as established once services are discovered and notifies listeners.
     */
    private void onGattConnected() {
        // A service discovery that arrives after the connect wait has ended is ignored, so a late
        // discovery does not mark the link as up.
        if (!connecting.get())
            return;

        logger.info("onGATTConnected");

        sleepMs(100);
        gattConnected.set(true);

        // Discards data that arrived before the link was reported.
        rxBuffer = new StringBuilder();

        BTCarControlServiceData beacon = getBeaconByUuid(currentUuid);

        // Starts the no-state watchdog in handleGattClient: without a new device state within
        // kaInterval of this stamp, the link is dropped.
        if (beacon != null)
            beacon.lastStateFromDeviceTimeStamp.set(TimeFormatter.currentUnixTime());

        if (eventListener != null)
            eventListener.onConnected(true);

        // The session is notified after eventListener; its onConnected writes the pending command.
        if (activeCommand != null)
            activeCommand.onConnected(true);

        // Ranging was stopped before connecting. refreshBeaconScan hands the registered UUIDs back
        // to the scanner if it is not ranging for them.
        if (rangingEnabled.get())
            refreshBeaconScan(false);
    }

    /**
     * Handles GATT disconnection, updating internal state and notifying listeners.
     */
    final void onGattDisconnected() {

        // Listeners hear about a disconnect only when a link was actually up.
        if (gattConnected.get()) {
            // Passing true returns the service to Ranging.
            resetConnection(true);

            BTCarControlServiceData beacon = getBeaconByUuid(currentUuid);

            if (eventListener != null && beacon != null)
                eventListener.onBeaconUpdate(beacon, getBeaconList(), false);

            if (eventListener != null)
                eventListener.onConnected(false);

            if (activeCommand != null)
                activeCommand.onConnected(false);
        }

        connecting.set(false);

        logger.info("onGATTDisconnected");
    }

    /**
     * Processes data received from device TX characteristic.
     * Decodes JSON or legacy input state data, updates internal state, and notifies listeners.
     *
     * @param txData Data string received from the device.
     */
    private void handleDeviceTx(String txData) {

        try {

            logger.info("[DEVICETX]: " + txData);

            // Only the text before the first newline is used; for example, "{...}\nxx" keeps
            // "{...}".
            if (txData != null && txData.contains("\n"))
                txData = txData.substring(0, txData.indexOf("\n"));

            BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

            if (!txData.contains("{") && !txData.contains("BS")) {
                // Lines with neither "{" nor "BS" are trash. trashData then blocks
                // isBeaconConnectable until a valid line clears it.
                logger.info("Trash data:" + txData);

                trashData.set(true);

                if (eventListener != null)
                    eventListener.onTrashData(beacon.ObjId, txData);

                return;
            }

            trashData.set(false);

            // A "{" alone is not enough; DataParser.isJsonPayload must also accept the line,
            // otherwise it goes to the input-state parsers.
            if (txData.contains("{") && DataParser.isJsonPayload(txData)) {

                Log.d("[jsonFound]", txData);
                logger.info("[onTxDataChanged] json found ");

                // JsonResponseWaiter polls for this stored string.
                beacon.setLastJsonString(txData);

                beacon.lastStateFromDeviceTimeStamp.set(TimeFormatter.currentUnixTime());

            } else {

                ObjInputStateData inputState = DataParser.parseInputState(beacon, txData);

                // Input states are dropped when setInputStateFlags has not been called, and when
                // the current object has no beacon.
                if (beacon == null || !inputStateExpected.get()) {
                    logger.info("[onTxDataChanged] BTCarControlServiceData not found! - uuid: " + currentUuid);

                    return;
                }

                if (inputState == null)
                    inputState = DataParser.parseLegacyInputState(beacon, txData, parseFlag.get());

                if (eventListener != null)
                    eventListener.onInputState(inputState);

                // CommandStateWaiter polls this stored state.
                beacon.setObjInputStateData(inputState);
                beacon.lastStateFromDeviceTimeStamp.set(TimeFormatter.currentUnixTime());

                if (beacon != null && inputState != null)
                    logger.info("Inputs state: " + inputState.toShortString() + ", dist: " + beacon.lastBeaconResultDistance.get());
            }

        } catch (Exception e) {

            e.printStackTrace();
            logger.info(e.toString());
        }
    }

    /**
     * Sets and notifies a BleEventListener for Bluetooth events if the service is ready.
     *
     * @param listener BleEventListener to be registered and notified.
     */
    public static void setEventListener(BleEventListener listener) {
        // The field is static, so a listener can be set before the service exists; initService
        // then calls onServiceReady.
        eventListener = listener;

        if (instance != null)
            instance.noListenerSince.set(listener != null ? -1 : new Date().getTime());

        if (eventListener != null && instance != null)
            eventListener.onServiceReady(instance);
    }

    /**
     * Resets the GATT connection and updates state. Sets ranging state if specified.
     * Disconnects from GATT server and clears current objects.
     * Updates the state to Ranging if ranging parameter is set to true.
     *
     * @param ranging Flag indicating whether to update state to Ranging after the reset.
     */
    private void resetConnection(boolean ranging) {
        gattConnected.set(false);

        // Looked up before currentObjId is cleared below. The stored state and device timestamp
        // are wiped so a later session does not see stale values.
        BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

        if (beacon != null) {
            beacon.setObjInputStateData(null);
            beacon.lastStateFromDeviceTimeStamp.set(-1);
        }

        // With no beacon, the engine receives a null address.
        if (bleEngine != null)
            bleEngine.disconnect(beacon != null ? beacon.MacAddress : null);

        currentObjId.set(-1);

        if (ranging)
            setState(ServiceState.Ranging);
    }

    /**
     * Sets the timestamp for the last ranging stop event for all stored beacons.
     * This method is thread-safe and updates all beacons with the specified timestamp.
     *
     * @param val The timestamp to set for the last ranging stop event.
     */
    private void setLastStopRangingTimestamps(long val) {

        synchronized (dataLock) {
            for (BTCarControlServiceData beacon : beaconsByUuid.values()) {
                beacon.setLastStopRangingTimeStamp(val);
            }
        }
    }

    /**
     * Sets the service state in a thread-safe manner.
     *
     * @param state The new state to set.
     */
    private void setState(ServiceState state) {
        synchronized (stateLock) {
            serviceState = state;
        }
    }

    /**
     * Handles the logic for the GATT client when in the appropriate state.
     * This includes requesting a connection if necessary, refreshing connection,
     * and sending keep-alive messages.
     */
    private void handleGattClient() {

        // Runs once per worker iteration in GattClient. A connect attempt below blocks the worker
        // for up to about 7 s, or about 4 s in the AleL21 variant.
        BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

        if (beacon == null)
            return;

        byte[] encryptionKey = beacon.getEncryptionKey();

        // Coffee sessions get neither keep-alives nor the no-state watchdog.
        if (commandType.get() != CommandType.CoffeeMachineCommand.code) {

            if (gattConnected.get()) {

                // In TimeFormatter.currentUnixTime units; used for both the keep-alive interval
                // and the watchdog.
                final long kaInterval = 10;

                if (TimeFormatter.currentUnixTime() - lastKeepAliveSent >= kaInterval) {

                    lastKeepAliveSent = TimeFormatter.currentUnixTime();

                    // Sent as "<time> KA", encrypted with the beacon key when the beacon has one.
                    writeToCharacteristic(beacon.MacAddress, characteristicSetIndex, TimeFormatter.currentUnixTime() + " KA", encryptionKey);

                    logger.info("Keep alive sent");
                }

                // Called on every connected iteration, which is about once per second.
                bleEngine.refreshConnection(beacon.MacAddress);

                // A stamp of -1 or 0 disables the check. Otherwise kaInterval without a new report
                // drops the link; for example, a last report at 100 and a current time of 110
                // disconnects.
                if (beacon.lastStateFromDeviceTimeStamp.get() > 0 && TimeFormatter.currentUnixTime() - beacon.lastStateFromDeviceTimeStamp.get() >= kaInterval) {
                    beacon.lastStateFromDeviceTimeStamp.set(-1);
                    onGattDisconnected();

                    logger.info("Disconnect BT becauseof no inputstate from device");

                    return;
                }
            }
        }

        // A new attempt starts only when there is no link and no attempt is running.
        if (!connecting.get() && !gattConnected.get()) {

            // An empty or null MAC address skips the attempt; the next iteration tries again.
            if (beacon.MacAddress != null && !beacon.MacAddress.equals("")) {

                logger.info("Call stopRanging from startBLEGattConnectionIfRequired");

                // Ranging stops before every connect attempt; meanwhile updateRangingState keeps
                // the beacon fresh.
                beaconScanner.stopRanging();

                if (!bleEngine.isInitialized())
                    bleEngine.initialize();

                if (useNewConnect)
                    tryConnectToGattServerAleL21();
                else
                    tryConnectToGattServer();
            } else
                logger.info("startBLEGattConnectionIfRequired - MacAddress empty ");
        }
    }

    /**
     * Refreshes the list of beacons being scanned and sets new data for the beacon scanner.
     *
     * @param importantRefresh Currently unused.
     */
    private void refreshBeaconScan(boolean importantRefresh) {

        ArrayList<String> uuids = getBeaconUuids();

        if (beaconScanner == null)
            return;

        // An empty UUID list never reaches the scanner, and an unchanged set is not sent again.
        if (!beaconScanner.isRangingFor(uuids) && uuids.size() > 0) {

            beaconScanner.setData(uuids, true);
        }
    }

    /**
     * Tries to connect to the GATT server using BluetoothGatt.
     * Handles connection logic, timeout, and callback.
     */
    private void tryConnectToGattServer() {

        // Runs on the worker thread and blocks it. Service discovery arrives through the broadcast
        // receiver in the meantime.
        final BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

        if (beacon == null)
            return;

        // Pins currentUuid to the target, so beacon lookups during the connection refer to it.
        currentUuid = beacon.UUID;

        connecting.set(true);

        try {

            logger.info("TryConnectToGattServer - started");

            // connect is called only in GattClient state; otherwise the attempt reports its result
            // at once.
            if (getState() == ServiceState.GattClient) {

                bleEngine.connect(beacon.MacAddress, beacon.requiresFastMTU, useNewConnect);

                // 70 polls of 100 ms give a limit of about 7 s. The loop ends early on success, or
                // when onGattDisconnected clears connecting.
                int attempt = 70;

                while (attempt-- > 0) {

                    Thread.sleep(100);

                    if (gattConnected.get() || !connecting.get())
                        break;
                }

                if (!gattConnected.get()) {
                    // A connection that did not finish service discovery in time is torn down
                    // here.
                    bleEngine.disconnect(beacon.MacAddress);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // Cleared in every case, so a service discovery that arrives after this point is
            // ignored by onGattConnected.
            connecting.set(false);

            try {
                // onConnectFailed is sent only in GattClient; onGattConnectResult is always sent.
                if (getState() == ServiceState.GattClient && !gattConnected.get()) {

                    if (eventListener != null)
                        eventListener.onConnectFailed();
                }

                logger.info("TryConnectToGattServer result: " + gattConnected.get());

                Log.d(TAG, "Connect request result=" + gattConnected);

                if (eventListener != null)
                    eventListener.onGattConnectResult(beacon.ObjId, gattConnected.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Variant of tryConnectToGattServer that also waits while the engine
     * reports the device as still connecting.
     */
    private void tryConnectToGattServerAleL21() {

        final BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

        if (beacon == null)
            return;

        currentUuid = beacon.UUID;

        connecting.set(true);

        logger.info("TryConnectToGattServer AleL21 - started");

        try {

            if (getState() == ServiceState.GattClient) {

                bleEngine.connect(beacon.MacAddress, beacon.requiresFastMTU, useNewConnect);

                // First phase: up to 10 polls of 100 ms (1 s), leaving early once the engine
                // reports that it is connecting.
                int count = 10;

                while (count-- > 0) {
                    Thread.sleep(100);

                    if (gattConnected.get() || !connecting.get())
                        break;

                    if (bleEngine.isConnecting(beacon.MacAddress))
                        break;
                }

                // If the engine is not connecting after the first phase, the attempt is abandoned
                // at once.
                if (!gattConnected.get() && !bleEngine.isConnecting(beacon.MacAddress)) {
                    connecting.set(false);
                    bleEngine.disconnect(beacon.MacAddress);
                } else if (connecting.get() && bleEngine.isConnecting(beacon.MacAddress)) {
                    // If the engine is still connecting, allow up to 30 more polls (3 s), so about
                    // 4 s at most in total.
                    count = 30;
                    while (count-- > 0 && bleEngine.isConnecting(beacon.MacAddress)) {
                        Thread.sleep(100);

                        if (gattConnected.get() || !connecting.get())
                            break;
                    }

                    connecting.set(false);
                    if (!gattConnected.get())
                        bleEngine.disconnect(beacon.MacAddress);
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            connecting.set(false);

            try {
                if (getState() == ServiceState.GattClient && !gattConnected.get()) {

                    if (eventListener != null)
                        eventListener.onConnectFailed();
                }

                logger.info("TryConnectToGattServer Ale-L21 result: " + gattConnected.get());

                Log.i(TAG, "Connect request result Ale-L21=" + gattConnected);

                if (eventListener != null)
                    eventListener.onGattConnectResult(beacon.ObjId, gattConnected.get());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decrypts the given StringBuilder buffer using the provided encryption key.
     * Uses the CryptoUtils class for decryption.
     *
     * @param buffer     StringBuilder containing the encrypted data.
     * @param encryptKey Byte array representing the encryption key.
     * @return Decrypted string, or null if an exception occurs.
     */
    private String decryptBuffer(StringBuilder buffer, byte[] encryptKey) {
        try {

            // Any failure, including a partial hex string while a frame is still arriving, returns
            // null; the coffee path relies on that to keep buffering.
            return CryptoUtils.decrypt(CryptoUtils.fromHex(buffer.toString()), encryptKey);

        } catch (Exception e) {

            return null;
        }
    }

    /**
     * Puts the current thread to sleep for the specified number of milliseconds.
     * Catches InterruptedExceptions and logs the event.
     *
     * @param i The number of milliseconds to sleep.
     */
    final void sleepMs(int i) {
        try {
            // An interrupt shortens the pause and is only logged.
            Thread.sleep(i);
        } catch (InterruptedException e) {
            Log.d(TAG, "Thread interrupted: " + e.toString());
        }
    }

    /**
     * Registers a beacon by object ID and, if it has a valid UUID that is not yet known, by UUID.
     *
     * @param beacon The BTCarControlServiceData object representing the beacon to register.
     * @return true if the beacon was newly registered by UUID, false otherwise.
     */
    boolean registerBeacon(BTCarControlServiceData beacon) {

        if (beacon == null)
            return false;

        synchronized (dataLock) {

            // The first object registered for an ObjId is kept; later objects with the same ObjId
            // do not replace it.
            if (!beaconsById.containsKey(beacon.ObjId)) {
                beaconsById.put(beacon.ObjId, beacon);
            }

            // Beacons without a UUID, or with "<unknown_uuid>", are kept only in beaconsById, so
            // getBeaconByObjId, which searches beaconsByUuid, cannot find them.
            if (beacon.UUID == null || beacon.UUID.equals("<unknown_uuid>"))
                return false;

            // The check is case-insensitive through upper-casing. A duplicate UUID returns false
            // and keeps the existing object.
            if (beaconsByUuid.keySet().contains(beacon.UUID.toUpperCase()))
                return false;

            beaconsByUuid.put(beacon.UUID.toUpperCase(), beacon);

            return true;
        }
    }

    /**
     * Resets the flag indicating whether the user has been asked for enabling Bluetooth.
     * Writes the updated preference setting to persistent storage.
     */
    protected void resetBtEnablePrompt() {

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("USER_ALREADY_ASKED_FOR_ENABLING_BT", false);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    /**
     * Clears all beacon data from the internal collections.
     * This method is thread-safe and clears both the beaconsByUuid and beaconsById maps.
     */
    void clearBeacons() {

        synchronized (dataLock) {

            beaconsByUuid.clear();
            beaconsById.clear();
        }
    }

    /**
     * Retrieves the last input state data for a given beacon object ID.
     *
     * @param beaconObjId The object ID of the beacon for which to retrieve the input state.
     * @return The ObjInputStateData containing the input state data, or null if not available.
     */
    public ObjInputStateData getInputStateByObjId(int beaconObjId) {

        BTCarControlServiceData beacon = getBeaconByObjId(beaconObjId);

        return beacon != null ? beacon.getLastObjInputStateData() : null;
    }

    /**
     * Retrieves the BTCarControlServiceData for a given beacon object ID.
     *
     * @param beaconObjId The object ID of the beacon to retrieve.
     * @return The BTCarControlServiceData for the beacon, or null if not found.
     */
    public BTCarControlServiceData getBeaconByObjId(int beaconObjId) {

        synchronized (dataLock) {

            // Linear scan of beaconsByUuid only; beacons registered without a UUID are never
            // returned.
            for (BTCarControlServiceData beacon : beaconsByUuid.values()) {
                if (beacon.ObjId == beaconObjId)
                    return beacon;
            }

            return null;
        }
    }

    /**
     * Retrieves the BTCarControlServiceData for a given beacon UUID.
     *
     * @param beaconUuid The UUID of the beacon to retrieve.
     * @return The BTCarControlServiceData for the beacon, or null if not found.
     */
    BTCarControlServiceData getBeaconByUuid(String beaconUuid) {

        if (beaconUuid == null)
            return null;

        synchronized (dataLock) {

            // Case-insensitive, because the key is upper-cased like the stored keys.
            if (beaconsByUuid.keySet().contains(beaconUuid.toUpperCase()))
                return beaconsByUuid.get(beaconUuid.toUpperCase());
        }

        return null;
    }

    /**
     * Returns the last known distance to the current beacon.
     * <p>
     * If the current beacon is not available, it returns -1 to indicate an unknown distance.
     *
     * @return The distance to the beacon, or -1 if the distance is not known.
     */
    public long getLastDistance() {

        // Returns -1 both when the beacon is unknown and when its reading has been aged out.
        return getBeaconByUuid(currentUuid) != null ? getBeaconByUuid(currentUuid).lastBeaconResultDistance.get() : -1;
    }

    /**
     * Returns the current state of the service in a thread-safe manner.
     *
     * @return The current service state enum value.
     */
    public ServiceState getState() {

        synchronized (stateLock) {
            return serviceState;
        }
    }

    /**
     * Retrieves a list of beacon UUIDs from the current beacon collection.
     *
     * @return An ArrayList of beacon UUIDs in String format.
     */
    ArrayList<String> getBeaconUuids() {

        synchronized (dataLock) {
            ArrayList<String> result = new ArrayList<String>();
            for (BTCarControlServiceData beacon : beaconsByUuid.values()) {
                // UUIDs are returned as they were registered, not upper-cased.
                result.add(beacon.UUID);
            }
            return result;
        }
    }

    /**
     * Determines whether a specific beacon, identified by its object ID, is connectable.
     * <p>
     * A connection can be made either because the beacon is the current one and a GATT connection
     * is already established, or because the beacon is marked as connectable on demand. However,
     * if trash data has been received during the last communication, the beacon will not be
     * considered connectable.
     *
     * @param beaconObjId The object ID of the beacon to check for connectability.
     * @return True if the beacon can be connected to; false otherwise.
     */
    public boolean isBeaconConnectable(int beaconObjId) {

        BTCarControlServiceData beacon = getBeaconByObjId(beaconObjId);

        return beacon != null && (currentUuid == beacon.UUID && gattConnected.get() || beacon.BleConnectOnDemand) && !trashData.get();
    }

    /**
     * Checks if the service has been requested to stop.
     * <p>
     * This method returns the current state of the stopRequested atomic boolean.
     * It is primarily used to check if the service is in the process of shutting down
     * or has been explicitly requested to stop.
     *
     * @return True if the service has been requested to stop, false otherwise.
     */
    public boolean isStopped() {
        return stopRequested.get();
    }

    /**
     * Handles data received from the GATT characteristic specified by the UUID.
     * Decrypts, parses the data if it's from the TX characteristic, and notifies the listener.
     *
     * @param characteristicUuid The UUID of the characteristic from which data was received.
     * @param data               The raw data received from the characteristic.
     */
    protected synchronized void onDataAvailable(String characteristicUuid, String data) {

        // Synchronized on the service. Called from the broadcast receiver, and also from
        // writeToCharacteristic while it holds rxLock.
        if (data == null) {

            // Null data discards any partial frame.
            rxBuffer = new StringBuilder();
            return;
        } else if (characteristicUuid == null) {
            // A null UUID is how writeToCharacteristic reports errors and echoes outgoing
            // commands; the listener sees them through onErrorMessage.
            if (eventListener != null)
                eventListener.onErrorMessage(data);
        } else if (characteristicMaps.size() > characteristicSetIndex && characteristicMaps.get(characteristicSetIndex).containsKey("CHARACTERISTIC_RX") && characteristicUuid.equals(characteristicMaps.get(characteristicSetIndex).get("CHARACTERISTIC_RX").getUuid().toString())) {

            // RX-side data is only forwarded as hex and never enters rxBuffer.
            String encryptedData = CryptoUtils.toHex(data.getBytes());

            if (eventListener != null)
                eventListener.onEncryptedData(encryptedData);
        } else if (characteristicMaps.size() > characteristicSetIndex && characteristicMaps.get(characteristicSetIndex).containsKey("CHARACTERISTIC_TX") && characteristicUuid.equals(characteristicMaps.get(characteristicSetIndex).get("CHARACTERISTIC_TX").getUuid().toString())) {

            BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

            if (beacon == null)
                return;

            byte[] encryptKey = beacon.getEncryptionKey();

            // Without a key, frames are plain text. Chunks accumulate until one contains a
            // newline, then the whole buffer goes to handleDeviceTx, which keeps only the text
            // before the first newline.
            if (encryptKey == null) {
                rxBuffer.append(data);

                if (rxBuffer.toString().contains("\n")) {

                    if (eventListener != null)
                        eventListener.onRawData(rxBuffer.toString());

                    handleDeviceTx(rxBuffer.toString());

                    rxBuffer = new StringBuilder();
                }

                return;
            }

            boolean inputTransmissionFinished = false;

            try {

                // A trailing newline marks the last chunk of an encrypted frame. It is stripped
                // before buffering so the hex stays decodable.
                inputTransmissionFinished = data.length() > 0 && data.charAt(data.length() - 1) == '\n';

                if (inputTransmissionFinished)
                    data = data.substring(0, data.length() - 1);

                rxBuffer.append(data);

                String decryptedBuffer = null;

                if (commandType.get() == CommandType.CoffeeMachineCommand.code) {

                    // A coffee response spans several blocks, so the buffer is decrypted after
                    // every chunk. The frame is complete only once the plaintext contains a
                    // newline, whether or not the chunk ended with one.
                    decryptedBuffer = decryptBuffer(rxBuffer, encryptKey);

                    inputTransmissionFinished = decryptedBuffer != null && decryptedBuffer.contains("\n");
                } else {

                    if (inputTransmissionFinished) {

                        // Other frames must be exactly 32 hex characters, one 16-byte block;
                        // shorter ones are discarded.
                        if (rxBuffer.length() < 32) {

                            Log.i(TAG, "incorrect data length: " + rxBuffer.length());

                            rxBuffer = new StringBuilder();

                            return;
                        } else if (rxBuffer.length() == 32)
                            Log.i(TAG, "Proper length TxData: " + rxBuffer.toString());
                        else {

                            Log.i(TAG, "incorrect data length: " + rxBuffer.length());

                            // Longer frames keep only the last 32 characters; for example, a
                            // 40-character frame loses its first 8.
                            rxBuffer.delete(0, rxBuffer.length() - 32);

                            if (rxBuffer.length() == 0)
                                return;
                        }

                        // A decrypt failure throws into the catch below, which resets the command
                        // state.
                        decryptedBuffer = CryptoUtils.decrypt(CryptoUtils.fromHex(rxBuffer.toString()), encryptKey);
                    }
                }

                if (inputTransmissionFinished) {

                    // Cleared before dispatch so the next chunk starts a new frame.
                    rxBuffer = new StringBuilder();

                    handleDeviceTx(decryptedBuffer);

                    if (eventListener != null)
                        eventListener.onRawData(decryptedBuffer);

                }

            } catch (Exception e) {
                logger.info("decrypt error while reading data: " + rxBuffer.toString());

                if (eventListener != null)
                    eventListener.onRawData("decrypt error");

                // resetCommandState disconnects and clears currentObjId, which ends the command.
                resetCommandState();
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks if there are any beacons registered in the beacons collection.
     * This method is thread-safe.
     *
     * @return true if there is at least one beacon, false otherwise.
     */
    public boolean hasBeacons() {

        synchronized (dataLock) {

            return beaconsByUuid.size() > 0;
        }
    }

    /**
     * Connects to the GATT server of the beacon and handles command execution of different types.
     * This method prepares the beacon and session data, initiates a connection to the GATT server,
     * and sets up a timeout handler to manage unsuccessful connection attempts or undelivered responses.
     *
     * @param objId                 The unique identifier of the target beacon.
     * @param command               The command to be executed on the beacon.
     * @param timeout               The maximum time in milliseconds to wait for a response before a timeout.
     * @param commandType           The type of command to be executed, expressed as an instance of {@link CommandType}.
     * @param resetDistance         A boolean flag to indicate whether to reset the distance data of the beacon.
     * @param callback              A callback to handle the result of the command execution.
     * @param errorListener         A listener to handle errors related to the command execution.
     */
    public void connectAndSendCommand(int objId, String command, int timeout, CommandType commandType, boolean resetDistance, final ResultCallback callback, final CommandErrorListener errorListener) {

        final BTCarControlServiceData beacon = getBeaconByObjId(objId);

        // Cancels any earlier connect timeout so it cannot fail this command.
        if (timeoutHandler != null)
            timeoutHandler.removeCallbacksAndMessages(null);

        if (beacon == null) {
            logger.info("BT ConnectAndSendCommand no beacon found");

            if (callback != null)
                callback.onResult(false);

            if (errorListener != null)
                errorListener.onNoBeaconError();

            currentObjId.set(-1);
            return;
        }

        // Coffee commands request fast MTU at connect time; other command types clear the flag on
        // the shared beacon object.
        beacon.requiresFastMTU = commandType == CommandType.CoffeeMachineCommand;

        // Cleared so the waiters do not see a response to an earlier command.
        beacon.setObjInputStateData(null);
        beacon.setLastJsonString(null);

        // A link to a different beacon is dropped first, so the command goes to its own device.
        if (gattConnected.get() && !isConnectedTo(objId))
            onGattDisconnected();

        currentObjId.set(objId);
        // handleGattClient and onDataAvailable read this to choose keep-alive and decryption
        // behavior.
        this.commandType.set(commandType.code);

        commandSent.set(false);

        logger.info("BT ConnectAndSendCommand - started");

        if (resetDistance) {
            // Marks the beacon as seen at distance 0 now, which makes the range check below pass.
            beacon.lastBeaconResultDistance.set(0);
            beacon.lastBeaconResultTimeStamp.set(new Date().getTime());
        }

        // Same freshness rule as getBeaconsByDistance: a reading older than 10 whole seconds
        // counts as -1. The local below shadows the connecting field.
        long seconds = (new Date().getTime() - beacon.lastBeaconResultTimeStamp.get()) / 1000;

        boolean connecting = (seconds > 10 ? -1 : beacon.lastBeaconResultDistance.get()) > -1;

        final CommandSession session = new CommandSession(this, callback, commandType, command, timeout, beacon, errorListener);

        // Replaces any previous session, which then receives no further callbacks.
        activeCommand = session;

        // When already connected, the session writes the command at once on the calling thread.
        if (gattConnected.get())
            session.onConnected(true);
        else if (connecting) {

            // GattClient makes the worker connect on its next iteration; the session then runs
            // from onGattConnected.
            setState(ServiceState.GattClient);

            // Fires after timeout + 1000 ms (for example, 5000 gives 6000 ms) and acts only if the
            // session is still pending. A successful connection cancels it in
            // CommandSession.onConnected.
            timeoutHandler = DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {

                @Override
                public void delayedMethodToCall() {

                    if (activeCommand != null) {

                        if (callback != null)
                            callback.onResult(false);

                        if (errorListener != null)
                            errorListener.onNoBeaconError();

                        activeCommand = null;

                        // On-demand beacons are disconnected on timeout; other beacons keep their
                        // connection state.
                        if (beacon.BleConnectOnDemand) {
                            onGattDisconnected();
                            currentObjId.set(-1);
                        }

                        logger.info("BT ConnectAndSendCommand connection timeout error");
                    }

                    if (timeoutHandler != null) {
                        timeoutHandler.removeCallbacksAndMessages(null);
                        timeoutHandler = null;
                    }
                }
            }, timeout + 1000);
        } else {
            if (callback != null)
                callback.onResult(false);

            if (errorListener != null)
                errorListener.onNoBeaconError();

            activeCommand = null;
            currentObjId.set(-1);

            logger.info("BT ConnectAndSendCommand - not in beacon range");
        }
    }

    /**
     * Sends a command to a coffee machine associated with a currently active beacon.
     * If the beacon data is available, sends the command and waits for a JSON response
     * asynchronously.
     *
     * @param command  The command to be sent to the coffee machine.
     * @param timeout  The time in milliseconds to wait for the command to be executed.
     * @param attempt  The attempt number for executing the command.
     * @param callback The callback to handle the result of the command execution.
     */
    public void sendCoffeeCommand(String command, int timeout, int attempt, CommandResultCallback callback) {

        BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

        if (beacon == null) {
            logger.info("[ExecuteCommand] BTCarControlServiceData is null");
            return;
        }

        logger.info("Coffee machine command: " + command + " is sent to device, attempt num: " + attempt);
        Log.d("[ExecuteCommand]", "Coffee machine command: " + command + " is sent to device, attempt num: " + attempt);

        // Cleared before writing so JsonResponseWaiter reports only a response to this write.
        beacon.setLastJsonString(null);

        byte[] encKey = beacon.getEncryptionKey();

        // Sent without a timestamp prefix, unlike device commands.
        writeToCharacteristic(beacon.MacAddress, characteristicSetIndex, command, encKey);

        waitForInputStateAsync(timeout, attempt, callback);
    }

    /**
     * Sends a device-specific command to the currently selected beacon object.
     * Constructs the command with a timestamp prefix and invokes the method
     * to write to the device characteristic with optional encryption.
     * After sending the command, the method waits for the result asynchronously.
     * Logs and returns without action if the beacon data is not found.
     *
     * @param command  The command string to send to the device.
     * @param timeout  The maximum time in milliseconds to wait for a result.
     * @param callback The callback to be invoked with the result of the command execution.
     */
    public void sendDeviceCommand(String command, int timeout, final ResultCallback callback) {

        BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

        if (beacon == null) {
            logger.info("[ExecuteCommand] BTCarControlServiceData is null");
            return;
        }

        logger.info("Command: " + command + " is sent to device");

        byte[] encKey = beacon.getEncryptionKey();

        // Sent as "<time> <command>"; CommandStateWaiter still matches the bare command.
        writeToCharacteristic(beacon.MacAddress, characteristicSetIndex, TimeFormatter.currentUnixTime() + " " + command, encKey);

        waitForCommandResultAsync(command, timeout, callback);
    }

    /**
     * Checks if the beacon with the specified objId has been detected recently.
     * Calculates the time difference between the current time and the beacon's
     * last detection time and determines if it is within the recent threshold.
     *
     * @param objId The object ID of the beacon to check.
     * @return True if the beacon's last detection time is within the recent threshold; otherwise, false.
     */
    public boolean isBeaconRecent(int objId) {

        BTCarControlServiceData beacon = getBeaconByObjId(objId);

        if (beacon == null)
            return false;

        long seconds = (new Date().getTime() - beacon.lastBeaconResultTimeStamp.get()) / 1000;

        // Whole seconds, so readings up to 9999 ms old count as recent and 10000 ms does not. The
        // ageing in getBeaconsByDistance still keeps a reading at 10999 ms.
        return seconds < 10;
    }

    /**
     * Sends a server-specific command to a device identified by the MAC address.
     * This method delegates to the `writeToCharacteristic` method to send the command.
     *
     * @param macAddress The MAC address of the device to send the command to.
     * @param command    The command string to send to the device.
     */
    void sendServerCommand(String macAddress, String command) {

        // Always written unencrypted, whatever key the beacon has.
        writeToCharacteristic(macAddress, characteristicSetIndex, command, null);
    }

    /**
     * Checks if the GATT connection is currently established.
     * This method returns the state of the gattConnected AtomicBoolean field, which indicates
     * whether a GATT connection is active.
     *
     * @return true if the GATT connection is currently established, false otherwise.
     */
    public boolean isGattConnected() {
        return gattConnected.get();
    }

    /**
     * Checks if the BtCarControlService is currently connected to a beacon with the specified object ID.
     * <p>
     * This method compares the object ID of the current beacon, if any, with the specified object ID.
     * It returns true if they match and a GATT connection is currently established, otherwise it returns false.
     *
     * @param beaconObjId The object ID of the beacon to check the connection with.
     * @return True if a GATT connection is established with the beacon having the specified object ID,
     * false otherwise or if the current beacon data is not found.
     */
    public boolean isConnectedTo(int beaconObjId) {

        BTCarControlServiceData beacon = getBeaconByUuid(currentUuid);

        if (beacon == null)
            return false;

        return gattConnected.get() && beacon.ObjId == beaconObjId;
    }

    /**
     * Updates the list of beacons and their information based on newly detected data.
     * <p>
     * Updates the lastSeenBeacons map with UUIDs of beacons seen recently.
     * Resets beacons and changes the service state if there are significant changes in the beacon list.
     * Registers new beacons, adjusts state, and notifies listeners of detected beacons.
     * If no beacons are detected, resets the current state and clears known beacons.
     *
     * @param beaconsData List of newly detected beacons with their data.
     * @param beaconUuids List of UUIDs of the detected beacons.
     * @param newConnect Connection method to use if the beacon list changed.
     */
    public void onBeaconListChanged(ArrayList<BTCarControlServiceData> beaconsData, ArrayList<String> beaconUuids, boolean newConnect) {

        if (beaconUuids != null) {

            Date now = new Date();

            // Seen times are recorded even when beaconsData is empty.
            for (String beaconId : beaconUuids) {

                synchronized (dataLock) {
                    lastSeenBeacons.put(beaconId.toUpperCase(), now);
                }
            }
        }

        if (beaconsData != null && beaconsData.size() > 0) {

            // Any non-empty list resumes ranging from Paused, including after Bluetooth was
            // switched off.
            if (getState() == ServiceState.Paused)
                setState(ServiceState.Ranging);

            boolean registeredNewBle = false;

            // A changed list drops the current connection and all beacons before registering
            // again; an unchanged list keeps distances and the connection.
            if (beaconListChanged(beaconsData)) {
                registeredNewBle = true;
                // The connect method is switched only when the list changes.
                this.useNewConnect = newConnect;
                resetConnection(true);
                currentObjId.set(-1);
                clearBeacons();
                inRange.set(false);

                if (beaconsData.size() > 0)
                    Log.i("dataListChanged", beaconsData.get(0).UUID);
            }

            for (BTCarControlServiceData beacon : beaconsData) {

                // UUIDs that are already registered return false here and keep their current
                // distance; only new ones start at -1.
                if (!registerBeacon(beacon))
                    continue;

                logger.info("Set UUID for ranging: " + beacon.UUID);
                beacon.lastBeaconResultDistance.set(-1);
            }

            if (beaconScanner != null)
                beaconScanner.setData(getBeaconUuids(), false);

            // onBeaconUpdate with a null active beacon is sent only after a change.
            if (eventListener != null && registeredNewBle)
                eventListener.onBeaconUpdate(null, getBeaconList(), false);

        } else {

            logger.info("set no bt data");

            // An empty or null list pauses the service and forgets every beacon.
            inRange.set(false);
            setState(ServiceState.Paused);
            resetConnection(false);

            clearBeacons();
            if (eventListener != null)
                eventListener.onBeaconUpdate(null, getBeaconList(), false);

        }

    }

    /**
     * Checks whether any beacons are currently within range.
     *
     * @return true if beacons are in range, false otherwise.
     */
    public boolean isInRange() {
        return this.inRange.get();
    }

    /**
     * Sets flags related to input state parsing and expectation for legacy input state.
     *
     * @param legacyInput Flag indicating use of legacy input state parsing.
     */
    public void setInputStateFlags(boolean legacyInput) {
        this.parseFlag.set(legacyInput);
        // Once set, the flag stays on until closeService clears it.
        this.inputStateExpected.set(true);
    }

    /**
     * Sets whether beacon ranging is refreshed after a GATT connection is established.
     *
     * @param rangingEnabled Flag indicating whether ranging should be refreshed.
     */
    public void setRangingEnabled(boolean rangingEnabled) {
        this.rangingEnabled.set(rangingEnabled);
    }

    /**
     * Defines the types of commands that can be sent to the Bluetooth device.
     */
    public enum CommandType {
        /**
         * The code is the value commandType stores; -1 there means no command has been started.
         */
        DeviceCommand(0),
        ServerCommand(1),
        CoffeeMachineCommand(2);

        int code;

        CommandType(int val) {
            this.code = val;
        }
    }

    /**
     * Worker behaviour by state: Ranging updates the scan targets, GattClient keeps or establishes
     * the link, and Paused only checks for a missing listener.
     */
    public enum ServiceState {Ranging, GattClient, Paused}


    @Override
    public IBinder onBind(Intent intent) {

        // The binder has no accessor; clients receive the instance through
        // BleEventListener.onServiceReady.
        return binder;
    }

    @Override
    public void onCreate() {
        logger.info("BTCarControlService OnCreate started");

        super.onCreate();

        initService();

        logger.info("BTCarcontrolService OnCreate done");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and initService again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        logger.info("BTCarcontrolService onDestroy");

        super.onDestroy();

        // closeService may already have run from the worker's no-listener check.
        if (!stopRequested.get())
            closeService();

        // The scanner outlives closeService; its receiver is unregistered only here.
        beaconScanner.unregisterReceiver();
        beaconScanner = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        return super.onUnbind(intent);
    }

    /**
     * The LocalBinder class is to bind clients
     * with this service instance.
     */
    public class LocalBinder extends Binder {
    }

    /**
     * Subscribes to notifying and indicating characteristics of the given services and stores
     * the TX/RX characteristics of each service.
     *
     * @param gattServiceList List of GATT services
     * @return result of the last notification subscription
     */
    protected boolean discoverCharacteristics(List<BluetoothGattService> gattServiceList) {

        if (gattServiceList == null)
            return false;

        boolean success = false;

        BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

        // A current beacon is needed for its MAC address. Without one, the old maps are kept and
        // false is returned.
        if (beacon == null)
            return false;

        // A new list replaces the old one; each index matches the position of the service in
        // gattServiceList.
        characteristicMaps = new ArrayList<HashMap<String, BluetoothGattCharacteristic>>();

        for (BluetoothGattService gattService : gattServiceList) {

            List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

            HashMap<String, BluetoothGattCharacteristic> characteristicMap = new HashMap<String, BluetoothGattCharacteristic>();

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                int characteristicProperties = gattCharacteristic.getProperties();

                String characteristicName = "";

                // Notifying characteristics are named TX, and become RX when they also allow
                // writes, so a write-only characteristic is never stored. Each subscription gets
                // up to 2 tries with 60 ms pauses.
                if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {

                    int tryNo = 2;

                    // Reset for each notifying characteristic, so the return value reflects only
                    // the last one found across all services.
                    success = false;

                    while (tryNo-- > 0 && !success) {
                        success = bleEngine.setCharacteristicNotification(beacon.MacAddress, gattCharacteristic, true);
                        sleepMs(60);
                    }

                    logger.info("SetCharacteristicNotificationResult: " + success);
                    Log.i(TAG, "SetCharacteristicNotificationResult: " + success);
                    characteristicName = "CHARACTERISTIC_TX";
                }

                // Indication results are only logged and do not affect the return value.
                if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {

                    int tryNo = 2;

                    boolean indicationSuccess = false;

                    while (tryNo-- > 0 && !indicationSuccess) {
                        indicationSuccess = bleEngine.setCharacteristicIndication(beacon.MacAddress, gattCharacteristic, true);
                        sleepMs(60);
                    }

                    logger.info("SetCharacteristicIndicationResult: " + indicationSuccess);
                }

                if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {

                    if (characteristicName.equals("CHARACTERISTIC_TX"))
                        characteristicName = "CHARACTERISTIC_RX";

                    sleepMs(60);
                }

                // If two characteristics in one service get the same name, the later one wins.
                if (!characteristicName.equals(""))
                    characteristicMap.put(characteristicName, gattCharacteristic);
            }

            characteristicMaps.add(characteristicMap);
        }

        return success;
    }

    /**
     * Waits for an input state asynchronously with a given timeout.
     * It starts a new thread that checks for the arrival of JSON data within the specified time frame.
     * Executes a callback with the result if JSON data is received or not.
     *
     * @param timeout  The maximum time to wait for the input state in milliseconds.
     * @param attempt  The current attempt number for waiting the input state.
     * @param callback The callback to be executed with the result of the operation.
     */
    public void waitForInputStateAsync(int timeout, int attempt, CommandResultCallback callback) {

        BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

        if (beacon == null) {
            logger.info("[waitForInputState] BTCarControlServiceData is null");
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the callback is delivered there.
        Handler handler = new Handler();
        Thread thread = new Thread(new JsonResponseWaiter(this, beacon, timeout, handler, callback, attempt));
        thread.start();
    }


    /**
     * Asynchronously waits for a command result to change depending on the type of command given.
     * Starts a new thread to monitor the state of the specified command by checking the last input state data from the associated beacon.
     * Once the result is obtained or the timeout has been exceeded, it executes a callback with the result on the main thread via a handler.
     *
     * @param command  The command to check against the last input state.
     * @param timeout  The timeout in milliseconds for the wait operation.
     * @param callback The callback to be executed with the final result of the wait operation.
     */
    public void waitForCommandResultAsync(String command, int timeout, ResultCallback callback) {

        BTCarControlServiceData beacon = getBeaconByObjId(currentObjId.get());

        if (beacon == null) {
            logger.info("[waitForInputState] BTCarControlServiceData is null");
            return;
        }

        // Same Looper requirement: the result callback runs on the calling thread.
        Handler handler = new Handler();
        Thread thread = new Thread(new CommandStateWaiter(this, command, beacon, timeout, handler, callback));
        thread.start();
    }

    /**
     * Writes a command to the specified GATT characteristic, optionally encrypting it.
     *
     * @param macAddress       The MAC address of the target BLE device.
     * @param characteristicSet The index of the GATT characteristic set.
     * @param command          The command string to write to the characteristic.
     * @param encryptionKey    The encryption key to use for encrypting the command, or null for no encryption.
     */
    protected void writeToCharacteristic(String macAddress, int characteristicSet, String command, byte[] encryptionKey) {

        synchronized (rxLock) {

            // Nothing is written when the selected service has no RX characteristic, for example
            // before discovery; the call then returns silently.
            if (characteristicSet > -1 && characteristicMaps.size() > characteristicSet && characteristicMaps.get(characteristicSet).containsKey("CHARACTERISTIC_RX")) {

                BluetoothGattCharacteristic characteristic = characteristicMaps.get(characteristicSet).get("CHARACTERISTIC_RX");

                if (encryptionKey != null) {

                    try {

                        // Padded with zeros to whole 16-byte blocks: 20 bytes give 2 blocks (32
                        // bytes with 12 zero bytes), while exactly 16 bytes give one block with no
                        // padding.
                        int blocks = (command.getBytes().length / 16);

                        byte[] commandBytes;

                        if (command.getBytes().length % 16 > 0) {
                            blocks += 1;

                            commandBytes = new byte[(blocks) * 16];
                        } else {
                            commandBytes = new byte[blocks * 16];
                        }

                        ByteBuffer buffer = ByteBuffer.wrap(commandBytes);
                        // getBytes uses the platform default charset.
                        buffer.put(command.getBytes());

                        // The frame is hex text ending in "\n", the same terminator the receive
                        // path looks for.
                        String encryptedCommand = CryptoUtils.toHex(CryptoUtils.encrypt(commandBytes, encryptionKey)) + "\n";

                        bleEngine.writeCharacteristic(macAddress, characteristic, encryptedCommand);
                        logger.info("[PHONE]: " + command);

                    } catch (Exception e) {

                        // Routed through onDataAvailable with a null UUID, so the listener
                        // receives it through onErrorMessage.
                        onDataAvailable(null, "encrypt error. Set 32 chars hex string as encryption key");
                        e.printStackTrace();

                    }
                } else {

                    bleEngine.writeCharacteristic(macAddress, characteristic, command);

                }

                // Every written command is also passed, in plain text, to onErrorMessage the same
                // way.
                onDataAvailable(null, command);
            }
        }
    }

    /**
     * Implemented by CommandSession and extended by BleEventListener. onConnected(true) arrives
     * only after services are discovered.
     */
    public interface ConnectionListener {
        void onConnected(boolean result);
        void onConnectFailed();
    }

    /**
     * Interface for handling various events emitted by the BTCarControlService, including Bluetooth state changes,
     * data processing, connection changes, and beacon notifications.
     */
    public interface BleEventListener extends ConnectionListener {

        /**
         * Invoked when Bluetooth is turned on or off.
         *
         * @param enabled Flag indicating whether Bluetooth is enabled.
         */
        void onBluetoothState(boolean enabled);

        /**
         * Called when the distance to the beacon changes.
         *
         * @param dist Current distance to the beacon.
         */
        void onDistanceChanged(int dist);

        /**
         * Called when audio state changes.
         *
         * @param enabled Flag indicating whether audio is enabled.
         */
        void onAudioState(boolean enabled);

        /**
         * Called to handle operation state changes.
         *
         * @param state Current operation state.
         */
        void onOperationState(String state);

        /**
         * Called when NFC state changes.
         *
         * @param enabled Flag indicating whether NFC is enabled.
         */
        void onNfcState(boolean enabled);

        /**
         * Handles general GATT error messages received from the device.
         *
         * @param errorMessage Error message string.
         */
        void onErrorMessage(String errorMessage);

        /**
         * Invoked when the list of detected beacons changes. Provides the updated beacon details.
         *
         * @param beaconInputState Active beacon, or null.
         * @param beacons          List of beacon data received from the device.
         * @param isInRange        Flag indicating whether a GATT connection is established.
         */
        void onBeaconUpdate(BTCarControlServiceData beaconInputState, ArrayList<BTCarControlServiceData> beacons, boolean isInRange);

        /**
         * Called when unrecognized data is received from the device.
         *
         * @param objId      Object ID of the current beacon.
         * @param excessData Data string received from the device.
         */
        void onTrashData(int objId, String excessData);

        /**
         * Called when raw data from the device is received.
         *
         * @param excessData Raw data string received from the device.
         */
        void onRawData(String excessData);

        /**
         * Notifies of changes in the input state.
         *
         * @param inputState ObjInputStateData representing the current input state.
         */
        void onInputState(ObjInputStateData inputState);

        /**
         * Called when encrypted data is received from the device.
         *
         * @param excessData Encrypted data string received from the device.
         */
        void onEncryptedData(String excessData);

        /**
         * Called when beacons are ready for scanning.
         */
        void onBeaconsReady();

        /**
         * Called when the service is ready to be used.
         *
         * @param runtimeService Instance of the service.
         */
        void onServiceReady(BTCarControlService runtimeService);

        /**
         * Called when beacons are detected.
         *
         * @param seenBeacons     List of seen beacon UUIDs.
         * @param forbiddenBeacons Object IDs of registered beacons without a current distance.
         */
        void onBeaconsSeen(ArrayList<String> seenBeacons, ArrayList<Integer> forbiddenBeacons);

        /**
         * Sent after every connect attempt with the target ObjId and whether gattConnected was set
         * when the attempt ended.
         */
        void onGattConnectResult(int objId, boolean result);
    }

    /**
     * Receives the last JSON string, or null when none arrived, together with the attempt number,
     * which starts at 1.
     */
    protected interface CommandResultCallback {
        public void onCoffeeResponse(String result, int attempt);
    }

    /**
     * Represents a command result response status for a beacon
     */
    public interface ResultCallback {

        /**
         * Invoked when a command result is available.
         *
         * @param result Boolean result of the command execution.
         */
        void onResult(Boolean result);
    }

    /**
     * Listener interface to handle errors and JSON parsing for sensitive commands.
     */
    public interface CommandErrorListener {

        /**
         * Invoked when no beacon error occurs.
         */
        void onNoBeaconError();

        /**
         * Parses JSON data and determines if the connection can be disconnected.
         *
         * @param jsonData JSON string to be parsed.
         * @return Boolean indicating whether the connection can be disconnected.
         */
        boolean parseJsonAndDetermineIfCanDisconnect(String jsonData);
    }
}
