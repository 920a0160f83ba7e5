/*
 * Shows a coffee icon inside a frame, sizing both either to fill the view or to a small fixed icon
 * box. The pixel sizes are computed once from the dp constants and shared by every instance
 * through static fields. setCoffeeData shows the icon resource from the data or, with no data,
 * applies the icon box layout and a placeholder drawable.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;

import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.alttaxishared.data.coffee_maker.CoffeeData;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class CoffeeImageView extends FrameLayout {

    /**
     * Sizes in dp: the icon box is 32dp and the frame and size threshold are 40dp; both margins
     * are 0dp.
     */
    private static int iconSizeDp = 32;
    private static int sideMarginDp = 0;
    private static int fullMarginDp = 0;
    private static int defaultSizeDp = 40;

    /**
     * Pixel versions of the dp sizes above, filled on first use and then shared across all
     * instances.
     */
    private static int iconSizePx;
    private static int sideMarginPx;
    private static int fullMarginPx;
    private static int thresholdPx;

    private View frame;
    private RoundedImageView image;

    public CoffeeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {

        // A zero iconSizePx marks the sizes as not yet computed; the first instance's display
        // metrics serve all later ones. At density 2.0, 32dp gives 64px and 40dp gives 80px.
        if (iconSizePx == 0) {
            iconSizePx = (int)(DisplayUtils.dpToPx(iconSizeDp, getContext()));
            sideMarginPx = (int)(DisplayUtils.dpToPx(sideMarginDp, getContext()));
            fullMarginPx = (int)(DisplayUtils.dpToPx(fullMarginDp, getContext()));
            thresholdPx = (int)(DisplayUtils.dpToPx(defaultSizeDp, getContext()));
        }

        View v = View.inflate(getContext(), R.layout.coffee_image, null);
        frame = v.findViewById(R.id.imageFrame);
        image = v.findViewById(R.id.coffeeImage);

        addView(v);

        // Defaults the image to CENTER_INSIDE; callers can change it through setScaleType.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);

    }

    private void applyLayout(Bitmap bitmap) {
        FrameLayout.LayoutParams lpTransparentFrame = (FrameLayout.LayoutParams) frame.getLayoutParams();
        FrameLayout.LayoutParams lpImage = (FrameLayout.LayoutParams) image.getLayoutParams();

        // Only a bitmap larger than thresholdPx in both width and height fills the view. With an
        // 80px threshold, a 100x60 bitmap fails on height and gets a 64x64 image inside an 80x80
        // frame.
        if (bitmap != null && bitmap.getWidth() > thresholdPx && bitmap.getHeight() > thresholdPx) {
            lpTransparentFrame.height = FrameLayout.LayoutParams.MATCH_PARENT;
            lpTransparentFrame.width = FrameLayout.LayoutParams.MATCH_PARENT;

            lpImage.height = FrameLayout.LayoutParams.MATCH_PARENT;
            lpImage.width = FrameLayout.LayoutParams.MATCH_PARENT;

            lpTransparentFrame.topMargin = 0;
            lpTransparentFrame.leftMargin = lpTransparentFrame.rightMargin = fullMarginPx;

        } else {
            lpImage.width = lpImage.height = iconSizePx;

            lpTransparentFrame.width = lpTransparentFrame.height = thresholdPx;

            lpTransparentFrame.leftMargin = lpTransparentFrame.rightMargin = sideMarginPx;
        }

        frame.setLayoutParams(lpTransparentFrame);
        image.setLayoutParams(lpImage);
    }

    public void setCoffeeData(CoffeeData data) {
        // Clears any earlier bitmap before a resource is set.
        image.setImageBitmap(null);
        if (data != null) {
            // With data, the icon resource is shown and the current layout is left unchanged.
            image.setImageResource(data.getIconResId());
        } else {
            // show this layout if no image
            applyLayout(null); // apply default layout
            // Null data sets the icon box sizes and then shows the placeholder.
            image.setImageResource(R.drawable.coffee_placeholder);
        }
    }

    public void setCornerRadius(float radius) {
        image.setCornerRadius(radius);
    }

    public void setImageGravity(int gravity) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) frame.getLayoutParams();
        lp.gravity = gravity;
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        image.setScaleType(scaleType);
    }

}
