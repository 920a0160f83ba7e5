// Stand-in for the TTLock BLE lock SDK (LogUtil).
package com.ttlock.bl.sdk.util;

import android.util.Log;

public class LogUtil {
    public static void d(String message, boolean enabled) {
        if (enabled) Log.d("TTLock", message);
    }
}
