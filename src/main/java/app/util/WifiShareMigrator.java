/*
 * Copies files from a system wifiShare folder into the app's wifi share directory when
 * DeviceUtils.isPhoenixOs is true and a stored flag, defaulting to true, is still set.
 * migrateWifiShare starts the copy on a new thread and clears the flag right away, without waiting
 * for the copy or checking its result. Files already at the destination are left as they are.
 */
package app.util;

import com.melsavio.filemanager.FileManagerApplication;

import app.log.Logger2;
import app.storage.StorageConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class WifiShareMigrator {
    public File sharedWifiDir = new File("/system/phoenixos/wifiShare");
    public File destDir = new File(StorageConfig.wifiShareDir);
    public static String prefKey = "KEY_WIFI_SHARE";

    /**
     * Returns false when the source cannot be opened or a read or write fails; the input stream is
     * closed either way.
     */
    public static boolean copyFile(File src, File dest) {
        try {
            InputStream inputStream = new FileInputStream(src);
            try {
                return writeStream(inputStream, dest);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes any existing destination first, copies in 4096-byte chunks until read returns -1,
     * then flushes and syncs to disk. A failed sync is ignored and the stream still closes, and
     * any other IOException returns false.
     */
    public static boolean writeStream(InputStream inputStream, File destFile) {
        try {
            if (destFile.exists()) {
                destFile.delete();
            }
            FileOutputStream output = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[4096];
                while (true) {
                    int n = inputStream.read(buffer);
                    if (n < 0) {
                        break;
                    }
                    output.write(buffer, 0, n);
                }
                return true;
            } finally {
                output.flush();
                try {
                    output.getFD().sync();
                } catch (IOException e) {
                }
                output.close();
            }
        } catch (IOException e2) {
            return false;
        }
    }

    public void migrateWifiShare() {
        if (shouldMigrate()) {
            copyFilesInBackground();
            PreferenceStore.putBoolean(FileManagerApplication.getInstance(), prefKey, false);
        }
    }

    public final boolean shouldMigrate() {
        return DeviceUtils.isPhoenixOs() && PreferenceStore.getBoolean2(FileManagerApplication.getInstance(), prefKey, true);
    }

    public void copyFilesInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (WifiShareMigrator.this.sharedWifiDir.exists()) {
                    File[] files = WifiShareMigrator.this.sharedWifiDir.listFiles();
                    if (files != null) {
                        // mkdir creates only the last level, so the parent of destDir must already
                        // exist.
                        if (!WifiShareMigrator.this.destDir.exists()) {
                            WifiShareMigrator.this.destDir.mkdir();
                        }
                        for (File file : files) {
                            Logger2.log("文件 = " + file.getPath());
                            File destFile = new File(WifiShareMigrator.this.destDir, file.getName());
                            // Existing destination files are skipped, so only missing names are
                            // copied.
                            if (!destFile.exists()) {
                                copyFile(file, destFile);
                            }
                        }
                    }
                }
            }
        }).start();
    }
}
