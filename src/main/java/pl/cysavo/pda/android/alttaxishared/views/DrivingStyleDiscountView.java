/*
 * Shows the driving-style deposit discount as a percentage, together with a description that holds
 * the minimum driving-style score needed for it. The extended flag picks the longer description
 * and shows the detail line. That flag is read only inside setObjData, so setIsExtendedView must
 * be called first for it to take effect.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.util.PriceFormatter;
import pl.cysavo.pda.android.easysharebusiness.R;
import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public class DrivingStyleDiscountView extends FrameLayout {
  private TextView discountValue;
  private TextView descriptionText;
  private TextView discountDetail;
  private boolean extended = false;

  public DrivingStyleDiscountView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    View itemView = inflate(getContext(), R.layout.view_driving_style_discount, null);
    discountValue = itemView.findViewById(R.id.discount_value_text);
    descriptionText = itemView.findViewById(R.id.discount_description_text);
    discountDetail = itemView.findViewById(R.id.discount_detail_text);
    addView(itemView);

  }

  /**
   * Only stores the flag. The texts change on the next setObjData call.
   */
  public void setIsExtendedView(boolean extendedView) {
    extended = extendedView;
  }

  public void setObjData(ClientObjDataExtended objData) {
    if (objData != null) {
      // The stored discount is divided by 100 before percent formatting, so 15 becomes 0.15.
      discountValue.setText(PriceFormatter.formatPercent(objData.GroupDrivingStyleDepositDiscount / 100f));
      // The non-extended text puts the minimum score divided by 20 into the string, so 90 is
      // formatted as 4.5. The extended text takes no arguments.
      descriptionText.setText(extended ?
              getContext().getString(R.string.driving_style_discount_extended_info) :
              getContext().getString(R.string.driving_style_discount_info,
                      PriceFormatter.oneDecimalZeroFormat.format(objData.GroupMinDrivingStyleForDiscount / 20f)));
      discountDetail.setText(getContext().getString(
              R.string.driving_style_discount_detail,
              PriceFormatter.formatPercent(objData.GroupDrivingStyleDepositDiscount / 100f),
              PriceFormatter.oneDecimalZeroFormat.format(objData.GroupMinDrivingStyleForDiscount / 20f)));
      discountDetail.setVisibility(extended ? View.VISIBLE : View.GONE);
      findViewById(R.id.driving_style_discount_layout).setVisibility(View.VISIBLE);

    } else {
      // A null objData hides the whole block. Earlier texts are kept and come back on the next
      // non-null call.
      findViewById(R.id.driving_style_discount_layout).setVisibility(View.GONE);
    }
  }
}
