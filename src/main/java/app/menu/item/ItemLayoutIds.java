/*
 * A single literal integer constant; nothing in the class derives or checks it.
 */
package app.menu.item;

public final class ItemLayoutIds {

    public static final int itemLayout = 2130968582;
}
