/*
 * Posts a Task naming the storage directory through the event bus's postToPrimary; the directory
 * is the Wi-Fi share one on Phoenix OS and the browser transfer one elsewhere.
 */
package app.device;

import android.content.Context;

import app.event.EventBus;
import app.storage.StorageConfig;
import app.event.Task;
import app.util.DeviceUtils;

public class StartupHelper {
    public static String[] cpuArchs = new String[]{"one", "arm", "x86"};


    public static void dispatchStorageTask(Context context) {
        EventBus.getInstance().postToPrimary(
                new Task(DeviceUtils.isPhoenixOs() ? StorageConfig.wifiShareDir : StorageConfig.browserTransferDir));
    }
}
