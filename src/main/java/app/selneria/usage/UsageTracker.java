package app.selneria.usage;

import java.util.Date;

import app.prefs.AppPreferences;

/**
 * Keeps the current usage session of this device: when it started and whether it is running.
 */
public class UsageTracker {
    private static UsageTracker instance = null;

    private Date startTime = null;
    private boolean running = false;

    public static synchronized UsageTracker getInstance() {
        if (instance == null)
            instance = new UsageTracker();
        return instance;
    }

    /**
     * The session is told apart by the device's own id.
     */
    public String getSession() {
        return AppPreferences.getInstance().getDeviceGuid();
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void start() {
        running = true;
    }
}
