/*
 * Holds a single fixed integer constant, styleId, with no logic.
 */
package app.res;

public final class StyleIds {
   public static final int styleId = 2131886471;
}
