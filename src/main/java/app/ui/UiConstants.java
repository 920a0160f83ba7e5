package app.ui;

import pl.cysavo.pda.android.easysharebusiness.R;

/**
 * Style and theme resources the screens pick by name. A rent or reservation state is a theme:
 * showPage and applyTheme take it straight as the theme id, so each state colours the screen.
 */
public final class UiConstants {

    // Theme of a screen with no rent or reservation going on
    public static final int THEME_DEFAULT = R.style.AppTheme_NoActionBar;
    public static final int appTheme = THEME_DEFAULT;
    public static final int defaultPage = THEME_DEFAULT;

    // Rent states (BaseSelneRiaActivity.getRentState and getRentListState)
    public static final int STATE_NONE = THEME_DEFAULT;
    public static final int STATE_RESERVED = R.style.AppThemeReserved;
    public static final int STATE_USAGE = R.style.AppThemeUsage;
    public static final int STATE_CORPORATE = R.style.AppThemeCorporate;

    // Reservation list states (BaseDrawerActivity.getReservationStatus), themed like the rent states
    public static final int STATUS_NONE = STATE_NONE;
    public static final int STATUS_RESERVED = STATE_RESERVED;
    public static final int STATUS_ACTIVE = STATE_USAGE;
    public static final int STATUS_CORPORATE = STATE_CORPORATE;

    // Tooltip styles
    public static final int TOOLTIP_STYLE = R.style.ToolTipStyle;
    public static final int tooltipStyle = TOOLTIP_STYLE;
    public static final int TOOLTIP_OFFSET = R.style.ToolTipOffsetStyle;

    // Text style of a group title in a list built in code
    public static final int group_title = R.style.GroupTitle;

    private UiConstants() {
    }
}
