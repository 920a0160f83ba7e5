/*
 * Holds a single fixed integer constant, layoutId, with no logic.
 */
package app.res;

public final class LayoutIds {
   public static final int layoutId = 2130903043;
}
