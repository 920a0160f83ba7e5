package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.mobile.client.modules.common.util.GalleryAnimator;
import pl.cysavo.pda.android.shared.view.DeletableImageView;

/**
 * Shows a photo full size over a screen: the zoom view grows from nothing to the container's size
 * and shrinks back when it is tapped (its delete button ends in the same tap).
 */
public class PhotoZoomHelper {

    private final Context context;

    public PhotoZoomHelper(Context context) {
        this.context = context;
    }

    /**
     * thumbnail is the view that was tapped; it stays as it is under the zoomed photo.
     */
    public void showPhoto(ImageView thumbnail, final DeletableImageView zoomView, View container, Bitmap bitmap) {
        zoomView.setImageBitmap(bitmap != null ? bitmap : bitmapOf(thumbnail));
        zoomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GalleryAnimator.collapse(zoomView);
            }
        });
        zoomView.bringToFront();
        GalleryAnimator.expand(zoomView, container.getWidth(), container.getHeight());
    }

    private Bitmap bitmapOf(ImageView imageView) {
        if (imageView != null && imageView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable)
            return ((android.graphics.drawable.BitmapDrawable) imageView.getDrawable()).getBitmap();
        return null;
    }
}
