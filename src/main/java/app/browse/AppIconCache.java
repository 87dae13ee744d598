/*
 * Resolves an icon and a label for either an installed package name or an APK file path, and keeps
 * them in a shared static map keyed by that string. load does the package-manager work and stores
 * each success. cacheApp fills the map on demand, and loadInfoAsync runs load on a pool thread and
 * then writes the result into views. removeEntry and clearCache drop stale results. Failed reads
 * are never stored, so they are tried again on the next call.
 */
package app.browse;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.FileManagerApplication;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Icons and labels of installed apps (by package name) and of APK files (by path).
 */
public class AppIconCache {
    /**
     * The map is concurrent because load writes to it from AsyncTask pool threads while callers
     * read it on the main thread.
     */
    public static Map<String, Entry> entries = new ConcurrentHashMap<>();

    public static class Entry {
        public Drawable icon;
        public String label;

        public Entry(Drawable icon, String label) {
            this.icon = icon;
            this.label = label;
        }
    }

    /**
     * Reads the app (or APK) behind the key; null when it cannot be read.
     */
    public static Entry load(Context context, String key) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info;
            // A key that begins with the path separator, such as "/sdcard/a.apk", is read as an
            // APK on disk; anything else is read as a package name.
            if (key.startsWith(File.separator)) {
                PackageInfo archive = pm.getPackageArchiveInfo(key, 0);
                if (archive == null) {
                    return null;
                }
                info = archive.applicationInfo;
                // Pointing both source dirs at the archive lets loadIcon and loadLabel read
                // resources from an APK that is not installed.
                info.sourceDir = info.publicSourceDir = key;
            } else {
                info = pm.getApplicationInfo(key, 0);
            }
            Entry entry = new Entry(info.loadIcon(pm), String.valueOf(info.loadLabel(pm)));
            entries.put(key, entry);
            return entry;
        } catch (Exception e) {
            return null;
        }
    }

    public static void cacheApp(String packageName) {
        // Only misses go to the package manager, and the application context is used because this
        // method takes no context of its own.
        if (!entries.containsKey(packageName)) {
            load(FileManagerApplication.getInstance(), packageName);
        }
    }

    /**
     * Loads off the main thread, then fills the views that still show this key (untagged views
     * or views tagged with it).
     */
    public static void loadInfoAsync(final Context context, final String key, final ImageView icon, final TextView label) {
        // The thread pool lets several loads run in parallel rather than one after another. Each
        // call reads afresh even when the key is already cached, and replaces the entry.
        new AsyncTask<Void, Void, Entry>() {
            @Override
            protected Entry doInBackground(Void... voids) {
                return load(context, key);
            }

            @Override
            protected void onPostExecute(Entry entry) {
                if (entry == null) {
                    return;
                }
                // Rows are recycled, so a view that was retagged for another key in the meantime
                // keeps its newer content.
                if (icon != null && (icon.getTag() == null || key.equals(icon.getTag()))) {
                    icon.setImageDrawable(entry.icon);
                }
                if (label != null && (label.getTag() == null || key.equals(label.getTag()))) {
                    label.setText(entry.label);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void removeEntry(String key) {
        entries.remove(key);
    }

    public static void clearCache() {
        entries.clear();
    }
}
