/*
 * Builds an archive from a list of file nodes into a destination node, handing the work to an
 * OptionTask worker that is given this task as it is constructed. The destination's key becomes
 * the task tag, and its name and path feed the title, the destination line and the error message,
 * so those methods need a non-null destination.
 */
package app.task;

import android.content.Context;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import tasks.OptionTask;

import java.util.List;

public class CompressTask extends BaseTask {
    public FileNode item;

    public CompressTask(Context context, BaseTask.ProgressListener l, List<FileNode> items, FileNode dest, String name, int level, int
			mode) {
        super(context, l, dest == null ? null : dest.getKey());
        this.item = dest;
        worker = new OptionTask(context, this, this, items, dest, name, level, mode);
    }

    @Override
    public boolean isRestartable() {
        return false;
    }

    @Override
    public String getErrorMessage() {
        return context.getString(R.string.compress_error_msg, item.getName2());
    }

    @Override
    public int getIconResId() {
        return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("compress"));
    }

    @Override
    public String getTitle() {
        return (context.getString(R.string.compress) + " " + item.getName2());
    }

    @Override
    public String getDestinationText() {
        return context.getString(R.string.to, item.getAbsolutePath2());
    }

    @Override
    public String getDialogTitle() {
        return context.getString(R.string.compress_title, "");
    }

    /**
     * Silent mode has no effect on this task.
     */
    @Override
    public void setSilent(boolean silent) {
    }
}
