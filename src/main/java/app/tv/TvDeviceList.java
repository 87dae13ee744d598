package app.tv;

import android.content.Context;
import android.util.Log;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

public class TvDeviceList {
    public static final String TAG = "r4.c";
    public static List<String> devices;

    /**
     * Fills the static devices list from the keys of the tv_devices raw properties resource on its
     * first successful call. Synchronization keeps concurrent callers from loading it twice.
     */
    public synchronized static void loadDevices() {
        Context context = FileManagerApplication.getInstance().getApplicationContext();
        // A failed resource load leaves devices null, so the next call retries. After assignment
        // the list is kept as is.
        if (devices == null) {
            try {
                Properties props = new Properties();
                props.load(context.getResources().openRawResource(R.raw.tv_devices));
                devices = new ArrayList<>(props.size());

                // Values in the properties file are ignored, and key order is whatever the
                // Properties table enumerates.
                Enumeration<Object> keys = props.keys();
                while (keys.hasMoreElements()) {
                    try {
                        String mimeType = (String) keys.nextElement();
                        devices.add(mimeType);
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
