/*
 * Logs each received intent and calls the optional MediaStateListener held in the public listener
 * field; with no listener set, the broadcast is only logged.
 */
package com.melsavio.phoenix_one.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.Logger2;

public class ReceiverMediaStates extends BroadcastReceiver {

    public static interface MediaStateListener {
        void onStateChanged();
    }

    public static final String TAG = ReceiverMediaStates.class.getName();
    public MediaStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.debug(TAG, intent.toString());
        if (listener != null) {
            listener.onStateChanged();
        }
    }
}
