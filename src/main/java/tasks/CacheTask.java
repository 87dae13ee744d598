/*
 * Removes a list of file nodes one at a time and reports a percentage to the listener after each
 * one. In mode 1, local files are moved into the recycle bin folder, and their original location
 * is recorded in RecycleDao. Other nodes, and every node in other modes, are deleted outright. In
 * mode 2 the whole RecycleDao table is cleared at the end, but only if the run was not cancelled.
 */
package tasks;

import android.content.Context;

import com.melsavio.filemanager.core.ProxyLocalFile;

import app.db.RecycleDao;
import app.desktop2.AlbumNode;
import app.desktop2.FileNode;
import app.storage.StorageConfig;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheTask extends FileTask {
    /**
     * Count of items handled so far, not a percentage; processItem increments it before computing
     * the percent.
     */
    public int progress;
    public int mode;
    /** Where each recycled item went: the bin folder plus its unique name there. */
    public List<String> recycledPaths = new ArrayList<>();

    public CacheTask(Context context, TaskHandle task, TaskListener listener, List<FileNode> items,
            int mode) {
        super(context, items, task, listener);
        this.mode = mode;
    }


    @Override
    public void processItem(FileNode item) throws Throwable {
        // mode 1: local files go to the recycle bin instead of being deleted
        if (1 == mode && item instanceof ProxyLocalFile) {
            // Album entries keep their real location in getExtraInfo, so that value is what gets
            // recorded as the place to restore to.
            String fileUri = item instanceof AlbumNode ?
                    ((AlbumNode) item).getExtraInfo() : item.getUri();
            String targetPath = StorageConfig.recycleBinDir;
            targetPath = FileUtils.getUniqueFileName(
                    targetPath + File.separator + item.getName2());
            File targetDir = new File(StorageConfig.recycleBinDir);
            // The bin folder is created on demand before the destination child is resolved inside
            // it.
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            FileNode dest = FileNode.resolveChild(new ProxyLocalFile(targetDir), targetPath);
            try {
                // A failed record insert is swallowed, so the file is still moved into the bin
                // even if the entry is missing.
                RecycleDao.getInstance(context).insert(targetPath, fileUri);
            } catch (Exception e) {
            }
            item.moveTo(dest, null, task, null, null);
            recycledPaths.add(StorageConfig.recycleBinDir + File.separator + targetPath);
        } else {
            item.delete(task, null);
        }

        // Example: with 3 items, the first call gives 100 * (1 / 3.0) = 33.3, which is truncated
        // to 33; the third gives exactly 100.
        int progress = (int) (100 * ((double) ++this.progress / items.size()));
        listener.setProgress(progress);
    }

    @Override
    public void onEnd() {
        // mode 2: the recycle bin records are cleared once all items are deleted
        if (2 == mode) {
            // A cancelled run keeps the records, so items still sitting in the bin can be restored
            // later.
            if (!task.isCancelled()) {
                RecycleDao.getInstance(context).clearAll();
            }
        }
    }
}
