package pl.cysavo.pda.android.shared.data;

import android.bluetooth.BluetoothDevice;

import app.core.FilterableItem;

/**
 * A Bluetooth device found by the diagnostics scan, and the object it belongs to once known.
 * Two entries are equal when they are the same device (address).
 */
public class BluetoothObjData implements FilterableItem {
    private final BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;
    private int objId = -1;
    private String objName;

    public BluetoothObjData(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public void update(int rssi, byte[] scanRecord) {
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public void setData(int objId, String objName) {
        this.objId = objId;
        this.objName = objName;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceAddress() {
        return device != null ? device.getAddress() : null;
    }

    /**
     * The device's name, which is the object's Bluetooth id.
     */
    public String getBluetoothID() {
        return device != null ? device.getName() : null;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public int getObjId() {
        return objId;
    }

    public String getObjName() {
        return objName;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BluetoothObjData)) {
            return false;
        }
        String address = getDeviceAddress();
        return address != null && address.equals(((BluetoothObjData) o).getDeviceAddress());
    }

    @Override
    public int hashCode() {
        String address = getDeviceAddress();
        return address != null ? address.hashCode() : 0;
    }

    /**
     * The same id for the same device, like equals.
     */
    @Override
    public long getId() {
        return hashCode();
    }

    /**
     * Case-insensitive match on the device's Bluetooth id or the object's name.
     */
    @Override
    public boolean meetsCondition(CharSequence criteria) {
        String text = criteria.toString().toLowerCase();
        String bluetoothId = getBluetoothID();
        return (bluetoothId != null && bluetoothId.toLowerCase().contains(text))
                || (objName != null && objName.toLowerCase().contains(text));
    }
}
