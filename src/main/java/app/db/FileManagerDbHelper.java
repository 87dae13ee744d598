/*
 * Opens a SQLite database at schema version 3 that holds a recycle table and two per-path
 * view-type tables, and offers a lookup that finds a path's stored type by checking the path and
 * its parent directories. onCreate and onUpgrade each create their tables inside one transaction;
 * an exception is passed to ErrorHandler and skips setTransactionSuccessful, so endTransaction
 * rolls that batch back. queryPathType is static and takes the database and table name, so callers
 * can run it against either view-type table.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.util.ErrorHandler;
import app.util.FileUtils;

import java.util.ArrayList;

public class FileManagerDbHelper extends SQLiteOpenHelper {

	public FileManagerDbHelper(Context context) {
		super(context, "phoenixos_filemanager.db", null, 3);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		sqLiteDatabase.beginTransaction();
		try {
			sqLiteDatabase.execSQL("create table if not exists recycle( _id integer primary key autoincrement, name varchar(200), path varchar(200), rtime timestamp);");
			sqLiteDatabase.execSQL("create table if not exists view_type( _id integer primary key autoincrement, path varchar(200) unique, type int);");

			sqLiteDatabase.execSQL("create table if not exists phone_view_type( _id integer primary key autoincrement, path varchar(200) unique, type int);");

			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorHandler.ignoreException(e);
		} finally {
			sqLiteDatabase.endTransaction();
		}

	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
		sqLiteDatabase.beginTransaction();
		try {
			sqLiteDatabase.execSQL("create table if not exists view_type( _id integer primary key autoincrement, path varchar(200) unique, type int);");

			sqLiteDatabase.execSQL("create table if not exists phone_view_type( _id integer primary key autoincrement, path varchar(200) unique, type int);");

			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorHandler.ignoreException(e);
		} finally {
			sqLiteDatabase.endTransaction();
		}
	}
	
	/**
	 * Returns the type stored for the deepest matching entry among the path and its ancestors, or
	 * defValue when none match or the path is empty.
	 */
	public static int queryPathType(SQLiteDatabase db, String tbl, String path, int defValue) {
		// Collect the path and its parent directories, at most five entries
		ArrayList<String> prefixes = new ArrayList<String>();
		// Example: "/sdcard/DCIM/Camera" yields prefixes for "/sdcard/DCIM/Camera", "/sdcard/DCIM"
		// and "/sdcard"; the last slash is then at index 0, the path becomes "" and the loop
		// stops.
		for (int remaining = 5; remaining > 0 && !TextUtils.isEmpty(path); --remaining) {
			prefixes.add(FileUtils.toDirectoryPrefix(path));
			String trimmed = FileUtils.stripTrailingSlashes(path);
			int index = trimmed.lastIndexOf("/");
			// A path with no slash has no parent to walk up to.
			if (index < 0) break;
			path = path.substring(0, index);
		}
		if (prefixes.isEmpty()) {
			return defValue;
		}
		
		String where = "?";
		for (int i = 1; i < prefixes.size(); i++) {
			where += ",?";
		}
		String[] selectionArgs = new String[prefixes.size()];
		prefixes.toArray(selectionArgs);

		// The table name is concatenated because bind arguments can only carry values. When each
		// shorter prefix is the leading part of the longer ones, descending order puts the deepest
		// path first.
		String sql = "select type from " + tbl + " where path in (" + where + ") order by path desc";
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		int result = defValue;
		if (cursor.moveToFirst()) {
			result = cursor.getInt(cursor.getColumnIndex("type"));
		}
		cursor.close();
		return result;
	}

}
