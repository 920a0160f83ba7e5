package app.soldarel.commands;

import android.content.Context;
import android.view.View;

import app.ui.UiConstants;

import it.sephiroth.android.library.tooltip.Tooltip;

public class TooltipHelper {
    /**
     * Does nothing when container is null. Otherwise it hands container with Tooltip.Gravity.TOP and the
     * text to the builder, then shows the tooltip immediately.
     */
    public static void showTooltip(Context context, View container, String tip) {
        if (container != null) {
            Tooltip.Builder methodBuilder = new Tooltip.Builder(102);
            methodBuilder.anchor(container, Tooltip.Gravity.TOP);

            Tooltip.ClosePolicy option1 = new Tooltip.ClosePolicy();
            option1.insidePolicy(true, false);
            option1.outsidePolicy(false, false);
            methodBuilder.closePolicy(option1, 5_000L);

            methodBuilder.text(tip);
            methodBuilder.withArrow(true);
            methodBuilder.withOverlay(false);
            methodBuilder.withStyleId(UiConstants.TOOLTIP_STYLE);

            methodBuilder.floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);
            methodBuilder.build();
            Tooltip.make(context, methodBuilder).show();
        }
    }
}
