/*
 * Runs one Bluetooth unlock of a TTLock lock. startUnlock picks a key: the cached copy if it is
 * still valid for the same lock name, otherwise one fetched through SelneRiaEngine. unlockWithKey
 * then either sends the command on an existing connection, or connects and arms a 12-second
 * timeout. The SDK callback object finishes the job when the device connects and when it reports
 * the unlock result. All state is static and shared: the latest caller's callback, dispatcher and
 * lock name, the cached key, the BLE session's operation flag and two handlers. init must run
 * first, because it creates the API and the main handler that later steps use.
 */
package app.soldarel.commands;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.ttlock.bl.sdk.api.TTLockAPI;
import com.ttlock.bl.sdk.callback.TTLockCallback;
import com.ttlock.bl.sdk.entity.Error;
import com.ttlock.bl.sdk.scanner.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.service.BluetoothLeService;
import com.ttlock.bl.sdk.util.LogUtil;

import java.util.Objects;
import java.util.concurrent.Callable;

import app.util.CallbackDispatcher;
import app.util.DelayedCalls;

import app.selneria.engine.SelneRiaEngine;
import app.history.tasks.RequestEngine;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.alttaxishared.params.GetKeyParams;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.cysavo.pda.android.shared.data.KeyData;
import pl.cysavo.pda.android.shared.data.LockBleSession;
import pl.cysavo.pda.android.shared.data.LockOperation;

public class UnlockManager {

    private static Logger log = LoggerFactory.getLogger(UnlockManager.class);

    //TTlock
    static TTLockAPI api;
    /**
     * Overwritten by every startUnlock, so the connect, timeout and unlock results always go to
     * the most recent caller, not to the one that started the attempt.
     */
    private static RequestEngine.Callback<Void> m_unlockCallback;
    private static CallbackDispatcher m_dispatcher;
    /**
     * Guards only reads and writes of cachedKey; the other static fields are read and written
     * without it.
     */
    private static Object lock = new Object();
    /**
     * Written by unlockWithKey with whatever key it receives, including null. Read back by
     * startUnlock to skip a fetch and by onDeviceConnected to build the unlock command.
     */
    private static KeyData cachedKey;
    private static CharSequence m_lockName = null;
    /**
     * The operation flag drives two decisions. The 12-second timeout reports failure only while it
     * is still CLICK_UNLOCK, and onDeviceConnected sends the command while it is UNLOCK or
     * CLICK_UNLOCK. onUnlock sets it back to UNLOCK.
     */
    static LockBleSession bleSession = LockBleSession.getInstance(LockOperation.UNLOCK, null);
    /**
     * Created in init; onUnlock posts its result handling here, and shutdown removes any posts
     * still pending.
     */
    static Handler mainHandler = null;
    /**
     * Holds the handler DelayedCalls returned for the pending connect timeout. It is cleared
     * before each new attempt and after onUnlock, so an old timeout cannot fail a later attempt.
     */
    static Handler timeoutHandler = null;

    /**
     * Each call builds a new KeyData from the cached one, or returns null, so callers never hold
     * the stored instance itself.
     */
    static KeyData getCachedKey() {
        synchronized (lock) { //prevent clean while operation
            return cachedKey != null ? new KeyData(cachedKey) : null;
        }
    }

    /**
     * Stores the reference as given; passing null empties the cache.
     */
    static void setCachedKey(KeyData key) {
        synchronized (lock) { //prevent clean while operation
            cachedKey = key;
        }
    }

