/*
 * Receiver that forwards two local refresh broadcasts to the home fragment. The navigation action
 * reloads its directory adapter, and the scan action hands the scan extras to
 * onRecentVisibilityChanged. Callers register it with the filter from createIntentFilter, which
 * lists exactly those two actions.
 */
package com.melsavio.phone.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.phone.fragment.FragmentPhoneHome;

public class ReceiverPhoneHomeRefresh extends BroadcastReceiver {

    public FragmentPhoneHome fragment;

    public ReceiverPhoneHomeRefresh(FragmentPhoneHome fragment) {
        this.fragment = fragment;
    }

    public static IntentFilter createIntentFilter(){
        IntentFilter intentFilter = new IntentFilter();
        //用于刷新导航的广播
        intentFilter.addAction("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
        intentFilter.addAction("INTENT_ACTION_REFRESH_FROM_SCAN");
        return intentFilter;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts that arrive without a fragment are dropped, whatever their action.
        if (fragment == null) {
            return;
        }
        if (action.equals("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH")) {
            fragment.refreshDirsAdapter();
        } else if(action.equals("INTENT_ACTION_REFRESH_FROM_SCAN")) {
            // Missing extras default to false and 0 before being handed on.
            boolean endKey = intent.getBooleanExtra("IS_END_KEY", false);
            int type = intent.getIntExtra("SOURCE_TYPE_KEY", 0);
            fragment.onRecentVisibilityChanged(endKey, type);
        }
    }

}
