/*
 * Renames a node back to a stored name on a background thread and reports the outcome through a
 * Handler. undo checks readability and starts the thread, which renames the node, requests a media
 * scan of it and posts success or failure. handleMessage may record the inverse rename, schedules
 * a delayed scan and sends a refresh broadcast. showError picks the message shown on failure.
 */
package app.undo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.melsavio.filemanager.R;

import app.broadcast.LocalBroadcasts;
import app.desktop2.FileNode;
import app.media.AppException;
import app.ui.callbacks.BrowserView;
import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.MediaScanner;
import app.util.StorageVolumes;
import app.error.ErrorInfo;

import java.io.File;

public class UndoRenameAction implements UndoManager.UndoAction {
    public Context context;
    public BrowserView operation;
    public FileNode file;
    public String newName;
    /**
     * When false, a successful rename pushes an inverse entry built with true. That entry does not
     * push another when it runs.
     */
    public boolean undoable;
    /**
     * When set before undo runs, the node is re-read from its URI before renaming.
     */
    public boolean refresh;
    public String fileName;

    public UndoRenameAction(FileNode file, String oldName, BrowserView filesListView, boolean undoable) {
        this.file = file;
        this.newName = oldName;
        this.operation = filesListView;
        this.undoable = undoable;
        // Takes the text after the last separator, so "/sdcard/a/b.txt" gives "b.txt".
        fileName = this.file.getUri().substring(this.file.getUri().lastIndexOf(File.separator) + 1, this.file.getUri().length());
    }

    @Override
    public int getTitleRes() {
        return R.string.undo_rename;
    }

    @Override
    public void undo(Context context) {
        this.context = context;
        try {
            if (!file.getReadable()) {
                throw new AppException(context.getString(R.string.error_no_read_permission));
            }
            // Captured before the rename, so a success message can carry the previous name to the
            // inverse entry.
            final String name = file.getName2();
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (refresh) {
                            file = FileNode.fromPath(file.getUri());
                        }
                        file.rename(newName);
                        UndoRenameAction.this.context.sendBroadcast(new
                                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getUri()))));
                        Message message = new Message();
                        message.what = MSG_SUCCESS;
                        message.obj = name;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        Message message = new Message();
                        message.what = MSG_FAILURE;
                        message.obj = e;
                        handler.sendMessage(message);
                    }
                }
            }.start();
        } catch (Exception e) {
            showError(context, e);
        }
    }

    public final int MSG_SUCCESS = 0;
    public final int MSG_FAILURE = 1;
    /**
     * Built with the constructing thread's Looper, so the worker's messages are handled on that
     * thread.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                    if (!undoable) {
                        UndoManager.pushUndo(new UndoRenameAction(file, (String) msg.obj, operation, true));
                    }
                    // Waits 500 ms, then starts a MediaScanner scan only if the node's summary
                    // contains the given text.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (file.getSummary().contains("视频")) {
                                MediaScanner.getInstance().startScan();
                            }
                        }
                    }, 500);
                    // Both outcomes refresh the browser's root with the node's key, so the listing
                    // is updated whether or not the rename worked.
                    LocalBroadcasts.sendRefreshWithPath(operation.getRootItem().getKey(), false, file.getKey());
                    break;
                case MSG_FAILURE:
                    if (context != null) {
                        showError(context, (Exception) msg.obj);
                    }
                    LocalBroadcasts.sendRefreshWithPath(operation.getRootItem().getKey(), false, file.getKey());
                    break;
            }
            return true;
        }
    });

    public void showError(Context context, Exception e) {
        ErrorInfo errorInfo;
        // For paths under a known mount, a device that cannot resolve ACTION_OPEN_DOCUMENT_TREE
        // gets the need-root message. Every other case builds the message from the exception.
        if (StorageVolumes.startsWithKnownMount(file.getUri())) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            if (!DeviceUtils.canResolveIntent(this.context, i)) {
                errorInfo = new ErrorInfo(this.context.getString(R.string.error_need_root_or_update), this.context.getString(R.string.error_delete_fail), 3);
            } else {
                errorInfo = ErrorInfo.create(e, context.getString(R.string.error_rename_fail), 3);
            }
        } else {
            errorInfo = ErrorInfo.create(e, context.getString(R.string.error_rename_fail), 3);
        }
        ErrorHandler.showError(context, errorInfo);
    }

}
