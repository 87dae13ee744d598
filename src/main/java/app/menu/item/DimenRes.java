/*
 * Collects the R.dimen ids for the popup menu's dividers, labels, rows, toolbar and images under
 * short names. Each field is a resource id, not a size: read it through Resources, for example
 * getDimensionPixelSize, to get pixels.
 */
package app.menu.item;

import com.melsavio.filemanager.R;

/**
 * Default sizes of the popup menu's rows.
 */
public final class DimenRes {
    public static final int dividerWidth = R.dimen.menu_divider_width;
    public static final int labelHeightLarge = R.dimen.menu_label_height_large;
    public static final int labelHeightSmall = R.dimen.menu_label_height_small;
    public static final int labelTextSize = R.dimen.menu_label_text_size;
    public static final int rowHeight = R.dimen.menu_row_height;
    public static final int rowMarginTop = R.dimen.menu_row_margin_top;
    public static final int rowMarginBottom = R.dimen.menu_row_margin_bottom;
    public static final int toolbarMinWidth = R.dimen.menu_toolbar_min_width;
    public static final int toolbarMinHeight = R.dimen.menu_toolbar_min_height;
    public static final int toolbarPaddingTop = R.dimen.menu_toolbar_padding_top;
    public static final int toolbarPaddingBottom = R.dimen.menu_toolbar_padding_bottom;
    public static final int toolbarPaddingLeft = R.dimen.menu_toolbar_padding_left;
    public static final int toolbarPaddingRight = R.dimen.menu_toolbar_padding_right;
    public static final int imageMaxHeightSmall = R.dimen.menu_image_max_height_small;
    public static final int imageMaxHeightLarge = R.dimen.menu_image_max_height_large;
    public static final int imageMarginLeft = R.dimen.menu_image_margin_left;
    public static final int imageMarginRight = R.dimen.menu_image_margin_right;
}
