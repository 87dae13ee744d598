/*
 * Works out whether a listed app is installed or has a downloaded APK, and launches installed
 * apps. Installation is checked through the PackageManager. Downloaded APKs are found by file name
 * under a fixed folder in the public Downloads directory.
 */
package app.tv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.television.essapp.EssAppModel;

import java.io.File;

public class TvAppHelper {
    /**
     * Downloaded APKs are looked up here under the name "<md5>.apk".
     */
    public static final File downloadDir =
          new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CZFileManager");

    /**
     * Returns 2 when the package is installed, 1 when it is not installed but its APK file exists,
     * and 3 otherwise. Installation is checked first, so an installed app whose APK is also
     * present still gives 2.
     */
    public static int getInstallState(EssAppModel.EssApp app) {
        boolean isInstalled = isPackageInstalled(app.app_id);
        if (isInstalled) {
            return 2;
        }
        return hasApkFile(app.apk_md5) ? 1 : 3;
    }

    public static boolean isPackageInstalled(String packagename) {
        PackageManager pm = FileManagerApplication.getInstance().getPackageManager();
        try {
            // A NameNotFoundException here is the signal that the package is absent.
            pm.getPackageInfo(packagename, 0);
            //app is installed
            return true;
        } catch (PackageManager.NameNotFoundException nfe) {
            //app is not installed
            return false;
        }
    }

    public static void launchApp(Context context, String packagename) {
        try {
            Intent open = FileManagerApplication.getInstance().getPackageManager().getLaunchIntentForPackage(packagename);
            // Any exception while resolving or starting the launch intent is shown to the user as
            // a short toast and does not propagate.
            context.startActivity(open);
        } catch (Exception e) {
            Toast.makeText(context, R.string.error_option_fail, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean hasApkFile(String md5) {
        File apkFile = new File(downloadDir, md5 + ".apk");
        return apkFile.exists();
    }
}
