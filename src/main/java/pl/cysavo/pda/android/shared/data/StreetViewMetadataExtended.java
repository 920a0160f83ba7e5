package pl.cysavo.pda.android.shared.data;

import android.graphics.Bitmap;

/**
 * Street View metadata with the panorama's thumbnail once loaded (kept in memory only).
 */
public class StreetViewMetadataExtended extends StreetViewMetadata {
    public transient Bitmap bitmap;

    public StreetViewMetadataExtended() {
    }
}
