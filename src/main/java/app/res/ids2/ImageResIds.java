/*
 * Literal integer resource id constants, referenced by name from this class.
 */
package app.res.ids2;

public final class ImageResIds {
   public static final int docText = 2131230995;
   public static final int pageIndicator = 2131231243;
   public static final int previewContent = 2131231358;
   public static final int progress = 2131231359;

}
