/*
 * Generic base for services that poll one kind of data: subclasses supply fetchData and may change
 * the 10-second interval. runIteration wraps the subclass fetch in a callback that posts errors
 * and data through handler to the PollingListener held in listener, dropping them when none is
 * set. A fetch needs a current user and either online mode or an attached listener.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.util.Log;

import app.selneria.engine.SelneRiaEngine;
import app.selneria.application.SelneRiaApplication;
import app.history.tasks.RequestEngine;

public abstract class PollingService<T> extends LoopServiceBase {
    public interface PollingListener<T> {
        void onError(int i);

        void onData(T t);
    }

    private boolean isOffline() { return !SelneRiaApplication.getInstance().isOnlineMode(); }

    /**
     * Overrides the check in LoopServiceBase without calling super, so neither the inherited loop
     * check nor RequestEngine.isLoggedIn applies here; offline, polling goes on only while a
     * listener is attached.
     */
    protected boolean canFetch(int fetchMode) {
        return SelneRiaEngine.hasCurrentUser() && (!isOffline() || listener != null);
    }

    protected abstract void fetchData(int fetchMode, RequestEngine.Callback<T> callback);

    @Override
    protected long getPollInterval() {
        return 10000;
    }

    @Override
    protected final void runIteration(int fetchMode) {
        long start = System.currentTimeMillis();

        fetchData(fetchMode, new RequestEngine.Callback<T>() {
            @Override
            public void onError(int errorCode) {
                logger.info("Error in " + getServiceName() + ", error code: " + errorCode);
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            ((PollingListener<T>) listener).onError(errorCode);
                        }
                    }
                });
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(T serviceData) {
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            ((PollingListener<T>) listener).onData(serviceData);
                        }
                    }
                });
            }
        });
        long duration = System.currentTimeMillis() - start;
        Log.i(getServiceName(), "Iteration finished, duration: " + ((float) duration / 1000.0f) + "s");
        logger.info(getServiceName() + " sleeping... Loading duration: " + ((float) duration / 1000.0f) + "s");
    }

    /**
     * A non-null listener triggers a refresh so it gets data without waiting a full interval;
     * passing null only detaches.
     */
    public void setListener(PollingListener<T> listener2) {
        this.listener = listener2;
        if (listener2 != null) {
            refresh();
        }
    }
}
