/*
 * Holds a single fixed integer constant, themeId, with no logic.
 */
package app.res;

public final class ThemeIds {
   public static final int themeId = 2132017152;
}
