/*
 * Restores nodes through a RestoreTask worker built in the constructor, which writes the restored
 * nodes into the restored list. The title, dialog text and icon come from the file count. After
 * success the undo stack is emptied, and a MediaPairThread is given the original and restored
 * lists together.
 */
package app.task;

import android.content.Context;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.undo.UndoManager;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import tasks.RestoreTask;

import java.util.ArrayList;
import java.util.List;

public class RecoverTask extends BaseTask {

    public List<FileNode> files;
    public List<FileNode> restored;

    public RecoverTask(Context context, ProgressListener progress, List<FileNode> files) {
        // The base task always uses the fixed key "ProxyHome".
        super(context, progress, "ProxyHome");
        // restored must exist before the worker is built, because the worker fills this list.
        this.restored = new ArrayList<>();
        this.worker = new RestoreTask(context, files, restored, this, getTitleRes(), this);
        this.files = files;
    }

    @Override
    public void setSilent(boolean silent) {}

    @Override
    public String getErrorMessage() {
        // A null list or one holding at most one file takes the single-file message, built from
        // the first file's name.
        return files != null && files.size() <= 1 ?
                context.getString(R.string.recover_msg_single_file, files.get(0).getName2()) :
                context.getString(R.string.recover_msg_multiple_file, files.size());
    }

    @Override
    public int getIconResId() {
        // -1 is returned when there are no files; more than one file uses the "manyfile" drawable.
        int resId = -1;

        if (files != null && files.size() >= 1) {
            if (files.size() > 1) {
                resId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("manyfile"));
            } else {
                resId = files.get(0).getIconResId();
            }
        }
        return resId;
    }

    @Override
    public String getTitle() {
        return files.size() > 1 ?
                context.getString(R.string.recover_msg_multiple_file, files.size()) :
                context.getString(R.string.recover_msg_single_file, files.get(0).getName2());
    }

    @Override
    public String getDialogTitle() {
        return context.getString(getTitleRes());
    }

    public int getTitleRes() {
        return R.string.in_recover;
    }

    @Override
    public void onSucceeded() {
        // The undo stack is cleared after every successful restore.
        UndoManager.clearUndoStack();

        MediaPairThread mediaPairThread = new MediaPairThread("action.recover.files.from.trash", files, restored);
        mediaPairThread.start();
    }

    @Override
    public boolean isRestartable() {
        return false;
    }
}
