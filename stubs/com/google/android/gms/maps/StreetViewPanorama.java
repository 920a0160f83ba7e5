// Stand-in for Google Play services Maps (StreetViewPanorama). Street View imagery comes from Google's servers:
// each position request asks the Street View metadata service (at the configured server address, as the app's
// StreetViewLoader does) and reports the panorama it found there, or a null location, to the change listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLink;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.session.AppSession;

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

    public void setPosition(final LatLng position, final int radius) {
        location = null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                StreetViewPanoramaLocation found = null;
                try (InputStreamReader in = new InputStreamReader(new URL(AppSession.getInstance().getDomain()
                        + "/maps/api/streetview/metadata?location=" + position.latitude + "," + position.longitude
                        + "&radius=" + radius).openStream(), StandardCharsets.UTF_8)) {
                    JsonObject metadata = JsonParser.parseReader(in).getAsJsonObject();
                    if ("OK".equals(metadata.get("status").getAsString())) {
                        JsonObject at = metadata.getAsJsonObject("location");
                        // The found location always carries an empty link array, while the real
                        // panorama reports links to neighbouring panoramas.
                        found = new StreetViewPanoramaLocation(new StreetViewPanoramaLink[0],
                                new LatLng(at.get("lat").getAsDouble(), at.get("lng").getAsDouble()), metadata.get("pano_id").getAsString());
                    }
                } catch (Exception e) {
                    // no answer: no panorama
                }
                final StreetViewPanoramaLocation result = found;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        location = result;
                        if (changeListener != null) {
                            changeListener.onStreetViewPanoramaChange(location);
                        }
                    }
                });
            }
        }).start();
    }
}
