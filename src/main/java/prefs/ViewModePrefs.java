/*
 * A thin wrapper over PreferenceStore that stores one int per folder key under the prefix
 * "VIEW:MODE:"; a key /sdcard/Download becomes VIEW:MODE:/sdcard/Download. getInstance builds a
 * new object on every call, holding only the application context.
 */
package prefs;

import android.content.Context;

import app.util.PreferenceStore;

/**
 * The phone content page's layout per folder key: 1 detail, 2 grid, 3 list, 4 double line. A
 * folder with no stored mode uses the double-line layout the page starts with.
 */
public class ViewModePrefs {
    public Context context;

    public ViewModePrefs(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ViewModePrefs getInstance(Context context) {
        return new ViewModePrefs(context);
    }

    public void setMode(String key, int mode) {
        PreferenceStore.putInt(context, "VIEW:MODE:" + key, mode);
    }

    public int getMode(String key) {
        return PreferenceStore.getInt2(context, "VIEW:MODE:" + key, 4);
    }
}
