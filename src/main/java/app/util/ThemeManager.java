/*
 * Holds a process-wide theme id, -1 until set. applyTheme stores a new id and recreates the given
 * activity so it is rebuilt after the change.
 */
package app.util;

import androidx.appcompat.app.AppCompatActivity;

public class ThemeManager {

    private static int theme = -1;

    public static int getTheme() {
        return theme;
    }

    public static void setTheme(int theme) {
        ThemeManager.theme = theme;
    }

    public static void applyTheme(AppCompatActivity activity, int theme) {
        ThemeManager.theme = theme;
        activity.recreate();
    }

}