    /**
     * The callback, lock name and dispatcher are stored before any asynchronous step, because
     * unlockWithKey, the timeout and onUnlock read them from these fields. Only the key-fetch
     * error path uses the disp and callback parameters directly.
     */
    public static void startUnlock(ClientObjDataExtended trip, CharSequence lockName, final CallbackDispatcher disp, final RequestEngine.Callback<Void> callback) {
        log.info("openTTLock Phase 1 - started");
        m_unlockCallback = callback;
        m_lockName = lockName;
        m_dispatcher = disp;

        // The lock name sent to the server and compared with the cache comes from the trip. The
        // lockName parameter is used only as the key for the delayed success dispatch.
        GetKeyParams params = new GetKeyParams();
        params.LockName = trip.getTTLockName();

        //take from cached if possible, otherwise from api
        if (getCachedKey() != null && getCachedKey().endDate > System.currentTimeMillis() && Objects.equals(getCachedKey().lockName, params.LockName)) {
            // The cache is reused only if its endDate is later than the current time in
            // milliseconds and its lockName equals the trip's. For example, a key ending 1000 ms
            // from now for the same lock is reused, while an expired key or one for another lock
            // triggers a fetch. Each getCachedKey call makes a fresh copy.
            unlockWithKey(getCachedKey());
        } else {
            // Fetches a key from the server; success continues in unlockWithKey with whatever key
            // arrives.
            SelneRiaEngine.getTtLockKey(params, new RequestEngine.Callback<KeyData>() {
                @Override
                public void onError(final int code) {
                    // A fetch failure is passed through the dispatcher as the server's code,
                    // followed by onFinished; the cache is not touched.
                    disp.dispatch(new Callable<Void>() {
                        @Override
                        public Void call() {
                            callback.onError(code);
                            callback.onFinished();
                            return null;
                        }
                    });
                    log.info("openTTLock Phase 1 - error: " + code);
                }

                @Override
                public void onSuccess(KeyData ret) {
                    // ret may be null; unlockWithKey turns that into the -9 failure.
                    unlockWithKey(ret);
                }

                // Completion is not reported here; onFinished reaches the caller later from the
                // unlock, timeout or error paths.
                @Override
                public void onFinished() {
                    //nop
                }
            });
        }
    }

    /**
     * Second phase: caches the key and then either uses the live connection or starts a connection
     * guarded by a timeout.
     */
    private static void unlockWithKey(KeyData k) {
        log.info("openTTLock phase 2 - started");
        // The key is cached before the null check. A fetched key is therefore reused by later
        // startUnlock calls and read by onDeviceConnected, and a null key clears the cache.
        setCachedKey(k);
        // A missing key and a missing API (init not run, or shutdown called) end the same way,
        // with onError(-9) and onFinished.
        if (k == null || api == null) {
            log.info("openTTLock phase 2 - error: mKey is null");
            if(m_unlockCallback != null) {
                m_dispatcher.dispatch(new Callable<Void>() {
                    @Override
                    public Void call() {
                        m_unlockCallback.onError(-9);
                        m_unlockCallback.onFinished();
                        return null;
                    }
                });
            }
            return;
        }

        // Already connected: any pending timeout is cleared first, so it cannot report failure for
        // this attempt. The command goes out with a null device.
        if (api.isConnected(k.lockMac)) {
            log.info("openTTLock - isConnected: true");
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacksAndMessages(null);
            sendUnlockCommand(k, null);
            // Set after sending, so the flag is CLICK_UNLOCK until onUnlock sets it back to
            // UNLOCK.
            bleSession.setOperation(LockOperation.CLICK_UNLOCK);
        } else {
            log.info("openTTLock - isConnected: false, connecting...");
            // Not connected: the operation and MAC are recorded so that onDeviceConnected sends
            // the command once the SDK reports the connection.
            api.connect(k.lockMac);
            bleSession.setOperation(LockOperation.CLICK_UNLOCK);
            bleSession.setLockmac(k.lockMac);
            //clear existing timeout callbacks
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacksAndMessages(null);
            // The timeout fires after 12,000 ms and reports -9 only if a callback exists and the
            // operation is still CLICK_UNLOCK. If no connection ever arrives, the caller gets
            // onError(-9) and onFinished 12 s after connect was called. A completed unlock both
            // removes this callback and resets the flag.
            UnlockManager.timeoutHandler = DelayedCalls.scheduleDelayed(new DelayedCalls.DelayedAction() {
                @Override
                public void delayedMethodToCall() {
                    if (m_unlockCallback != null && bleSession.getOperation() == LockOperation.CLICK_UNLOCK) {
                        log.info("openTTLock - timeout error");
                        m_dispatcher.dispatch(new Callable<Void>() {
                            @Override
                            public Void call() {
                                m_unlockCallback.onError(-9);
                                m_unlockCallback.onFinished();
                                return null;
                            }
                        });
                    }
                }
            }, 12_000L);
        }
    }

    /**
     * Must run before startUnlock. It creates the main handler and the API bound to
     * ttLockCallback, and may start the BLE service.
     */
    public static void init(Context appContext) {
        mainHandler = new Handler(appContext.getMainLooper());
        api = new TTLockAPI(appContext, ttLockCallback);

        // Below API 28 the service starts whenever it is not already running. From 28 on, it
        // starts only when the first listed running process has importance of at most 100.
        if (Build.VERSION.SDK_INT < 28) {
            if (BluetoothLeService.getBluetoothLeService() == null) {
                api.startBleService(appContext);
            }
        } else {
            ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningAppProcessInfo appProcessInfo =
                    activityManager.getRunningAppProcesses().get(0);
            // only start the service while the app is in the foreground
            if (appProcessInfo.importance <= 100) {
                if (BluetoothLeService.getBluetoothLeService() == null) {
                    api.startBleService(appContext);
                }
            }
        }
    }

