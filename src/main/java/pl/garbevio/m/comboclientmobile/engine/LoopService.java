package pl.garbevio.m.comboclientmobile.engine;

import android.content.Intent;
import android.os.IBinder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A service that runs runIteration on its own thread again and again, waiting getPollInterval
 * milliseconds between runs. refresh wakes the loop for an immediate run. The number passed to
 * runIteration and canFetch counts the runs made since the service started, from 0.
 */
public abstract class LoopService extends EngineService {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected final IBinder binder = new ServiceBinder();

    private final Object lock = new Object();
    private Thread loopThread;
    private boolean running;
    private boolean wakeRequested;
    private int iteration;

    public class ServiceBinder extends EngineBinder {
        @Override
        public LoopService getService() {
            return LoopService.this;
        }
    }

    protected abstract void runIteration(int iteration);

    protected abstract long getPollInterval();

    /**
     * Whether an iteration may run now; a run that is not allowed is skipped and not counted.
     */
    protected boolean canFetch(int iteration) {
        return true;
    }

    protected String getServiceName() {
        return getClass().getSimpleName();
    }

    /**
     * Starts the loop when it is not running. When it already runs, restart true wakes it for an
     * immediate run and false leaves it as it is.
     */
    protected void start(boolean restart) {
        synchronized (lock) {
            if (loopThread == null) {
                running = true;
                wakeRequested = false;
                iteration = 0;
                loopThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loop();
                    }
                }, getServiceName());
                loopThread.start();
            } else if (restart) {
                wakeRequested = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * Ends the wait between two runs, so the next run starts at once.
     */
    public void refresh() {
        synchronized (lock) {
            wakeRequested = true;
            lock.notifyAll();
        }
    }

    private void loop() {
        while (true) {
            synchronized (lock) {
                if (!running) {
                    return;
                }
            }
            final int current = iteration;
            try {
                if (canFetch(current)) {
                    runIteration(current);
                    iteration = current + 1;
                }
            } catch (Exception e) {
                logger.error(getServiceName() + " iteration failed", e);
            }
            synchronized (lock) {
                if (running && !wakeRequested) {
                    try {
                        lock.wait(Math.max(1L, getPollInterval()));
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                wakeRequested = false;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (lock) {
            running = false;
            loopThread = null;
            lock.notifyAll();
        }
        super.onDestroy();
    }
}
