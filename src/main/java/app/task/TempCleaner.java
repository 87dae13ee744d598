/*
 * Timer job that deletes stale temporary directories from the app data directory. It removes, with
 * all contents, each direct child that is a directory, has a 32-character name and was last
 * modified more than 30 minutes ago.
 */
package app.task;

import app.storage.StorageConfig;
import app.util.FileUtils;

import java.io.File;
import java.util.TimerTask;

public class TempCleaner extends TimerTask {
    @Override
    public void run() {
        File tempAppdata = new File(StorageConfig.appDataDir);
        if (tempAppdata.exists() && tempAppdata.isDirectory()) {
            File[] tempFiles = tempAppdata.listFiles();
            if (tempFiles == null) {
                return;
            }
            for (File cur : tempFiles) {
                if (isExpiredTempDir(cur)) {
                    FileUtils.deleteRecursively(cur, null, null);
                }
            }
        }
    }

    /**
     * 30 * 60 * 1000 is 1,800,000 ms, measured from lastModified, so a directory modified within
     * that window is kept.
     */
    public final boolean isExpiredTempDir(File f) {
        return f != null && f.isDirectory() &&
                32 == f.getName().length() &&
                System.currentTimeMillis() - f.lastModified() > 30 * 60 * 1000;
    }
}
