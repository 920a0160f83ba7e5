/*
 * Draws a signal level as eight bars from an inflated layout. Each bar gets the on or off colour
 * depending on whether one value exceeds that bar's threshold.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;

public class GsmSignalLevelView extends FrameLayout {

	/**
	 * Bars in order of rising threshold; bar1 lights first and bar8 last.
	 */
	private FrameLayout bar1;
	private FrameLayout bar2;
	private FrameLayout bar3;
	private FrameLayout bar4;
	private FrameLayout bar5;
	private FrameLayout bar6;
	private FrameLayout bar7;
	private FrameLayout bar8;
	
	public GsmSignalLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews() {
		// The bars are looked up in the inflated layout before it is attached, so that layout must
		// define all eight ids.
		View view = FrameLayout.inflate(getContext(), R.layout.gsm_signal_level_view, null);
		
		bar1 = (FrameLayout)view.findViewById(R.id.signal_bar_1);
		bar2 = (FrameLayout)view.findViewById(R.id.signal_bar_2);
		bar3 = (FrameLayout)view.findViewById(R.id.signal_bar_3);
		bar4 = (FrameLayout)view.findViewById(R.id.signal_bar_4);
		bar5 = (FrameLayout)view.findViewById(R.id.signal_bar_5);
		bar6 = (FrameLayout)view.findViewById(R.id.signal_bar_6);
		bar7 = (FrameLayout)view.findViewById(R.id.signal_bar_7);
		bar8 = (FrameLayout)view.findViewById(R.id.signal_bar_8);
		
		addView(view);
	}
	
	/**
	 * Every call recolours all eight bars, so nothing from a previous level lingers. The
	 * thresholds rise 5, 20, 31, 42, 53, 64, 75, 88 and each is strict: quality 45 lights bars 1
	 * to 4 and leaves 5 to 8 off, quality exactly 20 lights only bar1, and anything up to 5,
	 * including zero or a negative value, leaves all bars off.
	 */
	public void setSignalLevel(double quality) {
		
		if(quality > 5) {
			bar1.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_on));
		} else {
			bar1.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_off));
		}
		if(quality > 20) {
			bar2.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_on));
		} else {
			bar2.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_off));
		}
		if(quality > 31) {
			bar3.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_on));
		} else {
			bar3.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_off));
		}
		if(quality > 42) {
			bar4.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_on));
		} else {
			bar4.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_off));
		}
		if(quality > 53) {
			bar5.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_on));
		} else {
			bar5.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_off));
		}
		if(quality > 64) {
			bar6.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_on));
		} else {
			bar6.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_off));
		}
		if(quality > 75) {
			bar7.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_on));
		} else {
			bar7.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_off));
		}
		// The last bar needs more than 88; there is no upper bound, so any larger value simply
		// lights all eight.
		if(quality > 88) {
			bar8.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_on));
		} else {
			bar8.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.signal_level_off));
		}
	}
	
}
