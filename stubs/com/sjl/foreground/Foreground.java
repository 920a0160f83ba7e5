// Stand-in for the foreground-detection helper (Foreground, "Foredroid"): counts started activities through
// ActivityLifecycleCallbacks; the app is in the foreground while one is started, and listeners hear the changes.
package com.sjl.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {
    public interface Listener {
        default void onBecameForeground() {
        }

        default void onBecameBackground() {
        }
    }

    private static Foreground instance;

    private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private int started;

    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        if (instance == null) {
            throw new IllegalStateException("Foreground is not initialised - call init(Application) first");
        }
        return instance;
    }

    public boolean isForeground() {
        return started > 0;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        if (started == 1) {
            for (Listener listener : listeners) listener.onBecameForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) started--;
        if (started == 0) {
            for (Listener listener : listeners) listener.onBecameBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
