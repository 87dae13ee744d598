/*
 * Copies bundled files from fixed system paths into shared storage once per OS version.
 * installAssets asks needsInstall whether the stored version code differs from the running one,
 * then starts copyDeviceManual and copyWallpapers, each on its own background thread, and records
 * the new version in PreferenceStore straight away rather than when the copies finish. Each thread
 * copies with copyFile, which hands the byte transfer to writeStream, and passes every successful
 * copy to scanFile so the media scanner indexes it. Marker files left in the documents and
 * pictures folders record that a copy pass has run.
 */
package app.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.storage.StorageConfig;
import compat.PhoenixCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetInstaller {

    /**
     * Read as a directory: copyWallpapers lists its children and copies each one into headPicDir.
     */
    public File profilePictureFile = new File("/etc/wallpaper/ProfilePicture");

    /**
     * Also read as a directory; its children are copied into wallpaperDir.
     */
    public File wallpaperFile = new File("/etc/wallpaper/Wallpaper");

    public File guidePdfFile = new File("/etc/guide.pdf");

    public File wallpaperDir;

    public File headPicDir;

    public Context context;

    public static String firstInstallKey = "FIRST_INSTALL_IN_PHOENIXOS";

    public static String osVersionKey = "OS_VERSION_KEY";

    /**
     * Both target folders sit under StorageConfig.picturesDir and are named by localized strings,
     * so their names follow the device language when the object is built.
     */
    public AssetInstaller(Context context) {
        wallpaperDir = new File(StorageConfig.picturesDir, FileManagerApplication.getInstance().getString(R.string.wallpaper));
        headPicDir = new File(StorageConfig.picturesDir, FileManagerApplication.getInstance().getString(R.string.head_pic));
        this.context = context;
    }

    /**
     * Returns false when src cannot be opened or any read, write or close fails; the input stream
     * is closed here because writeStream leaves it open.
     */
    public static boolean copyFile(File src, File dest) {
        boolean result;
        try {
            InputStream inputStream = new FileInputStream(src);
            try {
                result = writeStream(inputStream, dest);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Replaces dest: an existing file is deleted first, then the stream is copied in 4096-byte
     * chunks until read returns -1, the only path that returns true. The finally block flushes,
     * forces the data to disk with a sync whose own failure is ignored, and closes the output; an
     * IOException from opening, copying or closing yields false. The caller owns inputStream.
     */
    public static boolean writeStream(InputStream inputStream, File dest) {
        try {
            if (dest.exists()) {
                dest.delete();
            }
            FileOutputStream outputStream = new FileOutputStream(dest);
            try {
                byte[] buffer = new byte[4096];
                while (true) {
                    int count = inputStream.read(buffer);
                    if (count < 0) {
                        return true;
                    }
                    outputStream.write(buffer, 0, count);
                }
            } finally {
                outputStream.flush();
                try {
                    outputStream.getFD().sync();
                } catch (IOException e) {
                }
                outputStream.close();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public void installAssets() {
        if (needsInstall()) {
            copyDeviceManual();
            copyWallpapers();
            // Both threads have only been started at this point, so the version is saved before,
            // and regardless of, the copy results.
            PreferenceStore.putBoolean(context, firstInstallKey, false);
            PreferenceStore.putString(context, osVersionKey, PhoenixCompat.getSystemProperty("ro.phoenix.version.code"));
        }
    }

    /**
     * Returns false on devices without the Phoenix service; otherwise true whenever the version
     * code saved by installAssets differs from the current system property, so each OS version
     * change triggers one more install pass.
     */
    public final boolean needsInstall() {
        if (!DeviceUtils.hasPhoenixService()) {
            return false;
        }
        String oldVerCode = PreferenceStore.getStringWithMigration(context, osVersionKey, "");
        String currentVerCode = PhoenixCompat.getSystemProperty("ro.phoenix.version.code");
        return !oldVerCode.equals(currentVerCode);
    }

    public void copyDeviceManual() {
        // The .guide marker makes this a one-time copy: it is created after the attempt whether or
        // not the guide existed or copied, so later calls return here.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || new File(StorageConfig.documentsDir, ".guide").exists()) {
            return;
        }
        // Copying runs off the calling thread, so this method returns before the copy completes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (guidePdfFile.exists()) {
                    String path =
                            StorageConfig.documentsDir + File.separator + context.getString(R.string.device_manual);
                    File desFile = new File(path);
                    if (copyFile(guidePdfFile, desFile)) {
                        scanFile(desFile.getAbsolutePath());
                    }
                }
                try {
                    new File(StorageConfig.documentsDir, ".guide").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void copyWallpapers() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (wallpaperFile.exists()) {
                    // listFiles returns null when the path is not a readable directory, which
                    // skips the whole wallpaper step.
                    File[] files = wallpaperFile.listFiles();
                    if (files != null) {
                        // mkdir creates only the last folder level, so picturesDir must already
                        // exist for the copies below to succeed.
                        if (!wallpaperDir.exists()) {
                            wallpaperDir.mkdir();
                        }
                        for (File file : files) {
                            File desFile = new File(wallpaperDir, file.getName());
                            if (copyFile(file, desFile)) {
                                scanFile(desFile.getAbsolutePath());
                            }
                        }
                    }
                }
                if (profilePictureFile.exists()) {
                    File[] headPicFiles = profilePictureFile.listFiles();
                    if (headPicFiles != null) {
                        if (!headPicDir.exists()) {
                            headPicDir.mkdir();
                        }
                        for (File file : headPicFiles) {
                            File desFile = new File(headPicDir, file.getName());
                            if (copyFile(file, desFile)) {
                                scanFile(desFile.getAbsolutePath());
                            }
                        }
                    }
                }
                // Marks the pictures folder after both passes, regardless of how many files were
                // copied.
                try {
                    new File(StorageConfig.picturesDir, ".image").createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks the platform media scanner to index one path, with no MIME hint and a listener that
     * ignores the result; the call does not wait for the scan.
     */
    public final void scanFile(String absolutePath) {
        MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String path, Uri uri) {
            }
        };
        MediaScannerConnection.scanFile(context, new String[]{absolutePath}, null, listener);
    }
}
