/*
 * Keeps on-device configs current for the keys registered through Builder, as a lazily created
 * singleton. Builder.start registers a receiver for screen-on and connectivity broadcasts. Each
 * broadcast received while connected calls refresh. A fetch starts only if none is running and the
 * last successful update is missing, in the future, or more than eight hours old. startFetch posts
 * work to the background thread that calls ConfigFetcher, records the success time, notifies the
 * listeners of each updated key, clears the running flag and runs a pending callback. The static
 * initializer fixes configDir and lastUpdateFile by whether the package name contains "android".
 */
package app.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import com.melsavio.filemanager.FileManagerApplication;

import app.device.NetworkUtils;
import app.update.BackgroundThread;
import app.util.FileUtils;

public class OnlineConfigManager {
    /**
     * 28,800,000 ms is eight hours, the minimum gap between successful fetches unless refreshIfDue
     * bypasses the throttle.
     */
    private static final long MAX_UPDATE_RETRY_INTERVAL = 28800000;
    public static String systemConfigDir = "/data/system/acme/online_config/";
    public static OnlineConfigManager instance = null;
    public static String lastUpdateFile = null;
    /**
     * Read only by the constructor, and only for package names without "android". It must be set
     * before the first getInstance call to have any effect.
     */
    public static String overrideVersionPath = null;
    /**
     * Always ends with a separator, so file names are appended directly.
     */
    public static String configDir;

    /**
     * Holds the keys sent on every fetch, and also serves as the lock for creating the singleton.
     */
    public static final List<String> watchedKeys = new ArrayList<>();
    /**
     * Run after a fetch completes, then cleared, so it runs at most once per assignment.
     */
    public WeakReference<Runnable> pendingCallback;
    public String versionFilePath;
    public Context context;
    public ConcurrentHashMap<String, ArrayList<ConfigListener>> listeners;
    /**
     * -1 means not yet loaded from lastUpdateFile.
     */
    public long lastUpdateTime;
    public ScreenReceiver receiver;
    /**
     * True from the moment a fetch is queued until its work finishes, which stops overlapping
     * fetches.
     */
    public final AtomicBoolean running;
    /**
     * Stays null until the first getVersion call fills it from versionFilePath.
     */
    public ConcurrentHashMap<String, Integer> versions;

