// Stand-in for Google Play services Maps (StreetViewPanorama). Street View imagery comes only from Google's
// servers, so no panorama is ever found: each position request reports a null location to the change listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public final class StreetViewPanorama {
    public interface OnStreetViewPanoramaChangeListener {
        void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnStreetViewPanoramaChangeListener changeListener;
    private StreetViewPanoramaLocation location;

    StreetViewPanorama() {
    }

    public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
        this.changeListener = listener;
    }

    public StreetViewPanoramaLocation getLocation() {
        return location;
    }

    public void setPosition(LatLng position, int radius) {
        location = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (changeListener != null) {
                    changeListener.onStreetViewPanoramaChange(location);
                }
            }
        });
    }
}
