/*
 * Scans for nearby Bluetooth LE devices for up to 10 seconds at a time, lists them, and opens the
 * device diagnostics screen for a selected entry. Each scan result is moved to the UI thread,
 * throttled by the time of the last stamped result, and matched against known objects by Bluetooth
 * ID. It is then merged into the devices list that the list fragment shows. Scanning starts on
 * resume and from the menu. It stops on pause, after the timeout, on selection, or from the menu,
 * and every change rebuilds the options menu so it shows either scan or stop.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.dashboard.viewmodel.AppContext;
import app.ui.list2.UndoableListAdapter.ItemListener;
import app.ui.list2.UndoableListAdapter.UndoableViewHolder;

import java.util.ArrayList;
import java.util.Date;

import pl.cysavo.pda.android.shared.data.BluetoothObjData;
import pl.cysavo.pda.android.shared.fragments.BluetoothObjRecyclerFragment;
import pl.cysavo.pda.android.shared.view.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ClientObjData;

public class BluetoothDiagnosticsListActivity extends CarControlActivity implements Toolbar.OnMenuItemClickListener {
    private BluetoothAdapter bluetoothAdapter;
    private boolean scanning;
    private Handler handler2;
    /**
     * Guards lastScanTime, which the scan callback writes and isScanRecent reads.
     */
    Object scanLock = new Object();
    Date lastScanTime = null;
    /**
     * Minimum gap in milliseconds between accepted scan results.
     */
    int scanRecencyMs = 500;
    /**
     * Given to the list fragment in setupContent. Every change made here is followed by
     * refreshList.
     */
    ArrayList<BluetoothObjData> devices = new ArrayList<>();
    private BluetoothObjRecyclerFragment listFragment;

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            // The work is posted to the UI thread, so devices and the fragment are only touched
            // there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Results arriving within scanRecencyMs of the previous one are ignored
                    if (isScanRecent())
                        return;

                    synchronized (scanLock) {
                        // The time is stamped before the null checks, so a result with no device
                        // or no Bluetooth ID still starts a new 500 ms window.
                        lastScanTime = new Date();
                    }

                    if (device == null) {
                        return;
                    }

                    final BluetoothObjData obj = new BluetoothObjData(device, rssi, scanRecord);

                    if (obj.getBluetoothID() == null)
                        return;

                    final ClientObjData clientObjData = AppContext.getInstance().getObjByBluetooth(
                            obj.getBluetoothID(), true);

                    if (clientObjData != null) {
                        obj.setData(clientObjData.ObjId, clientObjData.ObjName);
                    }

                    // Duplicates are found through BluetoothObjData equality. A repeated device
                    // keeps its position and only gets the new rssi and scan record.
                    if (!devices.contains(obj))
                        devices.add(obj);
                    else
                        devices.get(devices.indexOf(obj)).update(rssi, scanRecord);

                    listFragment.refreshList();
                }
            });
        }
    };

    /**
     * Both branches set the flag before calling the adapter and end with invalidateOptionsMenu, so
     * the menu always reflects the scanning state.
     */
    private void setScanning(final boolean enable) {
        if (enable) {
            // Every start cancels any earlier timeout and posts its own, which stops the scan and
            // refreshes the menu 10000 ms later.
            handler2.removeCallbacksAndMessages(null);
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                    invalidateOptionsMenu();
                }
            }, 10000);
            this.scanning = true;
            bluetoothAdapter.startLeScan(scanCallback);
        } else {
            this.scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }

        invalidateOptionsMenu();
    }

    private void setupList() {
        listFragment = (BluetoothObjRecyclerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.bluetooth_obj_list);

        // Selecting an entry stops the scan and opens the device screen with the name, address and
        // object id of the item passed as oldItem. It then closes this list.
        listFragment.setItemListener(new ItemListener<BluetoothObjData>() {
            @Override
            public void onSelectionChanged(final UndoableViewHolder<BluetoothObjData> viewHolder, final BluetoothObjData oldItem, final BluetoothObjData newItem) {
                setScanning(false);
                BaseActivity.openActivity(BluetoothDiagnosticsListActivity.this,
                        BluetoothDiagnosticsDeviceActivity.class,
                        oldItem.getObjName(),
                        oldItem.getDeviceAddress(),
                        oldItem.getObjId(),
                        oldItem.getObjName());
                supportFinishAfterTransition();
            }

            @Override
            public void onItemClick(final UndoableViewHolder<BluetoothObjData> undoableViewHolder, final BluetoothObjData item, final int positionInAdapter) {
            }

            @Override
            public void onItemSwapped(final BluetoothObjData item1, final BluetoothObjData item2) {

            }

            @Override
            public boolean isUndoEnabled() {
                return false;
            }

            @Override
            public void onItemRemoved(final UndoableViewHolder<BluetoothObjData> undoableViewHolder, final BluetoothObjData item, final int positionInAdapter) {
            }
        });

        createToolbar(R.id.toolbar,
                getString(R.string.bluetooth_diagnostics),
                getString(R.string.devices),
                getAccentColor(),
                true,
                this,
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        supportFinishAfterTransition();
                    }
                });
    }

    @Override
    public ProgressLayout getProgressLayout() {
        return findViewById(R.id.progress_layout);
    }

    @Override
    protected void setupContent(final Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);

        setContentView(R.layout.activity_bluetooth_diagnostics_list);
        setupList();
        // The handler is created on the UI thread, so the scan timeout runs there. It must exist
        // before any setScanning call, including the one in onResume.
        handler2 = new Handler();

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        listFragment.setItems(devices);
    }

    /**
     * Example: if the last result was stamped at 1000 ms, a result at 1500 is still recent (1000 +
     * 500 >= 1500) and is dropped, while one at 1501 is accepted. Before the first stamp,
     * lastScanTime is null and nothing counts as recent.
     */
    public boolean isScanRecent() {
        synchronized (scanLock) {
            return lastScanTime != null && lastScanTime.getTime() + scanRecencyMs >= (new Date().getTime());
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request code 1 is the enable-Bluetooth request sent from onResume. If the user declines,
        // this screen closes.
        if (requestCode == 1 && resultCode == Activity.RESULT_CANCELED) {
            finish();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.bluetooth_diagnostics_list, menu);

        // Exactly one of scan and stop is visible, following the scanning flag.
        if (scanning) {
            menu.findItem(R.id.action_stop_scan).setVisible(true);
            menu.findItem(R.id.action_scan).setVisible(false);
        } else {
            menu.findItem(R.id.action_stop_scan).setVisible(false);
            menu.findItem(R.id.action_scan).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.action_scan) {
            // Starting a scan from the menu clears earlier results first, so the list only shows
            // devices found by the new scan.
            devices.clear();
            listFragment.refreshList();
            setScanning(true);
        } else if (id == R.id.action_stop_scan) {
            setScanning(false);
        }

        return false;
    }

    @Override
    protected void loadData(boolean force) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the scan and empties the list, so scanning does not go on in the
        // background and the list starts empty again on resume.
        setScanning(false);
        devices.clear();
        listFragment.refreshList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!bluetoothAdapter.isEnabled() && !bluetoothAdapter.isEnabled()) {
            // Ensures Bluetooth is enabled on the device.  If Bluetooth is not currently enabled,
            // fire an intent to display a dialog asking the user to grant permission to enable it.
            final Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The answer comes back in onActivityResult under request code 1.
            startActivityForResult(enableBtIntent, 1);
        }

        // Every resume starts with an empty list and a fresh 10-second scan, even while the
        // enable-Bluetooth dialog is still open.
        devices.clear();
        listFragment.refreshList();
        setScanning(true);
    }
}
