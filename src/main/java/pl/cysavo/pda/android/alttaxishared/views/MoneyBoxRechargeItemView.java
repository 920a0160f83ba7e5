/*
 * One row of a money-box recharge menu: an icon, a title and a separator line below. The owner
 * fills it through bindItem and decides where separators show.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;

public class MoneyBoxRechargeItemView extends FrameLayout {
  private ImageView iconView;
  private TextView titleText;
  private View separatorView;

  public MoneyBoxRechargeItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    View itemView = inflate(getContext(), R.layout.view_money_box_recharge_item, null);
    addView(itemView);

    iconView = itemView.findViewById(R.id.recharge_icon);
    titleText = itemView.findViewById(R.id.recharge_title);
    separatorView = itemView.findViewById(R.id.recharge_separator);
  }

  /**
   * Both arguments are resource ids, a drawable and a string, not literal values.
   */
  public void bindItem(int iconRes, int titleRes) {
    iconView.setImageResource(iconRes);
    titleText.setText(titleRes);
  }

  /**
   * GONE removes the separator's space as well, so a row with no separator is shorter than one
   * that shows it.
   */
  public void setSeparatorVisible(boolean visible) {
    separatorView.setVisibility(visible ? VISIBLE : GONE);
  }
}
