/*
 * Registers for the shutdown broadcast on the given context and sets a process-wide flag when it
 * arrives.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Notes that the device is shutting down, so ErrorDialog shows no more errors (tasks fail while the
 * storage goes away). Call register() and unregister() as a pair.
 */
public class ReceiverShutDown extends BroadcastReceiver {
    public static boolean isShuttingDown;
    public Context context;

    public ReceiverShutDown(Context context) {
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is static and only ever set to true here, so it stays set for the rest of the
        // process.
        isShuttingDown = true;
    }

    public Intent register() {
        return context.registerReceiver(this, new IntentFilter(Intent.ACTION_SHUTDOWN));
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }
}
