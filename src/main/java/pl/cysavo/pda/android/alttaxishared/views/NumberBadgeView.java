/*
 * A badge that shows a number, inflated from cart_badge.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;

public class NumberBadgeView extends FrameLayout {

    private TextView countText;

    public NumberBadgeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {

        View view = FrameLayout.inflate(getContext(), R.layout.cart_badge, null);
        addView(view);

        countText = (TextView) view.findViewById(R.id.count_text);
    }

    public void setCount(int count) {
        // The int is turned into text by concatenation, for example 3 becomes "3". Zero and
        // negative numbers are shown as they are.
        countText.setText(count + "");
    }
}
