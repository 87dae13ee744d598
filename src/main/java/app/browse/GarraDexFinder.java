/*
 * Finds SMB servers on the local network and keeps one shared list of them for the whole app. A
 * scan first loads the host list saved in preferences. It then checks each saved server on its own
 * thread and probes up to 256 addresses per /24 block with 32 worker threads that share one atomic
 * index. Workers never change the list themselves: they post add and remove messages to a
 * main-looper handler, which updates the synchronized list, calls the FinderListener, and batches
 * saves and refresh broadcasts. When the last worker ends, finishScan posts the end message and
 * sets finished, so later searches replay the stored list until resetFinished or needRescan forces
 * a new scan.
 */
package app.browse;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melsavio.filemanager.R;

import com.melsavio.filemanager.core.SmbNode;

import app.broadcast.LocalBroadcasts;
import app.desktop2.FileNode;
import app.home.list.NetworkHomeItem;
import app.ui.callbacks.PathDialogListener;
import app.ui.callbacks.TaskHandle;
import app.ui.callbacks.TaskListener;
import app.undo.PingUtils;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.Logger2;
import app.device.NetworkUtils;
import app.util.PreferenceStore;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import jcifs.Config;
import jcifs.netbios.NbtAddress;
import jcifs.smb.SmbFile;

/**
 * Also serves as its own TaskHandle and task/dialog listener: getProgress reports a string
 * resource id, onTaskStarted clears the pause and tries to end the scan, and onTargetChosen merges
 * servers the user picked by hand.
 */
public class GarraDexFinder implements PathDialogListener, TaskListener, TaskHandle {

    /**
     * Created lazily by getInstance, so every screen shares the same list, flags and threads.
     */
    private static GarraDexFinder instance;

    static {
        // Connect and response timeouts in milliseconds, so a silent address costs about 5 s of
        // one worker thread. jcifs reads them when it opens its first connection.
        Config.setProperty("jcifs.smb.client.connTimeout", "5000");
        Config.setProperty("jcifs.smb.client.responseTimeout", "5000");
    }

    /**
     * Checks once without the lock as a fast path, then again inside it, so two callers racing on
     * first use still create one instance.
     */
    public static GarraDexFinder getInstance() {
        if (instance == null) {
            synchronized (GarraDexFinder.class) {
                if (instance == null) {
                    instance = new GarraDexFinder();
                }
            }
        }
        return instance;
    }

    /**
     * needRescan is consumed here, so one request causes one rescan: clearing finished stops
     * startSearch from just replaying the cached list. onSearchBegun fires before startSearch so
     * the listener can show progress first.
     */
    public synchronized void attach(Context context, NetworkHomeItem settings,
                                    FinderListener listener) {
        if (settings.needRescan) {
            resetFinished();
            settings.needRescan = false;
        }
        this.listener = listener;
        if (listener != null) {
            listener.onSearchBegun();
        }
        startSearch(context, settings, true);
    }

    /**
     * The outgoing listener gets onSearchEnded before it is dropped. Later handler messages see a
     * null listener and only send broadcasts.
     */
    public synchronized void detach() {
        if (listener != null) {
            listener.onSearchEnded();
        }
        listener = null;
    }

    /**
     * Returns the live synchronized list, which stays null until the first startSearch gets past
     * the network check.
     */
    public List<FileNode> getServers() {
        return servers;
    }

    public NetworkHomeItem getSettings() {
        return settings;
    }

    public String getHostName(String host) {
        return hostNames == null ? null : hostNames.get(host);
    }

