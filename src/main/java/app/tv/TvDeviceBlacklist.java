/*
 * Loads the keys of the tv_device_blacklist raw properties resource into the static blacklist
 * list, at most once. The method is synchronized, so concurrent first calls load the list only
 * once.
 */
package app.tv;

import android.content.Context;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class TvDeviceBlacklist {
    public static final String TAG = "r4.b";
    public static List<String> blacklist;

    public synchronized static void loadBlacklist() {
        Context context = FileManagerApplication.getInstance().getApplicationContext();
        // The list stays null if loading the resource fails, so a later call tries again. Once the
        // list is assigned, it is never reloaded.
        if (blacklist == null) {
            try {
                Properties props = new Properties();
                props.load(context.getResources().openRawResource(R.raw.tv_device_blacklist));
                // The list is assigned before it is filled, so an exception while filling leaves a
                // partial list that is never reloaded.
                blacklist = new ArrayList<>(props.size());

                // Only the property keys are kept and their values are ignored. Properties
                // enumerates keys in no fixed order, so the list need not follow the file's order.
                Enumeration<Object> keys = props.keys();
                while (keys.hasMoreElements()) {
                    try {
                        String mimeType = (String) keys.nextElement();
                        blacklist.add(mimeType);
                    } catch (Exception ignored) {
                        // Ignore and continue looping
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Fail to load mime types raw file.", e);
            }
        }
    }
}
