package app.cache;

import android.content.Context;

/**
 * Cache of images (Base64 text or media lists) fetched from the server.
 */
public class ImageCache<K, V> extends Cache<K, V> {

    public ImageCache(Context context, String name, Class<V> type, app.data.Loader.Callback<K, V> loader) {
        super(context, name, type, loader);
    }
}
