/*
 * Prepares a photo for display and upload. From a file path it builds a preview scaled to height
 * 200 and a Base64 string of the image compressed as JPEG. isValid requires a non-empty existing
 * path, a non-empty Base64 string and a preview.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.graphics.Bitmap;

import app.util.ImageUtils;

public class PhotoData {

    public String photoPath;
    public String photoBase64;
    public Bitmap previewBitmap;

    /**
     * @param filePath Pelna sciezka do pliku ze zdjeciem.
     */
    public static PhotoData getPhotoData(String filePath) {

        PhotoData photoData = new PhotoData();
        photoData.photoPath = filePath;

        Bitmap bitmap = ImageUtils.decodeBitmapFile(filePath);
        // Returns null instead of a partial object when decodeBitmapFile returns null.
        if (bitmap == null)
            return null;

        photoData.previewBitmap = ImageUtils.scaleToHeight(bitmap, 200);

        int ham = 1080;
        byte[] compressedData = ImageUtils.compressJpeg(bitmap, ImageUtils.jpegQuality, ham);
        String base64 = ImageUtils.encodeBase64(compressedData);
        photoData.photoBase64 = base64;
        // The full bitmap is recycled only after both the preview and the JPEG data have been made
        // from it.
        bitmap.recycle();

        return photoData;
    }

    public boolean isValid() {

        return photoPath != null && !photoPath.isEmpty()
                    && ImageUtils.fileExists(photoPath)
                && photoBase64 != null && !photoBase64.isEmpty()
                && previewBitmap != null;
    }
}
