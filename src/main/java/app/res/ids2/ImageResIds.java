package app.res.ids2;

/**
 * These are static final ints, so their values are inlined into callers at compile time.
 */
public final class ImageResIds {
   public static final int firstId = 2131230995;
   public static final int secondId = 2131231243;
   public static final int thirdId = 2131231358;
   public static final int fourthId = 2131231359;

}
