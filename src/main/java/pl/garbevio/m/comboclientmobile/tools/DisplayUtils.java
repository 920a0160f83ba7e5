/*
 * Static helpers that read display metrics and configuration from the context's Resources on every
 * call. Because nothing is cached, results follow the current configuration; after a rotation, for
 * example, width and height swap. Sizes come back as android.util.Pair values holding width first,
 * then height.
 */
package pl.garbevio.m.comboclientmobile.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Pair;

/**
 * Screen measurements and dp/px conversion from the context's display metrics.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static float dpToPx(float dp, Context context) {
        // density is the dp-to-px scale: 1.0 at 160 dpi and 2.0 at 320 dpi, so 24 dp gives 48 px
        // on the latter.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Large and extra-large screens (tablets) by the configuration's size class.
     */
    public static boolean isLargeScreen(Context context) {
        // The mask keeps only the size-class bits of screenLayout. LARGE and XLARGE are the two
        // highest size values, so the >= test selects both.
        final int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isHighDensity(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_HIGH;
    }

    /**
     * The system status bar height in px, 0 when the system does not declare it.
     */
    public static int getStatusBarHeight(Context context) {
        // The height is looked up by name among the platform's own dimension resources;
        // getIdentifier returns 0 when no such resource exists.
        final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Width and height of the display in px.
     */
    public static Pair<Integer, Integer> getScreenSizePx(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Pair<>(metrics.widthPixels, metrics.heightPixels);
    }

    public static Pair<Integer, Integer> getScreenSize(Context context) {
        return getScreenSizePx(context);
    }

    /**
     * Width and height of the display in dp.
     */
    public static Pair<Integer, Integer> getScreenSizeDp(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels are divided by density and rounded, so 1080 px at density 2.625 gives 411 dp.
        return new Pair<>(Math.round(metrics.widthPixels / metrics.density), Math.round(metrics.heightPixels / metrics.density));
    }

    public static double getScreenDiagonalInches(Context context) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Physical inches come from the measured xdpi and ydpi, not the density bucket. A 1080 by
        // 1920 screen at 420 dpi on both axes gives about 2.57 by 4.57 inches, a diagonal near
        // 5.2.
        final double width = metrics.widthPixels / (double) metrics.xdpi;
        final double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    /**
     * The density bucket name, e.g. "xhdpi".
     */
    public static String getDensityBucket(Context context) {
        final int dpi = context.getResources().getDisplayMetrics().densityDpi;
        // Buckets are checked from the lowest up, and each takes densities up to its own value. So
        // 400 dpi passes XHIGH (320) and lands in xxhdpi (480), and anything above XXHIGH is
        // xxxhdpi.
        if (dpi <= DisplayMetrics.DENSITY_LOW) {
            return "ldpi";
        } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