    public class ScreenReceiver extends BroadcastReceiver {
        public ScreenReceiver() {
        }

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while offline are ignored, so no fetch is queued without a
            // connection.
            if (!NetworkUtils.isConnected(OnlineConfigManager.this.context)) {
                return;
            }
            OnlineConfigManager.this.refresh();
        }
    }

    /**
     * For package names containing "android" the built-in versions come from a fixed system file.
     * Otherwise they come from overrideVersionPath, or a "version" file in the files directory if
     * that is null.
     */
    public OnlineConfigManager() {
        this.lastUpdateTime = -1L;
        String path;
        if (FileManagerApplication.getInstance().getPackageName().contains("android")) {
            path = "/system/etc/acme_built_in_config_versions.dat";
        } else {
            path = overrideVersionPath;
            if (path == null) {
                path = FileManagerApplication.getInstance().getFilesDir() + File.separator + "version";
            }
        }
        this.versionFilePath = path;
        this.running = new AtomicBoolean(false);
        this.context = FileManagerApplication.getInstance();
    }

    /**
     * The singleton is created under the watchedKeys lock. The second null check stops two racing
     * callers from each building an instance.
     */
    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (watchedKeys) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the cached time when it is positive. Otherwise it parses the first line of
     * lastUpdateFile. A missing or unparseable file gives -1, which isUpdateDue treats as due.
     */
    public final synchronized long readLastUpdateTime() {
        if (this.lastUpdateTime > 0) {
            return this.lastUpdateTime;
        }
        File confFile = new File(lastUpdateFile);
        if (confFile.exists()) {
            try {
                this.lastUpdateTime = Long.valueOf(FileUtils.readFirstLine(lastUpdateFile)).longValue();
                return this.lastUpdateTime;
            } catch (Exception e) {
                return -1L;
            }
        }
        return -1L;
    }

    /**
     * The config directory is created first because lastUpdateFile lives inside it.
     */
    public final synchronized void writeLastUpdateTime(long time) {
        this.lastUpdateTime = time;
        File confDir = new File(configDir);
        if (!confDir.exists()) {
            confDir.mkdirs();
        }
        FileUtils.writeTextFile(lastUpdateFile, String.valueOf(time));
    }

    /**
     * Lists are keyed by config name. Adding the same listener twice for a key is ignored through
     * contains, so each listener is notified once per update.
     */
    public void addListener(String key, ConfigListener listener) {
        if (TextUtils.isEmpty(key) || listener == null) {
            return;
        }
        ArrayList<ConfigListener> listenerList = null;
        if (this.listeners == null) {
            this.listeners = new ConcurrentHashMap<>();
        } else {
            listenerList = this.listeners.get(key);
        }
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            listenerList.add(listener);
            this.listeners.put(key, listenerList);
            return;
        }
        if (listenerList.contains(listener)) {
            return;
        }
        listenerList.add(listener);
    }

    // Built-in versions are read once from lines of the form "<key> <version>"
    public int getVersion(String name) {
        File confFile;
        // The map is created before the file is read, so a missing file or a read error leaves it
        // empty or partial. The file is never read again, and unknown keys return 0.
        if (this.versions == null) {
            this.versions = new ConcurrentHashMap<>();
            if (this.versionFilePath == null || !(confFile = new File(this.versionFilePath)).exists()) {
                return 0;
            }
            FileReader fr = null;
            BufferedReader reader = null;
            try {
                fr = new FileReader(confFile);
                reader = new BufferedReader(fr);
                String line = reader.readLine();
                while (line != null) {
                    String content = line.trim();
                    if (!TextUtils.isEmpty(content)) {
                        // A line "k 12" maps "k" to 12, and extra tokens are ignored. A
                        // non-numeric version throws, which ends the read but keeps the lines
                        // already parsed.
                        String[] info = content.split(" ");
                        if (info != null && info.length >= 2) {
                            this.versions.put(info[0].trim(), Integer.valueOf(info[1].trim()));
                        }
                    }
                    line = reader.readLine();
                }
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (Exception e) {
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        Integer value = this.versions.get(name);
        if (value != null) {
            return value.intValue();
        }
        return 0;
    }

    public void refresh() {
        refreshIfDue(false);
    }

    /**
     * bypassThrottle skips only the eight-hour check. A running fetch or a null context still
     * prevents a new one.
     */
    public void refreshIfDue(boolean bypassThrottle) {
        if (this.running.get()) {
            return;
        }
        if (this.context != null && (bypassThrottle || isUpdateDue())) {
            startFetch();
        }
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        this.receiver = new ScreenReceiver();
        this.context.registerReceiver(this.receiver, filter);
    }

    public final boolean isUpdateDue() {
        long lastTime = readLastUpdateTime();
        if (lastTime < 0) {
            return true;
        }
        long now = System.currentTimeMillis();
        // A stored time later than now counts as due. For example, with a last time of 1,000,000
        // and now at 29,800,001, the gap of 28,800,001 exceeds the interval, so an update is due.
        return now < lastTime || now - lastTime > MAX_UPDATE_RETRY_INTERVAL;
    }

    public final void startFetch() {
        // compareAndSet lets only one caller queue the work. The flag is reset at the end of run.
        if (!this.running.compareAndSet(false, true)) {
            return;
        }
        Runnable callback = new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                VersionedConfig[] updates = ConfigFetcher.fetchConfigs(OnlineConfigManager.this.context, watchedKeys);
                if (updates != null) {
                    // The time is recorded whenever the fetch returns non-null, even an empty
                    // array. A failed request returns null and leaves the throttle open for the
                    // next broadcast.
                    OnlineConfigManager.this.writeLastUpdateTime(System.currentTimeMillis());
                    for (VersionedConfig cfg : updates) {
                        String name = cfg.name;
                        // listeners is null until the first addListener call.
                        ArrayList<ConfigListener> list = OnlineConfigManager.this.listeners != null
                                ? OnlineConfigManager.this.listeners.get(name) : null;
                        if (list != null) {
                            Iterator<ConfigListener> it = list.iterator();
                            while (it.hasNext()) {
                                ConfigListener l = it.next();
                                // Listeners are called on the background thread with the saved
                                // file's path.
                                l.onConfigUpdated(name, cfg.version, cfg.path);
                            }
                        }
                    }
                }
                // The flag is cleared before the pending callback runs, so that callback can start
                // another fetch.
                OnlineConfigManager.this.running.set(false);
                if (OnlineConfigManager.this.pendingCallback != null && OnlineConfigManager.this.pendingCallback.get() != null) {
                    ((Runnable) OnlineConfigManager.this.pendingCallback.get()).run();
                    OnlineConfigManager.this.pendingCallback = null;
                }
            }
        };
        // The fetch goes over the network, so it runs on the background thread.
        BackgroundThread.getHandler().post(callback);
    }

    /**
     * Keys must be added before a fetch reads watchedKeys. start only registers the receiver, so
     * the first fetch waits for a broadcast.
     */
    public static class Builder {
        public Builder addKey(String key) {
            watchedKeys.add(key);
            return this;
        }

        public void start() {
            OnlineConfigManager.getInstance().registerReceiver();
        }
    }

    static {
        // Decided once at class load, so every later use of configDir and lastUpdateFile sees the
        // same paths.
        configDir = FileManagerApplication.getInstance().getPackageName().contains("android") ? systemConfigDir
                : FileManagerApplication.getInstance().getFilesDir().getAbsolutePath() + File.separator;
        lastUpdateFile = configDir + "last_update_time.config";
    }

    public interface ConfigListener {
        void onConfigUpdated(String name, int version, String path);
    }
}
