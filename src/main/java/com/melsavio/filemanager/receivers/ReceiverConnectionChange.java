/*
 * Reacts to connectivity changes for a ClassicalFragment. It first refreshes the fragment's server
 * address, then cancels all TaskManager tasks when Wi-Fi is down while mobile data is up. The
 * receiver is registered on the fragment's host activity, so unregister must be given that same
 * context.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.classic.ClassicalFragment;

import app.util.UsageStats;

import app.task.TaskManager;

public class ReceiverConnectionChange extends BroadcastReceiver {
    public ClassicalFragment callback;
    public IntentFilter filter;

    public ReceiverConnectionChange(ClassicalFragment callback) {
        this.callback = callback;
        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The server address is updated on every connectivity broadcast, before and regardless of
        // the network state checks.
        callback.updateServerAddress();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A network type that reports no info counts as DISCONNECTED.
        NetworkInfo.State wifiState = NetworkInfo.State.DISCONNECTED;
        if (wifiInfo != null) {
            wifiState = wifiInfo.getState();
        }
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo.State mobileState = NetworkInfo.State.DISCONNECTED;
        if (mobileInfo != null) {
            mobileState = mobileInfo.getState();
        }
        // Only this exact pair of states cancels tasks; a transitional state such as Wi-Fi
        // CONNECTING or DISCONNECTING with mobile CONNECTED leaves them running.
        if (wifiState == NetworkInfo.State.DISCONNECTED && mobileState == NetworkInfo.State.CONNECTED) {
            // Wi-Fi is down while mobile data is up.
            TaskManager.getInstance(context).cancelAll();
        } else {
            UsageStats.noop();
        }
    }

    public Intent register() {
        return callback.getHostActivity().registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
    }
}
