/*
 * Declares a broadcast receiver whose onReceive takes no action for any intent.
 */
package com.melsavio.phoenix_one.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

    }
}
