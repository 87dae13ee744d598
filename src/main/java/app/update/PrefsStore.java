/*
 * Reads and writes string values in one private SharedPreferences file named by prefsName;
 * UpdateUtils keeps its mid and channel caches here.
 */
package app.update;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public static String prefsName = "PhoenixCommon";

    public static String getString4(Context context, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded, so the calling
        // thread waits for the disk.
        return editor.commit();
    }
}
