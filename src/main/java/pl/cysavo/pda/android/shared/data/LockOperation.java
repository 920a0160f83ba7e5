package pl.cysavo.pda.android.shared.data;

/**
 * What a TTLock Bluetooth session is for.
 */
public enum LockOperation {
    UNLOCK,
    CLICK_UNLOCK
}
