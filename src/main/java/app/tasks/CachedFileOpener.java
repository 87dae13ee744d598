/*
 * Caches remote or indexed files into a per-file directory under the app data directory and opens
 * the local copy, and also starts folder and file creation and directory-listing tasks.
 * cacheAndOpen calls buildCachePath to get a target path, opens an existing copy whose length
 * matches, and otherwise runs a CacheTask on the shared three-thread executor. The create methods
 * check the parent's write flag with checkWritable before running a CreateFileTask. executeLoad
 * keeps its newest FileListTask in a static field.
 */
package app.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.error.ErrorInfo;
import app.home.list.NetworkHomeItem;
import app.storage.StorageConfig;
import app.task.CacheTask;
import app.task.CreateFileTask;
import app.task.FileListTask;
import app.task.TaskListener;
import app.ui.callbacks.DialogActions;
import app.ui.callbacks.PathDialogListener;
import app.ui.callbacks.PathListener;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MimeTypeHelper.MimeCategory;
import app.util.ResourceUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CachedFileOpener {

    /**
     * Every CacheTask started by cacheAndOpen runs on this pool, so at most three caching runs
     * proceed at once and later ones wait in its queue.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Replaced on each executeLoad call; the earlier task is neither cancelled nor awaited, so
     * this always refers to the newest listing started.
     */
    public static FileListTask currentLoadTask;


    public static void cacheAndOpen(final Activity activity, final FileNode file, final PathListener listener, final TaskListener tasklistener) {
        String cachePath = buildCachePath(file);
        // buildCachePath yields null only when MD5 is unavailable, and the call then ends without
        // opening anything or showing an error.
        if (TextUtils.isEmpty(cachePath)) {
            return;
        }
        File cacheFile = new File(cachePath);
        // A restartable listener limits caching to image and common-text files; any other category
        // gets an error dialog and nothing is cached or opened.
        if (tasklistener != null && tasklistener.isRestartable()) {
            if (file.getIconType() != MimeCategory.IMAGE && file.getIconType() != MimeCategory.COMMONTEXT) {
                ErrorHandler.showError(activity, new ErrorInfo(ResourceUtils.getString3(R.string.error_in_caching), activity.getString(R.string.error_option_fail), 3));
                return;
            }
        }

        // if cached file existing, and the size is match with origin, open directly
        if (cacheFile.exists()) {
            // Length is the only freshness check here; the directory name already hashes size and
            // modification time, so a changed source maps to a different path anyway.
            if (cacheFile.length() == file.getSize()) {
                listener.onPath(cacheFile.getPath());
                return;
            }
            // A copy whose length differs, such as one left by an interrupted run, is removed so
            // CacheTask writes a complete new one.
            cacheFile.delete();
        }

        List<FileNode> fileNodes = new ArrayList<>();
        fileNodes.add(file);
        // The task gets a one-element list and the cache target wrapped as ProxyLocalFile; the
        // path listener is handed on to it.
        CacheTask task = new CacheTask(activity, tasklistener, fileNodes, new ProxyLocalFile(cacheFile), listener);
        task.executeOnExecutor(executor);
    }

    public static boolean checkWritable(Context context, FileNode file) {
        if (!file.getWritable()) {
            ErrorHandler.showError(context, new ErrorInfo(context.getString(R.string.error_no_write_permission), context.getString(R.string.error_create_fail), 3));
            return false;
        }
        return true;
    }

    public static void createFolder(Context context, DialogActions dialogActions, String fileName, FileNode parent) {
        if (checkWritable(context, parent)) {
            // true: CreateFileTask makes a folder; createFile passes false for a file.
            new CreateFileTask(context, dialogActions, true, parent).execute(fileName);
        }
    }

    public static void createFile(Context context, DialogActions dialogActions, String fileName, FileNode parent) {
        if (checkWritable(context, parent)) {
            new CreateFileTask(context, dialogActions, false, parent).execute(fileName);
        }
    }

    /**
     * Hashes the URI, size and last-modified time as one concatenated string, e.g. "/a.txt" + 10 +
     * 5 gives "/a.txt105", then returns appDataDir/<hex digest>/<getName2()>. Any change in size
     * or time gives a new directory, and equal names from different sources do not collide.
     */
    public static String buildCachePath(FileNode path) {
        byte[] buffer;
        try {
            String digestSource = path.getUri() + path.getSize() + path.getLastModified();
            buffer = MessageDigest.getInstance("MD5").digest(digestSource.getBytes());
            byte[] md5Bytes = buffer;
            String md5 = FileUtils.bytesToHex(md5Bytes);
            return StorageConfig.appDataDir + File.separator + md5 + File.separator + path.getName2();
        } catch (NoSuchAlgorithmException ex) {
            ErrorHandler.ignoreException(ex);
        }
        return null;
    }

    public static void executeLoad(Context context, FileNode file, String path,
                                   PathDialogListener listener,
                                   app.ui.callbacks.TaskListener extListener) {

        currentLoadTask = new FileListTask(context, listener, extListener);
        if (file instanceof NetworkHomeItem) {
            // Network home items run on the AsyncTask shared pool; all other nodes use the
            // application's worker executor.
            currentLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file, path);
        } else {
            currentLoadTask.executeOnExecutor(FileManagerApplication.workerExecutor, file, path);
        }
    }

}
