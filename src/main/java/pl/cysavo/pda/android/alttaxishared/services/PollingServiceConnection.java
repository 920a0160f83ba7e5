/*
 * Service connection that, once bound, registers itself as the listener of the PollingService and
 * turns its callbacks into onLoaded and onFailed. arm marks that a response is awaited: an error
 * reaches onFailed only while armed and then disarms, whereas any data calls onLoaded and disarms.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.content.ComponentName;
import android.os.IBinder;

import pl.garbevio.m.comboclientmobile.engine.LoopService;

public abstract class PollingServiceConnection<T> extends ServiceConnectionBase implements PollingService.PollingListener<T> {
    private boolean awaitingResult = false;

    @Override
    public void onError(int error) {
        if (awaitingResult) {
            awaitingResult = false;
            onFailed(error);
        }
    }

    @Override
    public void onData(T data) {
        awaitingResult = false;
        onLoaded();
    }

    /**
     * Arms the connection for the next service response
     */
    public void arm() {
        awaitingResult = true;
    }

    protected abstract void onLoaded();

    protected abstract void onFailed(int error);

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (binder instanceof LoopService.ServiceBinder) {
            // Binders of any other type are ignored, leaving service unset and no listener
            // registered.
            service = ((LoopService.ServiceBinder) binder).getService();
            ((PollingService) this.service).setListener(this);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