    /**
     * Stops the BLE service and nulls the API, so a later unlockWithKey reports -9 until init runs
     * again. It also drops onUnlock results that were posted but not yet run.
     */
    public static void shutdown(Context appContext) {
        if (api != null) {
            api.stopBleService(appContext);
        }
        api = null;
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Apart from logging on disconnect, only onDeviceConnected and onUnlock do any work; every
     * other callback is empty.
     */
    private static TTLockCallback ttLockCallback = new TTLockCallback() {
        @Override
        public void onFoundDevice(ExtendedBluetoothDevice extendedBluetoothDevice) {
            //nop
        }

        @Override
        public void onDeviceConnected(ExtendedBluetoothDevice extendedBluetoothDevice) {
            log.info("openTTLock - connected");

            LogUtil.d("bleSession.getOperation():" + bleSession.getOperation(), true);
            KeyData key = UnlockManager.getCachedKey();
            // Both UNLOCK and CLICK_UNLOCK send the command, so a connection also triggers an
            // unlock while the session still has its initial UNLOCK state. A null cached key makes
            // sendUnlockCommand do nothing.
            switch (bleSession.getOperation()) {
                case UNLOCK:
                case CLICK_UNLOCK:
                    sendUnlockCommand(key, extendedBluetoothDevice);
                    break;
            }
        }

        @Override
        public void onDeviceDisconnected(ExtendedBluetoothDevice extendedBluetoothDevice) {
            LogUtil.d("disconnected", true);
            log.info("openTTLock - disconnected");
        }

        @Override
        public void onReadDeviceInfo(ExtendedBluetoothDevice extendedBluetoothDevice, String s, String s1, String s2, String s3, String s4) {
            //nop
        }

        @Override
        public void onScreenPasscodeOperate(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, Error error) {
            //nop
        }

        @Override
        public void onSearchPasscodeParam(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, long l, Error error) {
            //nop
        }

        @Override
        public void onAddAdministrator(ExtendedBluetoothDevice extendedBluetoothDevice, String s, String s1, String s2, String s3, String s4, String s5, long l, String s6, int i, String s7, String s8, String s9, Error error) {
            //nop
        }

        @Override
        public void onModifyAutoLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, Error error) {
            //nop
        }

        @Override
        public void onSetLockName(ExtendedBluetoothDevice extendedBluetoothDevice, String s, Error error) {
            //nop
        }

        @Override
        public void onResetLock(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
            //nop
        }

        @Override
        public void onSetLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
            //nop
        }

