package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours, drawables and marker bitmaps looked up by resource id, for the context's theme.
 */
public class ColorUtils {

    public static int getColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    /**
     * Same as getColor; a colour state list gives its default colour.
     */
    public static int resolveColor(Context context, int colorResId) {
        return ContextCompat.getColor(context, colorResId);
    }

    public static Drawable getDrawable(Context context, int drawableResId) {
        return ContextCompat.getDrawable(context, drawableResId);
    }

    /**
     * Draws the drawable (bitmap, shape or vector) into a new bitmap of its intrinsic size; a
     * drawable without one (a plain colour or shape) gets 32×32 px.
     */
    public static Bitmap createBitmap(Context context, int drawableResId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 32;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 32;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Marker bitmap of a drawable in its own colours.
     */
    public static Bitmap getColoredBitmap(Context context, int drawableResId) {
        return createBitmap(context, drawableResId);
    }

    public static Bitmap loadBitmap(Context context, int drawableResId) {
        return createBitmap(context, drawableResId);
    }

    public static Bitmap getIconBitmap(Context context, int drawableResId) {
        return createBitmap(context, drawableResId);
    }
}
