/*
 * Groups mode constants, where modeOff and modeDefault share 0, plus two fixed integer arrays.
 */
package app.res;

public final class StyleableIds {
   public static final int modeOff = 0;
   public static final int modeDefault = 0;
   public static final int modeOn = 1;
   public static final int[] styleableAttrs = new int[]{2130968828};
   public static final int[] styleableAttrPair = new int[]{2130969406, 2130969407};
}
