/*
 * Pairs an icon with a text label from one inflated layout. setContent takes resource ids for
 * both, so it accepts only drawable and string resources.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.cysavo.pda.android.easysharebusiness.R;

public class IconTextView extends LinearLayout {

    private ImageView icon;
    private TextView label;

    public IconTextView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        View content = inflate(getContext(), R.layout.view_icon_text, null);

        icon = content.findViewById(R.id.iconImageView);
        label = content.findViewById(R.id.iconLabelTextView);

        addView(content);
    }

    public void setContent(int iconResId, int labelResId) {
        icon.setImageResource(iconResId);
        label.setText(labelResId);
    }
}
