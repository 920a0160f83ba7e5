/*
 * A tooltip card inflated from a layout, whose title, details and images are set from resource
 * ids. Tapping its button or anywhere on its body removes it from its parent and then calls the
 * listener given to setOnClickListener, which is stored as a dismiss callback rather than used as
 * a normal click handler.
 */
package pl.cysavo.pda.android.shared.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;

public class ToolTipView extends FrameLayout {
  private OnClickListener dismissListener;

  public ToolTipView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    View view = inflate(getContext(), R.layout.tool_tip_view, null);
    addView(view);

    Button button = (Button) view.findViewById(R.id.tool_tip_button);
    // Removes the tooltip before notifying, so the listener sees it already detached.
    button.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((ViewGroup) getParent()).removeView(ToolTipView.this);
        if (dismissListener != null) {
          dismissListener.onClick(ToolTipView.this);
        }
      }
    });

    view.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        ((ViewGroup) getParent()).removeView(ToolTipView.this);
        if (dismissListener != null) {
          dismissListener.onClick(ToolTipView.this);
        }
      }
    });
  }

  public void setBottomImage(int resId) {
    ImageView imageView = (ImageView) findViewById(R.id.tool_tip_bottom_image);
    // The image is made visible only for a positive resource id; otherwise its visibility stays as
    // the layout defines it.
    if (resId > 0) {
      imageView.setVisibility(VISIBLE);
    }
    imageView.setImageResource(resId);
  }

  public void setDetails(int resId) {
    ((TextView) findViewById(R.id.tool_tip_details)).setText(resId);
  }

  public void setLeftImage(int resId) {
    ((ImageView) findViewById(R.id.tool_tip_left_image)).setImageResource(resId);
  }

  /**
   * Overridden to store the listener for the dismiss handlers above instead of registering it on
   * this frame.
   */
  @Override
  public void setOnClickListener(OnClickListener l) {
    dismissListener = l;
  }

  public void setTitle(int resId) {
    ((TextView) findViewById(R.id.tool_tip_title)).setText(resId);
  }
}
