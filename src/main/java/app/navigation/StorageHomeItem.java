/*
 * The storage entry of the home tree: starred, with tagging, mounting, watching and previewing
 * turned off, crumbs rebuilt with updateCrumbs(null), and view type 4.
 */
package app.navigation;

import com.melsavio.filemanager.R;

import app.desktop2.MyDevice;
import app.util.ResourceUtils;

/**
 * 磁盘Item
 */

public class StorageHomeItem extends MyDevice {

    public StorageHomeItem() {
        name = ResourceUtils.getString3(R.string.file_home_dir_area_title);
        summary = ResourceUtils.getString3(R.string.disk);
        starred = true;
        taggable = false;
        mountable = false;
        watchable = false;
        previewable = false;

        updateCrumbs(null);
    }

    @Override
    public int getViewType() {
        return 4;
    }
}
