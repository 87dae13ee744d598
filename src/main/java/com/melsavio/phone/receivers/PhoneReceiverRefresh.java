/*
 * Broadcast receiver that, on the media database refresh action, turns off selection in the given
 * node manager when its selected item is refreshable. The filter is built in the constructor.
 * register must run before unregister, because the platform rejects unregistering a receiver that
 * is not registered.
 */
package com.melsavio.phone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.filelist.NodeManager;

public class PhoneReceiverRefresh extends BroadcastReceiver {

    public IntentFilter intentFilter = new IntentFilter();
    public Context context;
    public NodeManager refreshListener;

    public PhoneReceiverRefresh(Context context, NodeManager refreshListener) {
        this.context = context;
        this.refreshListener = refreshListener;
        intentFilter.addAction("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE")) {
            if (refreshListener == null || refreshListener.getSelectedItem() == null) {
                return;
            }
            // A selected item that is not refreshable leaves selection unchanged.
            if (refreshListener.getSelectedItem().isRefreshable()) {
                refreshListener.setSelectionEnabled(false);
            }
        }
    }

    public Intent register(){
      // The media database broadcast comes from this app only.
      if (Build.VERSION.SDK_INT >= 33) {
        // Returns the current sticky intent matching the filter, or null when there is none.
        return this.context.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
      }
      return this.context.registerReceiver(this, intentFilter);
    }

    public void unregister(){
      this.context.unregisterReceiver(this);
    }
}
