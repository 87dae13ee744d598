/*
 * Exposes two SQLite tables through content URIs under one authority, and the static UriMatcher
 * turns each table path into code 1000 or 1001. Every CRUD method switches on that code to pick
 * the table, and a Uri that matches neither code touches no table. onCreate builds the DbHelper,
 * which opens the database at once and creates both tables if they are missing. insert works as an
 * upsert keyed on the path column, and query reads optional limit and groupBy values from the
 * Uri's query string.
 */
package com.melsavio.phoenix_one.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import app.util.Logger2;

public class FileManagerProvider extends ContentProvider {

    public final static String className = FileManagerProvider.class.getName();

    /**
     * Base Uri for this provider; it uses the same authority string as the matcher entries and
     * both contentUri constants.
     */
    public static final Uri authorityUri = Uri.parse("content://com.melsavio.filemanager.data.provider");

    public SQLiteOpenHelper dbHelper;
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {

        // Only the bare table paths are registered, so a Uri with a row id appended, such as
        // .../phoenix_one_display/5, returns NO_MATCH (-1) and is ignored by every method.
        uriMatcher.addURI("com.melsavio.filemanager.data.provider", "phoenix_one_display", 1000);
        uriMatcher.addURI("com.melsavio.filemanager.data.provider", "phoenix_one_favour_smb", 1001);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    // Updates the row with the same path if it exists, otherwise inserts a new one.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // An unmatched Uri skips both branches, so id stays -1.
        int code = uriMatcher.match(uri);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        long id = -1;
        try {
            if (code == 1000) {

                // Only the cursor's row count is read, so the projection has no effect on the
                // existence check.
                Cursor cursor = sqLiteDatabase.query("phoenix_one_display", DisplayColumns.projection, "path = ?", new String[]{values.getAsString("path")}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    // An existing row is overwritten in place and id stays -1, so the caller
                    // cannot tell the new row's id from the result.
                    sqLiteDatabase.update("phoenix_one_display", values, "path = ?", new String[]{values.getAsString("path")});
                    cursor.close();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    // insertOrThrow throws on failure instead of returning -1, and the catch below
                    // handles it.
                    id = sqLiteDatabase.insertOrThrow("phoenix_one_display", null, values);
                }

            } else if (code == 1001) {

                Cursor cursor = sqLiteDatabase.query("phoenix_one_favour_smb", FavourSmbColumns.projection, "path = ?", new String[]{values.getAsString("path")}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    sqLiteDatabase.update("phoenix_one_favour_smb", values, "path = ?", new String[]{values.getAsString("path")});
                    cursor.close();
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                    id = sqLiteDatabase.insertOrThrow("phoenix_one_favour_smb", null, values);
                }

            }
        }catch (Exception e){
            // Errors are printed and swallowed, so the method still returns a Uri with the current
            // id.
            e.printStackTrace();
        }

        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // where and whereArgs are passed through unchanged, so a null where deletes every row of
        // the table; an unmatched Uri returns 0.
        int code = uriMatcher.match(uri);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        int row = 0;
        if (code == 1000) {
            row = sqLiteDatabase.delete("phoenix_one_display", where, whereArgs);
        } else if (code == 1001) {
            row = sqLiteDatabase.delete("phoenix_one_favour_smb", where, whereArgs);
        }
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] whereArgs) {
        // The caller's selection is applied as given, and the result is the number of rows changed
        // (0 for an unmatched Uri).
        int code = uriMatcher.match(uri);
        SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
        int row = 0;
        if (code == 1000) {
            row = sqLiteDatabase.update("phoenix_one_display", values, where, whereArgs);
        } else if (code == 1001) {
            row = sqLiteDatabase.update("phoenix_one_favour_smb", values, where, whereArgs);
        }
        return row;
    }

    @Override
    public Cursor query(Uri uri, String[] projections, String where,
                        String[] whereArgs, String sortOrder) {

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        int code = uriMatcher.match(uri);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // UriMatcher ignores the query string, so …/phoenix_one_display?limit=10 still matches
        // 1000 and adds LIMIT 10; an absent parameter is null and adds no clause.
        String limit = uri.getQueryParameter("limit");
        String groupBy = uri.getQueryParameter("groupBy");
        Cursor cursor = null;
        if (code == 1000) {
            builder.setTables("phoenix_one_display");
            try {
                cursor = builder.query(database, projections, where, whereArgs, groupBy, null, sortOrder, limit);
            }catch (Exception e){
                Logger2.error(className, "query package error", e);
                // A failed query is logged and answered with a null cursor.
                return null;
            }
        } else if (code == 1001) {
            builder.setTables("phoenix_one_favour_smb");
            try {
                cursor = builder.query(database, projections, where, whereArgs, groupBy, null, sortOrder, limit);
            }catch (Exception e){
                // The cursor stays null here as well, so this branch also returns null after a
                // failure.
                Logger2.error(className, "query package error", e);
            }
        }
        return cursor;
    }

    /**
     * Opens the database file filemanager_launcher.db at schema version 1.
     */
    public class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, "filemanager_launcher.db", null, 1);
            // Opening the database in the constructor runs onCreate, and with it table creation,
            // while the provider is being created and not on the first query.
            getWritableDatabase();
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            createTables(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

        }

        public final void createTables(SQLiteDatabase sqLiteDatabase) {
            // IF NOT EXISTS makes repeated calls harmless; rows carry an integer _id key, a path
            // and a type that defaults to 0.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS phoenix_one_display (_id INTEGER PRIMARY KEY,path TEXT,type INTEGER DEFAULT 0);");

            // Favourite rows hold a timestamp (default 0), an alias_name (default empty text) and
            // a path.
            sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS phoenix_one_favour_smb (_id INTEGER PRIMARY KEY,timestamp INTEGER DEFAULT 0,alias_name TEXT DEFAULT '',path TEXT);");
        }
    }

    /**
     * contentUri resolves to matcher code 1000; projection is used by insert only for its
     * existence check.
     */
    public static final class DisplayColumns implements BaseColumns {
        public static final Uri contentUri = Uri.parse("content://com.melsavio.filemanager.data.provider/phoenix_one_display");
        public static final String[] projection = new String[] {
                "type",
                "type"
        };
    }

    /**
     * contentUri resolves to matcher code 1001; insert uses projection only to count rows with the
     * same path.
     */
    public static final class FavourSmbColumns implements BaseColumns {
        public static final Uri contentUri = Uri.parse("content://com.melsavio.filemanager.data.provider/phoenix_one_favour_smb");

        public static final String[] projection = new String[] {
                "path",
                "alias_name"
        };
    }
}
