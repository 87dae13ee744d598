/*
 * Turns a FileNode into a content Uri that other apps can open, chosen by platform level and media
 * kind. getMediaUri handles only ProxyLocalFile nodes. Depending on the ChannelHelper check and
 * the SDK level, it gives the generic files-table row, a FileProvider Uri, a row in the matching
 * media table, or a plain file Uri. The get*Uri helpers share one pattern: query the table by the
 * _data column and return table Uri plus row id on a hit. On a miss they insert a path-only row
 * when the file exists. insertMediaRecord writes a row with no lookup.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.helpers.ChannelHelper;

import app.desktop2.FileNode;
import app.util.MimeTypeHelper.MimeCategory;

import java.io.File;

public class MediaUriHelper {

    /**
     * On a hit the row id is appended, for example id 42 gives the audio table Uri ending in /42.
     * On a miss with an existing file, a row holding only the path is inserted. A missing file
     * returns null.
     */
    public static Uri getAudioUri(Context context, File file) {
        String filePath = file.getAbsolutePath();

        Uri uri = null;

        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
                "_data=? ", new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            // The query projects only _ID, so the column index resolves that one column and the id
            // is read as an int.
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "" + id);
            return uri;
        }
        cursor.close();
        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, filePath);

            uri = context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        return uri;
    }

    public static Uri getMediaUri(final FileNode fileNode, final Context context) {

        // This check runs before the SDK checks, so when it is true the generic files table is
        // used on every API level.
        if (ChannelHelper.isLenovoLike() && fileNode instanceof ProxyLocalFile) {
            return getLenovoUri(fileNode, context);
        }

        if (fileNode instanceof ProxyLocalFile) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From Android 10 the media store takes no rows by path (_data), so a local file
                // goes out through the app's FileProvider.
                return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider",
                        ((ProxyLocalFile) fileNode).getFile());
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // iconType is read as a field, and it alone decides which media table is tried.
                MimeCategory miniType = fileNode.iconType;

                if (miniType == MimeCategory.IMAGE) {
                    File file = ((ProxyLocalFile) fileNode).getFile();
                    Uri uri = getImageUri(context, file);

                    // Falls back to the generic files table when the image lookup and insert give
                    // null. For a missing file both steps give null, so null is returned.
                    if (uri == null) {
                        uri = getFileUri(context, file);
                    }
                    return uri;
                } else if (miniType == MimeCategory.VIDEO) {
                    File file = ((ProxyLocalFile) fileNode).getFile();
                    Uri uri = getVideoUri(context, file);
                    if (uri == null) {
                        uri = getFileUri(context, file);
                    }
                    return uri;
                } else if (miniType == MimeCategory.AUDIO) {
                    File file = ((ProxyLocalFile) fileNode).getFile();
                    Uri uri = getAudioUri(context, file);
                    if (uri == null) {
                        uri = getFileUri(context, file);
                    }
                    return uri;
                } else {
                    // Kinds other than image, video and audio go straight to the generic files
                    // table.
                    File file = ((ProxyLocalFile) fileNode).getFile();

                    return getFileUri(context, file);
                }
            } else {
                File file = ((ProxyLocalFile) fileNode).getFile();
                return Uri.fromFile(file);
            }
        } else {
            // Nodes that are not ProxyLocalFile have no local File, so no Uri is produced.
            return null;
        }
    }

    // 先在媒体库中按路径查找，找不到且文件存在时插入新记录
    public static Uri getFileUri(Context context, File file) {
        Uri uri = null;

        String filePath = file.getAbsolutePath();

        // The generic "external" files table holds any kind of entry, folders included, so it can
        // answer for paths the media tables do not cover.
        Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), new String[]{MediaStore.MediaColumns._ID}, "_data=? ", new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            uri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), "" + id);
            return uri;
        } else {
            cursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Files.FileColumns.DATA, filePath);
                if (file.isDirectory()) {
                    // 12289：目录格式
                    values.put(MediaStore.Files.FileColumns.FORMAT, 12289);
                }

                uri = context.getContentResolver().insert(
                        MediaStore.Files.getContentUri("external"), values);
            }
        }

        return uri;

    }

    // 在图片媒体库中按路径查找，找不到且文件存在时插入新记录
    public static Uri getImageUri(Context context, File file) {

        String filePath = file.getAbsolutePath();

        Uri uri = null;

        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID},
                "_data=? ", new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            // On a hit, the Uri is built from a literal path string rather than the
            // EXTERNAL_CONTENT_URI constant used for the query.
            uri = Uri.withAppendedPath(Uri.parse("content://media/external/images/media"), "" + id);
            return uri;
        }

        cursor.close();

        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DATA, filePath);

            uri = context.getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    /**
     * Same lookup-then-insert steps as getImageUri, against the video table.
     */
    public static Uri getVideoUri(Context context, File file) {

        String filePath = file.getAbsolutePath();

        Uri uri = null;

        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.VideoColumns._ID},
                "_data=? ", new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();

            uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + id);
            return uri;
        }

        cursor.close();

        if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.VideoColumns.DATA, filePath);

            uri = context.getContentResolver().insert(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        }

        return uri;
    }

    /**
     * Inserts one row for a local node without first checking for an existing one. The path and
     * MIME type are always set, while type is stored as MEDIA_TYPE only for the generic files
     * table. The returned Uri is discarded, and nodes that are not ProxyLocalFile are ignored.
     */
    public static void insertMediaRecord(FileNode fileNode, String mimeType,
                                         int type, Context context) {
        if (fileNode instanceof ProxyLocalFile) {
            ContentValues values = new ContentValues();
            values.put(android.provider.MediaStore.MediaColumns.DATA, fileNode.getUri());
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

            MimeCategory miniType = fileNode.iconType;
            if (miniType == MimeCategory.IMAGE) {
                context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else if (miniType == MimeCategory.VIDEO) {
                context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else if (miniType == MimeCategory.AUDIO) {
                context.getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, type);
                if (fileNode.getDirectory()) {
                    // 12289：目录格式
                    values.put(MediaStore.Files.FileColumns.FORMAT, 12289);
                }
                context.getContentResolver().insert(
                        MediaStore.Files.getContentUri("external"), values);
            }
        }

    }

    /**
     * Casts without checking, so callers must pass a ProxyLocalFile; getMediaUri checks this
     * before calling.
     */
    public static Uri getLenovoUri(final FileNode fileNode, final Context context) {
        File file = ((ProxyLocalFile) fileNode).getFile();
        return getFileUri(context, file);
    }

}
