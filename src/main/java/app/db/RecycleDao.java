/*
 * Keeps recycle-bin entries, each a name with its original path and a millisecond timestamp, in
 * the database opened by FileManagerDbHelper. One instance is shared through getInstance, and
 * ViewTypeDao reuses its open database through getDatabase.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

public class RecycleDao {
	public static volatile RecycleDao INSTANCE = null;
	public FileManagerDbHelper helper;
	public SQLiteDatabase database;

	
	public RecycleDao(Context cxt) {
		
		helper = new FileManagerDbHelper(cxt);
		database = helper.getWritableDatabase();
	}
	
	/**
	 * Double-checked locking on the volatile field builds the instance once; the application
	 * context is passed so the singleton does not hold on to an Activity.
	 */
	public static RecycleDao getInstance(Context cxt) {
		if (INSTANCE == null) {
			synchronized (RecycleDao.class) {
				if (INSTANCE == null) {
					INSTANCE = new RecycleDao(cxt.getApplicationContext());
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * Maps each name to {path, rtime}, with rtime read back as a string; if two rows share a name,
	 * the later row read replaces the earlier one.
	 */
	public Map<String, String[]> getAll() {
		Map<String, String[]> ret = new HashMap<String, String[]>();
		Cursor cursor = database.query("recycle", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			String[] item = new String[2];
			item[0] = cursor.getString(cursor.getColumnIndex("path"));
			item[1] = cursor.getString(cursor.getColumnIndex("rtime"));
			ret.put(cursor.getString(cursor.getColumnIndex("name")), item);
		}
		cursor.close();
		return ret;
	}

	/**
	 * Returns the path of the first row with this name, or null when there is none.
	 */
	public String getPathByName(String name) {
		String sql = "select path from recycle where name = ?";
		Cursor cursor = database.rawQuery(sql, new String[] { name });
		String ret = null;
		if (cursor.moveToFirst()) {
			ret = cursor.getString(cursor.getColumnIndex("path"));
		}
		cursor.close();
		return ret;
	}
	
	public void insert(String name, String path) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		// rtime gets epoch milliseconds, not an SQL timestamp string.
		values.put("rtime", System.currentTimeMillis());
		database.insert("recycle", null, values);
	}
	
	public void clearAll() {
		// The always-true clause deletes every row in the table.
		database.delete("recycle", "1 = 1", null);
	}
	
	public void deleteByName(String name) {
		database.delete("recycle", "name = ?", new String[] { name });
	}
	
	public SQLiteDatabase getDatabase() {
		return database;
	}
	
	

}
