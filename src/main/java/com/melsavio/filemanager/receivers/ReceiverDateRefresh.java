/*
 * Listens for clock changes on behalf of the Launcher and refreshes the launcher fragment's
 * shortcuts while that fragment is showing; other fragments are left alone.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.launcher.Launcher;

import app.launcher.LauncherFragment;

/**
 * Redraws the desktop's calendar shortcut when the date, time or time zone changes, so its icon
 * shows the current day. Call register() and unregister() as a pair.
 */
public class ReceiverDateRefresh extends BroadcastReceiver {
    public Launcher launcher;
    public IntentFilter filter = new IntentFilter();

    public ReceiverDateRefresh(Launcher launcher) {
        this.launcher = launcher;
        // The three actions share one filter, so a single registration covers date, clock and zone
        // changes.
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (launcher.getCurrentFragment() instanceof LauncherFragment) {
            ((LauncherFragment) launcher.getCurrentFragment()).refreshShortcuts();
        }
    }

    public Intent register() {
        return launcher.registerReceiver(this, filter);
    }

    public void unregister() {
        // Throws IllegalArgumentException if this receiver is not registered with the launcher.
        launcher.unregisterReceiver(this);
    }
}
