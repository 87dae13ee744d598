/*
 * Holds at most one running FileListTask. load cancels the previous listing through clear, then
 * starts a new one for the given node and path.
 */
package app.listing;

import android.content.Context;
import android.os.AsyncTask;

import com.melsavio.filemanager.FileManagerApplication;

import app.desktop2.FileNode;
import app.home.list.NetworkHomeItem;
import app.task.FileListTask;
import app.ui.callbacks.PathDialogListener;
import app.ui.callbacks.TaskListener;

/**
 * Lists the node being opened; a new listing cancels the one still running.
 */
public class PageRouter {
    public FileListTask currentTask;

    public void load(Context context, FileNode node, String path, PathDialogListener listener, TaskListener taskListener) {
        clear();
        currentTask = new FileListTask(context, listener, taskListener);
        // Network home items run on AsyncTask.THREAD_POOL_EXECUTOR; every other node runs on
        // FileManagerApplication.workerExecutor.
        if (node instanceof NetworkHomeItem) {
            currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, node, path);
        } else {
            currentTask.executeOnExecutor(FileManagerApplication.workerExecutor, node, path);
        }
    }

    public void clear() {
        if (currentTask != null) {
            // cancel(true) may interrupt the running worker. Dropping the reference makes a second
            // clear a no-op.
            currentTask.cancel(true);
            currentTask = null;
        }
    }
}
