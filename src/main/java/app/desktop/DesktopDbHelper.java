/*
 * Opens the app's SQLite database and creates two tables with the same layout, one for portrait
 * and one for landscape, each mapping a unique path to x and y integers. Both create statements
 * run inside one transaction that commits only if both of them succeed.
 */
package app.desktop;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DesktopDbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "launcher.db";
    private static final int VERSION = 6;
    private static final String TABLE = "desktop_item";

    public DesktopDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            db.execSQL("create table if not exists desktop_item( "
                    + "_id integer primary key autoincrement, "
                    + "path varchar(200) unique, "
                    + "x integer, "
                    + "y integer);");
            db.execSQL("create table if not exists desktop_item_landscape( "
                    + "_id integer primary key autoincrement, "
                    + "path varchar(200) unique, "
                    + "x integer, "
                    + "y integer);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only desktop_item is dropped here. onCreate then recreates it empty, while
        // desktop_item_landscape keeps its rows because it is created only if absent.
        String sql = String.format("DROP TABLE IF EXISTS %s", TABLE);
        db.execSQL(sql);
        onCreate(db);
    }

}
