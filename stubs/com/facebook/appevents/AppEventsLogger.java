// Stand-in for the Facebook SDK app events (AppEventsLogger): with no Facebook server to send to, events are
// logged and kept in memory for the process.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> loggedEvents = new ArrayList<String>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        synchronized (loggedEvents) {
            loggedEvents.add(eventName);
        }
        Log.i("AppEventsLogger", "event " + eventName + " " + parameters);
    }

    /** Names of the events logged so far in this process, oldest first. */
    public static List<String> getLoggedEvents() {
        synchronized (loggedEvents) {
            return Collections.unmodifiableList(new ArrayList<String>(loggedEvents));
        }
    }
}
