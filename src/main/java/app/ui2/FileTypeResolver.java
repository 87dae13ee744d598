/*
 * Looks up a stored file type by querying the provider's display table for rows whose path equals
 * the node's key.
 */
package app.ui2;

import android.content.Context;
import android.database.Cursor;

import com.melsavio.phoenix_one.db.FileManagerProvider;

import app.desktop2.FileNode;

public class FileTypeResolver {
    public static int getFileType(Context context, FileNode fileNode) {
        // 1001 is returned when the node is null, the query yields no cursor, or no row matches.
        int result = 1001;
        if (fileNode == null) {
            return result;
        }

        Cursor c = context.getContentResolver().query(FileManagerProvider.DisplayColumns.contentUri, FileManagerProvider.DisplayColumns.projection, "path= ?", new String[]{fileNode.getKey()}, null);
        if (c != null && c.getCount() > 0) {
            // With several matching rows, only the first one's type is used.
            c.moveToFirst();
            result = c.getInt(c.getColumnIndex("type"));
        }
        // The cursor is closed whether or not a row was found.
        if (c != null) {
            c.close();
        }

        return result;
    }
}
