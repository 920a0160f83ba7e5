/*
 * Runs a worker thread that loops, calling runIteration, then sleeping getIntervalMillis, until
 * onDestroy clears running and interrupts it. Subclasses supply the interval and the work, and may
 * read start extras in onStartParams. Repeated starts feed new extras but never add a second
 * thread.
 */
package pl.cysavo.pda.android.shared.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Service that runs one sync step on its own thread every getIntervalMillis() while started,
 * and stops the thread when the screen stops it.
 */
abstract class DataSyncService extends Service {
    private Thread worker;
    /**
     * Volatile because onDestroy writes it on the main thread while the worker reads it.
     */
    private volatile boolean running;

    protected abstract long getIntervalMillis();

    protected abstract void runIteration();

    /** Reads the start extras; called on every start. */
    protected void onStartParams(Intent intent) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Runs on every start, even when the worker is already running, so later extras update
            // a running loop.
            onStartParams(intent);
        }
        // Only the first start creates the thread; later starts only pass their extras.
        if (worker == null) {
            running = true;
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running) {
                        try {
                            // A failing iteration is logged and the loop goes on, so one bad run
                            // does not stop the sync.
                            runIteration();
                        } catch (Exception e) {
                            Log.e(getClass().getSimpleName(), e.toString());
                        }
                        try {
                            // The interval is read again on every pass.
                            Thread.sleep(getIntervalMillis());
                        } catch (InterruptedException e) {
                            // Interrupted by onDestroy while sleeping, the thread ends at once. An
                            // interrupt during runIteration is caught by the running check
                            // instead.
                            return;
                        }
                    }
                }
            }, getClass().getSimpleName());
            worker.start();
        }
        // If the system kills the service, it is not restarted; the next startService creates it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
