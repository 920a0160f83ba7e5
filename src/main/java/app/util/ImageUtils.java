package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.cysavo.pda.android.easysharebusiness.R;

public class ImageUtils {
    private static Logger log = LoggerFactory.getLogger(ImageUtils.class);


    /**
     * File.length() is 0 for a missing path, so an empty file also counts as absent.
     */
    public static boolean fileExists(String path) {
        if (path == null)
            return false;

        File f = new File(path);
        return (f.length() > 0);
    }

    // Helper method for encoding binary values as base 64.
    public static String encodeBase64(byte[] buf) {
        if (buf == null) {
            return null;
        }
        // NO_WRAP keeps the output on a single line with no line breaks.
        return Base64.encodeToString(buf, Base64.NO_WRAP);
    }


    /**
     * Decodes a bitmap out of base 64 text, returning the bitmap.
     * @param base64 decoded into a bitmap, will return null if it cannot be decoded.
     */
    public static Bitmap decodeBase64Bitmap(String base64) {
        if (base64 == null || base64.isEmpty()) {
            return null;
        }

        // Decode Base 64 into Byte array
        byte[] byteArray = Base64.decode(base64, Base64.NO_WRAP);
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        return bitmap;
    }

    public static Bitmap decodeBitmapOrNull(byte[] byteArray) {
        if (byteArray == null || byteArray.length == 0) {
            return null;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        return bitmap;
    }


    /**
     * Unlike decodeBitmapOrNull, byteArray must not be null here.
     */
    public static Bitmap decodeBitmap(byte[] byteArray) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        return bitmap;
    }

    public static Bitmap decodeBitmapFile(String imgFilePath) {
        // Decode the image into a bitmap
        Bitmap bitmap = null;
        if (imgFilePath != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which suits opaque
            // photos.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inDither = true;
            bitmap = BitmapFactory.decodeFile(imgFilePath, options);
        }
        return bitmap;
    }

    /**
     * JPEG-compresses a binary image at the specified quality level.
     * @param bitmap bitmap to be compressed, returned byte array will be null if this cannot be done
     * @param jpegCompressionRate 0-100, with 0 being the lowest quality image.
     * @param maxHeightPx images with a height larger than this will be scaled down until that condition is met.  Specify 0 to disable scaling.
     * @return returns a byte array containing the image data, suitable for saving to file as a jpg.
     */
    public static byte[] compressJpeg(Bitmap bitmap, int jpegCompressionRate, int maxHeightPx) {
        if (bitmap == null)
            return null;
        Bitmap scaledBitmap;
        if (maxHeightPx > 0)
            scaledBitmap = scaleToHeight(bitmap, maxHeightPx);
        else
            scaledBitmap = bitmap;

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, jpegCompressionRate, byteStream);
        byte[] byteArray = byteStream.toByteArray();
        return byteArray;
    }


    // Returns the path for a new image file or null here
    public static String createImageFile(Context cxt, String prefix, boolean showErrors) {
        if (!isExternalStorageMounted()) {
            if (showErrors)
                showError(cxt, CameraError.ExternalStorageNotWritable);
            return null;
        }

        // Create an image file name
        if (prefix == null) {
            // The timestamp is local time in the pattern yyyyMMdd_HHmmss, followed by a trailing
            // underscore.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            prefix = "JPEG_" + timeStamp + "_";
        }

        File storageDir = cxt.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir == null)
            storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (storageDir == null) {
            if (showErrors)
                showError(cxt, CameraError.NoExternalFilesDir);
            return null;
        }

        storageDir.mkdirs();
        File imgFile;
        try {
            imgFile = File.createTempFile(prefix, ".jpg", storageDir);
        } catch (IOException e) {
            log.error("Could not create image file", e);
            if (showErrors)
                showError(cxt, CameraError.FileNotWritable);
            return null;
        }
        return imgFile.getPath();
    }



    /** Creates a properly compressed thumbnail from a byte array. */
    public static String encodeThumbnail(byte[] imageData) {
        Bitmap bitmap = decodeBitmapOrNull(imageData);
        if (bitmap == null) {
            return null;
        }

        // Scale to a max height of 1080 pixels.
        byte[] thumbnailData = compressJpeg(bitmap, jpegQuality, 1080);

        return encodeBase64(thumbnailData);
    }

    /**
     * Static and mutable, so changing it affects every later encodeThumbnail call.
     */
    public static int jpegQuality = 30;



    private static boolean isExternalStorageMounted() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }

        return false;
    }

    private enum CameraError {
        NoCameraApp,
        ExternalStorageNotWritable,
        NotEnoughSpace,
        NoExternalFilesDir,
        FileNotWritable
    }

    /**
     * title is a string resource id, used both for logging and as the dialog title.
     */
    private static void showError(Context cxt, CameraError error) {
        int title = 0;
        switch (error) {
            case NoCameraApp:
                title = R.string.noCameraApp;
                break;
            case ExternalStorageNotWritable:
                title = R.string.externalStorageNotWritable;
                break;
            case NotEnoughSpace:
                title = R.string.notEnoughSpace;
                break;
            case FileNotWritable:
                title = R.string.fileNotWritable;
                break;
            case NoExternalFilesDir:
                title = R.string.noExternalFilesDir;
                break;
        }
        String msg = cxt.getString(title);
        log.error("Camera helper error: " + msg);

        DialogUtils.showTitledDialog(cxt, title, R.string.cameraErrorDialogText, R.string.cameraErrorDialogButton, null);
    }

    /** Scales a bitmap to a target height, maintaining aspect ratio.  If the bitmap already is smaller, will return it. */
    public static Bitmap scaleToHeight(Bitmap bitmap, int maxHeightPx) {
        if (bitmap == null)
            return null;

        Bitmap scaledBitmap;
        if (maxHeightPx > 0 && bitmap.getHeight() >= maxHeightPx) {
            int newWidth = bitmap.getWidth() * maxHeightPx / bitmap.getHeight();

            scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, maxHeightPx, false);
        } else {
            scaledBitmap = bitmap;
        }
        return scaledBitmap;
    }

    /** Starts the camera UI.  Returns the file path for the captured photo, or null on error.
     * The result is delivered to the activity's onActivityResult with the given request code.
     * */
    public static String startCameraCapture(Activity cxt, int xtraCode, String authority, String photoPrefixOrNull) {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String thisFilePath = null;
        if (takePictureIntent.resolveActivity(cxt.getPackageManager()) != null) {
            if (!isExternalStorageMounted()) {
                showError(cxt, CameraError.ExternalStorageNotWritable);
                return null;
            }

            // Get the path where the photo should go
            String path = createImageFile(cxt, photoPrefixOrNull, true);
            if (path != null) {
                File photoFile = new File(path);
                Uri photoURI = FileProvider.getUriForFile(cxt, authority, photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                thisFilePath =photoFile.getAbsolutePath();
                cxt.startActivityForResult(takePictureIntent, xtraCode);
            }
        } else {
            showError(cxt, CameraError.NoCameraApp);
            return null;
        }
        return thisFilePath;
    }
}
