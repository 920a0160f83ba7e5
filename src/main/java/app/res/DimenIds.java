/*
 * Holds three fixed integer constants for small, medium and large dimensions.
 */
package app.res;

public final class DimenIds {
   public static final int smallDimenId = 2131165270;
   public static final int mediumDimenId = 2131165277;
   public static final int largeDimenId = 2131165399;
}
