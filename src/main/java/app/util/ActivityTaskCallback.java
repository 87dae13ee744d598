/*
 * Connects a paste task to a PasteErrorDialog. showConflict posts the dialog to the activity's UI
 * thread. resolveConflict then reads the action the dialog holds for files or folders and cancels
 * the task handle when that action is 3.
 */
package app.util;

import android.app.Activity;

import app.desktop2.FileNode;
import app.dialog.PasteErrorDialog;
import app.ui.callbacks.TaskHandle;

public class ActivityTaskCallback implements PasteErrorDialog.PasteErrorCallback {
    public PasteErrorDialog task;
    public Activity activity;

    public ActivityTaskCallback(Activity activity, String title) {
        this.activity = activity;
        task = new PasteErrorDialog(activity, title);
    }

    @Override
    public int resolveConflict(boolean isFolder,final TaskHandle handle) {
        int action = task.getAction(isFolder);
        // 3 表示取消
        if (action == 3) {
            handle.cancel(true);
        }

        // Without the skip-all flag the action is cleared after each read; with it the action
        // stays for later conflicts of the same kind.
        if (!task.isSkipAll(isFolder)) {
            task.resetAction(isFolder);
        }

        return action;
    }

    @Override
    public void showConflict(final FileNode source, final FileNode target) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.show(source, target);
            }
        });
    }
}
