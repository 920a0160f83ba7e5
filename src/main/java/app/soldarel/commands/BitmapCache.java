/*
 * Keeps bitmaps by id in one static map shared by the whole process, and every read and write
 * holds the same lock object, so callers on different threads never touch the map at the same
 * time.
 */
package app.soldarel.commands;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapCache {

    private static final Object lock = new Object();
    private static HashMap<Long, Bitmap> bitmaps = new HashMap<>();

    public static Bitmap getBitmap(Long id) {
        synchronized (lock) {
            return bitmaps.get(id);
        }
    }

    public static void putBitmap(Long id, Bitmap bitmap) {
        synchronized (lock) {
            bitmaps.remove(id);
            bitmaps.put(id, bitmap);
        }
    }
}
