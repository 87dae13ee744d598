/*
 * Content provider that keeps three tables, document, apk and extra_video, in one SQLite database,
 * each with the same _id, _data, _display_name and _size columns. Every operation maps its URI to
 * a table with getTable and passes the caller's projection, selection, arguments and values
 * straight to SQLiteDatabase. ExtraMediaDbHelper creates the tables from TABLE_NAMES and rebuilds
 * them when the schema version rises.
 */
package com.melsavio.filemanager.extramedia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class ExtraMediaProvider extends ContentProvider {
    public static final Uri DOCUMENT_URI = Uri.parse("content://com.melsavio.filemanager/document");
    public static final Uri EXTRA_VIDEO_URI = Uri.parse("content://com.melsavio.filemanager/extravideo");
    public static final Uri APK_URI = Uri.parse("content://com.melsavio.filemanager/apk");

    public ExtraMediaDbHelper dbHelper;
    public static String[] TABLE_NAMES = {"document", "apk", "extra_video"};

    /**
     * Matches on whole-URI equality. DOCUMENT_URI and APK_URI map to their own tables; anything
     * else falls to extra_video, including EXTRA_VIDEO_URI and any URI with an appended id or
     * query.
     */
    public final String getTable(Uri uri) {
        String table;
        if (uri.equals(ExtraMediaProvider.DOCUMENT_URI))
            table = "document";
        else if (uri.equals(ExtraMediaProvider.APK_URI))
            table = "apk";
        else
            table = "extra_video";

        return table;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = getTable(uri);

        // A null selection removes every row of the table.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        return db.delete(table, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = getTable(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The new row id is discarded and null is always returned; SQLiteDatabase.insert signals
        // failure by returning -1 rather than throwing.
        db.insert(table, null, values);

        return null;
    }

    @Override
    public boolean onCreate() {
        // Only creates the helper; the database file is opened on the first getReadableDatabase or
        // getWritableDatabase call.
        dbHelper = new ExtraMediaDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = getTable(uri);

        // No grouping or having. A null projection returns all columns, and a null sortOrder
        // leaves the order to SQLite.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = qb.query(db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = getTable(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Number of rows changed; a null selection updates every row.
        int effectCount = db.update(table, values, selection, selectionArgs);

        return effectCount;
    }

    public static class ExtraMediaDbHelper extends SQLiteOpenHelper {

        public ExtraMediaDbHelper(Context context) {
            // Raising the version number 4 makes SQLiteOpenHelper call onUpgrade on existing
            // databases.
            super(context, "extra_media.db", null, 4);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String[] tableNames = getTableNames();
            for (String tableName : tableNames) {
                // _id INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted without _id
                // gets one assigned.
                db.execSQL(String.format("CREATE TABLE %s(" +
                                "_id INTEGER PRIMARY KEY," +
                                "_data TEXT," +
                                "_display_name TEXT," +
                                "_size INTEGER);",
                        tableName));
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops and recreates all three tables, so every stored row is lost on an upgrade.
            String[] tableNames = getTableNames();
            for (String tableName : tableNames) {
                db.execSQL(String.format("DROP TABLE IF EXISTS %s", tableName));
            }

            onCreate(db);
        }
    }

    public static String[] getTableNames() {
        return TABLE_NAMES;
    }

}
