/*
 * Adds app shortcuts to the persisted "SHORT_LIST" set when a launcher broadcast arrives, and
 * reloads the controller's current root for the pre-shortcut action. The constructor builds the
 * filter with both actions. register and unregister both use the constructor's context, so they
 * must be paired on it.
 */
package com.melsavio.filemanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.melsavio.launcher.Launcher;

import app.util.PreferenceStore;

import app.launcher.LauncherFragment;

import app.ui.callbacks.BrowserView;

import java.util.HashSet;
import java.util.Set;

import app.storage.StorageConfig;
import app.broadcast.LocalBroadcasts;

public class ReceiverAppShortcut extends BroadcastReceiver {

    public IntentFilter filter = new IntentFilter();
    public Context context;
    public BrowserView controller;

    public ReceiverAppShortcut(Context context, BrowserView controller) {
        this.context = context;
        this.controller = controller;
        filter.addAction("Laucher.broadcast.action.ADDAPPSHORTCUT");
        filter.addAction("Laucher.broadcast.action.ADDPRESHORTCUT");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("Laucher.broadcast.action.ADDAPPSHORTCUT")) {
            String pkgName = intent.getStringExtra("pkgName");
            String className = intent.getStringExtra("className");
            int userId = intent.getIntExtra("userId", 0);
            // An entry is the bare package name, or pkgName + ":-:" + className + ":!:" + userId;
            // for example, package com.x, class .Main and user 0 give "com.x:-:.Main:!:0".
            String name = pkgName;
            if (!TextUtils.isEmpty(className)) {
                name = pkgName + ":-:" + className + ":!:" + userId;
            }
            int pointX = intent.getIntExtra("point_x", -1);
            int pointY = intent.getIntExtra("point_y", -1);
            boolean isDirty = false;
            // Reads through the constructor's context rather than the context passed to onReceive,
            // because the Launcher check below needs that context.
            Set<String> ss = PreferenceStore.getStringSetWithMigration(this.context, "SHORT_LIST");
            if (ss == null) {
                ss = new HashSet<>();
            }
            // When a class name is given, an existing bare entry for the package is replaced by
            // the more specific entry.
            if (!name.equals(pkgName) && ss.contains(pkgName)) {
                ss.remove(pkgName);
                isDirty = true;
            }
            if (!ss.contains(name)) {
                ss.add(name);
                isDirty = true;
            }
            // The set is written, and the refresh sent, only when it actually changed, so a
            // repeated broadcast for the same shortcut does nothing.
            if (isDirty) {
                PreferenceStore.putStringSet(this.context, "SHORT_LIST", ss);
                // A shortcut is placed at the given point only when point_x is positive (its
                // default is -1) and the context is the Launcher; the cast assumes the Launcher's
                // current fragment is a LauncherFragment.
                if (pointX > 0 && this.context instanceof Launcher) {
                    Launcher launcher = (Launcher) this.context;
                    LauncherFragment launcherFragment = (LauncherFragment) launcher.getCurrentFragment();
                    launcherFragment.addShortcut(name, pointX, pointY);
                }
                LocalBroadcasts.sendRefresh(StorageConfig.desktopDir, false);
            }
        } else if (action.equals("Laucher.broadcast.action.ADDPRESHORTCUT")) {
            if(controller != null) {
                controller.showItem(controller.getRootItem(), false);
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
