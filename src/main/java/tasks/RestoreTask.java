/*
 * Moves items out of the recycle bin and back to where they came from. For each item, RecycleDao
 * is looked up by the item's name to find the original path, which is split into a parent folder
 * and a file name. The item is then moved to that location, and only then is its record deleted.
 * Each destination is added to a list the caller supplies. The context must be an Activity,
 * because the callbacks are built from it.
 */
package tasks;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.db.RecycleDao;
import app.desktop2.FileNode;
import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;
import app.media.AppException;
import app.task.TaskListener;
import app.task.progress.TotalSizeCalculator;
import app.ui.callbacks.TaskHandle;
import app.util.ActivityTaskCallback;
import app.util.DialogTaskCallback;
import app.util.ResourceUtils;

import java.io.File;
import java.util.List;

public class RestoreTask extends FileTask {
    public List<FileNode> restored;
    public ConflictDialog.ConflictListener progress;
    public PasteErrorDialog.PasteErrorCallback dialog;

    public RestoreTask(Context context, List<FileNode> source,
        List<FileNode> restored, TaskHandle task, int id, TaskListener listener) {
        super(context, source, task, listener);
        this.restored = restored;
        progress = new DialogTaskCallback((Activity) context, context.getString(id));
        dialog = new ActivityTaskCallback((Activity) context, context.getString(id));
    }

    @Override
    public void processItem(FileNode item) throws Throwable {
        // An empty or missing record aborts the item with an error that tells the user the
        // original path cannot be recovered.
        String fileUri = RecycleDao.getInstance(context).getPathByName(item.getName2());
        if (TextUtils.isEmpty(fileUri)) {
            throw new AppException(
                ResourceUtils.getString3(R.string.error_cannot_recover_origin_path_dismiss));
        }

        File target = new File(fileUri);

        // Example: "/sdcard/Docs/a.txt" becomes child "a.txt" under local folder "/sdcard/Docs".
        FileNode destinationFile = FileNode
            .resolveChild(new ProxyLocalFile(target.getParentFile()), target.getName());
        // Added before the move, so the caller's list also holds destinations whose move then
        // threw.
        restored.add(destinationFile);

        item.moveTo(destinationFile, progress, task, listener, dialog);
        // Reached only if moveTo returns, so a failed restore keeps its record for another try.
        RecycleDao.getInstance(context).deleteByName(item.getName2());
    }

    @Override
    public void onStart() {
        new TotalSizeCalculator(items, listener).start();
    }
}
