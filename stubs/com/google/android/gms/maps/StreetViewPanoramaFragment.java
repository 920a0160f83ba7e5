// Stand-in for Google Play services Maps (StreetViewPanoramaFragment): a framework fragment with a plain view.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class StreetViewPanoramaFragment extends Fragment {
    private final List<OnStreetViewPanoramaReadyCallback> pending = new ArrayList<OnStreetViewPanoramaReadyCallback>();
    private StreetViewPanorama panorama;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A blank dark-grey view stands in for the Street View imagery the real fragment draws.
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.DKGRAY);
        if (panorama == null) {
            panorama = new StreetViewPanorama();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OnStreetViewPanoramaReadyCallback> ready = new ArrayList<OnStreetViewPanoramaReadyCallback>(pending);
        pending.clear();
        for (OnStreetViewPanoramaReadyCallback callback : ready) {
            callback.onStreetViewPanoramaReady(panorama);
        }
    }

    public void getStreetViewPanoramaAsync(OnStreetViewPanoramaReadyCallback callback) {
        if (panorama != null && getView() != null) {
            callback.onStreetViewPanoramaReady(panorama);
        } else {
            pending.add(callback);
        }
    }
}
