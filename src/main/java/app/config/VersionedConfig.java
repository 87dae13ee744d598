/*
 * Represents one stored config, held as a file "<name>_#_<version>.config" in the config
 * directory. save deletes every file with the name's prefix before writing, so after a save one
 * file per name remains. findLatest finds a file for a name and parses the version out of its file
 * name. deleteMatching removes all files carrying the prefix, and buildPath supplies the naming
 * rule that ConfigFetcher also checks.
 */
package app.config;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

import app.util.FileUtils;

public class VersionedConfig {
    public final String name;
    /**
     * Stays empty until save fills it through buildPath, or until findLatest sets an absolute
     * path.
     */
    public String path;
    public int version;

    public VersionedConfig(String name) {
        this.path = "";
        this.version = 0;
        this.name = name;
    }

    public static class NamePrefixFilter implements FilenameFilter {
        public final String prefix;

        public NamePrefixFilter(String name) {
            this.prefix = name;
        }

        @Override // java.io.FilenameFilter
        public boolean accept(File file, String fileName) {
            // The prefix "theme" accepts "theme_#_4.config" but rejects "themes_#_4.config".
            return fileName.startsWith(this.prefix + "_#_");
        }
    }

    /**
     * Returns the first regular file the directory listing gives for the prefix. Listing order is
     * unspecified, so this relies on save leaving a single file per name.
     */
    public static VersionedConfig findLatest(String name, boolean existingVersionOnly) {
        File file;
        File confDir = new File(OnlineConfigManager.configDir);
        String versionPart = null;
        if (confDir.exists()) {
            String[] names = confDir.list(new NamePrefixFilter(name));
            if (names != null) {
                int length = names.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        file = null;
                        break;
                    }
                    file = new File(confDir, names[i]);
                    if (file.exists() && file.isFile()) {
                        break;
                    }
                    i++;
                }
            } else {
                file = null;
            }
        } else {
            file = null;
        }
        if (file == null) {
            return null;
        }
        String targetFileName = file.getName();
        if (!targetFileName.endsWith(".config")) {
            return null;
        }
        // The 7-character ".config" suffix is cut off and the text after the last "_#_" is kept.
        // "theme_#_12.config" becomes "theme_#_12", which gives version "12".
        String[] parts = targetFileName.substring(0, targetFileName.length() - 7).split("_#_");
        if (parts != null && parts.length > 0) {
            versionPart = parts[parts.length - 1];
        }
        if (TextUtils.isEmpty(versionPart)) {
            return null;
        }
        try {
            int version = Integer.valueOf(versionPart).intValue();
            // With existingVersionOnly set, a file older than the built-in version is ignored. A
            // file version of 2 against a table entry of 5 returns null.
            if (existingVersionOnly && version < OnlineConfigManager.getInstance().getVersion(name)) {
                return null;
            }
            VersionedConfig versionedConfig = new VersionedConfig(name);
            versionedConfig.path = file.getAbsolutePath();
            versionedConfig.version = version;
            return versionedConfig;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes every file starting with name + "_#_". Failed deletions are ignored.
     */
    public static void deleteMatching(String name) {
        File confDir = new File(OnlineConfigManager.configDir);
        if (!confDir.exists()) {
            return;
        }
        String[] names = confDir.list(new NamePrefixFilter(name));
        if (names == null) {
            return;
        }
        for (String fileName : names) {
            new File(confDir, fileName).delete();
        }
    }

    /**
     * Deleting before writing leaves only the new version. A newly created directory has nothing
     * to delete. A path that is already set is reused instead of rebuilt.
     */
    public void save(byte[] data) {
        File confDir = new File(OnlineConfigManager.configDir);
        if (!confDir.exists()) {
            confDir.mkdirs();
        } else {
            deleteMatching(this.name);
        }
        if (TextUtils.isEmpty(this.path)) {
            this.path = buildPath(this);
        }
        FileUtils.writeTextFile(this.path, new String(data));
    }

    // Files are named <name>_#_<version>.config
    public static String buildPath(VersionedConfig versionedConfig) {
        return OnlineConfigManager.configDir + versionedConfig.name + "_#_" + versionedConfig.version + ".config";
    }

    public String toString() {
        return getClass().getSimpleName() + ": " + this.name + ", " + this.version + ", " + this.path;
    }
}
