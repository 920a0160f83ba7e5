package pl.cysavo.pda.android.shared.data;

/**
 * The one TTLock Bluetooth session: which operation it runs and on which lock (MAC address).
 */
public class LockBleSession {
    private static LockBleSession instance;

    private LockOperation operation;
    private String lockmac;

    private LockBleSession(LockOperation operation, String lockmac) {
        this.operation = operation;
        this.lockmac = lockmac;
    }

    /**
     * The first call creates the session with the given values; later calls return it unchanged.
     */
    public static synchronized LockBleSession getInstance(LockOperation operation, String lockmac) {
        if (instance == null) {
            instance = new LockBleSession(operation, lockmac);
        }
        return instance;
    }

    public LockOperation getOperation() {
        return operation;
    }

    public void setOperation(LockOperation operation) {
        this.operation = operation;
    }

    public String getLockmac() {
        return lockmac;
    }

    public void setLockmac(String lockmac) {
        this.lockmac = lockmac;
    }
}
