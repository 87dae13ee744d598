/*
 * Holds the storage root directory, chosen once at class load by the same Phoenix OS test that
 * StartupHelper uses.
 */
package app.device;

import app.storage.StorageConfig;
import app.util.DeviceUtils;

import java.io.File;

public class StoragePaths {
    public final static File storageRoot = new File(DeviceUtils.isPhoenixOs() ? StorageConfig.wifiShareDir : StorageConfig.browserTransferDir);
}
