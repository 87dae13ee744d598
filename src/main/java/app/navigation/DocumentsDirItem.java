/*
 * A device-file entry for the documents folder that creates the folder when missing and shows a
 * fixed label, icon and view type 1.
 */
package app.navigation;

import com.melsavio.filemanager.R;

import app.desktop2.DeviceFile;
import app.util.ResourceUtils;

import java.io.File;

public class DocumentsDirItem extends DeviceFile {

    public DocumentsDirItem(File file) {
        super(file);
        // Refreshes the item's file state only after creating the directory.
        if (!this.file.exists()) {
            this.file.mkdirs();
            updateFromFile(this.file);
        }
        name = ResourceUtils.getString3(R.string.document_dir);
        iconResId = R.drawable.wdwd_icon;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
