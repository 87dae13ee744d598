/*
 * onConflict shows the dialog for a source and destination pair. resolve then reads the stored
 * choice for a file or folder conflict. Choice 3 also cancels the running task through its handle.
 */
package app.util;

import android.app.Activity;

import app.desktop2.FileNode;
import app.dialog.ConflictDialog;
import app.ui.callbacks.TaskHandle;

// 冲突回调实现，在界面线程上显示冲突对话框
public class DialogTaskCallback implements ConflictDialog.ConflictListener {
    public ConflictDialog task;   // 显示对话框组件
    public Activity activity;

    public DialogTaskCallback(Activity activity, String title) {
        this.activity = activity;
        task = new ConflictDialog(activity, title);
    }

    @Override
    public int resolve(boolean isFolder,final TaskHandle handle) {
        int choice = task.getChoice(isFolder);
        // 3 表示取消
        if (choice == 3) {
            handle.cancel(true);
        }

        // The choice is cleared unless the use-all flag is set for that kind, so the next conflict
        // either asks again or reuses the choice.
        if (!task.isUseAll(isFolder)) {
            task.resetChoice(isFolder);
        }

        return choice;
    }

    @Override
    public void onConflict(final FileNode src, final FileNode dest) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                task.show(src, dest);
            }
        });
    }
}
