/*
 * Extracts an archive node into a target node through an OpenFileTask worker, which receives the
 * optional password. The target's key becomes the tag. The source name feeds the title and error
 * message and the target URI the destination line, so both nodes must be non-null for those
 * methods.
 */
package app.task;

import android.content.Context;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import tasks.OpenFileTask;

public class DecompressTask extends BaseTask {
    public FileNode source;
    public FileNode target;

    public DecompressTask(Context context, BaseTask.ProgressListener l, FileNode source, FileNode target, String password) {
        super(context, l, target == null ? null : target.getKey());
        this.source = source;
        this.target = target;
        worker = new OpenFileTask(context, this, this, source,
                target, password);
    }

    @Override
    public boolean isRestartable() {
        return false;
    }

    @Override
    public String getErrorMessage() {
        return context.getString(R.string.decompress_error_msg, source.getName2());
    }

    @Override
    public int getIconResId() {
        return ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("compress"));
    }

    @Override
    public String getTitle() {
        return (context.getString(R.string.uncompress) + " " + source.getName2());
    }

    @Override
    public String getDestinationText() {
        return context.getString(R.string.to, target.getUri());
    }

    @Override
    public String getDialogTitle() {
        return context.getString(R.string.decompress_title, "");
    }

    /**
     * Silent mode has no effect on this task.
     */
    @Override
    public void setSilent(boolean silent) {
    }

}
