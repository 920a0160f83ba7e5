/*
 * Turns a KML string into UTF-8 bytes, parses them into a KmlLayer on the given map, adds the
 * layer and returns it. If any step fails, it shows a long toast and returns null.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import pl.cysavo.pda.android.easysharebusiness.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class KmlLoader {

    public static KmlLayer loadKml(Context context, GoogleMap googleMap, String body) {
        try {
            byte[] data;
            // StandardCharsets needs API 19; older versions look up the same UTF-8 charset by
            // name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                data = body.getBytes(StandardCharsets.UTF_8);
            else
                data = body.getBytes(Charset.forName("UTF-8"));
            ByteArrayInputStream bodyStream = new ByteArrayInputStream(data);
            KmlLayer layer = new KmlLayer(googleMap, bodyStream, context);
            layer.addLayerToMap();
            return layer;
        } catch (Exception e) {
            Toast.makeText(context, R.string.kmlLoadFailed, Toast.LENGTH_LONG).show();
            return null;
        }
    }

}
