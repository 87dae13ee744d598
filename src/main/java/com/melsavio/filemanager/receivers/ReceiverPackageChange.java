/*
 * Keeps the persisted desktop shortcut sets in step with package installs and removals. A removal
 * collects matching "SHORT_LIST" entries into removedShortcuts and schedules applyPendingChanges
 * one second later. An add or replace arriving in that window moves the package's entries into
 * updatedPackages so they survive, which stops an upgrade that is delivered as remove then add
 * from deleting the shortcut. For packages in DownloadShortcutFile.packageNames, a separate
 * "SHORT_NEEDDOWNLOAD_LIST" records removed packages, and a reinstall puts them back into
 * "SHORT_LIST".
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.melsavio.filemanager.FileManagerApplication;

import app.util.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

import compat.ReflectUtil;

import app.desktop2.ShortcutFile;
import app.desktop2.DownloadShortcutFile;

import app.broadcast.LocalBroadcasts;
import app.storage.StorageConfig;

public class ReceiverPackageChange extends BroadcastReceiver {

    public Context context;
    public IntentFilter filter = new IntentFilter();
    /**
     * Shortcut entries waiting to be deleted from "SHORT_LIST" when the delayed message runs.
     */
    public Set<String> removedShortcuts = new HashSet<>();
    /**
     * Entries from removedShortcuts whose package came back before the deletion ran.
     */
    public Set<String> updatedPackages = new HashSet<>();
    public boolean needsRefresh;
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    applyPendingChanges();
                    break;
            }
        }
    };

    /**
     * Converts a uid to its user id through a reflective call to UserHandle.getUserId; on Android,
     * uid 1010123 gives user 10.
     */
    public final int getUserId(int uid) {
        return (Integer) ReflectUtil.invokeStatic("android.os.UserHandle", "getUserId",
                new Class[]{int.class}, new Object[]{uid});
    }

    public ReceiverPackageChange(Context context) {
        this.context = context;
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
    }

    public void applyPendingChanges() {
        // Subtracting updatedPackages first spares reinstalled packages: with removed {com.x,
        // com.y} and updated {com.x}, only com.y is deleted.
        removedShortcuts.removeAll(updatedPackages);
        updatedPackages.clear();
        if (removedShortcuts.size() > 0) {
            Set<String> ss = PreferenceStore.getStringSetWithMigration(context, "SHORT_LIST");
            ss.removeAll(removedShortcuts);
            PreferenceStore.putStringSet(context, "SHORT_LIST", ss);
            removedShortcuts.clear();
        }
        // needsRefresh is set whenever a removal queues entries, so the desktop is refreshed once
        // per batch even if every entry was spared.
        if (needsRefresh) {
            LocalBroadcasts.sendRefresh(StorageConfig.desktopDir, false);
            needsRefresh = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            Uri uri = intent.getData();
            String pkgName = uri.getSchemeSpecificPart();
            int userId = getUserId(intent.getIntExtra(Intent.EXTRA_UID, 0));
            // A removed package from the download-shortcut list is recorded as needing download,
            // only when that feature is enabled.
            if (FileManagerApplication.isNdShortcutEnabled() && DownloadShortcutFile.packageNames.contains(pkgName)) {
                Set<String> ss = PreferenceStore.getStringSetWithMigration(this.context, "SHORT_NEEDDOWNLOAD_LIST");
                if (ss != null) {
                    if (!ss.contains(pkgName)) {
                        ss.add(pkgName);
                        PreferenceStore.putStringSet(this.context, "SHORT_NEEDDOWNLOAD_LIST", ss);
                    }
                } else {
                    ss = new HashSet<>();
                    ss.add(pkgName);
                    PreferenceStore.putStringSet(this.context, "SHORT_NEEDDOWNLOAD_LIST", ss);
                }
            }
            // Class-qualified entries match when they start with pkgName + ":-:" and their parsed
            // user id equals the removal's user, while bare entries must equal the package name
            // exactly; for example, "com.x:-:.Main:!:10" matches a removal of com.x for user 10.
            Set<String> ss = PreferenceStore.getStringSetWithMigration(this.context, "SHORT_LIST");
            if (ss != null) {

                for (String n : ss) {
                    if (n.contains(":-:")) {
                        if (n.startsWith(pkgName + ":-:") && userId == ShortcutFile.parseFlags(n)) {
                            removedShortcuts.add(n);
                        }
                    } else {
                        if (pkgName.equals(n)) {
                            removedShortcuts.add(n);
                        }
                    }
                }
                if (removedShortcuts != null && removedShortcuts.size() > 0) {
                    // Each removal posts another message without cancelling earlier ones; a later
                    // run finds the sets already emptied and does nothing.
                    handler.sendEmptyMessageDelayed(1, 1000);
                    needsRefresh = true;
                }
            }

        } else if (action.equals(Intent.ACTION_PACKAGE_ADDED)
                || action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            Uri uri = intent.getData();
            String pkgName = uri.getSchemeSpecificPart();
            for (String s : removedShortcuts) {
                // The prefix test covers both the bare entry and the class-qualified entries of
                // the package.
                if (s.startsWith(pkgName)) {
                    updatedPackages.add(s);
                }
            }
            // A reinstalled download-shortcut package leaves the need-download list and is added
            // back to "SHORT_LIST" as a bare entry if it is missing, with a refresh that names it
            // as the path to select.
            if (FileManagerApplication.isNdShortcutEnabled() && DownloadShortcutFile.packageNames.contains(pkgName)) {
                Set<String> ss = PreferenceStore.getStringSetWithMigration(this.context, "SHORT_NEEDDOWNLOAD_LIST");
                if (ss != null && ss.contains(pkgName)) {
                    ss.remove(pkgName);
                    PreferenceStore.putStringSet(this.context, "SHORT_NEEDDOWNLOAD_LIST", ss);
                }
                Set<String> sl = PreferenceStore.getStringSetWithMigration(this.context, "SHORT_LIST");
                if (sl != null && !sl.contains(pkgName)) {
                    sl.add(pkgName);
                    PreferenceStore.putStringSet(this.context, "SHORT_LIST", sl);
                    LocalBroadcasts.sendRefreshWithPath(StorageConfig.desktopDir, false, pkgName);
                }
            }
        }
    }

    public Intent register() {
        return context.registerReceiver(this, filter);
    }

    public void unregister() {
        context.unregisterReceiver(this);
    }
}
