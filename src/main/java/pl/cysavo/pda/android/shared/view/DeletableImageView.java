/*
 * Wraps an image from an inflated layout with a delete button and a full overlay button. Clicks on
 * both buttons are routed to this view's own click listener, so the host handles one click target.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import pl.cysavo.pda.android.easysharebusiness.R;

public class DeletableImageView extends FrameLayout {

	private ImageView imageView;
	private ImageButton deleteButton;
	private ImageButton overlayButton;
	/**
	 * Shown by default; applied when the layout is inflated and again whenever
	 * setDeleteButtonVisible changes it.
	 */
	private boolean deleteVisible = true;
	
	public DeletableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		View view = FrameLayout.inflate(getContext(), R.layout.deletable_image_view, null);
		imageView = (ImageView)view.findViewById(R.id.image);
		deleteButton = (ImageButton)view.findViewById(R.id.delete_button);
		deleteButton.setVisibility(deleteVisible ? VISIBLE : GONE);
		overlayButton = (ImageButton)view.findViewById(R.id.overlay_button);
		overlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callOnClick();
			}
		});
			
		addView(view);
	}
	
	public void setDeleteButtonVisible(boolean visible) {
		deleteVisible = visible;
		if(deleteButton != null) {
			deleteButton.setVisibility(deleteVisible ? VISIBLE : GONE);
		}
	}
	
	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}
	
	/**
	 * Each call replaces the delete button's previous handler. On a click the given listener runs
	 * first, then callOnClick fires this view's own click listener, so both see every delete.
	 */
	public void setOnDeleteClickListener(final View.OnClickListener listener) {
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				callOnClick();				
			}
		});
	}
}
