/*
 * Sets up process-wide state when the app starts: the static instance that helpers read, two
 * executors and a cursor flag, followed by a fixed run of loaders and installers on the main
 * thread. The ad methods show nothing, and an interstitial request returns straight to the
 * caller's dismissal callback.
 */
package com.melsavio.filemanager;

import android.app.Activity;
import android.app.Application;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.desktop2.SystemAppFolder;
import app.storage.StorageConfig;
import app.tv.TvDeviceBlacklist;
import app.tv.TvDeviceList;
import app.util.AssetInstaller;
import app.util.DeviceUtils;
import app.util.DisplayUtils;
import app.util.PreferenceStore;
import app.util.UsageStats;
import app.util.WifiShareMigrator;

/**
 * The application: holds the instance every static helper reads, the shared executors, and runs
 * the start-up loaders. No ad service exists here: the ad calls are a plain stand-in that shows
 * nothing (an interstitial reports at once that it was dismissed).
 */
public class FileManagerApplication extends Application {
    public static FileManagerApplication instance;

    /**
     * Folder listings run one after another; thumbnails use one thread per processor.
     */
    public static Executor workerExecutor = Executors.newSingleThreadExecutor();
    /**
     * The pool always has at least two threads: a one-processor device still gets 2, and an
     * eight-processor device gets 8.
     */
    public static Executor cpuExecutor = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()));

    /**
     * The resize cursor is shown only on Phoenix OS, where a mouse drives the desktop.
     */
    public static boolean hoverCursorEnabled;

    public static FileManagerApplication getInstance() {
        return instance;
    }

    /**
     * Shortcuts of apps still to be downloaded exist only on Phoenix OS.
     */
    public static boolean isNdShortcutEnabled() {
        return DeviceUtils.hasPhoenixService();
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate and the loaders so that code they call can already use
        // getInstance().
        instance = this;
        super.onCreate();
        hoverCursorEnabled = DeviceUtils.isPhoenixMode();
        TvDeviceBlacklist.loadBlacklist();
        TvDeviceList.loadDevices();
        UsageStats.loadCloseStatistics();
        DisplayUtils.initScreenMetrics(this);
        StorageConfig.initStorageDirectories(this);
        // The system's default desktop apps are read once, on the first start.
        if (PreferenceStore.getBoolean2(this, AssetInstaller.firstInstallKey, true)) {
            SystemAppFolder.loadSystemDefaultApps();
            SystemAppFolder.loadSystemDownloadApps();
        }
        new AssetInstaller(this).installAssets();
        new WifiShareMigrator().migrateWifiShare();
    }

    public interface AdCallback {
        void onNotReady();

        void onDismissed();
    }

    public void showInterstitialAd(Activity activity, AdCallback callback) {
        // Calls onDismissed synchronously, before this method returns; onNotReady is never called.
        callback.onDismissed();
    }

    public void skipNextAppOpenAd() {
    }
}
