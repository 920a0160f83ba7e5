/*
 * Scans for Bluetooth LE beacons, turns each advertisement's signal strength into a smoothed
 * distance and reports it through a RangingListener. setData stores the ids of interest. On
 * restart, startRangingIfChanged starts an unfiltered scan through the platform LE scanner and
 * posts a timeout that stops it after rangingPeriodMs. Scan callbacks parse each advertisement
 * into iBeacon and Eddystone entries and feed them to updateBeacon, which keeps a running distance
 * per id. Scan failures go through a local broadcast to a receiver that may power-cycle the
 * adapter. The scanning flag is guarded by lock, while the cycling timestamp and prompt flags are
 * static and shared by every instance.
 */
package app.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;
import com.neovisionaries.bluetooth.ble.advertising.Eddystone;
import com.neovisionaries.bluetooth.ble.advertising.EddystoneUID;
import com.neovisionaries.bluetooth.ble.advertising.EddystoneURL;
import com.neovisionaries.bluetooth.ble.advertising.IBeacon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.garbevio.m.comboclientmobile.model.BeaconMessageInfo;

/**
 * For Beacon scanning, with the API depending upon the Android system on the device.
 */
public class BeaconScanner {
    private static Logger log = LoggerFactory.getLogger(BeaconScanner.class);


