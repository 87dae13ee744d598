package app.res.ids2;

/**
 * These are static final ints, so their values are inlined into callers at compile time.
 */
public final class LayoutResIds {
   public static final int firstId = 2131558762;
   public static final int secondId = 2131558928;

}
