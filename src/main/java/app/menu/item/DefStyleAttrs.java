/*
 * Six defStyleAttr values for the menu views. All are 0, so every view falls back to its resource
 * defaults.
 */
package app.menu.item;

/**
 * Theme attributes holding default styles of the menu views; 0 means the theme gives none and the
 * resource defaults apply.
 */
public final class DefStyleAttrs {
    public static final int labelStyle = 0;
    public static final int scrollPanelStyle = 0;
    public static final int rowStyle = 0;
    public static final int toolbarStyle = 0;
    public static final int verticalLayoutStyle = 0;
    public static final int imageStyle = 0;
}
