/*
 * Declares a broadcast receiver whose onReceive does nothing with any intent.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverUsbState extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
