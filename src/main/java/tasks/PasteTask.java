/*
 * Carries out a clipboard paste into a destination node. Move operations relocate each item under
 * the same name. Copy, download and upload all copy the item. A copy whose destination is the item
 * itself is given a unique new name, which stops a node from being copied onto itself. Every copy
 * destination is collected in results for the caller. The constructor casts the context to
 * Activity, so a plain Context fails at construction.
 */
package tasks;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.activities.ActivityWithTmp;

import app.clipboard.Clipboard.ClipOp;
import app.desktop2.FileNode;
import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;
import app.task.TaskListener;
import app.task.progress.TotalSizeCalculator;
import app.ui.callbacks.TaskHandle;
import app.util.ActivityTaskCallback;
import app.util.DialogTaskCallback;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class PasteTask extends FileTask {
    /**
     * Filled only by copy-type operations; moved items are not added.
     */
    public List<FileNode> results = new ArrayList<>();
    public ConflictDialog.ConflictListener progress;
    public PasteErrorDialog.PasteErrorCallback dialog;
    public ClipOp operation;
    public FileNode destination;

    public PasteTask(Context context, TaskHandle task, TaskListener listener, List<FileNode> items, FileNode destination, ClipOp operation, int id) {
        super(context, items, task, listener);
        progress = new DialogTaskCallback((Activity) context,
                context.getString(id));
        dialog = new ActivityTaskCallback((Activity) context,
                context.getString(id));
        this.operation = operation;
        this.destination = destination;
    }

    @Override
    public void processItem(FileNode item) throws Throwable {
        switch (operation) {
            case OP_MOVE:
                // The moved item keeps its own name under the destination.
                item.moveTo(FileNode.resolveChild(destination, item.getName2()), progress, task, listener,dialog);
                break;
            case OP_DOWNLOAD:
            case OP_UPLOAD:
            case OP_COPY:
                final FileNode destinationFile;
                // Directories are resolved with a trailing "/" so that the child node is treated
                // as a folder.
                if (item.getDirectory()) {
                    destinationFile = FileNode.resolveChild(destination, item.getName2() + "/");
                } else {
                    destinationFile = FileNode.resolveChild(destination, item.getName2());
                }
                // Equality means the source is being pasted into its own folder. When the host can
                // list its selected paths, FileUtils.getUniqueName picks a new name that avoids
                // them.
                if(destinationFile.equals(item) && context instanceof ActivityWithTmp){
                    String newName = FileUtils.getUniqueName(item.getName2(), ((ActivityWithTmp)context).getSelectedPaths());
                    FileNode newDestinationFile = FileNode.resolveChild(destination, newName);
                    results.add(newDestinationFile);
                    item.copyInto(newDestinationFile, progress, task, listener, false, dialog);
                }else{
                    results.add(destinationFile);
                    item.copyInto(destinationFile, progress, task, listener, false, dialog);
                }
                break;
        }
    }

    public List<FileNode> getResults() {
        return results;
    }

    @Override
    public void onStart() {
        new TotalSizeCalculator(items, listener).start();
    }
}
