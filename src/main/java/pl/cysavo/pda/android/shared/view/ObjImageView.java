/*
 * Shows an object's image with a sale badge, sized either as a small icon inside a fixed thumbnail
 * box or as a full-size picture depending on the bitmap's dimensions. setData uses the data's
 * custom icon when it has one and otherwise asks the session's icon loader. A loaded bitmap is
 * applied only if the same data is still bound. Pixel sizes are static and shared by every
 * instance.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedImageView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.session.AppSession;
import app.history.tasks.RequestEngine;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;
import pl.garbevio.m.comboclientmobile.tools.DisplayUtils;

public class ObjImageView extends FrameLayout {

	private ClientObjDataExtended data;
	private View container;
	private RoundedImageView imageView;
	private ImageView saleBadge;

	/**
	 * Sizes in dp, converted once to the pixel fields below.
	 */
	private static int iconSizeDp = 32;
	private static int thumbSizeDp = 40;
	private static int smallMarginDp = 0;
	private static int largeMarginDp = 0;

	private static int iconSize;
	private static int thumbSize;
	private static int smallMargin;
	private static int largeMargin;
	
	public ObjImageView(Context context) {
		super(context);
		initViews(context);
	}
	
	public ObjImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	private void initViews(Context context) {

		// pixel sizes are computed once and shared by all instances
		if(iconSize == 0) {
			iconSize = (int) DisplayUtils.dpToPx(iconSizeDp, getContext());
			smallMargin = (int) DisplayUtils.dpToPx(smallMarginDp, getContext());
			largeMargin = (int) DisplayUtils.dpToPx(largeMarginDp, getContext());
			thumbSize = (int) DisplayUtils.dpToPx(thumbSizeDp, getContext());
		}

		View view = FrameLayout.inflate(getContext(), R.layout.obj_image_view, null);
		container = view.findViewById(R.id.obj_image_container);
		imageView = (RoundedImageView)view.findViewById(R.id.obj_image);
		saleBadge = (ImageView)view.findViewById(R.id.sale_badge);
		addView(view);
	}

	/**
	 * A bitmap counts as a picture only if both sides exceed thumbSize pixels. With a thumbSize of
	 * 80 px, a 100x100 bitmap fills the parent with large side margins, while 100x60, a null
	 * bitmap or a small icon gets an 80 px box holding an icon-sized image.
	 */
	private void updateLayout(Bitmap icon) {
		LayoutParams containerLayout = (LayoutParams) container.getLayoutParams();
		LayoutParams imageLayout = (LayoutParams) imageView.getLayoutParams();

		if( icon != null && icon.getWidth() > thumbSize && icon.getHeight() > thumbSize) {
			containerLayout.height = LayoutParams.MATCH_PARENT;
			containerLayout.width = LayoutParams.MATCH_PARENT;

			imageLayout.height = LayoutParams.MATCH_PARENT;
			imageLayout.width = LayoutParams.MATCH_PARENT;

			containerLayout.leftMargin = containerLayout.rightMargin = largeMargin;
			containerLayout.topMargin = 0;
		} else {
			containerLayout.height = containerLayout.width = thumbSize;
			imageLayout.height = imageLayout.width = iconSize;

			containerLayout.leftMargin = containerLayout.rightMargin = smallMargin;
		}

		// The changed params are set back so that both views lay out again.
		container.setLayoutParams(containerLayout);
		imageView.setLayoutParams(imageLayout);
	}

	public void setCornerRadius(float radius) {
		imageView.setCornerRadius(radius);
	}

	public void setData(ClientObjDataExtended data) {
		this.data = data;
		// Clearing first keeps a reused view from showing the previous object's image while a new
		// icon loads.
		imageView.setImageBitmap(null);

		if(data != null) {
			saleBadge.setVisibility(data.isForSale() ? View.VISIBLE : View.GONE);
			if(data.getCustomIcon() != null) {
				updateLayout(data.getCustomIcon());
				imageView.setImageBitmap(data.getCustomIcon());
			} else {
				AppSession.getInstance().getObjIconLoader().loadIcon(getContext(), data, new RequestEngine.SuccessCallback<Bitmap>() {
					@Override
					public void onSuccess(Bitmap bitmap) {
						// ignore results for data that has been replaced in the meantime
						if(data == ObjImageView.this.data) {
							updateLayout(bitmap);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		} else {
			// With no data the view falls back to the thumbnail layout and the placeholder
			// drawable.
			updateLayout(null);
			imageView.setImageResource(R.drawable.obj_placeholder);
			saleBadge.setVisibility(View.GONE);
		}
	}

	/**
	 * Edits the container's params in place without requesting a layout. Because updateLayout
	 * reuses the same params object, the gravity survives later resizes.
	 */
	public void setImageGravity(int gravity) {
		((LayoutParams)container.getLayoutParams()).gravity = gravity;
	}

	public void setScaleType(ImageView.ScaleType type) {
		imageView.setScaleType(type);
	}
}
