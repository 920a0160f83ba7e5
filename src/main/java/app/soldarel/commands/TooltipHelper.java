package app.soldarel.commands;

import android.content.Context;
import android.view.View;

import app.ui.UiConstants;

import it.sephiroth.android.library.tooltip.e_2;

public class TooltipHelper {
    /**
     * Does nothing when container is null. Otherwise it hands container with e_2.e_3.TOP and the
     * text to the builder, then shows the tooltip immediately.
     */
    public static void showTooltip(Context context, View container, String tip) {
        if (container != null) {
            e_2.b methodBuilder = new e_2.b(102);
            methodBuilder.a(container, e_2.e_3.TOP);

            e_2.d option1 = new e_2.d();
            option1.d(true, false);
            option1.e(false, false);
            methodBuilder.c(option1, 5_000L);

            methodBuilder.f(tip);
            methodBuilder.h(true);
            methodBuilder.j(false);
            methodBuilder.k(UiConstants.TOOLTIP_STYLE);

            methodBuilder.d(e_2.a.e);
            methodBuilder.b();
            e_2.a(context, methodBuilder).show();
        }
    }
}
