/*
 * A map marker at a fixed position, drawn from one drawable resource with an adjustable anchor. It
 * has no name, a z-index of 0, and dynamic map actions turned off.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;

import app.util.ColorUtils;
import map.items.AbstractMarkerItem;

public class EstimatedCostTarget extends AbstractMarkerItem {

    private LatLng position;
    private int drawableResId;
    /**
     * Built on the first getMapImage call and reused after that, so only the Context from that
     * first call is used to create it.
     */
    private Bitmap bitmap = null;
    /**
     * Default anchor is centred horizontally and near the bottom (0.9) of the image.
     */
    private float anchorX = 0.5f;
    private float anchorY = 0.9f;


    public EstimatedCostTarget(LatLng position, int drawableResId) {
        this.position = position;
        this.drawableResId = drawableResId;
    }

    /**
     * Sets the position and resource through the two-argument constructor, then replaces the
     * default anchor.
     */
    public EstimatedCostTarget(LatLng position, int drawableResId, float anchorX, float anchorY) {
        this(position, drawableResId);
        this.anchorX = anchorX;
        this.anchorY = anchorY;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getName(Context context) {
        return null;
    }

    @Override
    public Bitmap getMapImage(Context context) {
        // Because of this check, later calls with another Context return the cached bitmap without
        // drawing it again.
        if (bitmap == null) {
            bitmap = ColorUtils.createBitmap(context, drawableResId);
        }
        return bitmap;
    }

    @Override
    public int getZIndex() {
        return 0;
    }

    @Override
    public boolean supportsDynamicMapActions() {
        return false;
    }

    @Override
    public float anchorX() {
        return anchorX;
    }

    @Override
    public float anchorY() {
        return anchorY;
    }
}
