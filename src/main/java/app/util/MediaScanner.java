/*
 * Walks external storage on a background thread to find app files whose paths are not already
 * known. It groups them by category number and hands their paths to the platform media scanner.
 * startScan checks read permission, sends refresh broadcasts around
 * RequestHandler.fixMissingMimeTypes, loads known category-6 paths, then runs scanFolder from the
 * storage root. scanFolder does a breadth-first walk and feeds each new app file through
 * addToCategory and notifyMediaScanner. The class also maps MimeCategory values to category
 * numbers, icons and titles, and acts as a TaskHandle with a fixed progress string.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.broadcast.LocalBroadcasts;
import androidx.core.content.ContextCompat;
import app.desktop2.FileNode;
import app.storage.StorageConfig;
import app.ui.callbacks.TaskHandle;
import app.util.MimeTypeHelper.MimeCategory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class MediaScanner implements TaskHandle {
    /**
     * Set by startScan before the thread starts; the thread clears it when it finishes or lacks
     * read permission, so a later startScan can run again.
     */
    public boolean scanning;
    /**
     * Created by the first getInstance call and returned by every later one.
     */
    public static MediaScanner instance = null;
    /**
     * Filled in startScan just before scanFolder runs; scanFolder reads it for each app file it
     * finds.
     */
    public HashSet<String> knownPaths;
    public Context appContext;
    /**
     * Keyed by the number from getCategoryId. addToCategory appends to these lists, and
     * notifyMediaScanner empties each list once its paths are handed off.
     */
    public Map<Integer, List<FileNode>> categorizedFiles = new HashMap<>();
    public static final List<String> commonDownloadDirs = new ArrayList<>(Arrays.asList(
            "Documents","Download","bluetooth","Documents/sample files","tencent/tassistant/apk","baidu/AppSearch/downloads","AppStoreWidget/downloadProxy","wandoujia/app",
            "Android/data/com xiaomimarket/files/Download/apk","coolpad/coolmart/apk","yingyonghui/yyhdownload"));

    public MediaScanner() {
        appContext = FileManagerApplication.getInstance();
    }

    /**
     * Creates the shared instance on first use; later calls return the same object.
     */
    public static MediaScanner getInstance() {
        if(instance == null) {
            instance = new MediaScanner();
        }
        return instance;
    }

    // 分类编号：1 图片，2 音频，3 视频，5 文档，6 安装包
    public static int getCategoryResId(int category) {
        // Category 7 and any unlisted number, including 0, fall to the default branch and get the
        // generic file icon.
        switch (category) {
            case 1: {
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_photo"));
            }
            case 2: {
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_music"));

            }
            case 5: {
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_file"));
            }
            case 3: {
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_video"));

            }
            case 6: {
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("category_apk"));
            }
            default:
                return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("file"));
        }
    }

    public static String getCategoryTitle(int category) {
        switch (category) {
            case 1: {
                return ResourceUtils.getString3(R.string.category_image);
            }
            case 2: {
                return ResourceUtils.getString3(R.string.category_audio);
            }
            case 5: {
                return ResourceUtils.getString3(R.string.category_document);
            }
            case 3: {
                return ResourceUtils.getString3(R.string.category_video);
            }
            case 6: {
                return ResourceUtils.getString3(R.string.category_apk);
            }
            // Category 7 has a title here, but getCategoryId never returns 7, so it must come from
            // callers.
            case 7: {
                return ResourceUtils.getString3(R.string.phone_category_pic_vid);
            }
            default:
                return ResourceUtils.getString3(R.string.unknown);
        }
    }

    public void addToCategory(FileNode file) {
        if (categorizedFiles == null) return;
        // For example, an IMAGE file maps to 1 and lands in the list for key 1, which is created
        // on first use.
        int category = getCategoryId(file.getIconType());
        if (categorizedFiles.get(category) == null) {
            categorizedFiles.put(category, new ArrayList<FileNode>());
        }
        categorizedFiles.get(category).add(file);
    }

    public void scanFolder(FileNode parent) {
        Queue<FileNode> queue = new LinkedList<>();
        FileNode cur;
        // position holds the depth: the root is 1 and each subfolder gets its parent's depth plus
        // one. Folders deeper than 10 are polled but never listed, so the walk stops there.
        parent.position = 1;
        queue.add(parent);
        while (!queue.isEmpty()){
            cur = queue.poll();
            // Anything whose path starts with the recycle-bin folder is skipped, along with its
            // whole subtree.
            if(cur != null && cur.position <= 10 && !cur.getUri().startsWith(StorageConfig.recycleBinDir)){
                if(cur.getDirectory()){
                    List<FileNode> files;
                    try {
                        files = cur.listChildren(true);
                    } catch (Exception e) {
                        // A folder that cannot be listed is skipped, and the walk goes on with the
                        // rest of the queue.
                        continue;
                    }
                    for(FileNode file : files){
                        if(file.getHidden()){
                            continue;
                        }
                        if(file.getDirectory()){
                            file.position = cur.position + 1;
                            queue.add(file);
                        } else{
                            // Only app files not yet in knownPaths are sent. Because
                            // notifyMediaScanner runs right after each add, each file goes out in
                            // its own scan request.
                            if (isAppFile(file) && !knownPaths.contains(file.getUri())) {
                                addToCategory(file);
                                notifyMediaScanner(true);
                            }
                        }
                    }

                }
            }
        }
    }

    public static boolean isAppFile(FileNode file) {
        return MimeCategory.APP == file.getIconType();
    }

    public final void notifyMediaScanner(boolean clearHistory) {
        if (categorizedFiles == null) return;
        // For each non-empty category, the paths are copied into an array, passed to
        // MediaScannerConnection.scanFile, and the list is cleared. The array keeps the paths
        // after the clear.
        for (int category : categorizedFiles.keySet()) {
            if (categorizedFiles.get(category).size() == 0) continue;
            String[] paths = new String[categorizedFiles.get(category).size()];
            int i = 0;
            for (FileNode file : categorizedFiles.get(category)) {
                paths[i++] = file.getUri();
            }
            MediaScannerConnection.scanFile(FileManagerApplication.getInstance(), paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    // Fires once per completed path, so a batch of n paths sends n refresh
                    // broadcasts.
                    LocalBroadcasts.sendScanRefresh(true, 1);
                }
            });
            categorizedFiles.get(category).clear();
        }
    }

    /**
     * mediaScanEnabled is reset even when a scan is already running. The scanning flag keeps a second
     * thread from starting.
     */
    public void startScan() {
        StorageConfig.mediaScanEnabled = false;
        if (scanning) return;

        scanning = true;
        Thread scanTask = new Thread() {
            @Override
            public void run() {
                // The permission check runs inside the thread. On failure it clears scanning
                // before returning, so the flag never stays stuck.
                if (ContextCompat.checkSelfPermission(appContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    scanning = false;
                    return;
                }
                // A refresh broadcast goes out with false before fixMissingMimeTypes and with true
                // after it.
                LocalBroadcasts.sendScanRefresh(false, 1);
                RequestHandler.fixMissingMimeTypes();
                LocalBroadcasts.sendScanRefresh(true, 1);
                // Loads the paths already recorded for category 6, the same number getCategoryId
                // gives APP files.
                knownPaths = RequestHandler.getPathsByType(6, false);
                scanFolder(new ProxyLocalFile(new File(StorageConfig.externalRoot)));
                scanning = false;
            }
        };
        scanTask.start();
    }

    /**
     * VIDEO and EXTRAVIDEO both give 3; COMMONTEXT, OFFICEFILE and EBOOK give 5. Any other value
     * gives 0, and 4 is never produced.
     */
    public static int getCategoryId(MimeCategory categoryType) {
        switch (categoryType) {
            case IMAGE: {
                return 1;
            }
            case AUDIO: {
                return 2;
            }
            case APP: {
                return 6;
            }
            case VIDEO:
            case EXTRAVIDEO:{
                return 3;
            }
            case COMMONTEXT:
            case OFFICEFILE:
            case EBOOK:
                return 5;
            default:
                return 0;
        }
    }

    @Override
    public int getProgress() {
        // Returns a string resource ID for display, not a percentage.
        return R.string.in_scaning;
    }

    @Override
    public boolean cancel(boolean isForce) {
        // Always returns false and stops nothing; a running scan ends only when the walk finishes.
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }
}
