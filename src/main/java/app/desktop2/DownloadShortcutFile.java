/*
 * Represents a fixed set of three app packages as desktop placeholders offered for download, each
 * backed by a marker file in the desktop directory. labelKeys, packageNames and iconResIds are
 * parallel lists that share one index. ensureMarkerFiles creates any missing marker so that a node
 * can exist for each package. Each node is locked, not multi-selectable, and shown with the
 * symbolic category.
 */
package app.desktop2;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.storage.StorageConfig;
import app.util.DisplayUtils;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DownloadShortcutFile extends ProxyLocalFile {
    public static final List<String> labelKeys = new ArrayList(Arrays.asList("wzry", "kxxxl", "hlddz"));
    public static final List<String> packageNames = new ArrayList(Arrays.asList("com.tencent.tmgp.sgame", "com.happyelements.AndroidAnimal", "com.qqgame.hlddz"));
    /**
     * Chosen once at class load: screen mode 1 picks the large icons, and any other mode picks the
     * small ones.
     */
    public static final List<Integer> iconResIds = DisplayUtils.screenMode == 1 ?
            new ArrayList(Arrays.asList(R.drawable.wzry_large, R.drawable.kxxxl_large, R.drawable.hlddz_large))
            : new ArrayList(Arrays.asList(R.drawable.wzry_small, R.drawable.kxxxl_small, R.drawable.hlddz_small));
    public String packageName;
    public String label;
    public boolean downloadable = true;
    public boolean pending = true;

    public String keySuffix = "";

    public DownloadShortcutFile(String path) {
        // The marker file name is "needdownload_symbolic##" followed by the package name given as
        // path.
        super(new File(StorageConfig.desktopDir + File.separator + "needdownload_symbolic##" + path));
        int index = packageNames.indexOf(path);
        // A package that is not in the list leaves icon, label and packageName unset, so the name
        // falls back to a null label unless one has been saved.
        if (index >= 0) {
            this.iconResId = iconResIds.get(index);
            label = ResourceUtils.getStringByName(labelKeys.get(index));
            packageName = packageNames.get(index);
        }
        // Each package keeps its own name under "NAME:PREDOWNLOAD:<package>", falling back to label.
        keySuffix = path;
        // Uses the name saved under "NAME:PREDOWNLOAD:" plus the package, and falls back to the
        // label.
        name = PreferenceStore.getStringWithMigration(FileManagerApplication.getInstance(),
                "NAME:PREDOWNLOAD:" + keySuffix, label);
        needsRefresh = true;
        multiSelectable = false;
        taggable = false;
        mountable = false;
        locked = true;
        favoritable = false;
        iconType = MimeTypeHelper.MimeCategory.SYMBOLIC;
        summary = ResourceUtils.getStringByName(iconType.toString());
    }

    /**
     * Writes a marker file only where one is missing, so existing markers are left untouched.
     */
    public static void ensureMarkerFiles() {
        for (int i = 0; i < packageNames.size(); ++i) {
            String filePath = StorageConfig.desktopDir + File.separator
                    + "needdownload_symbolic##" + packageNames.get(i);
            File file = new File(filePath);
            if (!file.exists()) {
                FileUtils.writeTextFile(filePath, "needdownload_symbolic");
            }
        }
    }

    public String getPackageName() {
        if (null != packageName) {
            return packageName;
        }
        return null;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    @Override
    public int getSelectionIndex() {
        return R.menu.shortcut_needdownload_menu;
    }
}
