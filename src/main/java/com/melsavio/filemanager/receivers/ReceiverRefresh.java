/*
 * Refreshes the file browser view and passes finished-cache paths on, for one activity. The
 * constructor stores the activity, view, path listener and fragment, and builds the filter that
 * register() uses with the activity. onReceive branches on the action string and calls back into
 * those stored objects, redrawing the view's current root item through showItem.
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
import app.util.PreferenceStore;

import app.ui.callbacks.PathListener;
import app.ui.callbacks.BrowserView;
import app.classic.ClassicalFragment;

import java.util.HashSet;
import java.util.Set;

public class ReceiverRefresh extends BroadcastReceiver {

    public Activity activity;
    public BrowserView fileFragment;
    public PathListener cacheHandler;
    public ClassicalFragment activityProvider;
    /**
     * Filled once in the constructor and reused by register(), so the actions added there are the
     * ones the receiver is registered for.
     */
    public IntentFilter intentFilter = new IntentFilter();

    public ReceiverRefresh(Activity activity, BrowserView fileFragment, PathListener cacheHandler,ClassicalFragment activityProvider) {
        this.activity = activity;
        this.fileFragment = fileFragment;
        this.cacheHandler = cacheHandler;
        this.activityProvider = activityProvider;
        intentFilter.addAction("INTENT:ACTION:REFRESH");
        intentFilter.addAction("INTENT:ACTION:CACHE:FINISH");
        intentFilter.addAction("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A plain refresh redraws only when the view exists and is visible.
        if (action.equals("INTENT:ACTION:REFRESH")) {
            if (fileFragment != null) {
                if (fileFragment.isVisible()) {
                    // Reload the current root item of the visible file view
                    fileFragment.showItem(fileFragment.getRootItem(), false);
                }
            }
        } else if (action.equals("INTENT:ACTION:TASK:FAIL:BROADCAST")) {
            String sourceId = intent.getStringExtra("SOURCE_ID_KEY");
            // Errors are shown only for tasks started by this host: the intent's SOURCE_ID_KEY
            // must be non-empty and equal the MainActivity's unique id, or the broadcast is
            // ignored.
            if (TextUtils.isEmpty(sourceId) || !((MainActivity) activityProvider.getHostActivity()).getUniqueId().equals(sourceId)) {
                return;
            }
            // The failure travels as a Serializable extra and is handed to ErrorHandler with the
            // stored activity.
            Exception e = (Exception) intent.getSerializableExtra("KEY:EXCEPTION");
            ErrorHandler.showError(activity, e);
        } else if (action.equals("INTENT:ACTION:CACHE:FINISH")) {
            String dstPath = intent.getStringExtra("KEY:CACHE:DST:PATH");
            // A missing or empty destination path is dropped rather than passed to cacheHandler.
            if (!TextUtils.isEmpty(dstPath)) {
                cacheHandler.onPath(dstPath);
            }
        } else if (action.equals("Laucher.broadcast.action.ADDAPPSHORTCUT")){
            String pkgName = intent.getStringExtra("pkgName");
            // The stored package set is read, a null result becomes a new empty set, and the
            // package is added and written back; adding a name already present leaves the set
            // unchanged.
            Set<String> shortListSet = PreferenceStore.getStringSetWithMigration(activity,"SHORT_LIST");
            if (shortListSet == null){
                shortListSet = new HashSet<>();
            }
            shortListSet.add(pkgName);
            PreferenceStore.putStringSet(activity,"SHORT_LIST",shortListSet);
            // Unlike the plain refresh, this redraw does not check visibility.
            if (fileFragment != null){
                fileFragment.showItem(fileFragment.getRootItem(), false);
            }
        } else if (action.equals("INTENT_ACTION_REFRESH_BY_MEDIA_DB_SERVICE")){
            // After media database changes, only a root item whose getVirtual() is true is
            // redrawn.
            if (fileFragment != null && fileFragment.getRootItem() != null){
                if (fileFragment.getRootItem().getVirtual()){
                    fileFragment.showItem(fileFragment.getRootItem(), false);
                }
            }
        }

    }

    public Intent register() {
        // Returns the sticky intent that matches the filter, or null if there is none. The actions
        // are this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 the receiver is registered as not exported; older versions use the
            // two-argument overload.
            return activity.registerReceiver(this, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        return activity.registerReceiver(this, intentFilter);
    }

    public void unregister() {
        // Android throws IllegalArgumentException if this receiver is not currently registered, so
        // calls must pair with register().
        activity.unregisterReceiver(this);
    }

}
