// Stand-in for the Google Maps Android utility library (data.Layer): features drawn together on a map.
package com.google.maps.android.data;

public abstract class Layer {
    public interface OnFeatureClickListener {
        void onFeatureClick(Feature feature);
    }

    public abstract void addLayerToMap() throws java.io.IOException, org.xmlpull.v1.XmlPullParserException;

    public abstract void removeLayerFromMap();

    public abstract boolean isLayerOnMap();

    public abstract void setOnFeatureClickListener(OnFeatureClickListener listener);
}
