package app.desktop2;

import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.browse.AppIconCache;
import app.tasks.IntentLauncher;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.DeviceUtils;
import app.util.MimeTypeHelper;
import app.util.PreferenceStore;
import app.util.ResourceUtils;

import java.util.HashSet;
import java.util.Set;

public class ShortcutFile extends PlaceholderNode {
    /**
     * Set when AppIconCache has no entry for the key, in which case the raw key is shown as the
     * name.
     */
    public boolean missingTarget = false;
    public String shortcutPath, shortcutName;
    public int launchFlags = 0;

    public ShortcutFile(String path) {
        visible = true;
        this.uri = "shortcut://" + path;
        this.key = this.uri;
        this.exists = true;
        AppIconCache.cacheApp(path);
        if (AppIconCache.entries.containsKey(path)) {
            this.name = AppIconCache.entries.get(path).label;
        } else {
            this.name = path;
            missingTarget = true;
        }
        taggable = false;
        mountable = false;
        locked = true;
        iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("application"));
        iconType = MimeTypeHelper.MimeCategory.SYMBOLIC;
        summary = ResourceUtils.getStringByName(iconType.toString());
        // Key layout: name[:-:path[:!:flags]]
        if (path.contains(":-:")) {
            String[] segments = path.split(":-:");
            shortcutName = segments[0];
            if (segments.length > 1) {
                if (segments[1].contains(":!:")) {
                    String[] parts2 = segments[1].split(":!:");
                    // e.g. "p:-:c:!:3" splits into "p" and "c:!:3", then into "c" and "3", which
                    // gives path "c" and flags 3. A second part containing ":!:" that does not
                    // split into exactly two pieces leaves shortcutPath null.
                    if (parts2.length == 2) {
                        shortcutPath = parts2[0];
                        launchFlags = parseFlags(path);
                    }
                } else {
                    shortcutPath = segments[1];
                }
            }
        } else {
            shortcutName = path;
            shortcutPath = null;
        }
    }

    public static ShortcutFile parseShortcut(String uri) {
        if (!uri.startsWith("shortcut://")) {
            return null;
        }
        String key = uri.substring("shortcut://".length());
        return new ShortcutFile(key);
    }

    /**
     * Reads the number after the first ":!:". A value without that separator gives 0, and a
     * non-numeric value throws NumberFormatException.
     */
    public static int parseFlags(String value) {
        String[] segments = value.split(":!:");
        if (segments.length >= 2) {
            return Integer.parseInt(segments[1]);
        }
        return 0;
    }

    /**
     * Without a component path it launches by package name. With a path it launches as a user with
     * the flags in phoenix mode; otherwise the component is launched only if it exists.
     */
    public void launch(Context context) {
        if (TextUtils.isEmpty(shortcutPath)) {
            IntentLauncher.launchAppByPackage(context, shortcutName);
        } else if (DeviceUtils.isPhoenixMode()) {
            IntentLauncher.launchAsUser(context, shortcutName, shortcutPath, launchFlags);
        } else {
            IntentLauncher.launchComponentIfExists(context, shortcutName, shortcutPath);
        }
    }

    @Override
    public void delete(TaskHandle taskHandle, TaskListener listener) throws Exception {
        // Rebuilds the saved set without this shortcut's key and writes it back; if the key is
        // absent, the set is written back unchanged.
        Set<String> shortcuts = PreferenceStore.getStringSetWithMigration(FileManagerApplication.getInstance(), "SHORT_LIST");
        Set<String> newSet = new HashSet<>();
        for (String stored : shortcuts) {
            if (!stored.equals(this.getKey2())) {
                newSet.add(stored);
            }
        }
        PreferenceStore.putStringSet(FileManagerApplication.getInstance(), "SHORT_LIST", newSet);
    }

    public String getKey2() {
        // The key is the uri without its scheme, which is the string stored in "SHORT_LIST"; name
        // is used only when the uri lacks the scheme.
        return this.uri.startsWith("shortcut://") ? this.uri.substring("shortcut://".length()) : this.name;
    }

    public String getShortcutName() {
        return this.shortcutName;
    }

    public int getFlags() {
        return this.launchFlags;
    }

    @Override
    public int getSelectionIndex() {
        return R.menu.shortcut_menu;
    }
}
