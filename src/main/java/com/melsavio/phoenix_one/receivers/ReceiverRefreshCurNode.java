/*
 * Turns a refresh-current-node broadcast into a Task posted to the EventBus primary target,
 * carrying the target as a path. Intents with another action or no data are ignored.
 */
package com.melsavio.phoenix_one.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.event.EventBus;

import app.event.Task;

public class ReceiverRefreshCurNode extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.melsavio.filemanager.refresh.curnode".equals(action)) {
            Uri data = intent.getData();
            if (data != null) {
                String path;
                String scheme = data.getScheme();
                if (scheme != null && "file".equals(scheme)) {
                    path = data.getPath();
                } else {
                    path = intent.getDataString();
                }
                EventBus.getInstance().postToPrimary(new Task(path));
                Log.d("applog", "ReceiverRefreshCurNode : onReceive: ");
            }
        }
    }
}
