/*
 * Shows a task failure in the MainActivity that started the task. The broadcast carries a source
 * id and a serialized exception, and only the activity whose getSourceId equals that id displays
 * the error. The receiver is registered and unregistered on the constructor's activity.
 */
package com.melsavio.filemanager.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.melsavio.filemanager.activities.MainActivity;

import app.util.ErrorHandler;

public class ReceiverCustom extends BroadcastReceiver {

    public IntentFilter filter=new IntentFilter();
    public Activity activity;
    public ReceiverCustom(Activity activity) {
        this.activity=activity;
        filter.addAction("INTENT:ACTION:TASK:FAIL:BROADCAST");

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        if(action.equals("INTENT:ACTION:TASK:FAIL:BROADCAST")) {
            String sourceId= intent.getStringExtra("SOURCE_ID_KEY");
            // A missing or empty source id is ignored, and an activity that is not a MainActivity
            // never shows the error.
            if(!TextUtils.isEmpty(sourceId)) {
                if(activity instanceof MainActivity && ((MainActivity)activity).getSourceId().equals(sourceId)) {
                    // The exception travels as a Serializable extra and is cast back to Exception
                    // before being handed to ErrorHandler.
                    Exception exception= (Exception) intent.getSerializableExtra("KEY:EXCEPTION");
                    ErrorHandler.showError(activity,exception);
                }
            }
        }


    }

    public Intent register() {
        // The task-failure broadcast comes from this app only.
        if (Build.VERSION.SDK_INT >= 33) {
            return activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        // Before API 33 the flags overload is unavailable, so the plain two-argument registration
        // is used.
        return activity.registerReceiver(this,filter);
    }

    public void unregister() {
        activity.unregisterReceiver(this);
    }
}
