/*
 * Stores a view type per directory in the view_type table, using the database shared with
 * RecycleDao. Every path is normalized through FileUtils.toDirectoryPrefix before it is written,
 * so lookups and prefix matches compare the same form. The first construction seeds default types
 * for the picture and camera directories, guarded by a preference flag so this happens once.
 * renamePrefix and deleteByPrefix keep stored entries in step when a directory is moved or
 * removed, and getType reads through FileManagerDbHelper.queryPathType.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.StorageConfig;
import app.util.RequestHandler;
import app.util.PreferenceStore;
import app.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

public class ViewTypeDao {
	public static volatile ViewTypeDao INSTANCE = null;
	public SQLiteDatabase database;
    public static final HashMap<String, Integer> DEFAULT_TYPES = new HashMap<String, Integer>() {
        {
            put(StorageConfig.picturesDir, 1);
            put(StorageConfig.cameraDir, 1);
            put(StorageConfig.picturesDir + File.separator + "Screenshots", 1);
        }
    };

	public ViewTypeDao(Context cxt) {

		database = RecycleDao.getInstance(cxt).getDatabase();
        // The flag defaults to true, so seeding runs on first use and then is switched off below.
        // Each insert sits in its own try so one failing path does not stop the others.
        if (PreferenceStore.getBoolean2(cxt, "CHECK_UNDO_KEY", true)) {
            for (String p : DEFAULT_TYPES.keySet()) {
                try {
                    insert(p, DEFAULT_TYPES.get(p));
                } catch (Exception ignore) {
                }
            }
            PreferenceStore.putBoolean(cxt, "CHECK_UNDO_KEY", false);
        }
	}

	public static ViewTypeDao getInstance(Context cxt) {
		if (INSTANCE == null) {
			synchronized (ViewTypeDao.class) {
				if (INSTANCE == null) {
					INSTANCE = new ViewTypeDao(cxt);
				}
			}
		}
		return INSTANCE;
	}

	/**
	 * The trailing "%" makes the LIKE match remove the directory's own entry and every entry
	 * beneath it; any exception is ignored.
	 */
	public void deleteByPrefix(String path) {
		try {
			String selection = "path like ?";
			database.delete("view_type", selection, new String[] { FileUtils.toDirectoryPrefix(path) + "%" });
		} catch (Exception e) {
		}

	}

	/**
	 * Because path is unique, inserting an existing path leaves the stored row unchanged; replace
	 * below deletes the conflicting row and writes the new type instead.
	 */
	public void insert(String path, int type) {
		path = FileUtils.toDirectoryPrefix(path);
		ContentValues values = new ContentValues();
		values.put("path", path);
		values.put("type", type);
		database.insert("view_type", null, values);
	}

    public void replace(String path, int type) {
        path = FileUtils.toDirectoryPrefix(path);
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("type", type);
        database.replace("view_type", null, values);
    }

	/**
	 * Rewrites every entry under src to sit under dst, e.g. with src "/a/" and dst "/b/", an entry
	 * "/a/x/" becomes "/b/x/".
	 */
	public void renamePrefix(String src, String dst) {
		try {
			src = FileUtils.toDirectoryPrefix(src);
			dst = FileUtils.toDirectoryPrefix(dst);
			String selection = "path like ?";
			Cursor cursor = database.query("view_type", new String[] { "_id", "path" }, selection, new String[] { src + "%" }, null, null, null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String path = cursor.getString(cursor.getColumnIndex("path"));
					// Pattern.quote makes src match literally, and the "^" anchor limits the
					// change to the leading prefix.
					path = path.replaceFirst("^" + Pattern.quote(src), RequestHandler.escapeReplacement(dst));
					// Rows whose path would be unchanged are not rewritten.
					if (!path.equals(cursor.getString(cursor.getColumnIndex("path")))) {
						ContentValues values = new ContentValues();
						values.put("path", path);
						database.update("view_type", values, "_id = ?", new String[] { "" +id });
					}
					cursor.moveToNext();
				}
			}
            cursor.close();
		} catch (Exception ignore) {
		}
	}
	
	/**
	 * -1 signals that neither the path nor any of up to four ancestors has a stored type.
	 */
	public int getType(String path) {
		return FileManagerDbHelper.queryPathType(database, "view_type", path, -1);
	}

}
