/*
 * Thin static wrappers over one private SharedPreferences file named by prefsName. Every write
 * uses commit, so it runs synchronously and returns whether the value was stored. Reads return the
 * given default, or null, when the key is absent.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The newer preference file. PreferenceStore moves its strings and string sets here on first read.
 */
public class PrefsUtils {
    /**
     * Not final: changing it points every later call at another file.
     */
    public static String prefsName = "FileManagerPrefs";

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static boolean setString(Context context, String key, String value) {
        return prefs(context).edit().putString(key, value).commit();
    }

    /**
     * Returns a copy, so callers may change the set and write it back.
     */
    public static Set<String> getStringSet(Context context, String key) {
        Set<String> set = prefs(context).getStringSet(key, null);
        // A null result means the key is absent, not that the set is empty.
        return set == null ? null : new HashSet<>(set);
    }

    public static boolean setStringSet(Context context, String key, Set<String> values) {
        // Stores the values as passed; reading them back through getStringSet gives a copy.
        return prefs(context).edit().putStringSet(key, values).commit();
    }

    public static boolean exists(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static int getInt(Context context, String key, int defValue) {
        // getInt throws ClassCastException if the key holds a value of another type.
        return prefs(context).getInt(key, defValue);
    }

    public static boolean putInt(Context context, String key, int value) {
        return prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        return prefs(context).edit().putBoolean(key, value).commit();
    }
}
