/*
 * Maps file names to a category, a MIME type or group and an icon name through a table parsed once
 * from a raw properties resource into the shared mimeTypes map. Each value in that resource holds
 * three "|"-separated fields: category, MIME type and drawable name. Lookups lowercase the
 * extension with Locale.ROOT and load the table on first use; a missing extension or one absent
 * from the table gives NONE, null or the generic "file" icon. Icon names get a size suffix from
 * the current screen mode, and getMimeType alone skips the table and asks the platform.
 */
package app.util;

import android.content.Context;
import android.util.Log;
import android.webkit.MimeTypeMap;

import app.desktop2.FileNode;
import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class MimeTypeHelper {

    /**
     * Names must match the first field of a table entry exactly, because valueOf is
     * case-sensitive; an unknown name causes that entry to be skipped during load.
     */
    public static enum MimeCategory {
        NONE,
        SYSTEM,
        APP,
        BINARY,
        TEXT,
        COMMONTEXT,
        DOCUMENT,
        EBOOK,
        MAIL,
        COMPRESS,
        EXEC,
        DATABASE,
        FONT,
        IMAGE,
        AUDIO,
        VIDEO,
        EXTRAVIDEO,
        SECURITY,
        BT,
        FOLDER,
        WINDOWS_EXEC,
        SH,
        PACKAGE,
        COMPOUNDFILE,
        ENGINEERINGFILE,
        OFFICEFILE,
        DEVELOPMENTFILE,
        SUBTITLEFILE,
        MIRROR,
        SYMBOLIC,
        VCF,
        VCS
    }

    /**
     * One parsed table entry; equals and hashCode both use all three fields with null-safe
     * handling, so they agree with each other.
     */
    public static class MimeTypeInfo {
        public MimeCategory category;
        public String       mimeType;
        public String       drawable;

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            MimeTypeInfo other = (MimeTypeInfo)obj;
            if (category != other.category)
                return false;
            if (drawable == null) {
                if (other.drawable != null)
                    return false;
            } else if (!drawable.equals(other.drawable))
                return false;
            if (mimeType == null) {
                if (other.mimeType != null)
                    return false;
            } else if (!mimeType.equals(other.mimeType))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((category == null) ? 0 : category.hashCode());
            result = prime * result + ((drawable == null) ? 0 : drawable.hashCode());
            result = prime * result + ((mimeType == null) ? 0 : mimeType.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "MimeTypeInfo [mCategory=" + category + ", mMimeType=" + mimeType + ", mDrawable=" + drawable + "]";
        }
    }

    /**
     * Null until loadMimeTypes runs; keys are stored exactly as written in the resource, so only
     * lowercase keys can match the lowercased lookups.
     */
    public static Map<String, MimeTypeInfo> mimeTypes;

    /**
     * A file name with no extension returns NONE before the table is touched.
     */
    public final static MimeCategory getCategory(String fileName) {
        final String ext = FileUtils.getFileExtension(fileName);
        if (ext == null) {
            return MimeCategory.NONE;
        }
        if (mimeTypes == null) {
            loadMimeTypes();
        }
        MimeTypeInfo info = mimeTypes.get(ext.toLowerCase(Locale.ROOT));
        return info == null ? MimeCategory.NONE : info.category;
    }

    /**
     * Both a missing extension and an unknown one fall back to the size-suffixed "file" icon.
     */
    public static String getIconName(String fileName) {
        final String ext = FileUtils.getFileExtension(fileName);
        if (ext == null) {
            return withSizeSuffix("file");
        }
        if (mimeTypes == null) {
            loadMimeTypes();
        }
        final MimeTypeInfo info = mimeTypes.get(ext.toLowerCase(Locale.ROOT));
        return info == null ? withSizeSuffix("file") : withSizeSuffix(info.drawable);
    }

    // Screen mode 0 uses the small icon set, every other mode the large one
    public static String withSizeSuffix(String name) {
        switch (DisplayUtils.screenMode) {
            case 0:
                return name + "_small";
            default:
                return name + "_large";
        }
    }

    public final static List<String> mediaCategories = new ArrayList<String>(Arrays.asList("audio", "video"));

    /**
     * Gives the same result as getCategory, which loads the table on its own too.
     */
    public final static MimeCategory lookupCategory(String path) {
        if (mimeTypes == null) {
            loadMimeTypes();
        }
        return getCategory(path);
    }

    /**
     * Directories yield the enum name "FOLDER"; files yield the table's MIME value, which is null
     * when the extension is missing or unknown.
     */
    public final static String getCategoryNameForFile(final Context context, final FileNode file) {
        String mimeType = "";
        if (mimeTypes == null) {
            loadMimeTypes();
        }

        if (file.getDirectory()) {
            mimeType = MimeCategory.FOLDER.toString();
        } else {
            mimeType = getMimeGroupForFile(file);
        }
        return mimeType;
    }

    /**
     * Returns null when the name has no extension or the platform's MimeTypeMap does not know it.
     */
    public static String getMimeType(String fileName) {
        final String ext = FileUtils.getFileExtension(fileName);
        if (ext != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        } else {
            return null;
        }
    }

    /**
     * Returns the stored MIME value, so audio and video entries come back in wildcard form.
     */
    public final static String getMimeGroup(String data) {
        String group = null;
        final String ext = FileUtils.getFileExtension(data);
        if (ext != null) {
            if (mimeTypes == null) {
                loadMimeTypes();
            }
            MimeTypeInfo info = mimeTypes.get(ext.toLowerCase(Locale.ROOT));
            return info == null ? null : info.mimeType;
        }
        return group;
    }

    /**
     * Synchronized with a re-check of mimeTypes, so several first callers still parse the resource
     * just once.
     */
    public synchronized static void loadMimeTypes() {
        Context context = FileManagerApplication.getInstance().getApplicationContext();
        if (mimeTypes != null) {
            return;
        }
        try {
            Properties p = new Properties();
            p.load(context.getResources().openRawResource(R.raw.mime_types));
            // The map is sized from the number of properties, one entry per key.
            mimeTypes = new HashMap<String, MimeTypeInfo>(p.size());
            Enumeration<?> ems = p.keys();
            while (ems.hasMoreElements()) {
                try {
                    String key = (String)ems.nextElement();
                    String values = p.getProperty(key);
                    // Fewer than three fields throws ArrayIndexOutOfBounds, and the catch below
                    // skips just that entry.
                    String[] names = values.split("\\|");
                    MimeTypeInfo info = new MimeTypeInfo();
                    info.category = MimeCategory.valueOf(names[0].trim());
                    String mimeType = names[1].trim();
                    if (!mimeType.contains("/")) {
                        info.mimeType = mimeType;
                    } else {
                        String type = mimeType.substring(0, mimeType.indexOf("/"));
                        if (mediaCategories.contains(type)) {
                            info.mimeType = type + "/*";
                        } else {
                            info.mimeType = mimeType;
                        }
                    }
                    info.drawable = names[2].trim();
                    mimeTypes.put(key, info);
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {
            // A failure to open or parse the resource is only logged.
            Log.e("MimeTypeHelper", "Fail to load mime types raw file.", e);
        }

    }

    /**
     * Uses getName2 as the file name whose extension selects the group.
     */
    public final static String getMimeGroupForFile(final FileNode file) {
        return getMimeGroup(file.getName2());
    }
}
