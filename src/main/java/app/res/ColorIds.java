package app.res;

public final class ColorIds {
   /**
    * These are constant ints, inlined into callers, so edits need dependent classes rebuilt.
    */
   public static final int primaryColorId = 2130968579;
   public static final int accentColorId = 2130968744;
   public static final int textColorId = 2130969282;
}
