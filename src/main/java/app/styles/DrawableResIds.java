/*
 * Two literal integer drawable resource id constants, referenced by name.
 */
package app.styles;

public final class DrawableResIds {
   public static final int firstId = 2131231065;
   public static final int secondId = 2131231688;

}
