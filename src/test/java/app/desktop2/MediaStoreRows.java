/*
 * Serves one in-memory SQLite table named files through the content-provider calls, so queries,
 * inserts, updates and deletes run as plain SQL on it. Every selection passes through where().
 * That narrows URIs whose path contains /images/ to media_type 1 rows, while every other URI sees
 * all rows.
 */
package app.desktop2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Test helper: a media store holding the rows a test inserts, queried with the app's own SQL.
 */
public class MediaStoreRows extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // An in-memory database with no file behind it, so its rows last only as long as this
        // provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("create table files (_id integer primary key autoincrement, _data text, _display_name text,"
                + " title text, mime_type text, media_type integer, format integer, date_modified integer,"
                + " bucket_id text, bucket_display_name text)");
        return true;
    }

    private static String where(Uri uri, String selection) {
        boolean images = uri.getPath().contains("/images/");
        // A null or empty selection becomes 1, which matches every row. Any other selection is
        // wrapped in parentheses so the added condition covers all of it: a or b becomes (a or b)
        // and media_type = 1.
        String s = selection == null || selection.isEmpty() ? "1" : "(" + selection + ")";
        return images ? s + " and media_type = 1" : s;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query("files", projection, where(uri, selection), args, null, null, sort == null || sort.isEmpty() ? null : sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id from db.insert, or -1 on failure, is appended to the URI.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("files", where(uri, selection), args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("files", values, where(uri, selection), args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
