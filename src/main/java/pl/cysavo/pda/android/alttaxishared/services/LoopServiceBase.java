/*
 * Base for the app's looping services. Fetching is allowed only when the inherited loop check
 * passes and RequestEngine reports a logged-in user; each start command runs the subclass hook and
 * then starts the loop; unbinding clears listener, which subclasses read before delivering
 * results.
 */
package pl.cysavo.pda.android.alttaxishared.services;

import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import app.history.tasks.RequestEngine;
import pl.garbevio.m.comboclientmobile.engine.LoopService;

public abstract class LoopServiceBase extends LoopService {
    /**
     * Bound to the Looper of the thread that constructs the service; subclasses post listener
     * calls through it so they run on that thread.
     */
    protected Handler handler = new Handler();
    protected Object listener = null;

    @Override
    protected boolean canFetch(int fetchMode) {
        return super.canFetch(fetchMode) && RequestEngine.isLoggedIn();
    }

    @Override
    public IBinder onBind(Intent intent) {
        logger.info(getServiceName() + "service  onBind");
        Log.i(getServiceName(), "service onBind");
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(getServiceName(), "service onStartCommand");
        onCommandStart();
        // A null intent and an intent without the SHOULD_RESTART_KEY extra both pass true.
        start(intent == null ? true : intent.getBooleanExtra("SHOULD_RESTART_KEY", true));
        return super.onStartCommand(intent, flags, startId);
    }

    protected void onCommandStart() { }

    @Override
    public boolean onUnbind(Intent intent) {
        logger.info(getServiceName() + "service  onUnbind");
        Log.i(getServiceName(), "service  onUnbind");
        // Clearing listener makes callbacks posted afterwards skip delivery; returning true asks
        // the system to call onRebind on a later bind.
        listener = null;
        return true;
    }
}
