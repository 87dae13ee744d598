/*
 * Deletes or recycles a list of file nodes, with mode choosing the result. In modes 0 and 2,
 * success clears the undo stack and, for local items, tells media of a total delete. In mode 1,
 * local items have their recycle-bin paths reported and an undo recorded. prepare must be called
 * before the task starts because it creates the worker; otherwise doInBackground finds no worker
 * and does nothing. On failure, BaseTask checks mode 1 to choose its message, and transformError
 * may queue a redo for items on a known mounted volume.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.storage.StorageConfig;
import app.undo.UndoCopyAction;
import app.undo.UndoManager;
import app.undo.UndoRecycleAction;
import app.util.DeviceUtils;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.util.StorageVolumes;
import app.error.ErrorInfo;
import app.error.FileOperationException;
import tasks.CacheTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteTask extends BaseTask {
    public ArrayList<FileNode> items;
    public int mode;

    public DeleteTask(Context context, ProgressListener l, List<FileNode> items, int mode) {
        super(context, l, "ProxyHome");
        // Copies the caller's list, so later changes to it do not affect the task; null becomes an
        // empty list.
        this.items = items == null ? new ArrayList<FileNode>() : new ArrayList<>(items);
        this.mode = mode;
    }

    @Override
    public String getErrorMessage() {
        if (items != null && items.size() <= 1) {
            return context.getString(R.string.delete_error_msg_single_file, items.get(0).getName2());
        } else {
            return context.getString(R.string.delete_error_msg_multiple_file);
        }
    }

    @Override
    public int getIconResId() {
        if (items == null || items.size() < 1) {
            // -1 stands for no icon when the list is empty.
            return -1;
        }
        if (items.size() > 1) {
            return (ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("manyfile")));
        } else {
            return items.get(0).getIconResId();
        }
    }

    @Override
    public String getTitle() {
        if (items == null || items.size() < 1) {
            return "";
        }
        if (items.size() > 1) {
            return context.getString(R.string.delete_msg_multiple_file, items.size());
        } else {
            return context.getString(R.string.delete_msg_single_file, items.get(0).getName2());
        }
    }

    @Override
    public Exception transformError(Exception e) {
        // Only the first item's location decides whether the mounted-volume handling applies to
        // the whole batch.
        if (StorageVolumes.startsWithKnownMount(items.get(0).getUri())) {
            //涉及到SD卡
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            boolean supportSAF4SDCard = DeviceUtils.canResolveIntent(context, intent);
            if (!supportSAF4SDCard) {
                //不支持SAF4SDCard
                return new ErrorInfo(context.getString(R.string.error_need_root_or_update), context
                        .getString(R.string.error_delete_fail), 3);
            } else {
                //将删除项添加到redo栈中
                Exception newEx = new FileOperationException(e.getMessage());
                // The redo entry holds the full item list.
                UndoManager.pushRedo(new UndoCopyAction(items, null));
                UndoManager.suspend();
                return newEx;
            }
        }
        return e;
    }

    @Override
    public void onSucceeded() {
        if (null == items
                || items.size() < 1) {
            return;
        }
        FileNode baseItem = items.get(0);
        if (2 == mode
                || 0 == mode) {
            UndoManager.clearUndoStack();
            if (items.get(0) instanceof ProxyLocalFile) {
                new MediaFilesThread(items, "action.totally.delete.files").start();
            }
        } else if (1 == mode && baseItem instanceof ProxyLocalFile) {
            // The worker picked a free name in the bin for each item ("a(1).txt" when "a.txt" is
            // already there), so the bin paths come from it.
            List<String> recycleBinPaths = ((CacheTask) worker).recycledPaths;
            new MediaRootDirThread("action.paste.file.by.move", items, recycleBinPaths).start();
            UndoManager.pushUndo(new UndoRecycleAction(recycleBinPaths));
        }
        tags.add("ProxyHome");
    }


    @Override
    public boolean isRestartable() {
        return false;
    }

    @Override
    public String getDialogTitle() {
        return context.getString(getTitleResId());
    }


    @Override
    public void prepare() {
        // The worker is built here rather than in the constructor, and receives the mode.
        worker = new CacheTask(context, this, this, items, mode);
    }

    public int getTitleResId() {
        return R.string.in_delete;
    }

    @Override
    public void setSilent(boolean silent) {
    }
}
