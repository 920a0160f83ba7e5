/*
 * All state is static: a volatile enabled flag and one list of listeners. The first addListener
 * registers a single connectivity receiver on the application context, and removing the last
 * listener unregisters it, so add and remove calls have to pair up. isNetworkAvailable combines
 * the flag with the live connection, so it stays false while the flag is off, even on a working
 * network.
 */
package pl.garbevio.m.comboclientmobile.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells whether the server can be reached: the device must have a connected network, and the last
 * request must not have failed to connect (setEnabled(false) after a connection failure,
 * setEnabled(true) after a success). A network coming back clears a failure. Listeners hear every
 * change, on the main thread.
 */
public final class NetworkMonitor {

    public interface NetworkListener {
        void onConnectivityChanged(boolean connected);
    }

    /**
     * Volatile because setEnabled, the receiver and isNetworkAvailable read and write it without
     * the class lock.
     */
    private static volatile boolean enabled = true;
    private static final List<NetworkListener> listeners = new ArrayList<>();
    private static BroadcastReceiver receiver;
    private static Context appContext;

    private NetworkMonitor() {
    }

    public static boolean isNetworkAvailable(Context context) {
        return enabled && isConnected(context);
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    private static boolean isConnected(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        final NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static synchronized void addListener(Context context, NetworkListener listener) {
        // A listener added twice is kept once, so a single remove takes it out.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (receiver == null) {
            // The application context is kept instead of the caller's, so the receiver does not
            // hold any one activity. removeListener unregisters through this same context.
            appContext = context.getApplicationContext();
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // The live state is queried again rather than read from the intent. Regaining
                    // a connection re-enables the flag, while losing one leaves the flag as it
                    // was.
                    final boolean connected = isConnected(ctx);
                    if (connected) {
                        enabled = true;
                    }
                    // Listeners are called on a copy taken under the class lock, so a callback may
                    // add or remove listeners without disturbing this loop.
                    final List<NetworkListener> copy;
                    synchronized (NetworkMonitor.class) {
                        copy = new ArrayList<>(listeners);
                    }
                    for (NetworkListener l : copy) {
                        l.onConnectivityChanged(connected);
                    }
                }
            };
            appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public static synchronized void removeListener(Context context, NetworkListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && receiver != null) {
            appContext.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static void registerListener(Context context, NetworkListener listener) {
        addListener(context, listener);
    }

    public static void unregisterListener(Context context, NetworkListener listener) {
        removeListener(context, listener);
    }
}
