/*
 * Exposes the list and grid directory view ids as constants.
 */
package app.res.ids;

import com.melsavio.filemanager.R;

public final class ViewIds {
    public static final int primaryId = R.id.list_directory;
    public static final int secondaryId = R.id.grid_directory;
}
