/*
 * Shows a list of bitmaps as swipeable pages with a circle page indicator and a close button that
 * notifies an optional listener. The pages come from an adapter built in setImages, which must run
 * before setSelectedPosition.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.ui.list2.ImagePagerAdapter;

public class GalleryView extends FrameLayout {

	public interface CloseListener {
		void onClose();
	}
	
	private ViewPager viewPager;
	private CirclePageIndicator pageIndicator;
	private ImageButton closeButton;
	/**
	 * Null until set; a close click then does nothing.
	 */
	private CloseListener closeListener;
	
	public GalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		View view = FrameLayout.inflate(getContext(), R.layout.gallery_view, null);
		viewPager = (ViewPager)view.findViewById(R.id.view_pager);
		pageIndicator = (CirclePageIndicator)view.findViewById(R.id.page_indicator);
		closeButton = (ImageButton)view.findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(closeListener != null) {
					closeListener.onClose();
				}
			}			
		});		
		addView(view);
	}

	/**
	 * Each call builds a fresh adapter and rebinds the indicator to the pager, so the dots match
	 * the new page count.
	 */
	public void setImages(ArrayList<Bitmap> images) {
		viewPager.setAdapter(new ImagePagerAdapter<>(getContext(), images));
		pageIndicator.setViewPager(viewPager);
	}
	
	public void setOnCloseListener(CloseListener listener) {
		closeListener = listener;
	}
	
	/**
	 * Call this after setImages, because a pager with no adapter or no pages ignores the request.
	 */
	public void setSelectedPosition(int position) {
		viewPager.setCurrentItem(position);
	}
}
