/*
 * Numbers and booleans live in the private SharedPreferences file named by prefsName and are
 * written with commit, which blocks and returns success. Strings and string sets are kept by
 * PrefsUtils. On a miss, reads copy any value still in the old preferences file into PrefsUtils
 * and delete the old key. Writes delete the old key first so it cannot be copied back later.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 读写工具，字符串数据读取时迁移到 PrefsUtils 存储
 */
public class PreferenceStore {
    /**
     * Name of the SharedPreferences file that every raw read, write and remove here opens.
     */
    public static String prefsName = "PhoenixCommon";

    public static int getInt2(Context context, String key, int defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);
    }

    public static float getFloat2(Context context, String key, float defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getFloat(key, defaultValue);
    }

    public static long getLong2(Context context, String key, long defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Returns null when neither store has the key.
     */
    public static String getString2(Context context, String key) {
        return getStringWithMigration(context, key, null);
    }

    /**
     * An empty set from PrefsUtils counts as a miss. For example, if PrefsUtils has nothing and
     * the old file holds {a, b}, the set is copied over, the old key removed, and {a, b} returned.
     * When both are empty, the PrefsUtils result is returned as is.
     */
    public static Set<String> getStringSetWithMigration(Context context, String key) {
        Set<String> result = PrefsUtils.getStringSet(context, key);
        if (result == null || result.isEmpty()) {
            Set<String> rawResult = getRawStringSet(context, key);
            if (rawResult == null || rawResult.isEmpty()) {
                return result;
            }

            PrefsUtils.setStringSet(context, key, rawResult);
            remove(context, key);
            return rawResult;
        }
        return result;
    }

    public static Set<String> getRawStringSet(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Gives an empty set, not null, when the key is absent.
        return prefs.getStringSet(key, new HashSet<String>());
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();     // 获取编辑器
        editor.putInt(key, value);                  // 存入键值对
        // commit writes synchronously, and its boolean becomes this method's result.
        return editor.commit();
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        // Removing the old key first keeps a later read from migrating an outdated value over this
        // one.
        remove(context, key);
        return PrefsUtils.setString(context, key, value);
    }

    public static String getStringWithMigration(Context context, String key,
                                                String defValue) {
        // For example, if PrefsUtils lacks key "k" and the old file holds "x", "x" is copied to
        // PrefsUtils, the old "k" is deleted, and "x" returned. Later reads then hit PrefsUtils
        // directly.
        String result = PrefsUtils.getString(context, key, null);
        if (result == null) {
            result = getRawString(context, key);
            if (result == null) {
                return defValue;
            } else {
                PrefsUtils.setString(context, key, result);
                remove(context, key);
                return result;
            }
        } else {
            return result;
        }
    }

    public static String getRawString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    public static boolean putStringSet(Context context, String key, Set<String> values) {
        remove(context, key);
        return PrefsUtils.setStringSet(context, key, values);
    }

    public static boolean remove(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Checks existence in PrefsUtils but deletes only from the raw file. The result is true only
     * when PrefsUtils had the key and the raw remove committed, and the remove runs either way.
     */
    public static boolean removeExisting(Context context, String key) {
        boolean result = PrefsUtils.exists(context, key);
        result = remove(context, key) && result;
        return result;
    }

    /**
     * Returns -1 when the key is absent.
     */
    public static int getIntDefault(Context context, String key) {
        return getInt2(context, key, -1);
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBooleanDefault(Context context, String key) {
        return getBoolean2(context, key, false);
    }

}