    /**
     * 启动搜索
     */
    public synchronized void startSearch(Context context, NetworkHomeItem settings,
                                         boolean enableProgress) {
        // 无网络连接
        if (DeviceUtils.checkNetworkConnected(context, context.getString(R.string.error_cannot_list))) {
            // Nothing is set up on this early exit, so servers and hostNames stay null if the
            // first call happens with no connection.
            return;
        }
        // Only the first context is kept, as an application context; the handler later passes it
        // to saveServers, independent of the calling screen.
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Settings are taken only from the first call; later arguments are ignored.
        if (this.settings == null) {
            this.settings = settings;
        }
        // Both collections are created together, so hostNames is non-null whenever servers is.
        if (servers == null) {
            servers = Collections.synchronizedList(new ArrayList<FileNode>());
            hostNames = new ConcurrentHashMap<>();
        }
        // Read by the handler: true routes progress to the listener, false turns it into a
        // broadcast. resumeSearch passes false.
        showProgress = enableProgress;
        // 正在搜索，显示结果
        if (scanning) {
            // A scan is already running, so the current list is pushed out instead of starting a
            // second set of threads.
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            return;
        }
        // 已经搜索过了，不需要重新搜索
        if (finished) {
            // The full cached list is replayed, then the end message runs, which also saves and
            // broadcasts completion.
            if (listener != null) {
                listener.onServersReset(servers);
            }
            handler.sendEmptyMessage(MSG_ALL_HOSTS_SCANNED);
            return;
        }
        // reset clears the list and both counters, so a fresh scan starts empty at index 0, before
        // saved servers are loaded back in.
        scanning = true;
        reset();
        // 先加载保存过的网络地址
        if (hasSavedServers(context)) {
            // 已有保存的服务器地址，先加载后再开始搜索
            loadSavedServersAsync(context);
        } else {
            // 没有保存的服务器列表直接开始搜索
            startScan(context);
        }
    }

    public synchronized void resumeSearch(Context context, NetworkHomeItem settings) {
        startSearch(context, settings, false);
    }

    /**
     * Message codes for the main-thread handler; scan threads post these instead of touching the
     * list or listener.
     */
    private static final int MSG_UPDATE_PROGRESS = 1;
    private static final int MSG_ALL_HOSTS_SCANNED = 2;
    private static final int MSG_HOST_ADDED = 3;
    private static final int MSG_HOST_REMOVED = 4;
    private static final int MSG_START_NOTIFY_CALLBACK = 5;

    private Context appContext;
    private NetworkHomeItem settings;
    private List<FileNode> servers = null;
    private ConcurrentHashMap<String, String> hostNames = null;
    /**
     * scanning and paused are read and written together under the nextIndex lock in isIdle and
     * finishScan; finished is volatile because every worker loop checks it.
     */
    private boolean scanning = false;
    private boolean paused = false;
    private volatile boolean finished = false;
    private boolean cancelled = false;
    private FinderListener listener;
    /**
     * Next address slot to claim, shared by all workers; it also serves as the lock for the
     * scanning and paused flags. finishedThreads counts workers that reached the end of their
     * loop.
     */
    private AtomicInteger nextIndex = new AtomicInteger(0);
    private AtomicInteger finishedThreads = new AtomicInteger(0);
    private boolean showProgress = false;

