package app.desktop2;

import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.storage.StorageConfig;
import app.util.MimeTypeHelper;
import app.util.FileUtils;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.DisplayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A desktop item backed by a link file named "single_symbolic##<linkName>" in the desktop
 * directory. linkName is either a system shortcut key or a target path with separators written as
 * "@@".
 */
public class DesktopShortcutFile extends ProxyLocalFile {
    public boolean stored = true;

    /**
     * shortcutNames, linkNames and shortcutIcons are parallel lists: entry i of each describes the
     * same shortcut. Reordering one list without the others mismatches names, targets and icons,
     * and isRecycleBinPath relies on index 1.
     */
    public static final List<String> shortcutNames = new ArrayList<String>(Arrays.asList(
            "my_computer", "recyclebin"));

    public static final List<String> linkNames = new ArrayList<String>(Arrays.asList(
            "ProxyHome", StorageConfig.recycleBinDir));

    /**
     * The screen mode is read once, when the class loads; a later change of mode does not switch
     * these icons.
     */
    public static final List<Integer> shortcutIcons = (DisplayUtils.screenMode == 1) ?
            new ArrayList<Integer>(Arrays.asList(R.drawable.mycomputer_large, R.drawable.recycle_large))
            :
            new ArrayList<Integer>(Arrays.asList(R.drawable.mycomputer_small, R.drawable.recycle_small));

    public static final int folderShortcutIcon = (DisplayUtils.screenMode == 1) ?
            R.drawable.folder_shortcut_large : R.drawable.folder_shortcut_small;

    public String linkName = "";

    public DesktopShortcutFile(String phantomHome, String selfPath) {
        super(new File(selfPath));
        parent = FileNode.fromPath(phantomHome);
        // Only the text after the first "##" is used as linkName. An empty name yields no parts,
        // so only the flags below are set.
        String[] info = TextUtils.split(name, "##");
        if (info.length >= 2) {
            linkName = info[1];
            // info[1] may be a path with "@@" in place of separators
            int index = shortcutNames.indexOf(linkName);
            if (index >= 0) {
                // system shortcut
                iconResId = shortcutIcons.get(index);
                name = ResourceUtils.getStringByName(shortcutNames.get(index));
            } else if (!parent.directory) {// other files
                iconResId = parent.getIconResId();
                name = FileUtils.getFileName(convertSeparator(linkName, false));
                stored = false;
            } else {// folders
                iconResId = folderShortcutIcon;
                name = FileUtils.getFileName(convertSeparator(linkName, false));
                stored = false;
            }
            //store the alternative name of desktop item, use it to rename
            name = PreferenceStore.getStringWithMigration(FileManagerApplication.getInstance(),
                    "NAME:PRE:" + linkName, name);

            // The icon is chosen again on every construction, so a new instance reflects whether
            // the bin is currently full.
            if (linkName.equals("recyclebin")) {
                //recyclebin, update the icon according to the
                //recyclebin status(empty/full)
                if (FileUtils.hasRecycleBinFiles()) {
                    iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("recycle_full"));
                } else {
                    iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("recycle"));
                }
            }
        }
        needsRefresh = true;
        multiSelectable = false;
        taggable = false;
        mountable = false;
        locked = true;
        iconType = MimeTypeHelper.MimeCategory.SYMBOLIC;
        summary = ResourceUtils.getStringByName(iconType.toString());
    }

    public static String convertSeparator(String path, boolean isLinkFormat) {
        if (isLinkFormat) {
            return path.replace(File.separator, "@@");
        } else {
            return path.replace("@@", File.separator);
        }
    }

    /**
     * Also resets iconResId as a side effect. Returns "" for anything that is not a system
     * shortcut.
     */
    public String getShortcutTitle() {
        int index = shortcutNames.indexOf(linkName);
        if (index >= 0) {
            iconResId = shortcutIcons.get(index);
            return ResourceUtils.getStringByName(shortcutNames.get(index));
        }
        return "";
    }

    /**
     * Returns true only when the link was created under its plain name. It returns false for null
     * and also when a link already existed: in that case a second link is still created under a
     * unique name. "ProxyHome" maps to the key "my_computer", and other targets are encoded with
     * "@@".
     */
    public static boolean createSymbolicLink(String linkName) {
        if (linkName == null) {
            return false;
        }
        String uniqueLinkName;
        int index = linkNames.indexOf(linkName);
        if (index >= 0) {
            uniqueLinkName = shortcutNames.get(index);
        } else {
            uniqueLinkName = convertSeparator(linkName, true);
        }
        // linkDir is not a directory; it is the file-name prefix to which "##" and the key are
        // appended.
        String linkDir = StorageConfig.desktopDir + File.separator + "single_symbolic";
        String linkPath = linkDir + "##" + uniqueLinkName;
        File lnk = new File(linkPath);
        if (lnk.exists()) {
            String linkNewName = FileUtils.getUniqueEntryName(linkDir + "##", uniqueLinkName);
            FileUtils.writeTextFile(new File(linkDir
                            + "##" + linkNewName).getAbsolutePath(),
                    linkName);
            return false;
        } else {
            FileUtils.writeTextFile(linkPath, linkName);
            return true;
        }
    }

    /**
     * Creates only the system links that are missing, so existing links and their stored names are
     * left as they are.
     */
    public static void initSymbolicLinks() {
        for (int i = 0; i < shortcutNames.size(); i++) {
            String path =
                    StorageConfig.desktopDir + File.separator + "single_symbolic##" +
                            shortcutNames.get(i);
            File lnk = new File(path);
            if (!lnk.exists()) {
                FileUtils.writeTextFile(path, linkNames.get(i)
                );
            }
        }
    }

    /**
     * Index 1 of shortcutNames is "recyclebin".
     */
    public static boolean isRecycleBinPath(String path) {
        String recyclePath = StorageConfig.desktopDir + File.separator
                + "single_symbolic" + "##" + shortcutNames.get(1);
        return recyclePath.equals(path);
    }

    /**
     * Only the system link targets in linkNames are checked; any other name returns false.
     */
    public static boolean hasSymbolicLink(String name) {
        int index = linkNames.indexOf(name);
        if (index >= 0) {
            String symbolicLink = StorageConfig.desktopDir + File.separator
                    + "single_symbolic" + "##" + shortcutNames.get(index);
            File lnk = new File(symbolicLink);
            return lnk.exists();
        }
        return false;
    }

    @Override
    public int getSelectionIndex() {
        // my computer menu
        if ("ProxyHome".equals(parent.getUri())) {
            return R.menu.desktop_mydevice_menu;
        }
        if (StorageConfig.recycleBinDir.equals(parent.getUri())) {
            // recycle bin menu
            return R.menu.desktop_recycleb_bin_menu;
        }
        return R.menu.desktop_items_menu;
    }

    @Override
    public void rename(String newName) throws Exception {
        String storedPathKey = "NAME:PRE:" + linkName;
        PreferenceStore.putString(FileManagerApplication.getInstance(),
                storedPathKey, newName);
    }

    @Override
    public boolean equals(Object o) {
        // Two shortcuts are equal only if the base comparison passes and both point at the same
        // target.
        if (super.equals(o)) {
            if (o instanceof DesktopShortcutFile) {
                DesktopShortcutFile that = (DesktopShortcutFile) o;
                return parent.equals(that.parent);
            }
        }
        return false;
    }
}
