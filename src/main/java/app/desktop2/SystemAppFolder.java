/*
 * Lists the desktop: files in StorageConfig.desktopDir, then app shortcuts stored under
 * SHORT_LIST, then shortcuts for apps still to download stored under SHORT_NEEDDOWNLOAD_LIST, all
 * passed through the DesktopFragment filter. The two static loaders fill those preference sets
 * from system config files; one keeps installed packages and the other keeps packages that are not
 * installed. listChildren reads whatever was last stored and prunes the sets as it goes.
 */
package app.desktop2;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.launcher.DesktopFragment;
import app.storage.StorageConfig;
import app.util.DeviceUtils;
import app.util.PreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SystemAppFolder extends ProxyLocalFile {
    public DesktopFragment listFilter;
    /**
     * Fixed package-name lists, held in mutable ArrayLists.
     */
    public static final List<String> SWITCH_APP_PACKAGES = new ArrayList<String>(Arrays.asList(
    "com.melsavio.switchcontroller",
    "cn.wps.moffice_eng"));

    public static final List<String> DOWNLOAD_APP_PACKAGES = new ArrayList<String>(Arrays.asList(
    "com.melsavio.browser",
    "com.huan.appstore",
    "cn.wps.moffice_eng",
    "com.android.email"));

    public SystemAppFolder(DesktopFragment listFilter) {
        super(new File(StorageConfig.desktopDir));
        this.listFilter = listFilter;
    }

    /**
     * Reads one package name per line, trimmed, and skips blank lines and packages that are not
     * installed; the LinkedHashSet keeps file order and drops duplicates. The save sits in
     * finally, so names read before an IOException are still stored, while an empty result leaves
     * the existing SHORT_LIST untouched.
     */
    public static void loadSystemDefaultApps() {
        File configFile = new File("/system/etc/default_app.config");
        final Set<String> defaultQuickbarApps = new LinkedHashSet<>();
        if (configFile.exists()) {
            try {
                String line;
                BufferedReader bufferedReader = new BufferedReader(new FileReader(configFile));
                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    if (DeviceUtils.isPackageInstalled(line)) {
                        defaultQuickbarApps.add(line);
                    }
                }
                bufferedReader.close();
            } catch (IOException e) {
            } finally {
                if (defaultQuickbarApps.size() > 0) {
                    PreferenceStore.putStringSet(FileManagerApplication.getInstance(), "SHORT_LIST", defaultQuickbarApps);
                }
            }
        }
    }

    /**
     * Works like loadSystemDefaultApps with the opposite test: only packages that are not
     * installed are kept, and a non-empty result replaces SHORT_NEEDDOWNLOAD_LIST.
     */
    public static void loadSystemDownloadApps() {

        File configFile = new File("/system/etc/default_download_app.config");
        final Set<String> downloadApps = new LinkedHashSet<>();
        if (configFile.exists()) {
            try {
                String line;
                BufferedReader bufferedReader = new BufferedReader(new FileReader(configFile));
                while ((line = bufferedReader.readLine()) != null) {
                    line = line.trim();
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    if (!DeviceUtils.isPackageInstalled(line)) {
                        downloadApps.add(line);
                    }
                }
                bufferedReader.close();
            } catch (IOException e) {
            } finally {
                if (downloadApps.size() > 0) {
                    PreferenceStore.putStringSet(FileManagerApplication.getInstance(), "SHORT_NEEDDOWNLOAD_LIST", downloadApps);
                }
            }
        }
    }

    @Override
    public List<FileNode> listChildren(boolean forceReload) throws Exception {
        List<FileNode> children = new ArrayList<>();

        // Real files in the desktop directory come first, ahead of all shortcuts.
        children.addAll(super.listChildren(forceReload));

        Set<String> localArray = PreferenceStore.getStringSetWithMigration(FileManagerApplication.getInstance(), "SHORT_LIST");
        HashSet<String> pkgs = new HashSet<>();
        if (localArray != null) {
            for (String pkg : localArray) {
                ShortcutFile sf = new ShortcutFile(pkg);
                // Shortcuts whose target is missing are left out and their package names
                // collected; those names are then removed from the stored set so later listings
                // skip them.
                if (sf.missingTarget) {
                    pkgs.add(pkg);
                } else {
                    children.add(sf);
                }
            }
            if (pkgs.size() > 0) {
                localArray.removeAll(pkgs);
                PreferenceStore.putStringSet(FileManagerApplication.getInstance(), "SHORT_LIST", localArray);
            }
        }

        Set<String> downloadArray = PreferenceStore.getStringSetWithMigration(FileManagerApplication.getInstance(), "SHORT_NEEDDOWNLOAD_LIST");
        if (downloadArray != null) {
            Set<String> remainPkgs = new HashSet<>();
            for (String pkg : downloadArray) {
                // Every stored download package becomes a DownloadShortcutFile with no install
                // check, and the set is written back with the same contents.
                DownloadShortcutFile sf = new DownloadShortcutFile(pkg);
                remainPkgs.add(pkg);
                children.add(sf);
            }
            if (remainPkgs.size() > 0) {
                PreferenceStore.putStringSet(FileManagerApplication.getInstance(), "SHORT_NEEDDOWNLOAD_LIST", remainPkgs);
            }
        }

        // The filter decides the final list, but the pruned preference sets stay saved even for
        // items the filter removes.
        return listFilter.filterItems(children);
    }
}
