/*
 * Reports whether a network of the given ConnectivityManager type is connected, by asking the
 * system connectivity service; a missing service and a type with no NetworkInfo both give false.
 */
package ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * State of a system setting the Phoenix One header shows, asked by ConnectivityManager network
 * type: 1 (TYPE_WIFI) is true while wifi is connected, 9 (TYPE_ETHERNET) while ethernet is.
 */
public class SettingsState {

    public static boolean query(Context context, int networkType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getNetworkInfo(networkType);
        return info != null && info.isConnected();
    }
}