    /**
     * Bound to the main looper, so every listener call made from these messages runs on the UI
     * thread, in posting order.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_PROGRESS:
                    // With progress off, the listener is not called and only a refresh broadcast
                    // is sent.
                    if (showProgress) {
                        if (listener != null) {
                            listener.onServersUpdated(servers);
                        }
                    } else {
                        LocalBroadcasts.sendScanRefresh(false, 2);
                    }
                    break;
                case MSG_ALL_HOSTS_SCANNED:
                    if (listener != null) {
                        listener.onSearchEnded();
                    }
                    // Saving comes before the completion broadcast (true), so receivers that
                    // reload preferences see the final host list.
                    saveServers(appContext);
                    //通知刷新完成
                    LocalBroadcasts.sendScanRefresh(true, 2);
                    scanning = false;
                    break;
                case MSG_HOST_ADDED:
                    SmbNode newServer = (SmbNode) msg.obj;
                    // Only a real change restarts the 100 ms timer: removing the pending message
                    // and posting again batches a burst. Hits at 0, 50 and 90 ms give one save and
                    // broadcast at about 190 ms.
                    if (addServer(newServer)) {
                        handler.removeMessages(MSG_START_NOTIFY_CALLBACK);
                        // 延时100毫所发送回调，能够批量回调
                        handler.sendEmptyMessageDelayed(MSG_START_NOTIFY_CALLBACK, 100);
                    }
                    break;
                case MSG_HOST_REMOVED:
                    // obj is a FileNode when a saved server failed its check, or an IP String when
                    // a subnet worker saw a known address stop answering.
                    if (removeServer(msg.obj)) {
                        handler.removeMessages(MSG_START_NOTIFY_CALLBACK);
                        // 延时100毫所发送回调，能够批量回调
                        handler.sendEmptyMessageDelayed(MSG_START_NOTIFY_CALLBACK, 100);
                    }
                    break;
                case MSG_START_NOTIFY_CALLBACK:
                    Logger2.verbose("GarraDexFinder", "MSG_START_NOTIFY_CALLBACK");
                    // The whole hostNames map is saved, then a refresh broadcast (false, not
                    // finished) is sent.
                    saveServers(appContext);
                    LocalBroadcasts.sendScanRefresh(false, 2);
                    break;
            }
        }
    };

    @Override
    public void onTaskStarted(TaskHandle task) {
        // Clears the pause and tries to finish under the same lock the workers use; the scan only
        // ends here if scanning is already false.
        synchronized (nextIndex) {
            paused = false;
            finishScan();
        }
    }

    @Override
    public void onTaskFinished(TaskHandle task) {

    }

    @Override
    public void onConfirm(boolean confirmed) {

    }

    @Override
    public void onTargetChosen(FileNode currFile, String currPageTag, List<FileNode> dests, FileNode parentDir) {
        servers.addAll(0, dests);
        for (FileNode dest : dests) {
            String uri = FileUtils.trimSeparators(dest.getUri());
            if (uri != null && uri.startsWith("smb://")) {
                String host = uri.substring("smb://".length());
                String name = dest.getName2();
                hostNames.put(host, TextUtils.isEmpty(name) ? host : name);
            }
        }
        if (listener != null) {
            listener.onServersAdded(dests);
        }
        // 延时100毫所发送回调，能够批量回调
        handler.removeMessages(MSG_START_NOTIFY_CALLBACK);
        handler.sendEmptyMessageDelayed(MSG_START_NOTIFY_CALLBACK, 100);
    }

    @Override
    public void onNameChanged(String newName) {

    }

    @Override
    public boolean cancel(boolean mayInterrupt) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    /**
     * Returns a string resource id, not a percentage.
     */
    @Override
    public int getProgress() {
        return R.string.in_finding_smb;
    }

    /**
     * Only checks that the stored string is non-empty; entries are not parsed here.
     */
    private boolean hasSavedServers(Context context) {
        String saved = PreferenceStore.getString2(
                context, KEY_SAVED_SMB_SERVERS);
        return !TextUtils.isEmpty(saved);
    }

    private boolean isIdle() {
        synchronized (nextIndex) {
            return !scanning && !paused;
        }
    }

    /**
     * hostNames is not cleared, so names from earlier scans stay and are written again by
     * saveServers.
     */
    public void reset() {
        servers.clear();
        nextIndex.set(0);
        finishedThreads.set(0);
    }

    /**
     * Callers hold the nextIndex lock. Setting finished also stops any worker still looping.
     */
    private boolean finishScan() {
        boolean idled = isIdle();
        if (idled) {
            handler.sendEmptyMessage(MSG_ALL_HOSTS_SCANNED);
            finished = true;
        }
        return idled;
    }

