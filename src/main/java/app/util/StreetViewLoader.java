/*
 * Fetches Street View metadata for a coordinate, and optionally a 72×48 dp thumbnail, on a
 * background AsyncTask. Both go through the server address from AppSession. Results are cached by
 * exact latitude, then longitude, in a static nested map. A cache hit calls back at once on the
 * caller's thread; otherwise the callback comes from onPostExecute, on the main thread, after the
 * cache is updated.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.google.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

import app.history.tasks.DataEngine;
import app.session.AppSession;
import pl.cysavo.pda.android.shared.data.StreetViewMetadata;
import pl.cysavo.pda.android.shared.data.StreetViewMetadataExtended;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class StreetViewLoader {

    /**
     * Keys are raw doubles, so only exactly equal coordinates hit the cache. A null result is
     * cached too, unless the metadata request failed, and later calls get it back without retrying.
     */
    private static HashMap<Double, HashMap<Double, StreetViewMetadataExtended>> metadataCache = new HashMap<>();

    public static void loadStreetView(final Context context, final double latitude, final double longitude,
                                      final int heading, final boolean loadImage, final String apiKey, final StreetViewCallback callback) {
        DisplayUtils.getScreenSizePx(context);
        float desiredWidth = 72;
        float desiredHeight = 48;
        // The dp sizes are converted to pixels for the size parameter of both requests.
        final int width = (int)DisplayUtils.dpToPx(desiredWidth, context);
        final int height = (int)DisplayUtils.dpToPx(desiredHeight, context);
        if(metadataCache.containsKey(latitude) && metadataCache.get(latitude).containsKey(longitude)) {
            StreetViewMetadataExtended metadata = metadataCache.get(latitude).get(longitude);
            Bitmap bitmap = null;
            if(metadata != null) {
                bitmap = metadata.bitmap;
            }
            // The cached entry, even a null one, is returned before any task starts; its stored
            // bitmap is passed if present.
            callback.onStreetViewLoaded(latitude, longitude, bitmap, metadata);
            return;
        }

        AsyncTask<Void, Void, StreetViewMetadataExtended> loadTask = new AsyncTask<Void, Void, StreetViewMetadataExtended>() {
            // Set only when the metadata request throws IOException, which keeps onPostExecute
            // from caching so the next call for this point retries.
            private boolean metadataFailed;

            @Override
            protected StreetViewMetadataExtended doInBackground(Void... voids) {
                // This prefilled object, carrying only the location, is what the task returns if
                // the metadata request throws; a successful read replaces it with the deserialized
                // object.
                StreetViewMetadataExtended metadata = new StreetViewMetadataExtended();
                metadata.location = new LatLng(latitude, longitude);

                String latLonStr = "location=" + latitude + "," + longitude;
                // heading chooses the camera direction, while fov 90 and pitch 0 are fixed; the
                // same size part is reused for the image request.
                String sizeStr = "&size=" + width + "x" + height
                        + "&fov=90&pitch=0&heading=" + heading;
                String apiStr = "&key=" + apiKey;

                URLConnection con;
                InputStream stream;
                // Google's Maps web services are reached through the configured server address
                String metadataUrl = AppSession.getInstance().getDomain() + "/maps/api/streetview/metadata?"
                        + latLonStr + sizeStr + apiStr;
                try {
                    con = new URL(metadataUrl).openConnection();
                    con.connect();

                    // getContent's result is cast to InputStream and read whole into a string
                    // before deserializing.
                    stream = (InputStream)con.getContent();
                    String metadataString = DataEngine.readStream(stream);
                    metadata = DataEngine.deserializeByClass(metadataString, StreetViewMetadataExtended.class);
                    if(metadata == null) {
                        return null;
                    }
                    if(metadata != null) {
                        // A status that isOk rejects is returned without an image request and is
                        // cached like any other result.
                        if(!metadata.isOk()) {
                            return metadata;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    metadataFailed = true;
                    return metadata;
                }


                // The image is requested by panorama id from the metadata, so it shows the
                // panorama the metadata describes.
                if(loadImage) {
                    String streetViewImgUrl = AppSession.getInstance().getDomain() + "/maps/api/streetview"
                            + "?pano=" + metadata.pano_id
                            + sizeStr + apiStr;
                    try {
                        con = new URL(streetViewImgUrl).openConnection();
                        con.connect();

                        stream = (InputStream)con.getContent();
                        try {
                            // decodeStream returns null for data it cannot decode, leaving bitmap
                            // null while the metadata is still returned.
                            Bitmap bitmap = BitmapFactory.decodeStream(stream);
                            metadata.bitmap = bitmap;
                        } finally {
                            stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An image failure discards the metadata as well; metadataFailed stays
                        // false, so this null is cached.
                        return null;
                    }
                }

                return metadata;
            }

            @Override
            protected void onPostExecute(StreetViewMetadataExtended metadataEx) {
                // The inner map is created the first time a latitude is seen.
                if(!metadataFailed && !metadataCache.containsKey(latitude)) {
                    metadataCache.put(latitude, new HashMap<>());
                }
                // An existing entry is never overwritten: when two loads for one point overlap,
                // the first to finish is kept, though each callback gets its own result.
                if(!metadataFailed && !metadataCache.get(latitude).containsKey(longitude)) {
                    metadataCache.get(latitude).put(longitude, metadataEx);
                }

                Bitmap bitmap = null;
                if(metadataEx != null) {
                    bitmap = metadataEx.bitmap;
                }
                callback.onStreetViewLoaded(latitude, longitude, bitmap, metadataEx);
            }
        };
        // THREAD_POOL_EXECUTOR lets several loads run in parallel instead of one after another on
        // AsyncTask's default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface StreetViewCallback {
        /**
         * lat and lon echo the request so callers can match responses; bitmap is null when no
         * image was loaded or decoded.
         */
        void onStreetViewLoaded(double lat, double lon, Bitmap bitmap, StreetViewMetadata metadata);
    }

}
