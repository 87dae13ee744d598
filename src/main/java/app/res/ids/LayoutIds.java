/*
 * Exposes the home directory item layout resource id as a constant.
 */
package app.res.ids;

import com.melsavio.filemanager.R;

public final class LayoutIds {
    public static final int layout = R.layout.home_diectory_item_list;
}
