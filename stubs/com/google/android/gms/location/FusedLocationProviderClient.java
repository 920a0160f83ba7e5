// Stand-in for Google Play services location (FusedLocationProviderClient): serves the Android LocationManager's
// fixes - the newest last-known one, and updates from the enabled providers.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final Context context;
    private final Map<LocationCallback, android.location.LocationListener> listeners =
            new HashMap<LocationCallback, android.location.LocationListener>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        try {
            Location best = null;
            for (String provider : manager().getProviders(true)) {
                Location location = manager().getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return Tasks.forResult(best);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** A null looper delivers on the main thread. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        try {
            for (String provider : manager().getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) continue;
                // Only the interval and smallest displacement reach the system; priority and
                // fastest interval are ignored, and each enabled provider except the passive one
                // sends its own fixes, one location per result, instead of a single fused stream.
                manager().requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                        listener, looper != null ? looper : Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            manager().removeUpdates(listener);
            return Tasks.forException(e);
        }
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager().removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
