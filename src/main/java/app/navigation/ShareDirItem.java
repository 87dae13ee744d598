/*
 * A device-file entry for the share folder that creates the folder when missing, then picks its
 * label by platform and uses view type 1.
 */
package app.navigation;

import com.melsavio.filemanager.R;

import app.desktop2.DeviceFile;
import app.util.DeviceUtils;
import app.util.ResourceUtils;

import java.io.File;

public class ShareDirItem extends DeviceFile {

    public ShareDirItem(File file) {
        super(file);
        // File state is refreshed only when the directory had to be created.
        if (!this.file.exists()) {
            this.file.mkdirs();
            updateFromFile(this.file);
        }

        // The label string depends on the DeviceUtils platform check.
        if (DeviceUtils.isPhoenixOs()) {
            name = ResourceUtils.getString3(R.string.share_dir);
        } else {
            name = ResourceUtils.getString3(R.string.broser_transfer);
        }

        iconResId = R.drawable.gxml_icon;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
