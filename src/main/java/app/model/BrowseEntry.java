/*
 * Plain holder for one sidebar entry. equals and hashCode both use only path, so set and list
 * lookups treat entries with the same path as one, whatever their names, flags or icons. A null
 * path equals another null path and hashes to 0.
 */
package app.model;

import android.text.TextUtils;

import com.melsavio.filemanager.R;

/**
 * One entry of the sidebar groups (collections, local storage, network servers). Two entries are
 * equal when their paths are.
 */
public class BrowseEntry {
    public String path;
    public String name;
    /**
     * Added by the user, so it may be removed again.
     */
    public boolean removable;
    /**
     * Fixed entries get no context menu.
     */
    public boolean locked;
    public VolumeState volume;
    /**
     * Icons default to the folder pair; the fields are public, so other entry kinds can replace
     * both.
     */
    public int iconRes = R.drawable.side_icon_folder;
    public int focusIconRes = R.drawable.side_icon_folder_focus;

    public BrowseEntry(String path, String name, boolean removable, VolumeState volume) {
        this.path = path;
        this.name = name;
        this.removable = removable;
        this.volume = volume;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BrowseEntry && TextUtils.equals(path, ((BrowseEntry) o).path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }

    /**
     * The mount state of a storage entry.
     */
    public static class VolumeState {
        /**
         * This removable belongs to the volume and is separate from the entry's own removable
         * flag.
         */
        public boolean mounted;
        public boolean removable;
        public String volumeId;

        public VolumeState(boolean mounted, boolean removable, String volumeId) {
            this.mounted = mounted;
            this.removable = removable;
            this.volumeId = volumeId;
        }
    }
}
