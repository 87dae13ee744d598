/*
 * Three literal integer constants; nothing in the class derives or checks them.
 */
package app.menu.item;

public final class ImageIds {

    public static final int imageSmall = 2131165485;

    public static final int imageMedium = 2131165487;

    public static final int imageLarge = 2131165518;
}