    /**
     * Uses a NetBIOS lookup by address and stops at the first entry that is not empty, not
     * containing __MSBROWSE__ and not WORKGROUP. If no entry qualifies, the last name read is
     * returned as it is. UnknownHostException gives null, and callers then fall back to the IP.
     */
    private String resolveHostName(String host) {
        String hostName = null;
        try {
            NbtAddress[] addresses = NbtAddress.getAllByAddress(host);
            if (addresses != null && addresses.length > 0) {
                for (NbtAddress a : addresses) {
                    hostName = a.getHostName();
                    // 跳过空名称以及 __MSBROWSE__、WORKGROUP 这类名称
                    if (TextUtils.isEmpty(hostName) ||
                            hostName.contains("__MSBROWSE__") || hostName.equalsIgnoreCase("WORKGROUP")) {
                        continue;
                    }
                    break;
                }
            }
        } catch (UnknownHostException e) {
            // ignored
        }
        return hostName;
    }

    private void scanNetwork(final Context context) {
        // Both early exits post the end message, so the listener still gets onSearchEnded and
        // scanning is cleared.
        if (!NetworkUtils.isConnected(context)) {
            handler.sendEmptyMessage(MSG_ALL_HOSTS_SCANNED);
            return;
        }
        String ipAddress = NetworkUtils.getIpAddress(context);
        if (!NetworkUtils.isValidIp(ipAddress)) {
            handler.sendEmptyMessage(MSG_ALL_HOSTS_SCANNED);
            return;
        }
        // 检查已加载的服务器是否可以连接
        List<FileNode> copies = new ArrayList<>();
        // Saved servers are checked from a copy because workers and the handler change the list
        // while these threads run. A server that fails or throws is removed as a FileNode.
        copies.addAll(servers);
        for (FileNode server : copies) {
            new Thread() {
                public void run() {
                    try {
                        if (isShareAccessible(((SmbNode) server).getSmbFile())) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Message.obtain(handler, MSG_HOST_REMOVED, server).sendToTarget();
                }
            }.start();
        }
        String[] segs = ipAddress.split("\\.");
        if (segs.length != 4) {
            handler.sendEmptyMessage(MSG_ALL_HOSTS_SCANNED);
            return;
        }
        final String prefix = segs[0] + "." + segs[1];
        final List<Point> points = new ArrayList<>();
        int mod100 = Integer.parseInt(segs[3]) / 100 * 100;
        points.add(new Point(Integer.parseInt(segs[2]), mod100));
        if (!segs[2].equals("1")) {
            new AsyncTask<Void, Void, Boolean>() {
                protected Boolean doInBackground(Void... args) {
                    return PingUtils.ping(prefix + ".1.1");
                }

                protected void onPostExecute(Boolean result) {
                    if (result) {
                        points.add(0, new Point(1, 100));
                    }
                    // onPostExecute runs on the main thread, so points is complete before any
                    // worker reads it.
                    scanSubnet(prefix, points, ipAddress);
                }
            }.execute();
        } else {
            scanSubnet(prefix, points, ipAddress);
        }
    }

    private void scanSubnet(final String prefix, final List<Point> points, final String hostAddress) {
        if (TextUtils.isEmpty(prefix) || points == null || points.isEmpty()) {
            return;
        }
        // Each point covers 256 slots. Slot index/256 picks the point and index%256 plus point.y
        // gives the last octet, wrapped past 255. For point (3, 100): index 0 is .100, 155 is
        // .255, 156 wraps to .0, and 255 is .99.
        final int MAX_THREADS = 32;
        final int pointSize = points.size();
        final int total = pointSize * 256;
        // 所有线程共享 nextIndex，依次扫描每个网段的 256 个地址
        for (int i = 0; i < MAX_THREADS; ++i) {
            new Thread() {
                public void run() {
                    SmbFile file;
                    boolean repeatable;
                    // getAndIncrement hands out every slot once across the 32 threads.
                    int index = nextIndex.getAndIncrement();
                    while (!finished && index < total && !cancelled) {
                        repeatable = false;
                        int pi = index / 256;
                        if (pi < 0 || pi >= points.size()) {
                            return;
                        }
                        String ip = prefix + "." + points.get(pi).x + ".";
                        int last = (index % 256) + points.get(pi).y;
                        if (last > 255) {
                            last -= 256;
                        }
                        ip += last + "";
                        // The device's own address is skipped.
                        if (!ip.equals(hostAddress)) {
                            try {
                                file = new SmbFile("smb://" + ip);
                                if (isShareAccessible(file)) {
                                    // Marks a hit, so the removal check below is skipped for this
                                    // address.
                                    repeatable = true;
                                    String hostName = resolveHostName(ip);
                                    if (TextUtils.isEmpty(hostName)) {
                                        hostName = ip;
                                    }
                                    NamedSmbFile nsf = new NamedSmbFile(hostName, file.getPath());
                                    hostNames.put(ip, hostName);
                                    SmbNode server = new SmbNode(nsf);
                                    Message.obtain(handler, MSG_HOST_ADDED, server).sendToTarget();
                                }
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                        // A miss or an exception on an address still in hostNames (saved or found
                        // earlier) drops its name and posts a removal by IP string.
                        if (!repeatable && hostNames.containsKey(ip)) {
                            hostNames.remove(ip);
                            Message.obtain(handler, MSG_HOST_REMOVED, ip).sendToTarget();
                        }
                        index = nextIndex.getAndIncrement();
                    }
                    if (cancelled) {
                        handler.sendEmptyMessage(MSG_ALL_HOSTS_SCANNED);
                        return;
                    }
                    // Only the thread whose increment reaches MAX_THREADS clears scanning and
                    // tries to finish.
                    if (finishedThreads.incrementAndGet() >= MAX_THREADS) {
                        synchronized (nextIndex) {
                            scanning = false;
                            finishScan();
                        }
                    }
                }
            }.start();
        }
    }

    private static final String KEY_SAVED_SMB_SERVERS = "pref_key_saved_smb_servers";
    private static final String SEP_OUTER = "#SSS-OUTER_SEP#";
    private static final String SEP_INNER = "#SSS-INNER_SEP#";

    /**
     * Runs on a background thread and fills the synchronized list and hostNames. Entries that do
     * not split into exactly two parts are skipped. Returns true once at least one entry loaded.
     */
    private boolean loadSavedServers(Context context) {
        String saved = PreferenceStore.getString2(
                context, KEY_SAVED_SMB_SERVERS);
        if (TextUtils.isEmpty(saved)) {
            return false;
        }
        boolean first = true;
        String[] segs = saved.split(SEP_OUTER);
        if (segs != null && segs.length > 0) {
            for (String seg : segs) {
                if (TextUtils.isEmpty(seg)) {
                    continue;
                }
                String[] segs2 = seg.split(SEP_INNER);
                if (segs2 != null && segs2.length == 2) {
                    try {
                        NamedSmbFile nsf = new NamedSmbFile(segs2[1], "smb://" + segs2[0]);
                        SmbNode server = new SmbNode(nsf);
                        servers.add(server);
                        hostNames.put(segs2[0], segs2[1]);
                        if (first) {
                            first = false;
                        }
                    } catch (Throwable e) {
                        // ignored
                    }
                }
            }
        }
        return !first;
    }

    private void saveServers(Context context) {
        // An empty map returns early, so the string saved before stays in place.
        if (hostNames == null || hostNames.size() <= 0) {
            return;
        }
        StringBuilder json = new StringBuilder();
        Set<Map.Entry<String, String>> set = hostNames.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // The separator goes only before the second and later entries.
            if (!TextUtils.isEmpty(json)) {
                json.append(SEP_OUTER);
            }
            json.append(entry.getKey() + SEP_INNER + entry.getValue());
        }
        PreferenceStore.putString(
                context, KEY_SAVED_SMB_SERVERS, json.toString());
    }

    /**
     * A share counts as reachable when it exists, is readable and lists at least one entry. An
     * auth error on list is treated as a one-element listing, so protected servers are kept. Other
     * errors reach the caller, which treats them as unreachable.
     */
    private boolean isShareAccessible(SmbFile file) throws Exception {
        try {
            if (file.exists() && file.canRead()) {
                String[] list;
                try {
                    list = file.list();
                } catch (Exception e) {
                    if (SmbNode.isAuthError(e)) {
                        list = new String[1];
                    } else {
                        throw e;
                    }
                }
                return list != null && list.length > 0;
            }
        } catch (Exception e) {
            throw e;
        }
        return false;
    }

    private void startScan(Context context) {
        // Shows the current, possibly just-loaded list before probing starts.
        handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
        scanNetwork(context);
    }

    /**
     * Loads in the background, then starts the scan on the main thread, so saved servers are in
     * the list before scanNetwork copies it to check them. The load result is not used.
     */
    private void loadSavedServersAsync(final Context context) {
        // 加载缓存的数据
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return loadSavedServers(context);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // 加载完成，开始搜索网络中新的地址
                startScan(context);
            }
        }.execute();
    }

