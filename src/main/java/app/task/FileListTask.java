/*
 * Lists one folder's children off the UI thread and hands them to a PathDialogListener.
 * doInBackground resolves the folder, lists it with the hidden-files preference, attaches recycle
 * records in a root folder and sorts in phone mode, storing the results in fields that
 * onPostExecute reads. A listing failure is returned rather than thrown, so onPostExecute can
 * choose between an auth prompt and an error message, then report the result and release the
 * folder.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.phone.core.ProxyCategoryFolder;

import app.db.RecycleDao;
import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.error.ErrorInfo;
import app.media.AppException;
import app.ui.callbacks.PathDialogListener;
import app.ui.callbacks.TaskHandle;
import app.ui.callbacks.TaskListener;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.device.NetworkUtils;
import app.util.PreferenceStore;
import app.util.SortUtils;

import java.util.List;
import java.util.Map;

public class FileListTask extends AsyncTask<Object, Object, Throwable> implements TaskHandle {

    public PathDialogListener listener;
    public TaskListener taskListener;
    public Context context;

    public FileNode folder;
    public FileNode parentFolder;
    public List<FileNode> entries;
    public String path;

    public FileListTask(Context context, PathDialogListener listener, TaskListener taskListener) {
        this.listener = listener;
        this.taskListener = taskListener;
        this.context = context;
    }

    @Override
    public Throwable doInBackground(Object... objects) {
        // Index 0 is an optional FileNode and index 1 the path; the path is kept either way
        // because onPostExecute passes it on.
        path = (String) objects[1];
        if (objects[0] == null) {
            folder = FileNode.fromPath(path);
        } else {
            folder = (FileNode) objects[0];
        }

        // An unresolvable path ends without an error, so onPostExecute reports a null folder and
        // null entries with no message.
        if (folder == null) {
            return null;
        }

        parentFolder = FileNode.fromPath(folder.getAbsolutePath2());
        try {
            entries =
                    folder.listChildren(
                            PreferenceStore.getBoolean2(context, "KEY:IS:SHOW:HIDDEN", false));

            // 如果是回收站，设置真实的回收名称
            if (FileUtils.isRootFile(folder)) {
                try {
                    // Records are keyed by entry name, and value[1] must parse as a long, so {"a",
                    // "42"} gives setExtraInfo("a", 42L). Any failure here is swallowed so the
                    // listing itself still succeeds.
                    Map<String, String[]> recycles =
                            RecycleDao.getInstance(context).getAll();
                    for (FileNode entrY : entries) {
                        if (recycles.containsKey(entrY.getName2())) {
                            String[] extraInfo = recycles.get(entrY.getName2());
                            ((ProxyLocalFile)entrY).setExtraInfo(extraInfo[0], Long.parseLong(extraInfo[1]));
                        }
                    }
                } catch (Exception e) {
                    ErrorHandler.ignoreException(e);
                }
            }

            if (context instanceof MainActivity) {
                MainActivity activity = (MainActivity) context;

                // Only a phone-mode MainActivity with a deletable folder sorts; otherwise entries
                // keep the order listChildren returned.
                if (activity.isPhoneMode()) {
                    if (folder.deletable) {
                        SortUtils.SortType sortMode;
                        SortUtils.SortOrder sortDirection;
                        // Albums and category folders other than ProxyCategoryFolder list newest
                        // first; all other folders sort by name ascending.
                        if (folder instanceof AlbumNode
                                || (folder instanceof CategoryIndexItem
                                        && !(folder instanceof ProxyCategoryFolder))) {
                            sortMode = SortUtils.SortType.DATE;
                            sortDirection = SortUtils.SortOrder.DESCENDING;
                        } else {
                            sortMode = SortUtils.SortType.NAME;
                            sortDirection = SortUtils.SortOrder.ASCENDING;
                        }
                        SortUtils.sortFiles(entries, sortMode, sortDirection);
                    }
                }
            }
        } catch (Throwable error) {
            // The throwable becomes onPostExecute's argument instead of escaping the worker
            // thread.
            ErrorHandler.ignoreThrowable(error);
            return error;
        }
        return null;
    }

    public void finishTask() {
        if (taskListener != null) {
            taskListener.onTaskStarted(this);
        }
    }

    @Override
    public void onPostExecute(Throwable error) {
        if (taskListener != null) {
            taskListener.onTaskStarted(this);
        }

        if (context == null) {
            return;
        }

        if (error != null) {
            // checks if we have an authentication issue
            boolean isAuthenticationError = false;
            // An SMB authentication failure hands the folder's URI to the listener and suppresses
            // the error message.
            if (SmbNode.isAuthError((Exception) error)) {
                listener.onNameChanged(folder.getUri());
                isAuthenticationError = true;
            }

            if (!isAuthenticationError) {
                // Without Wi-Fi, an SMB folder's error is replaced by a no-Wi-Fi message before
                // being shown.
                if (folder instanceof SmbNode && (!NetworkUtils.isWifiConnected(context))) {
                    error = new AppException(context.getString(R.string.error_no_wifi_connected));
                }

                // we got an error other than authentication error
                ErrorInfo errorInfo =
                        ErrorInfo.create(
                                error, context.getString(R.string.error_cannot_list), 3);
                ErrorHandler.showError(context, errorInfo);
            }
        }
        // Runs after errors too, so the listener must accept a null folder and null entries; the
        // folder is released only after the listener has the result.
        listener.onTargetChosen(folder, path, entries, parentFolder);
        if (folder != null) {
            folder.onRelease();
        }
    }

    @Override
    public void onPreExecute() {
        if (taskListener != null) {
            taskListener.onTaskFinished(this);
        }
    }

    @Override
    public int getProgress() {
        return R.string.in_listing;
    }

    @Override
    public void onCancelled() {
        // AsyncTask skips onPostExecute after a cancel, so this sends the same task-listener call
        // that onPostExecute would.
        finishTask();
    }
}
