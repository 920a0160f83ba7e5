// Stand-in for the TTLock BLE lock SDK (BluetoothLeService): the SDK's Bluetooth link, running between
// TTLockAPI.startBleService and stopBleService.
package com.ttlock.bl.sdk.service;

public class BluetoothLeService {
    private static BluetoothLeService running;

    public static BluetoothLeService getBluetoothLeService() {
        return running;
    }

    public static void start() {
        if (running == null) running = new BluetoothLeService();
    }

    public static void stop() {
        running = null;
    }
}
