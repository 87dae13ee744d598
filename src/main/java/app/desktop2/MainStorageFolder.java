/*
 * A MyDevice node rooted at StorageConfig.externalRoot and labelled with the main-storage string.
 */
package app.desktop2;

import com.melsavio.filemanager.R;

import app.storage.StorageConfig;
import app.util.ResourceUtils;

import java.io.File;

public class MainStorageFolder extends MyDevice {
    public MainStorageFolder() {
        super(new File(StorageConfig.externalRoot));
        name = ResourceUtils.getString3(R.string.main_storage);
    }
}