    private static final String tag = BeaconScanner.class.getSimpleName();
    /**
     * Set while the adapter is being switched off and back on. It is cleared when the re-enable
     * runnable finishes, or at once when there is no adapter; isCycling reads it.
     */
    private AtomicBoolean bluetoothCycling = new AtomicBoolean(false);
    /**
     * The 16-bit Eddystone service UUID 0xFEAA placed in the Bluetooth base UUID.
     */
    public static final ParcelUuid EDDYSTONE_SERVICE_UUID = ParcelUuid.fromString("0000feaa-0000-1000-8000-00805f9b34fb");
    public static final byte[] serviceData = new byte[]{
            0x00, 0x00, (byte)0xa5, (byte)0x6f, 0x4e,
            (byte)0x8d, 0x3e, 0x13, 0x29, (byte)0xdc,
            0x19, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
    };
    /**
     * Paired byte for byte with serviceData: when a scan filter compares service data, positions
     * set to 0xff must match and positions set to 0x00 are ignored.
     */
    public static final byte[] serviceDataMask = new byte[]{
            (byte)0xff, 0x00, (byte)0xff, (byte)0xff, (byte)0xff,
            (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff, (byte)0xff,
            (byte)0xff, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    };



    /**
     * Receives distance readings, message beacons, the end of a ranging period, adapter power
     * cycles, scan errors and beacon-lost events from this scanner.
     */
    public interface RangingListener {
        public void onBeaconDistance(String uuid, String address, long distance, long rssi);
        public void onBeaconMessage(BeaconMessageInfo m);
        public void onRangingTimeout(Set<String> uuids);
        public void onBluetoothCycling();
        public void onScanError(int error);
        public void onBeaconLost(String uuid);
    }

    /**
     * Time of the latest scan callback or power cycle, shared by all instances;
     * cycleBluetoothIfNeeded refuses to cycle while it is under a minute old.
     */
    private static AtomicLong lastScanMillis = new AtomicLong(0);


    /**
     * Both flags are static, so location permissions and the GPS settings screen are requested at
     * most once per process.
     */
    private static boolean permissionsRequested = false;
    private static boolean gpsPromptShown = false;

    // We are going to ignore scan failures if one came in the last 5s
    static Date lastScanFailure = null;

    /**
     * Limits the enable-Bluetooth request to once per process, across all instances.
     */
    public static boolean btEnablePrompted = false;

    /**
     * Length of one ranging period; startRangingIfChanged uses it as the delay of stopRangingTask.
     */
    int rangingPeriodMs = -1;
    /**
     * Ids whose distances are reported. They are compared against upper-cased ids, so entries must
     * be upper case to match.
     */
    ArrayList<String> filterUuids = new ArrayList<String>();
    /**
     * Ids that trigger onBeaconMessage: Eddystone namespace ids here, and detected ids in
     * notifyUuids. Both stay empty unless the constructor receives non-empty lists.
     */
    ArrayList<String> messageUuids = new ArrayList<String>();
    ArrayList<String> notifyUuids = new ArrayList<String>();
    /**
     * Running smoothed value per id, keyed by the id as passed in by processScanRecord; its key
     * set is what onRangingTimeout receives.
     */
    HashMap<String, Double> distances = new HashMap<String, Double>();
    /**
     * The n in the running average; with 3.0 the stored value settles at three times a steady raw
     * distance.
     */
    double smoothingFactor = 3.0;

    RangingListener listener = null;
    BluetoothAdapter bluetoothAdapter = null;
    BluetoothLeScanner leScanner = null;
    Context context = null;
    /**
     * Guarded by lock; true from the moment startRanging obtains a scanner until stopRanging
     * finishes or startScan throws.
     */
    boolean scanning = false;
    Object lock = new Object();
    Handler handler = null;
    /**
     * When firstDetection is true, only one onBeaconDistance is sent per ranging run;
     * firstReported records that it was sent, and stopRanging resets both.
     */
    boolean firstDetection = false;
    boolean firstReported = false;

    /**
     * Posted by startRangingIfChanged with delay rangingPeriodMs and removed by stopRanging, so a
     * manual stop cancels the timeout notification.
     */
    private Runnable stopRangingTask = new Runnable() {
        @Override
        public void run() {
            log.info("call stopranging from delayed");
            stopRanging();
            // Passes the live key set of distances, which holds every id this instance has
            // measured, not a copy.
            if (listener != null)
                listener.onRangingTimeout(distances.keySet());
        }
    };

    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver eventReceiver;

    public BeaconScanner(Context context, RangingListener listener, int rangingPeriodMs, Looper looper, ArrayList<String> messageUuids, ArrayList<String> notifyUuids) {
        this.rangingPeriodMs = rangingPeriodMs;
        this.listener = listener;
        this.context = context;
        initLeScanner();
        // The timeout and the Bluetooth re-enable runnables are posted to the context's main
        // looper.
        handler = new Handler(context.getMainLooper());

        // Null or empty lists keep the default empty lists, so callers may pass either.
        if (messageUuids != null && messageUuids.size() > 0)
            this.messageUuids = messageUuids;
        if (notifyUuids != null && notifyUuids.size() > 0)
            this.notifyUuids = notifyUuids;

        broadcastManager = LocalBroadcastManager.getInstance(context);
        eventReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null)
                    return;

                // Only the onScanFailed action is registered, so any other action is logged and
                // dropped.
                if (action.equalsIgnoreCase("onScanFailed")) {
                    int errorCode = intent.getIntExtra("errorCode", -1);
                    Date now = new Date();
                    // Failures are handled at most once per 5 seconds across all instances, since
                    // lastScanFailure is static. For example, failures at 0 s, 3 s and 6 s handle
                    // the first and third and drop the second entirely, including the listener
                    // call.
                    if (lastScanFailure == null || now.getTime() - lastScanFailure.getTime() > 5000) {
                        lastScanFailure = now;
                        log.info("[mBluetoothEventReceiver] Detected SCAN_FAILED error code: " + errorCode);
                        // Only registration and internal errors trigger a power-cycle attempt and
                        // onScanError; other codes are only logged.
                        if (errorCode == ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED || errorCode == ScanCallback.SCAN_FAILED_INTERNAL_ERROR) {
                            cycleBluetoothIfNeeded();
                            if (listener != null)
                                listener.onScanError(errorCode);
                        }
                    }
                } else {
                    log.debug("[mBluetoothEventReceiver] Unknown event.");
                }
            }
        };

        if (broadcastManager != null) {
            // The receiver stays registered until unregisterReceiver is called.
            broadcastManager.registerReceiver(eventReceiver, new IntentFilter("onScanFailed"));
        }
    }



    /**
     * Estimates distance from the ratio of received strength to calibrated transmit power using a
     * piecewise power curve, then scales the result by 0.25; an rssi of exactly 0 returns -1. With
     * subtractLegacy, txPower is first lowered by 41. Example: txPower -59 becomes -100, rssi -70
     * gives ratio 0.7, 0.7^10 ≈ 0.0282, times 0.25 ≈ 0.0071. Without subtraction, rssi -59 gives
     * ratio 1, so 0.89976 + 0.111 = 1.01076, times 0.25 ≈ 0.253.
     */
    public static double calculateDistance(int txPower, double rssi, boolean subtractLegacy) {
        
        if (rssi == 0) {
            return -1.0; // if we cannot determine accuracy, return -1.
        }

        if (subtractLegacy) {
            txPower -= 41;
        }

        double ratio = rssi*1.0/txPower;
        double distance;
        if (ratio < 1.0) {
            distance =  Math.pow(ratio,10);
        }
        else {
            distance =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;
        }
        distance = 0.25 * distance;
        return distance;
    }


    /**
     * Called once per parsed advertisement entry. It updates the running distance for uuid and
     * notifies the listener according to the filter, message and notify lists; a null uuid is
     * ignored entirely.
     */
    private void updateBeacon(EddystoneUID beacon, String uuid, int txPower, int rssi, String address) {

        double distance = calculateDistance(txPower, rssi, true);

        if (uuid != null) {
            // control with smoothing the distance
            // this gives approximate moving average: d' = d - d/n + x where n is the smoothing factor
            double d = 1.0;
            // An id seen for the first time starts from 1.0. Example with factor 3 and raw
            // distance 0.3: 1.0 - 0.333 + 0.3 = 0.967, reported as round(0.967 * 1000 / 3) = 322.
            if (distances.containsKey(uuid))
                d = distances.get(uuid);
            double newDistance = d - d/smoothingFactor + distance;

            // while firstDetection is set, only the first detection is reported
            if (firstDetection) {
                if (!firstReported && listener != null && filterUuids.contains(uuid.toUpperCase()))
                    listener.onBeaconDistance(uuid.toUpperCase(), address, Math.round(newDistance * 1000 / smoothingFactor), rssi);

                // Set even when the id was not in filterUuids, so a non-matching first beacon
                // suppresses later reports until stopRanging resets the flag.
                firstReported = true;
            } else {
                // otherwise every detection is reported
                if (listener != null && filterUuids.contains(uuid.toUpperCase()))
                    listener.onBeaconDistance(uuid.toUpperCase(), address, Math.round(newDistance * 1000 / smoothingFactor), rssi);
            }

            // Stores the new running value for the next detection of the same id.
            distances.remove(uuid);
            distances.put(uuid, newDistance);

            // Matches the namespace of the last Eddystone-UID entry in the record, so an iBeacon
            // or URL entry that follows one can also trigger a message.
            if (beacon != null && messageUuids.contains(beacon.getNamespaceIdAsString().toUpperCase())) {
                if (listener != null)
                    listener.onBeaconMessage(new BeaconMessageInfo(address, beacon));
            }

            // Independent of the namespace check above, so one detection can produce two
            // onBeaconMessage calls; beacon is null here for entries that come before any
            // Eddystone-UID entry.
            if (notifyUuids.contains(uuid.toUpperCase())) {
                if (listener != null)
                    listener.onBeaconMessage(new BeaconMessageInfo(address, beacon));
            }

            // Reads scanning under lock; when no scan is active, the method returns before the
            // beacon-lost callback.
            synchronized(lock) {
                if (!scanning)
                    return;
            }
            if (listener != null)
                listener.onBeaconLost(uuid.toUpperCase());

        }
    }

    /**
     * Fetches the LE scanner once and keeps it. While Bluetooth is off, checkBluetoothAdapter
     * returns null and the scanner stays null, so the next call retries. Exceptions are printed
     * and swallowed, and the result says whether a scanner is available. Even without prompting,
     * the adapter check may open the location settings screen once per process when GPS is off.
     */
    private boolean initLeScanner() {
        try {
            if (this.leScanner == null) {
                bluetoothAdapter = checkBluetoothAdapter(context, false, false);
                if (bluetoothAdapter != null && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return (leScanner != null);
    }
    /**
     * Notifies listeners through onBluetoothCycling, switches the adapter off, then posts a
     * runnable that switches it back on after one second.
     */
    private void powerCycleBluetooth() {
        log.info("Power cycling bluetooth");
        log.info("Turning Bluetooth off.");
        if (listener != null)
            listener.onBluetoothCycling();
        bluetoothCycling.set(true);
        if (bluetoothAdapter != null) {
            bluetoothAdapter.disable();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    log.info("Turning Bluetooth back on.");

                    try {
                        if (bluetoothAdapter != null) {
                            bluetoothAdapter.enable();
                        }
                    }
                    finally {
                        // In finally, so the cycling flag clears even if enable throws.
                        bluetoothCycling.set(false);
                    }

                }
            }, 1000);
        }
        else {
            log.info("Cannot cycle bluetooth.  Manager is null.");
            bluetoothCycling.set(false);
        }
    }

    /**
     * Allows a cycle only when lastScanMillis is at least 60 s old, then stamps it so the next
     * cycle waits another minute. Scan callbacks also stamp it, so a scanner that delivered a
     * result within the last minute is not cycled. Example: a last result 45 s ago gives 45000 <
     * 60000, so no cycle.
     */
    private boolean cycleBluetoothIfNeeded() {
        long millisSinceLastScan = System.currentTimeMillis() - lastScanMillis.get();
        if (millisSinceLastScan < 60000) {
            log.debug("Not cycling bluetooth because we just did so " + millisSinceLastScan + " milliseconds ago.");
            return false;
        } else {
            lastScanMillis.set(System.currentTimeMillis());
            powerCycleBluetooth();
            return true;
        }

    }


    /**
     * Treats two lists as equal when they hold the same strings in any order. Both lists are
     * sorted in place, so the caller's lists, including filterUuids, end up reordered.
     */
    private boolean uuidListsEqual(List<String> list1, List<String> list2) {
        if (list1 == null && list2 == null)
            return true;

        if (list1 == null || list2 == null)
            return false;

        if (list1.size() != list2.size())
            return false;



        Collections.sort(list1);
        Collections.sort(list2);
        return list1.equals(list2);
    }

    // Returns the BluetoothAdapter instance
    public static BluetoothAdapter getBluetoothAdapter(Context context) {
        BluetoothAdapter btAdapter = null;
        // Returns null for a null context or below API 18.
        if (context != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            btAdapter = manager.getAdapter();
        }

        return btAdapter;
    }

    /**
     * True only when the adapter is enabled and a headset profile is connected; being enabled
     * alone is not enough.
     */
    public static boolean isBluetoothReady(Context context) {
        BluetoothAdapter btAdapter = checkBluetoothAdapter(context,false,false);
        return isAdapterConnected(btAdapter);
    }


    // Returns the bluetooth adapter, or null if bluetooth isn't enabled.
    // Also checks to see that if location services is available and prompts for it if it isn't
    public static BluetoothAdapter checkBluetoothAdapter(Context context, boolean prompt, boolean userPrompted) {
        BluetoothAdapter adapter = getBluetoothAdapter(context);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if (adapter == null) {
            log.info("This device does not support BT");
            Log.i(tag, "This device does not support BT");
        }
        else {
            // A disabled adapter makes the method return null, after optionally asking the user to
            // enable it. The request is skipped when the stored preference says the user was
            // already asked, unless userPrompted overrides that. It is also made at most once per
            // process, through btEnablePrompted.
            if (!adapter.isEnabled()) {
                log.info("BT is not enabled");
                boolean pre_asked = prefs.getBoolean("USER_ALREADY_ASKED_FOR_ENABLING_BT", false) && !userPrompted;
                if (!pre_asked && prompt && !btEnablePrompted) {
                    btEnablePrompted = true;
                    Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    // From an Activity, the request uses startActivityForResult with request code
                    // 77, so the result comes back to that activity.
                    if (context instanceof Activity) {
                        ((Activity)context).startActivityForResult(turnOn, 77);
                    }
                    else {
                        context.startActivity(turnOn);
                    }
                }
                return null;
            } else {
                // Runs whether or not prompt is set, so the location settings screen can open from
                // a non-prompting check, at most once per process.
                boolean isGPSEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (!isGPSEnabled && !gpsPromptShown) {
                    log.info("GPS_PROVIDER is not enabled");
                    Intent intent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    context.startActivity(intent);
                    gpsPromptShown = true;
                }
            }
        }

        // Permissions are requested only from an Activity with prompt set, on API 23 and above,
        // and only the first time in the process. Each missing permission is asked in its own
        // request with code 1.
        if (context instanceof Activity && prompt) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !permissionsRequested) {
                if (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION},
                            1); // request code 1
                }
                if (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                            1); // request code 1
                }
                if (ContextCompat.checkSelfPermission(context,
                        android.Manifest.permission.BLUETOOTH_ADMIN)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions((Activity)context,
                            new String[]{android.Manifest.permission.BLUETOOTH_ADMIN},
                            1); // request code 1
                }
                // Set even if every permission was already granted, so later calls do not request
                // again.
                permissionsRequested = true;

            }

        }

        return adapter;
    }


    private static boolean isAdapterConnected(BluetoothAdapter adapter) {
        boolean connected = adapter != null && adapter.isEnabled() && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothAdapter.STATE_CONNECTED;
        return connected;
    }

    /**
     * Parses the raw advertisement into AD structures and passes each iBeacon, Eddystone-UID and
     * Eddystone-URL entry to updateBeacon with the device address and rssi. iBeacons are keyed by
     * their UUID, Eddystone-UID entries by beacon id and URL entries by the URL text; other
     * structure types are skipped. Any exception is logged and the rest of the record is dropped.
     */
    private void processScanRecord(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
        try {
            List<ADStructure> parsedDatas = ADPayloadParser.getInstance().parse(scanRecord);
            // Holds the last EddystoneUID entry seen in this record and is passed to every later
            // updateBeacon call. Entries handled before the first EddystoneUID get null.
            EddystoneUID beacon = null;
            String address = device.getAddress();

            for (ADStructure parsedData : parsedDatas) {
                if (parsedData instanceof IBeacon) {
                    IBeacon b = (IBeacon)parsedData;
                    updateBeacon(beacon, b.getUUID().toString().toUpperCase(), b.getPower(), rssi, address);
                }
                else if (parsedData instanceof Eddystone) {
                    if (parsedData instanceof EddystoneUID) {
                        beacon = (EddystoneUID)parsedData;
                        updateBeacon(beacon, beacon.getBeaconIdAsString().toUpperCase(), beacon.getTxPower(), rssi, address);
                    }
                    else if (parsedData instanceof EddystoneURL) {
                        EddystoneURL b = (EddystoneURL) parsedData;
                        int txPower = b.getTxPower();
                        b.getURL();
                        updateBeacon(beacon, b.getURL().toString(), txPower, rssi, address);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(tag, "onLeScan error: " + e.toString());
        }

    }

    /**
     * Null below API 21; startRanging and stopRanging use it only behind the same version check.
     */
    private ScanCallback scanCallback = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            if (results != null) {
                for (ScanResult result : results) {
                    processScanRecord(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
                }
            }
            // Stamped even for a null batch, which counts as scanner activity for
            // cycleBluetoothIfNeeded.
            lastScanMillis.set(System.currentTimeMillis());

        }

        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Failure handling is deferred to the receiver registered in the constructor, which
            // LocalBroadcastManager calls asynchronously on the main thread; after
            // unregisterReceiver, the failure is dropped.
            Intent i = new Intent("onScanFailed");
            i.putExtra("errorCode", errorCode);
            if (broadcastManager != null) {
                broadcastManager.sendBroadcast(i);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (result != null) {
                processScanRecord(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
            lastScanMillis.set(System.currentTimeMillis());
        }
    } : null;


    /**
     * Starts a power cycle unless one is in progress, without the one-minute limit of
     * cycleBluetoothIfNeeded.
     */
    public void powerCycleIfIdle() {
        if (!isCycling())
            powerCycleBluetooth();
    }

    /**
     * Nulling both fields makes a second call a no-op and stops onScanFailed from broadcasting.
     */
    public void unregisterReceiver() {
        if (broadcastManager != null)
            broadcastManager.unregisterReceiver(eventReceiver);
        eventReceiver = null;
        broadcastManager = null;

    }

    /**
     * When called with filterUuids itself, as startRangingIfChanged does, the list comparison
     * always matches and the result is simply the value of scanning.
     */
    public boolean isRangingFor(ArrayList<String> uuids) {
        boolean rangingForAll = uuidListsEqual(filterUuids, uuids);
        synchronized(lock) {
            return rangingForAll && scanning;
        }
    }

    public boolean isCycling() {
        return this.bluetoothCycling.get();
    }

    /**
     * Stores the caller's list itself as the filter, with null becoming an empty list. With
     * isRestart, ranging stops first and restarts only when the new list is non-empty; without it,
     * only the filter changes and a running scan continues.
     */
    public void setData(ArrayList<String> uuids, boolean isRestart) {
        String foundUuids = "";
        if (uuids != null) {
            for (String uuid : uuids) {
                foundUuids = foundUuids + uuid + ", ";
            }
        }
        log.info("[setData] uuids: "+foundUuids+" startRanging: "+isRestart);
        if (isRestart)
            stopRanging();

        filterUuids = (uuids == null ? new ArrayList<String>() : uuids);

        if (isRestart && filterUuids.size() > 0) {
            startRangingIfChanged();
        }
    }

    /**
     * Does nothing below API 21, when a scan is already running, or when no LE scanner can be
     * obtained.
     */
    public void startRanging() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            log.info("tryStartRanging");

            synchronized (lock) {
                if (scanning)
                    return;
                // Setting scanning inside the lock before startScan keeps two concurrent callers
                // from both starting a scan.
                scanning = initLeScanner();
                if (!scanning)
                    return;
            }

            log.info("start ranging");

            // the beacon filter is built but not applied, so the scan is unfiltered
            new ScanFilter.Builder()
                    .setServiceUuid(EDDYSTONE_SERVICE_UUID)
                    .setServiceData(EDDYSTONE_SERVICE_UUID, serviceData, serviceDataMask)
                    .build();
            // An empty filter list, so every advertisement reaches the callback and the id lists
            // are applied in updateBeacon.
            List<ScanFilter> filters = new ArrayList<ScanFilter>();

            ScanSettings settings = null;
            // Report delay 0 delivers each result through onScanResult instead of in batches; API
            // 23 adds all-matches callbacks and aggressive matching.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                        .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                        .setReportDelay(0).build();
            } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                        .setReportDelay(0).build();
            }

            try {
                this.leScanner.startScan(filters, settings, scanCallback);
            }
            catch (Exception e) {
                log.error(e.toString());
                // A failed start clears scanning so that a later call can try again.
                synchronized (lock) {
                    scanning = false;
                    if (!scanning)
                        return;
                }

            }
        }
    }

    /**
     * Starts a scan and posts stopRangingTask after rangingPeriodMs unless a scan is already
     * running. The timeout is posted even if startRanging returned without scanning, and
     * exceptions are logged and swallowed.
     */
    public void startRangingIfChanged() {
        try {
            // check whether to restart
            if (!isRangingFor(filterUuids)) {
                startRanging();
                handler.postDelayed(stopRangingTask, rangingPeriodMs);
            }
        }
        catch (Exception e){
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Resets the first-detection flags on every call, even when no scan is running.
     */
    public void stopRanging() {
        log.info("tryStopRanging");

        firstDetection = false;
        firstReported = false;

        synchronized (lock) {
            if (!scanning)
                return;
        }
        // Removes a pending timeout so that a manual stop does not later trigger onRangingTimeout.
        handler.removeCallbacks(stopRangingTask);


        if (this.leScanner != null) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    this.leScanner.stopScan(scanCallback);
                    this.leScanner.flushPendingScanResults(scanCallback);
                    log.info("stopRanging");
                }
            }
            catch (Exception e) {
                log.error(e.toString());
            }
        }

        synchronized(lock) {
            // Cleared even if stopScan threw, so startRanging can begin a new scan.
            scanning = false;
        }
    }

}
