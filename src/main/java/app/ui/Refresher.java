/*
 * Builds two maps from a top-level folder under StorageConfig.externalRoot to a display label. One
 * comes from the quick-access dirs with their title strings; the other comes from
 * QuickAccessPaths, for folders not already in the first. The other refresh filters a recent list
 * in place by cut-off time and duplicate uri.
 */
package app.ui;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.phone.core.ProxyRecentFile;

import app.desktop2.FileNode;
import app.shortcut.QuickAccessPaths;
import app.storage.StorageConfig;
import app.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.List;

/**
 * Keeps the labels of the top-level folders recent files come from, and filters recent-file
 * lists.
 */
public class Refresher {
    /**
     * Top-level folder (no trailing separator) of the app's own quick-access folders → label.
     */
    public static Map<String, String> homePathFolders = new HashMap<>();
    /**
     * Other well-known top-level folders → label.
     */
    public static Map<String, String> customPathFolders = new HashMap<>();

    /**
     * Rebuilds both label maps.
     */
    public static void refresh(Context context) {
        Map<String, String> home = new HashMap<>();
        // The two arrays pair up by index. Extra entries in the longer one are ignored, and the
        // first title seen for a folder wins.
        for (int i = 0; i < StorageConfig.quickAccessDirs.length && i < StorageConfig.defaultDirTitleIds.length; i++) {
            String top = topFolder(StorageConfig.quickAccessDirs[i]);
            if (top != null && !home.containsKey(top)) {
                home.put(top, context.getString(StorageConfig.defaultDirTitleIds[i]));
            }
        }
        Map<String, String> custom = new HashMap<>();
        // Loads the folder labels before they are read.
        QuickAccessPaths.ensureInitialized();
        for (Map.Entry<String, String> e : QuickAccessPaths.folderLabels.entrySet()) {
            String top = topFolder(e.getKey());
            if (top != null && !home.containsKey(top) && !custom.containsKey(top)) {
                custom.put(top, e.getValue());
            }
        }
        // The maps are built aside and then swapped in. Replacing the references, rather than
        // clearing the old maps, leaves the old maps untouched for anyone still holding them.
        homePathFolders = home;
        customPathFolders = custom;
    }

    /**
     * The folder right under the external root that holds path, or null outside it.
     */
    public static String topFolder(String path) {
        String root = StorageConfig.externalRoot;
        if (path == null || !path.startsWith(root) || path.length() <= root.length()) {
            return null;
        }
        String rest = FileUtils.stripTrailingSlashes(path.substring(root.length()));
        int slash = rest.indexOf(File.separatorChar);
        // Example with a root that ends in a separator: root /sdcard/ and path
        // /sdcard/DCIM/Camera/x.jpg give rest DCIM/Camera/x.jpg, so the result is /sdcard/DCIM.
        return TextUtils.isEmpty(rest) ? null : root + (slash < 0 ? rest : rest.substring(0, slash));
    }

    /**
     * Drops recent files modified at or before the cut-off time (the user's "clear recent" time)
     * and, with dedupe, the second copy of a file listed twice.
     */
    public static void refresh(List<FileNode> recents, long cutoffTime, boolean dedupe) {
        Set<String> seen = new HashSet<>();
        Iterator<FileNode> it = recents.iterator();
        while (it.hasNext()) {
            FileNode node = it.next();
            // Only ProxyRecentFile entries carry a timestamp; a cut-off of 0 or less keeps every
            // entry by time.
            if (node instanceof ProxyRecentFile && cutoffTime > 0 && ((ProxyRecentFile) node).timestamp <= cutoffTime) {
                it.remove();
            } else if (dedupe && !seen.add(node.getUri())) {
                it.remove();
            }
        }
    }
}
