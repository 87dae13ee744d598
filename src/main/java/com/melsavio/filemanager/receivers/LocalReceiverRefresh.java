/*
 * Routes four in-app refresh broadcasts to a ClassicalFragment: reload the listing with a
 * selection, show a scan results page, resize the navigation node list, or reapply the view mode.
 * createIntentFilter supplies exactly the actions that onReceive handles. onReceive reads each
 * action's extras and forwards them to the fragment, and ignores everything once callback is null.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.classic.ClassicalFragment;

import java.util.ArrayList;

import app.desktop2.DownloadShortcutFile;
import app.desktop2.FileNode;

public class LocalReceiverRefresh extends BroadcastReceiver {
    public ClassicalFragment callback;

    public LocalReceiverRefresh(ClassicalFragment callback) {
        this.callback = callback;
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("INTENT_ACTION_LOCAL_REFRESH");
        filter.addAction("INTENT_ACTION_REFRESH_FROM_SCAN");
        filter.addAction("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
        filter.addAction("INTENT_ACTION_LOCAL_ADJUST_VIEW_TYPE");
        return filter;
    }

    /**
     * A refresh URI matches when it is "ProxyHome", equals the root node's key, or is
     * "REFRESH_KEY_CATEGORY" while the root is virtual; a null URI never matches. For example,
     * "REFRESH_KEY_CATEGORY" with a non-virtual root does not match.
     */
    public final boolean isRefreshTarget(String refreshUri, FileNode item) {
        if (refreshUri == null) {
            return false;
        }
        return refreshUri.equals("ProxyHome")
                || refreshUri.equals(item.getKey())
                || (refreshUri.equals("REFRESH_KEY_CATEGORY") && item.getVirtual());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // callback is a public field that can be cleared, which turns every broadcast into a
        // no-op.
        if (callback == null) {
            return;
        }
        String action = intent.getAction();
        if (action.equals("INTENT_ACTION_LOCAL_REFRESH")) {
            FileNode item = callback.getRootItem();
            if (item == null) {
                return;
            }
            boolean isRefreshNavigation = intent.getBooleanExtra("IS_REFRESH_NAVIGATION_KEY", false);

            // The navigation reload depends only on the extra, and it runs before and regardless
            // of whether the refresh target matches.
            if (isRefreshNavigation) {
                callback.reloadNavigation();
            }
            String refreshUri = intent.getStringExtra("REFRESH_URI_KEY");
            if (isRefreshTarget(refreshUri, item)) {
                // Selected paths that appear in DownloadShortcutFile.packageNames are removed from
                // the fragment's pathSet before navigating; all other paths pass through
                // unchanged.
                ArrayList<String> paths = intent.getStringArrayListExtra("PATHS_TO_SELECT_KEY");
                if(paths.size() > 0) {
                    for(int i=0;i<paths.size();i++) {
                        if(DownloadShortcutFile.packageNames.contains(paths.get(i))) {
                            if(callback.pathSet.contains(paths.get(i))) {
                                callback.pathSet.remove(paths.get(i));
                            }
                        }
                    }
                }
                callback.navigateWithSelection(item, paths);
            }
        } else if (action.equals("INTENT_ACTION_REFRESH_FROM_SCAN")) {
            boolean isEnd = intent.getBooleanExtra("IS_END_KEY", false);
            int sourceType = intent.getIntExtra("SOURCE_TYPE_KEY", 0);
            callback.showPage(isEnd, sourceType);
        } else if (action.equals("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH")) {
            // Each missing extra defaults to -1 before being passed to onNodeListResize.
            int type = intent.getIntExtra("NR_TYPE_KEY", -1);
            int groupId = intent.getIntExtra("NR_GROUP_ID_KEY", -1);
            int childId = intent.getIntExtra("NR_CHILD_ID_KEY", -1);
            callback.onNodeListResize(type, groupId, childId);
        } else if (action.equals("INTENT_ACTION_LOCAL_ADJUST_VIEW_TYPE")) {
            String uri = intent.getStringExtra("REFRESH_URI_KEY");
            FileNode item = callback.getRootItem();
            if (item == null) {
                return;
            }
            // The view mode is reapplied only when the broadcast names the currently shown root.
            if (uri.equals(item.getKey())) {
                callback.applyCurrentViewMode(true);
            }
        }
    }
}
