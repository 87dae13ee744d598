/*
 * Copies each selected node into one target node. Conflicts and errors are handed to dialog-backed
 * callbacks, both titled by the same string resource. The FileTask loop calls processItem for each
 * item, and onStart begins a total-size pass so the listener can show byte progress.
 */
package tasks;

import android.app.Activity;

import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;
import app.desktop2.FileNode;
import app.task.TaskListener;
import app.task.progress.TotalSizeCalculator;
import app.ui.callbacks.TaskHandle;
import app.util.ActivityTaskCallback;
import app.util.DialogTaskCallback;

import java.util.List;

public class CopyTask extends FileTask {
    /**
     * Despite its name, this field is the conflict-resolution callback passed to copyInto.
     */
    public ConflictDialog.ConflictListener progress;
    public PasteErrorDialog.PasteErrorCallback dialog;
    public FileNode target;

    public CopyTask(Activity activity, TaskHandle task, TaskListener listener, List<FileNode> items, FileNode target, int id) {
        super(activity, items, task, listener);
        this.progress = new DialogTaskCallback(activity, context.getString(id));
        this.dialog = new ActivityTaskCallback(activity, context.getString(id));
        this.target = target;
    }

    @Override
    public void processItem(FileNode item) throws Throwable {
        item.copyInto(target, progress, task, listener, false, dialog);
    }

    @Override
    public void onStart() {
        new TotalSizeCalculator(items, listener).start();
    }
}
