/*
 * Lets a KML layer from the maps utility library be handled as a MapItem alongside markers and
 * lines. It always reports a position and in-bounds status, is never selectable, sits at z-index 0
 * and shows only from zoom 12 on.
 */
package map.items;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class KmlMapLayer extends KmlLayer implements MapItem {

    /**
     * The library parses the stream here, so unreadable KML makes the constructor fail with one of
     * the declared exceptions.
     */
    public KmlMapLayer(GoogleMap map, InputStream kmlStream, Context context) throws IOException, XmlPullParserException {
        super(map, kmlStream, context);

    }

    @Override
    public boolean hasPosition() {
        return true;
    }

    @Override
    public boolean isVisible(boolean highDensity, int zoom) {
        // Uses the same threshold that visibleFromZoom reports.
        return zoom >= 12;
    }

    @Override
    public boolean supportsDynamicMapActions() {
        return true;
    }

    @Override
    public int visibleFromZoom(boolean highDensity) {
        return 12;
    }

    @Override
    public int getZIndex() {
        return 0;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isInBounds(Pair<LatLng, LatLng> bounds) {
        return true;
    }
}
