// Stand-in for the TTLock BLE lock SDK (ExtendedBluetoothDevice): a lock found over Bluetooth, by its MAC.
package com.ttlock.bl.sdk.scanner;

public class ExtendedBluetoothDevice {
    private final String address;

    public ExtendedBluetoothDevice(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }
}
