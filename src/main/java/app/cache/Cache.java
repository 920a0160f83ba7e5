/*
 * Serves loader results through two levels: an in-memory map in front of a private
 * SharedPreferences file, where each value is saved as Gson JSON under the string key the loader
 * derives from the input. get looks in memory, then in the file, and calls the loader only on a
 * miss, storing a non-null result before passing it on. fetch, load and loadIcon all route to get.
 * read, write and clear are synchronized on the instance, so the map is used by one thread at a
 * time.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * Values the loader fetched, kept under the loader's key for each input: in memory and in the
 * app's preferences file "cache_" + name, so they outlive the process. A miss asks the loader
 * and stores what it returns.
 */
public class Cache<K, V> {

    public interface Callback<V> {
        void onSuccess(V result);

        void onError(Throwable throwable);
    }

    public interface Loader<K, V> extends app.data.Loader.Callback<K, V> {
    }

    private static final Gson gson = new Gson();

    private final HashMap<String, V> memory = new HashMap<>();
    private final SharedPreferences store;
    private final Class<V> type;
    private final app.data.Loader.Callback<K, V> loader;

    public Cache(Context context, String name, Class<V> type, app.data.Loader.Callback<K, V> loader) {
        this.store = context.getApplicationContext().getSharedPreferences("cache_" + name, Context.MODE_PRIVATE);
        this.type = type;
        this.loader = loader;
    }

    public void get(K input, final Callback<V> callback) {
        // A null key turns caching off for this input: nothing is read or stored, and the loader
        // runs on every call.
        final String key = loader.keyOf(input);
        V value = key != null ? read(key) : null;
        if (value != null) {
            // A hit answers at once on the calling thread without consulting the loader.
            callback.onSuccess(value);
            return;
        }
        loader.load(input, new Callback<V>() {
            @Override
            public void onSuccess(V result) {
                // Null results and keyless inputs are still passed to the callback but never
                // stored, so the next get asks the loader again.
                if (key != null && result != null) {
                    write(key, result);
                }
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
    }

    public void fetch(K input, Callback<V> callback) {
        get(input, callback);
    }

    public void load(K input, Callback<V> callback) {
        get(input, callback);
    }

    public void loadIcon(K input, Callback<V> callback) {
        get(input, callback);
    }

    public void put(K input, V value) {
        String key = loader.keyOf(input);
        if (key != null && value != null) {
            write(key, value);
        }
    }

    public synchronized void clear() {
        memory.clear();
        store.edit().clear().apply();
    }

    private synchronized V read(String key) {
        V value = memory.get(key);
        if (value == null) {
            String json = store.getString(key, null);
            if (json != null) {
                value = gson.fromJson(json, type);
                // The value is decoded once and then kept in memory, so later reads skip JSON
                // parsing.
                memory.put(key, value);
            }
        }
        return value;
    }

    private synchronized void write(String key, V value) {
        memory.put(key, value);
        // apply() writes the file in the background, while the memory copy is visible to read at
        // once.
        store.edit().putString(key, gson.toJson(value)).apply();
    }
}