    private boolean removeServer(Object obj) {
        if (obj instanceof FileNode) {
            if (servers != null && servers.contains(obj)) {
                servers.remove((FileNode) obj);
                if (listener != null) {
                    listener.onServerRemoved((FileNode) obj);
                }
                return true;
            }
        } else {
            // ip地址
            String host = (String) obj;
            if (servers != null) {
                String hostUri = "smb://" + host;
                for (int i = 0; i < servers.size(); ++i) {
                    String hostHit = FileUtils.trimSeparators(
                            servers.get(i).getUri());
                    if (hostUri.equals(hostHit)) {
                        FileNode removed = servers.get(i);
                        servers.remove(i);
                        if (listener != null) {
                            listener.onServerRemoved((FileNode) removed);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Trimmed URIs are compared. The same URI with the same name is a duplicate and returns false.
     * The same URI with a new name replaces the old entry, which is removed with its callback, and
     * the new server is added at the end.
     */
    private boolean addServer(SmbNode newServer) {
        // 添加到显示队列
        if (servers != null) {
            String newHostUri = FileUtils.trimSeparators(
                    newServer.getUri());
            for (int i = 0; i < servers.size(); ++i) {
                FileNode server = servers.get(i);
                String curHostUri = FileUtils.trimSeparators(
                        server.getUri());
                if (newHostUri.equals(curHostUri)) {
                    if (newServer.getName2().equals(server.getName2())) {
                        return false;
                    } else {
                        servers.remove(i);
                        if (listener != null) {
                            listener.onServerRemoved(server);
                        }
                        break;
                    }
                }
            }
            servers.add(newServer);
            if (listener != null) {
                listener.onServerAdded(newServer);
            }
            return true;
        }
        return false;
    }

    /**
     * Makes the next startSearch run a real scan instead of replaying the list.
     */
    public void resetFinished() {
        finished = false;
    }

    public void setObserver(FinderObserver observer) {
    }


    // -------------------------------- 以下是回调接口 --------------------------------
    public interface FinderObserver {
    }

    /**
     * Callbacks driven by the handler arrive on the main thread; onServersAdded arrives on the
     * thread that calls onTargetChosen, and onSearchBegun and onSearchEnded can also come from
     * attach and detach.
     */
    public interface FinderListener {
        void onSearchBegun();

        void onSearchEnded();

        void onServersReset(List<FileNode> allServers);

        void onServersUpdated(List<FileNode> paths);

        void onServerAdded(FileNode newServer);

        void onServersAdded(List<FileNode> newServers);

        void onServerRemoved(FileNode removed);
    }
}
