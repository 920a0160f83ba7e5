/*
 * Maps three color-related constants to theme attribute ids from the app's R class and android.R.
 */
package app.res;

import pl.cysavo.pda.android.easysharebusiness.R;

public final class ColorIds {
   public static final int primaryColorId = R.attr.colorPrimary;
   public static final int accentColorId = R.attr.colorAccent;
   public static final int textColorId = android.R.attr.textColor;
}
