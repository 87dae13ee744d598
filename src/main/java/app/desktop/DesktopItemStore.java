/*
 * Keeps desktop icon positions, keyed by path, in the two orientation tables through one shared
 * writable database. Methods that take isPortrait use desktop_item for portrait and
 * desktop_item_landscape otherwise. Deletes and renames touch both tables, so a path disappears or
 * is renamed in both orientations together. replaceAll groups its deletes and inserts into one
 * transaction.
 */
package app.desktop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DesktopItemStore {

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built store to
     * other threads.
     */
    public static volatile DesktopItemStore instance;

    public DesktopDbHelper helper;
    public SQLiteDatabase db;

    public DesktopItemStore(Context context) {
        helper = new DesktopDbHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Builds the store on the first call only; the Context passed on later calls is ignored.
     */
    public static DesktopItemStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DesktopItemStore.class) {
                if (instance == null) {
                    instance = new DesktopItemStore(context);
                }
            }
        }
        return instance;
    }

    public String findPath(int x, int y, boolean isPortrait) {
        String path = null;
        String table = isPortrait ? "desktop_item" : "desktop_item_landscape";
        // The coordinates are inlined into the SQL; both values are ints, so no quoting is needed.
        String whereArgs = "x=" + x + " and y=" + y;
        Cursor cursor = db.query(table, null, whereArgs, null, null, null, null);
        // If several rows share the cell, the last one read wins. With no match, null is returned.
        while (cursor.moveToNext()) {
            path = cursor.getString(cursor.getColumnIndex("path"));
        }
        cursor.close();
        return path;
    }

    public void deleteByPath(String path) {
        db.delete("desktop_item", "path = ?", new String[]{path});
        db.delete("desktop_item_landscape", "path = ?", new String[]{path});
    }

    public Map<String, Point> loadPositions(boolean isPortrait) {
        Map<String, Point> pathIndex = new HashMap<>();
        Point point;
        String table = isPortrait ? "desktop_item" : "desktop_item_landscape";
        Cursor cursor = db.query(table, null,
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            point = new Point(cursor.getInt(cursor.getColumnIndex("x")),
                    cursor.getInt(cursor.getColumnIndex("y")));
            // path is unique in each table, so every key appears once in the map.
            pathIndex.put(cursor.getString(cursor.getColumnIndex("path")), point);
        }
        cursor.close();
        return pathIndex;
    }

    public void insertItem(String path, int x, int y, boolean isPortrait) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("x", x);
        values.put("y", y);
        String table = isPortrait ? "desktop_item" : "desktop_item_landscape";
        // Because path is unique, inserting a path already in this table fails and keeps the old
        // row. SQLiteDatabase.insert reports this by returning -1 rather than throwing.
        db.insert(table, null, values);
    }

    public void replaceAll(List<String> paths, Map<String, Point> pathIndex, boolean isPortrait) {
        db.beginTransaction();
        try {
            if (paths != null) {
                // Removes each listed path from both orientations before the new positions are
                // written to the requested one.
                for (String path : paths) {
                    deleteByPath(path);
                }
            }
            if (pathIndex != null) {
                for (String path : pathIndex.keySet()) {
                    insertItem(path, pathIndex.get(path).x, pathIndex.get(path).y, isPortrait);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void replaceItem(String path, int x, int y, boolean isPortrait) {
        ContentValues values = new ContentValues();
        values.put("path", path);
        values.put("x", x);
        values.put("y", y);
        String table = isPortrait ? "desktop_item" : "desktop_item_landscape";
        // replace deletes any row with the same path before inserting, so this acts as an upsert.
        db.replace(table, null, values);
    }

    public void updatePosition(String path, int x, int y, boolean isPortrait) {
        ContentValues values = new ContentValues();
        values.put("x", x);
        values.put("y", y);
        String table = isPortrait ? "desktop_item" : "desktop_item_landscape";
        // Changes nothing when the path has no row, and creates no row.
        db.update(table, values, "path = ?", new String[]{path});
    }

    public void updatePath(String oldName, String newName) {
        ContentValues values = new ContentValues();
        values.put("path", newName);
        db.update("desktop_item", values, "path = ?", new String[]{oldName});
        db.update("desktop_item_landscape", values, "path = ?", new String[]{oldName});
    }
}
