/*
 * Two integer constants written as literals; nothing in the class derives or checks them.
 */
package app.menu.item;

public final class ButtonIds {

    public static final int buttonLabel = 2131034223;

    public static final int buttonIcon = 2131034232;
}
