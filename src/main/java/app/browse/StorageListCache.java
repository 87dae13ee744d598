/*
 * Memoises the storage volume list in a static field guarded by the class lock. listVolumes builds
 * the list once from StorageVolumes and falls back to the primary external storage, marked
 * mounted, when none are found. unmount removes matching entries in place. clear, tryRefresh and
 * removeVolume drop the list so that the next listVolumes rebuilds it.
 */
package app.browse;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.melsavio.filemanager.R;

import app.model.StorageVolume;
import app.util.StorageVolumes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the mounted storage volumes between listings (the primary storage when the system lists
 * none); the receivers drop entries or the whole list when media come and go.
 */
public class StorageListCache {
    public static List<StorageVolume> volumes;

    public static synchronized List<StorageVolume> listVolumes(Context context) {
        if (volumes == null) {
            List<StorageVolume> list = new ArrayList<>();
            try {
                list.addAll(StorageVolumes.getStorageVolumes(context));
            } catch (Exception e) {
                // no volume service: only the primary storage is listed
            }
            File dir = Environment.getExternalStorageDirectory();
            // The fallback needs the directory to exist; otherwise the list stays empty, and the
            // empty list is cached until the next clear.
            if (list.isEmpty() && dir != null && dir.isDirectory()) {
                String path = dir.getAbsolutePath();
                StorageVolume primary = new StorageVolume(path, path,
                        context.getString(R.string.main_storage), null, "", false);
                primary.state = Environment.MEDIA_MOUNTED;
                list.add(primary);
            }
            volumes = list;
        }
        // Callers get a copy, so they cannot alter the cache, and later unmount calls do not
        // change a list they already hold.
        return new ArrayList<>(volumes);
    }

    public static synchronized void clear() {
        volumes = null;
    }

    /**
     * The volume at path was unmounted or removed: it leaves the list at once.
     */
    public static synchronized void unmount(Context context, String path) {
        if (volumes == null) {
            return;
        }
        // Walking backwards keeps the indices valid during removal, and every volume with that
        // path is removed, not just the first.
        for (int i = volumes.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(volumes.get(i).path, path)) {
                volumes.remove(i);
            }
        }
    }

    /**
     * The volume at path changed state: the list is read again on next use.
     */
    public static void tryRefresh(Context context, String path) {
        // This method is not synchronized itself, but clear takes the class lock.
        clear();
    }

    /**
     * A volume was mounted at path: the list is read again on next use.
     */
    public static void removeVolume(Context context, String path) {
        clear();
    }
}
