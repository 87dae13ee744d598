/*
 * Watches package install, replace and removal broadcasts and passes them to whichever target it
 * was built for: a content fragment or an app list view. Both constructors build the same filter
 * and store one target, leaving the other null. register and unregister both use the stored
 * context, so unregister must follow a successful register on that same context.
 */
package com.melsavio.television.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsavio.phone.fragment.ContentFragment;
import com.melsavio.phone.fragment.FragmentPhoneContent;
import com.melsavio.television.essapp.EssContract;

public class TVReceiverPackageChange extends BroadcastReceiver {
    public Context context;
    public IntentFilter filter = new IntentFilter();
    public ContentFragment fragment;
    public EssContract.EssAppView appView;

    public TVReceiverPackageChange(Context context, ContentFragment fragment) {
        this.context = context;
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, so without this data scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        this.fragment = fragment;
    }

    public TVReceiverPackageChange(Context context, EssContract.EssAppView view) {
        this.context = context;
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        this.appView = view;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only removals reach the fragment; additions and replacements go only to the app view
        // below.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            if (fragment != null && fragment instanceof FragmentPhoneContent) {
                ((FragmentPhoneContent) fragment).onRefresh();
            } else if (fragment != null) {
                // Phoenix One's content page lists its folder again the same way.
                fragment.modeController.setSelectionEnabled(true);
            }
        }
        if (appView != null) {
            // The broadcast data is a package: URI, and its scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            if (packageName != null) {
                // The flag is true only for additions, so replacements and removals both pass
                // false.
                appView.refreshItem(packageName, action.equals(Intent.ACTION_PACKAGE_ADDED));
            }
        }
    }

    public Intent register() {
        // Returns the current sticky broadcast that matches the filter, or null when there is
        // none.
        return context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }
}
