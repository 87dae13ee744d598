/*
 * Literal layout identifiers; HorizontalActionItem inflates listItemLayout and casts its root to
 * TextView.
 */
package app.menu.item;

public final class LayoutIds {

    public static final int rowLayout = 2131361933;

    public static final int listItemLayout = 2131362040;
}
