/*
 * Literal integer string resource id constants, referenced by name.
 */
package app.res.ids2;

public final class StringResIds {
   public static final int noContent = 2131558762;
   public static final int sizeTooLongHint = 2131558928;

}
