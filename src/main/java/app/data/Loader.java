package app.data;

import android.content.Context;

import app.cache.Cache;

/**
 * Cache of values the given loader fetches (see Cache).
 */
public class Loader<K, V> extends Cache<K, V> {

    /**
     * Fetches the value for an input and names the key it is kept under.
     */
    public interface Callback<K, V> {
        void load(K input, Cache.Callback<V> callback);

        String keyOf(K input);
    }

    public interface ResultCallback<V> extends Cache.Callback<V> {
    }

    public Loader(Context context, String name, Class<V> type, Callback<K, V> loader) {
        super(context, name, type, loader);
    }
}
