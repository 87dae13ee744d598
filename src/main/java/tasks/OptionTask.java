/*
 * Compresses the selected nodes into one archive node. The archive format comes from optionId, and
 * path and mode are passed to the extractor unchanged. onStart sizes the inputs so byte progress
 * can be shown. onEnd asks the media scanner to index the target. If no extractor exists for
 * optionId, a toast is shown and nothing is written.
 */
package tasks;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.extract.ArchiveExtractor;
import app.extract.ArchiveExtractorFactory;
import app.task.BaseTask;
import app.task.TaskListener;
import app.task.progress.TotalSizeCalculator;
import app.ui.callbacks.TaskHandle;
import app.util.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

public class OptionTask implements BaseTask.Worker {
    public List<FileNode> items = new ArrayList<>();
    public TaskHandle task;
    public Context context;
    public TaskListener listener;
    public String path;
    /**
     * Selects the archive format through ArchiveExtractorFactory.extractorForType.
     */
    public int optionId;
    public int mode;
    public FileNode target;

    public OptionTask(Context context, TaskHandle task, TaskListener listener, List<FileNode> items, FileNode target,
            String path, int optionId, int mode) {
        this.items.clear();
        this.items.addAll(items);
        this.task = task;
        this.context = context;
        this.listener = listener;
        this.path = path;
        this.optionId = optionId;
        this.mode = mode;
        this.target = target;
    }
    
    @Override
    public void cancel() {
        try {
            // Only a local target has a real file to remove, so cancelling deletes the partly
            // written archive; any failure during the delete is ignored.
            if (target instanceof ProxyLocalFile) {
                ((ProxyLocalFile) target).getFile().delete();
            }
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
        }
    }
    
    
    @Override
    public void execute() throws Throwable {

        ArchiveExtractor extractor = ArchiveExtractorFactory.extractorForType(optionId);
        if (extractor == null) {
            Toast.makeText(context, context.getString(R.string.error_option_not_surport), Toast.LENGTH_SHORT).show();
            // Returning normally here means the task ends without an error, so onEnd still runs
            // for a target that was never written.
            return;
        }
        extractor.compress(items, target, path, mode, task, listener);
    }

    @Override
    public void onEnd() {
        // The target is scanned by its URI, so the new archive shows up in media listings.
        MediaScannerConnection.scanFile(context, new String[] {target.getUri()}, null, null);
    }

    @Override
    public void onStart() {
        new TotalSizeCalculator(items, listener).start();
    }
}
