package pl.garbevio.m.comboclientmobile.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap decoding, encoding, scaling, joining and capture. Base64 text holds PNG data.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    public static Bitmap decodeBase64Bitmap(String base64) {
        return fromBytes(Base64.decode(base64, Base64.DEFAULT));
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String toBase64(Bitmap bitmap) {
        return bitmapToBase64(bitmap);
    }

    public static Bitmap fromBytes(byte[] bytes) {
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap fromResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap loadResourceBitmap(Context context, int resId) {
        return fromResource(context, resId);
    }

    /**
     * Scales the bitmap so that its larger side is sizeDp dp on this screen, keeping the aspect
     * ratio.
     */
    public static Bitmap scaleToDensity(Context context, Bitmap bitmap, int sizeDp) {
        final float target = DisplayUtils.dpToPx(sizeDp, context);
        final float scale = target / Math.max(bitmap.getWidth(), bitmap.getHeight());
        final int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        final int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the bitmap to path, as JPEG when the name ends in .jpg or .jpeg and as PNG otherwise.
     */
    public static void saveToFile(Bitmap bitmap, String path) {
        final String lower = path.toLowerCase();
        final Bitmap.CompressFormat format = lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(format, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write " + path, e);
        }
    }

    /**
     * Draws the view, as laid out now, into a new bitmap.
     */
    public static Bitmap captureView(View view) {
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getDrawingCacheBitmap(View view) {
        return captureView(view);
    }

    /**
     * top above bottom, as wide as the wider of the two.
     */
    public static Bitmap appendVertically(Bitmap top, Bitmap bottom) {
        final Bitmap result = Bitmap.createBitmap(Math.max(top.getWidth(), bottom.getWidth()),
                top.getHeight() + bottom.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.drawBitmap(bottom, 0, top.getHeight(), null);
        return result;
    }

    /**
     * left beside right, as high as the higher of the two.
     */
    public static Bitmap appendHorizontally(Bitmap left, Bitmap right) {
        final Bitmap result = Bitmap.createBitmap(left.getWidth() + right.getWidth(),
                Math.max(left.getHeight(), right.getHeight()), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        canvas.drawBitmap(left, 0, 0, null);
        canvas.drawBitmap(right, left.getWidth(), 0, null);
        return result;
    }

    /**
     * Saves the bitmap to the shared image gallery and returns its content address, or null when
     * the gallery refuses it.
     */
    public static Uri insertIntoMediaStore(Context context, Bitmap bitmap) {
        final String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "screenshot_" + System.currentTimeMillis(), null);
        return url == null ? null : Uri.parse(url);
    }
}
