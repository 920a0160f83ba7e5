/*
 * A tappable row that shows an amount taken from its tag, followed by the currency unit, and
 * passes taps on its inner button to its own click listener.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;

public class DepositAmountItemView extends FrameLayout {
  private TextView amountText;

  public DepositAmountItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    View itemView = inflate(getContext(), R.layout.view_deposit_amount_item, null);
    amountText = itemView.findViewById(R.id.deposit_amount_text);
    itemView.findViewById(R.id.deposit_amount_button).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // callOnClick runs the listener set on this outer view, so callers register there and not
        // on the inner button.
        callOnClick();
      }
    });
    addView(itemView);

    // The tag is read inside the constructor, so it must come from the layout attributes. A tag of
    // 50 shows as 50, a space, then the unit.
    amountText.setText(getTag().toString() + " " + getContext().getString(R.string.currency_unit));
  }
}