        @Override
        public void onAddICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, long l, Error error) {
            //nop
        }

        @Override
        public void onModifyICCardPeriod(ExtendedBluetoothDevice extendedBluetoothDevice, int i, long l, long l1, long l2, Error error) {
            //nop
        }

        @Override
        public void onDeleteICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int i, long l, Error error) {
            //nop
        }

        @Override
        public void onClearICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {
            //nop
        }

        @Override
        public void onGetElectricQuantity(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {
            //nop
        }

        @Override
        public void onGetOperateLog(ExtendedBluetoothDevice extendedBluetoothDevice, String s, Error error) {
            //nop
        }

        @Override
        public void onResetEKey(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {
            //nop
        }

        // The result reaches the caller on the main thread. Success is dispatched 50 ms later,
        // keyed by the stored lock name; failure is dispatched at once as -9. Clearing the timeout
        // and resetting the flag happen right away on the calling thread, not inside the post.
        @Override
        public void onUnlock(final ExtendedBluetoothDevice device, int i, int i1, final long lockTime, final Error error) {
            log.info("openTTLock callback: onUnlock, result: "+error);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if(m_unlockCallback != null) {
                        if (error == Error.SUCCESS) {
                            m_dispatcher.dispatchDelayed(m_lockName, new Callable<Void>() {
                                @Override
                                public Void call() {
                                    m_unlockCallback.onSuccess(null);
                                    m_unlockCallback.onFinished();
                                    return null;
                                }
                            }, 50L);
                        } else {
                            m_dispatcher.dispatch(new Callable<Void>() {
                                @Override
                                public Void call() {
                                    m_unlockCallback.onError(-9);
                                    m_unlockCallback.onFinished();
                                    return null;
                                }
                            });
                        }
                    }
                }
            });

            //clear timeout callbacks
            if (timeoutHandler != null)
                timeoutHandler.removeCallbacksAndMessages(null);

            // Resetting to UNLOCK keeps a timeout that still fires from reporting failure after
            // this result.
            bleSession.setOperation(LockOperation.UNLOCK);
        }

        @Override
        public void onLock(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, int i2, long l, Error error) {
            //nop
        }

        @Override
        public void onResetKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, String s, long l, Error error) {
            //nop
        }

        @Override
        public void onResetKeyboardPasswordProgress(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {
            //nop
        }

        @Override
        public void onSetAdminKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, String s, Error error) {
            //nop
        }

        @Override
        public void onAddKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, long l, long l1, Error error) {
            //nop
        }

        @Override
        public void onModifyKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, String s1, Error error) {
            //nop
        }

        @Override
        public void onDeleteOneKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, Error error) {
            //nop
        }

        @Override
        public void onDeleteAllKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
            //nop
        }

        @Override
        public void onSearchPasscode(ExtendedBluetoothDevice extendedBluetoothDevice, String s, Error error) {
            //nop
        }

        @Override
        public void onSetDeletePassword(ExtendedBluetoothDevice extendedBluetoothDevice, String s, Error error) {
            //nop
        }

        @Override
        public void onSetMaxNumberOfKeyboardPassword(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {
            //nop
        }

        @Override
        public void onAddFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, long l, int i2, Error error) {
            //nop
        }

        @Override
        public void onModifyFingerPrintPeriod(ExtendedBluetoothDevice extendedBluetoothDevice, int i, long l, long l1, long l2, Error error) {
            //nop
        }

        @Override
        public void onDeleteFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, long l, Error error) {
            //nop
        }

        @Override
        public void onClearFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {
            //nop
        }

        @Override
        public void onSetWristbandKeyToDev(Error error) {
            //nop
        }

        @Override
        public void onSetWristbandKeyToLock(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {
            //nop
        }

        @Override
        public void onSetWristbandKeyRssi(Error error) {
            //nop
        }

        @Override
        public void onGetLockSwitchState(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, Error error) {
            //nop
        }

        @Override
        public void onEnterDFUMode(ExtendedBluetoothDevice extendedBluetoothDevice, Error error) {
            //nop
        }

        @Override
        public void onOperateAudioSwitch(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, int i2, Error error) {
            //nop
        }

        @Override
        public void onGetLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, long l, Error error) {
            //nop
        }

        @Override
        public void onSearchAutoLockTime(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, int i2, int i3, Error error) {
            //nop
        }

        @Override
        public void onRecoveryData(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {
            //nop
        }

        @Override
        public void onAddFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, long l, Error error) {
            //nop
        }

        @Override
        public void onFingerPrintCollection(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, int i2, Error error) {
            //nop
        }

        @Override
        public void onFingerPrintCollection(ExtendedBluetoothDevice extendedBluetoothDevice, int i, Error error) {
            //nop
        }

        @Override
        public void onSearchDeviceFeature(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, Error error) {
            //nop
        }

        @Override
        public void onSearchICCard(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, Error error) {
            //nop
        }

        @Override
        public void onSearchFingerPrint(ExtendedBluetoothDevice extendedBluetoothDevice, int i, String s, Error error) {
            //nop
        }

        @Override
        public void onGetLockVersion(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, int i2, int i3, int i4, Error error) {
            //nop
        }

        @Override
        public void onOperateRemoteUnlockSwitch(ExtendedBluetoothDevice extendedBluetoothDevice, int i, int i1, int i2, int i3, Error error) {
            //nop
        }
    };

    /**
     * Does nothing for a null key. An admin key unlocks with its admin password and the current
     * time; a user key passes its start and end dates instead. The device is null when called from
     * the already-connected path.
     */
    private static void sendUnlockCommand(KeyData k, ExtendedBluetoothDevice extendedBluetoothDevice) {
        if (k != null) {
            if (k.isAdmin()) {
                api.unlockByAdministrator(extendedBluetoothDevice, k.openId,
                        k.lockVersion.toJson(),
                        k.adminPwd, k.lockKey, k.lockFlagPos, System.currentTimeMillis(),
                        k.aesKeyStr, k.timezoneRawOffset);

            } else {
                api.unlockByUser(extendedBluetoothDevice,
                        k.openId, k.lockVersion.toJson(),
                        k.startDate, k.endDate,
                        k.lockKey, k.lockFlagPos, k.aesKeyStr, k.timezoneRawOffset);
            }
        }
    }
}
