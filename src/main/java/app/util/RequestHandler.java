/*
 * Helpers that read and change the Android media store through the application-wide
 * ContentResolver or a given context. They count and collect file paths by a numeric category,
 * build SQL selection strings, resolve URIs to paths, group images into buckets, list recently
 * modified files and delete rows by path or bucket id. Selections are built as text:
 * buildBaseSelection gives the shared filter, and getSelectionForType appends a clause starting
 * with " and" for one category. queryFiles joins the two and feeds countByType and getPathsByType,
 * which close the cursor through countAndClose or collectDataPaths. The only state is constant
 * lists and three environment paths read once when the class loads.
 */
package app.util;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.phone.core.ProxyRecentFile;

import androidx.core.content.ContextCompat;
import app.desktop2.FileNode;
import app.model.ImageBucket;
import app.storage.StorageConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class RequestHandler {

    /**
     * Each entry is added as one more "mime_type = '...'" alternative in getDocumentSelection.
     */
    public static final List<String> PDF_MIME_TYPES = Arrays.asList("application/pdf");

    /**
     * Category ids for which fixMissingMimeTypes writes an update; a path whose category is not in
     * this list keeps its null mime_type.
     */
    public static final List<Integer> MEDIA_TYPE_IDS = Arrays.asList(
            1,
            2,
            3,
            4,
            5,
            6);

    public static final List<Integer> DOCUMENT_TYPE_IDS = Arrays.asList(
            1,
            2,
            3);

    public static final List<Integer> ARCHIVE_TYPE_IDS = Arrays.asList(
            6,
            5,
            4);

    public static final Uri[] MEDIA_URIS = new Uri[] {
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI
    };

    public static final String[] ID_DATA_PROJECTION = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};

    /**
     * These three are read once when the class loads and any may be null; replaceEmulatedPath only
     * rewrites paths when all three are non-empty.
     */
    public static final String emulatedSourcePath = System.getenv("EMULATED_STORAGE_SOURCE");
    public static final String emulatedTargetPath = System.getenv("EMULATED_STORAGE_TARGET");
    public static final String externalStoragePath = System.getenv("EXTERNAL_STORAGE");

    /**
     * Returns the row count and then closes the cursor, so the caller must not use the cursor
     * afterwards. A null cursor counts as 0, and queryFiles returns null when read permission is
     * missing.
     */
    public static int countAndClose(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }

    /**
     * Reads the DATA column of every row into a set, which drops duplicates, skips null or empty
     * values and closes the cursor at the end. A null cursor gives an empty set.
     */
    public static HashSet<String> collectDataPaths(Cursor cursor) {
        HashSet<String> paths = new HashSet<>();
        if (cursor == null) {
            return paths;
        }
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                if (!TextUtils.isEmpty(path)) {
                    paths.add(path);
                }
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return paths;
    }

    /**
     * Deletes every files-table row whose DATA matches one of the given paths, with one bound
     * placeholder per path; for example, three paths give "_data in (?,?,?)". The list always
     * starts with one "?", so the array should hold at least one path.
     */
    public static void deleteFilesByPath(String[] path) {
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        String where = "?";
        for (int i = 1; i < path.length; i++) {
            where += ",?";
        }
        where = MediaStore.Images.Media.DATA + " in (" + where + ")";

        Uri external = MediaStore.Files.getContentUri("external");
        resolver.delete(external, where, path);
    }

    /**
     * Uses the same placeholder scheme as deleteFilesByPath, but matches BUCKET_ID in the images
     * table, so every image row of each listed bucket is removed.
     */
    public static void deleteImagesByBucketId(String[] bucketId) {
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        String where = "?";
        for (int i = 1; i < bucketId.length; i++) {
            where += ",?";
        }
        where = MediaStore.Images.Media.BUCKET_ID + " in (" + where + ")";
        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, where, bucketId);
    }

    /**
     * The path is first rewritten by replaceEmulatedPath. The external volume is then tried before
     * the internal one, and the first URI found wins. The result is null when neither volume has a
     * matching row with a media type.
     */
    public static Uri findMediaUri(ContentResolver resolver, File file) {
        String absolutePath = replaceEmulatedPath(file.getAbsolutePath());
        Uri ret;
        ret = queryMediaUri(resolver, absolutePath, "external");
        if (null != ret) {
            return ret;
        }
        ret = queryMediaUri(resolver, absolutePath, "internal");
        if (null != ret) {
            return ret;
        }
        return null;
    }

    /**
     * Looks up the row whose DATA equals path on the given volume and returns the files URI with
     * that row's _id appended, for example id 42 gives .../files/42. A null cursor, no row, or a
     * first row with MEDIA_TYPE_NONE all give null. The cursor is closed in finally on every path
     * out.
     */
    public static Uri queryMediaUri(ContentResolver resolver, String path, String volume) {
        final String[] projection = new String[] {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.MEDIA_TYPE
        };

        Uri filesUri = MediaStore.Files.getContentUri(volume);
        Cursor cursor = resolver.query(
                filesUri,
                projection,
                MediaStore.MediaColumns.DATA + " = ?", new String[] { path },
                null);
        if (cursor != null)
            try {
                // Only the first matching row is checked.
                if (cursor.moveToNext()) {
                    int type = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MEDIA_TYPE));
                    if (type != MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                        return Uri.withAppendedPath(filesUri, String.valueOf(id));
                   }
                }
            } finally {
                cursor.close();
            }
        return null;
    }

    /**
     * Builds the clause used for category 5, starting with " and" so it can follow
     * buildBaseSelection. It keeps rows whose mime_type is '5', any text/ type or a PDF_MIME_TYPES
     * entry. It then drops rows under StorageConfig.androidDataDir. The mime values are written
     * into the string as quoted literals.
     */
    public static String getDocumentSelection() {
        String selection = " and (" + MediaStore.Files.FileColumns.MIME_TYPE + " = '5'" +
                " or " + MediaStore.Files.FileColumns.MIME_TYPE + " like 'text/%'";
        for (String mimeType : PDF_MIME_TYPES) {
            selection += " or " + MediaStore.Files.FileColumns.MIME_TYPE +
                    " = '" + mimeType + "'";
        }
        selection += ")";
        // '%/.%' matches any path that has a segment starting with a dot, so files inside
        // dot-folders are excluded as well as dot-files.
        selection += " and (" + MediaStore.Files.FileColumns.DATA + " not like '%/.%')";
        selection += " and (" + MediaStore.Files.FileColumns.DATA + " not like '" +
                StorageConfig.androidDataDir + "%')";
        return selection;
    }

    /**
     * Returns a cursor over the DATA column for one category, or null when READ_EXTERNAL_STORAGE
     * is not granted. The caller owns the cursor and must close it.
     */
    public static Cursor queryFiles(int type, boolean showHidden) {
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        String selection = buildBaseSelection(showHidden) +
                getSelectionForType(type);
        if (ContextCompat.checkSelfPermission(FileManagerApplication.getInstance().getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        return resolver.query(files, new String[] {MediaStore.Files.FileColumns.DATA}, selection, null, null);
    }

    /**
     * Returns the DATA value of the first row matching selection and args. The result is null when
     * the cursor is null or empty. The cursor is closed in finally, even when
     * getColumnIndexOrThrow throws.
     */
    public static String queryDataPath(Context context, Uri content, String selection, String[] args) {
        Cursor cursor = null;
        final String column = MediaStore.MediaColumns.DATA;
        final String[] projection = new String[] { column };
        try {
            cursor = context.getContentResolver().query(content, projection, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Collects DATA paths of images with the given bucket id that also pass the base filter.
     * Unlike collectDataPaths, this loop adds every value without checking for empty or null.
     */
    public static HashSet<String> getImagePathsInBucket(String bucketId, boolean showHidden) {
        HashSet<String> paths = new HashSet<>();
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection = buildBaseSelection(showHidden) +
                " and " + MediaStore.Images.Media.BUCKET_ID + "=?";
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Cursor cursor = resolver.query(images, new String[] {MediaStore.Images.Media.DATA},
                selection, new String[] {bucketId}, null);
        if (cursor == null) {
            return paths;
        }
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                paths.add(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                cursor.moveToNext();
            }
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        return paths;
    }

    /**
     * Each call runs a fresh queryFiles, so a count followed by a path list queries the provider
     * twice and the results may differ if the store changes in between.
     */
    public static HashSet<String> getPathsByType(int type, boolean showHidden) {
        Cursor cursor = queryFiles(type, showHidden);
        return collectDataPaths(cursor);
    }

    public static int countByType(int type, boolean showHidden) {
        Cursor cursor = queryFiles(type, showHidden);
        return countAndClose(cursor);
    }

    /**
     * Resolves a URI to a file path, checking these cases in order. Email attachment URIs with at
     * least two segments get a path under the email app's database directory. For file URIs, the
     * decoded path is returned. For document URIs, the id is parsed as a number and looked up
     * under public downloads. For other content URIs, the DATA column is read, falling back to the
     * URI text. Everything else, including email URIs with fewer segments, returns uri.getPath().
     */
    public static String getPathFromUri(Activity activity, Uri uri) {
        String path = null;
        if (uri == null) {
            return null;
        }
        if ("com.android.email.attachmentprovider".equals(uri.getHost())) {
            List<String> pathSegments = uri.getPathSegments();
            if (pathSegments.size() > 1) {
                String accountId = pathSegments.get(0);
                String name = pathSegments.get(1);
                // For example, segments "3" and "photo.jpg" give
                // /data/data/com.android.email/databases/3.db_att/photo.jpg.
                String emailDB = "/data/data/com.android.email/databases/" + accountId + ".db_att" + File.separator + name;
                Logger2.verbose("getPathFromUri", emailDB);
                return emailDB;
            }
        } else {
            String scheme = uri.getScheme();
            if ("file".equals(scheme)) {
                return Uri.decode(uri.getEncodedPath());
            } else if ("content".equals(scheme)) {
                if (DocumentsContract.isDocumentUri(activity, uri)) {
                    try {
                        // Long.valueOf throws for a non-numeric document id; that exception and
                        // any query failure are caught below and turn into null.
                        String docId = DocumentsContract.getDocumentId(uri);
                        Uri contentUri = ContentUris.withAppendedId(
                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        return queryDataPath(activity, contentUri, null, null);
                    } catch (Exception e) {
                        return null;
                    }
                } else {
                    Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        try {
                            // Any exception while reading the first row is swallowed and leaves
                            // path null, and that null is what gets returned; a null DATA value is
                            // replaced with the URI's string form.
                            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                            path = cursor.getString(index);
                            if (null == path) {
                                path = uri.toString();
                            }
                        } catch (Exception e) {
                        } finally {
                            try {
                                cursor.close();
                            } catch (Exception e) {
                                // ignore
                            }
                        }

                    }
                    return path;
                }
            }
        }
        return uri.getPath();
    }

    /**
     * One bucket per album folder, in the order the media store returns them: the first image met
     * is the cover and the images are counted per bucket id.
     */
    public static List<ImageBucket> getImageBuckets(boolean showHidden) {
        List<ImageBucket> list = new ArrayList<>();
        String[] imageBucketsProjection = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
        };
        String selection = buildBaseSelection(showHidden);
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Cursor cur = resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageBucketsProjection, selection, null, "");
        if (cur == null) {
            return list;
        }
        // The map finds a bucket by id in one step while the list keeps the order buckets were
        // first seen; both hold the same ImageBucket objects, so count++ on a map entry also
        // updates the list entry.
        Map<String, ImageBucket> buckets = new HashMap<>();
        while (cur.moveToNext()) {
            String bucketId = cur.getString(cur.getColumnIndex(
                    MediaStore.Images.ImageColumns.BUCKET_ID));
            String path = cur.getString(cur.getColumnIndex(
                    MediaStore.Images.ImageColumns.DATA));
            ImageBucket newImageBucket = buckets.get(bucketId);
            if (newImageBucket == null) {
                newImageBucket = new ImageBucket();
                // Only the first image of a bucket sets its path and parentPath; later rows of the
                // same bucket just raise count.
                newImageBucket.path = path;
                newImageBucket.parentPath = FileUtils.getParentPath(path);
                newImageBucket.bucketId = bucketId;
                buckets.put(bucketId, newImageBucket);
                list.add(newImageBucket);
            }
            newImageBucket.count++;
        }
        if (!cur.isClosed()) {
            cur.close();
        }
        return list;
    }

    /**
     * lastModified is the number of rows to skip, not a time. count caps the result at min(500,
     * count), so 800 gives 500. lastTime is in milliseconds and is divided by 1000 to match
     * date_modified seconds, so 5000 becomes 5. Rows are taken newest first. A non-positive count
     * or a negative offset returns an empty list without querying.
     */
    public static List<FileNode> queryRecentFiles(int lastModified, int count, long lastTime, Context c) {
        List<FileNode> nodes = new ArrayList<>();
        if (count <= 0 || lastModified < 0) {
            return nodes;
        }
        int limit = Math.min(500, count);
        final String[] projection = new String[] {
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };
        // The placeholders are bound in the order of selectionArgs below. They cover one excluded
        // format value, the time bound, an empty mime_type, dot paths, the Android data directory,
        // mime_type '5', text, pdf and xml patterns, and names whose display name and title both
        // begin with a dot.
        String selection = "format != ? and date_modified > ? and mime_type != ?" +
                " and _data NOT LIKE ? and _data NOT LIKE ?" +
                " and mime_type != ? and mime_type NOT LIKE ? and mime_type NOT LIKE ?" +
                " and mime_type NOT LIKE ?" +
                " and (_display_name not like ? or title not like ?)";
        long seconds = lastTime / 1000;
        String[] selectionArgs = new String[] {
                "12289",
                String.valueOf(seconds),
                "",
                "%/.%",
                StorageConfig.androidDataDir + "%",
                String.valueOf(5),
                "%text%",
                "%pdf%",
                "%xml%",
                ".%", ".%"};
        // The pre-Q sort string carries "limit offset,count" with Integer.MAX_VALUE as the count,
        // so only the offset is applied there. For example, lastModified 20 gives "date_modified
        // desc limit 20,2147483647". The real cap is enforced in the loop.
        String cmd = "date_modified desc limit " + lastModified + "," + Integer.MAX_VALUE;
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Uri external = MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        // From Q on, the same selection, descending sort, offset and unbounded limit are passed as
        // Bundle query arguments instead of the appended clause.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Bundle queryArgs = new Bundle();
            queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION,
                    selection);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS,
                    selectionArgs);
            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS,
                    new String[] { MediaStore.Files.FileColumns.DATE_MODIFIED });
            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION,
                    ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);
            queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, Integer.MAX_VALUE);
            queryArgs.putInt(ContentResolver.QUERY_ARG_OFFSET, lastModified);
            cursor = resolver.query(external, projection, queryArgs, null);
        } else {
            cursor = resolver.query(external, projection, selection, selectionArgs, cmd);
        }
        if (null == cursor) {
            return nodes;
        }

        if (cursor.moveToFirst()) {
            int cursorCount = 0;
            while (!cursor.isAfterLast()) {
                // Only rows that pass isValid raise cursorCount, so invalid files are skipped
                // without using up the limit and more than limit rows may be read.
                if (cursorCount == limit) {
                    break;
                }
                final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                int dateModified = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                ProxyRecentFile f = new ProxyRecentFile(new File(path), c);
                // date_modified is in seconds; multiplying by 1000L in long arithmetic avoids int
                // overflow, since 1,700,000,000 * 1000 does not fit in an int.
                f.timestamp = dateModified * 1000L;
                if (f.isValid()) {
                    nodes.add(f);
                    cursorCount++;
                }
                cursor.moveToNext();
            }
        }

        if (!cursor.isClosed()) {
            cursor.close();
        }
        return nodes;
    }

    /**
     * Always excludes rows under StorageConfig.recycleBinDir. When hidden files are not shown, it
     * also excludes rows whose display name and title both start with a dot. Because of the "or",
     * a row is kept if either of the two does not. The result has no leading " and", so it goes
     * first and other clauses are appended to it.
     */
    public static String buildBaseSelection(boolean showHidden) {
        String normalSelection = MediaStore.Files.FileColumns.DATA
                + " not like '" + StorageConfig.recycleBinDir + File.separator + "%'";

        if (!showHidden) {
            normalSelection += " and ("
                    + MediaStore.Files.FileColumns.DISPLAY_NAME + " not like '.%' or "
                    + MediaStore.Files.FileColumns.TITLE + " not like '.%')";
        }
        return normalSelection;
    }

    /**
     * Runs only when all three environment values are non-empty; otherwise the path is returned
     * unchanged. String.replace substitutes every occurrence, not just the leading one. For
     * example, with EXTERNAL_STORAGE /x/ext, target /x/emu and uid 1010123, /x/ext/a.jpg becomes
     * /x/emu/10/a.jpg.
     */
    public static String replaceEmulatedPath(String path) {
        if (!TextUtils.isEmpty(emulatedSourcePath) && !TextUtils.isEmpty(emulatedTargetPath)
                && !TextUtils.isEmpty(externalStoragePath)) {
            if (path.startsWith(emulatedSourcePath)) {
                path = path.replace(emulatedSourcePath, emulatedTargetPath);
            }

            if (path.startsWith(externalStoragePath)) {
                // The uid is integer-divided by 100000 and the quotient is appended as a directory
                // under the target path, so uid 1010123 gives 10.
                String emulatedTargetUserPath = new File(emulatedTargetPath, String.valueOf(android.os.Process.myUid() / 100000)).getAbsolutePath();
                path = path.replace(externalStoragePath, emulatedTargetUserPath);
            }
        }
        return path;
    }

    /**
     * Doubles backslashes and escapes dollar signs so the text is taken literally as a
     * String.replaceAll or Matcher replacement; for example, a$b\c becomes a\$b\\c, and null
     * becomes an empty string.
     */
    public static String escapeReplacement(String s) {
        return s == null ? "" : s.replace("\\", "\\\\").replace("$", "\\$");
    }

    /**
     * Stores the app's file category as mime_type for media store rows that have none.
     */
    public static void fixMissingMimeTypes() {
        ContentResolver resolver = FileManagerApplication.getInstance().getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        // Selects rows whose mime_type is null, excluding one format value.
        Cursor c = resolver.query(files, new String[] {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.MIME_TYPE
        }, "mime_type is null and format != ?", new String[] {"12289"}, null);
        if (c == null) {
            return;
        }
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        try {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    int id = c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    String path = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE));
                    // The category comes from the path alone, via MimeTypeHelper and MediaScanner,
                    // and is stored as a number in mime_type. That is why getSelectionForType also
                    // matches mime_type '3' and '6', and getDocumentSelection matches '5'.
                    int category = MediaScanner.getCategoryId(MimeTypeHelper.lookupCategory(path));
                    if (MEDIA_TYPE_IDS.contains(category)) {
                        operations.add(ContentProviderOperation.newUpdate(files)
                                .withSelection("_id = ?", new String[] { String.valueOf(id) })
                                .withValue(MediaStore.Files.FileColumns.MIME_TYPE, category)
                                .build());
                    }
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            // ignored.
        }

        if (!c.isClosed()) {
            c.close();
        }
        if (operations.size() > 0) {
            try {
                // All updates go in one applyBatch on the files authority, followed by a single
                // change notification; a failure in either is handed to ErrorHandler and the
                // method returns normally.
                resolver.applyBatch(files.getAuthority(), operations);
                resolver.notifyChange(files, null);
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
            }
        }
    }

    /**
     * Each clause begins with " and" so it can be appended to buildBaseSelection. Categories 1 and
     * 2 match media_type, 3 matches media_type 3 or mime_type '3', 6 matches mime_type '6' or the
     * Android package type, and 5 uses getDocumentSelection. Any other id, 4 included, gives " and
     * 0 != 0", which matches no row, so countByType(4, ...) returns 0.
     */
    public static String getSelectionForType(int type) {
        String sql;
        switch (type) {
            case 1:
                sql = " and media_type = 1";
                break;
            case 2:
                sql = " and media_type = 2";
                break;
            case 3:
                sql = " and (media_type = 3 or mime_type = '3')";
                break;
            case 6:
                sql = " and (mime_type = '6' or mime_type = 'application/vnd.android.package-archive')";
                break;
            case 5:
                sql = getDocumentSelection();
                break;
            default:
                sql = " and 0 != 0";
                break;
        }
        return sql;
    }

}
