/*
 * Literal integer layout resource id constants, referenced by name.
 */
package app.res.ids2;

public final class LayoutResIds {
   public static final int docView = 2131361897;
   public static final int previewPage = 2131361949;

}
