/*
 * A checkable map control made of a rounded icon and a label. A click on the icon updates the
 * checked state and then fires this view's own click listener, and setChecked repaints the label
 * colour and the icon border.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import pl.cysavo.pda.android.easysharebusiness.R;
import app.util.ColorUtils;

public class MapControlButtonView extends FrameLayout {

	private boolean checked = false;
	/**
	 * When false, clicking an already checked button keeps it checked, like a radio option; when
	 * true, each click toggles.
	 */
	private boolean allowDeselection = false;
	private TextView labelView;
	private RoundedImageView iconView;

	public MapControlButtonView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		initViews();
	}

	private void initViews() {
		View view = FrameLayout.inflate(getContext(), R.layout.map_control_button_view, null);
		addView(view);

		iconView = (RoundedImageView)view.findViewById(R.id.image);
		iconView.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(allowDeselection) {
					setChecked(!checked);
				} else {
					setChecked(true);
				}
				// Runs after the state change, so the host's listener reads the new isChecked
				// value.
				callOnClick();
			}
		});
		labelView = (TextView)view.findViewById(R.id.label);
	}

	public boolean isChecked() {
		return checked;
	}

	public void setAllowDeselection(boolean allowDeselection) {
		this.allowDeselection = allowDeselection;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		labelView.setTextColor(ColorUtils.getColor(getContext(), checked ? R.color.control_checked : R.color.control_unchecked));
		// Border colour 0 is transparent, which hides the border while unchecked.
		iconView.setBorderColor(checked ? ColorUtils.getColor(getContext(), R.color.control_checked) : 0);
	}

	public void setImage(int resId) {
		iconView.setImageResource(resId);
	}

	public void setText(int resId) {
		labelView.setText(resId);
	}
}
