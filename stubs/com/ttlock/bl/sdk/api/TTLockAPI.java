// Stand-in for the TTLock BLE lock SDK (TTLockAPI). No Bluetooth lock is reachable here, so the stand-in plays
// a lock in range: connect links to the MAC and reports onDeviceConnected; an unlock command is judged from the
// key it carries (an administrator key needs its admin password, a user key must be inside its validity window)
// and answered through onUnlock. All answers come on the main thread, as the SDK's do.
package com.ttlock.bl.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.service.BluetoothLeService;

public class TTLockAPI {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TTLockCallback callback;
    private String connectedMac;

    public TTLockAPI(Context context, TTLockCallback callback) {
        this.callback = callback;
    }

    public void startBleService(Context context) {
        BluetoothLeService.start();
    }

    public void stopBleService(Context context) {
        BluetoothLeService.stop();
        connectedMac = null;
    }

    public boolean isConnected(String mac) {
        return mac != null && mac.equals(connectedMac);
    }

    /** Connecting needs the Bluetooth service running; without it nothing answers. */
    public void connect(final String mac) {
        if (BluetoothLeService.getBluetoothLeService() == null || mac == null) return;
        connectedMac = mac;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onDeviceConnected(new ExtendedBluetoothDevice(mac));
            }
        });
    }

    public void unlockByAdministrator(ExtendedBluetoothDevice device, int uid, String lockVersion, String adminPs,
                                      String unlockKey, int lockFlagPos, long unlockDate, String aesKeyStr, long timezoneOffset) {
        Error result = adminPs != null && !adminPs.isEmpty() && unlockKey != null ? Error.SUCCESS : Error.LOCK_NO_PERMISSION;
        answerUnlock(device, uid, result);
    }

    public void unlockByUser(ExtendedBluetoothDevice device, int uid, String lockVersion, long startDate, long endDate,
                             String unlockKey, int lockFlagPos, String aesKeyStr, long timezoneOffset) {
        long now = System.currentTimeMillis();
        Error result;
        if (unlockKey == null) {
            result = Error.LOCK_NO_PERMISSION;
        } else if ((startDate > 0 && now < startDate) || (endDate > 0 && now > endDate)) {
            result = Error.LOCK_USER_TIME_EXPIRED;
        } else {
            result = Error.SUCCESS;
        }
        answerUnlock(device, uid, result);
    }

    private void answerUnlock(ExtendedBluetoothDevice device, final int uid, final Error result) {
        final ExtendedBluetoothDevice target = device != null ? device : new ExtendedBluetoothDevice(connectedMac);
        if (target.getAddress() == null) return;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUnlock(target, uid, 0, System.currentTimeMillis(), result);
            }
        });
    }
}
