/*
 * Forwards a local navigation-refresh broadcast to the home fragment it was built with, which
 * reloads its main items. Other actions are ignored, and so is everything once the listener is
 * null.
 */
package com.melsavio.television.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ui.home.HomeFragment;

public class ReceiverTelevisionHomeRefresh extends BroadcastReceiver {
    /**
     * Public and mutable, so setting it to null turns the receiver into a no-op without
     * unregistering it.
     */
    public HomeFragment listener;

    public ReceiverTelevisionHomeRefresh(HomeFragment listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (listener == null) {
            return;
        }
        if (action.equals("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH")) {
            listener.reloadMainItems();
        }
    }
}
