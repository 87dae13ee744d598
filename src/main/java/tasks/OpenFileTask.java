/*
 * Extracts an archive node into a target node, using whatever extractor ArchiveExtractorFactory
 * builds from a buffered stream of the source. A null extractor fails the task with a bad-file
 * error. A streaming extractor first runs one full extract pass with the listener marked
 * interruptible. The archive is then reopened, because the first pass has used up the stream, and
 * extracted again. Other extractors instead add the source size to the listener's byte total and
 * extract once. When the context is an Activity, a zip extractor also gets that Activity before
 * the final pass.
 */
package tasks;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.extract.ArchiveExtractor;
import app.extract.ArchiveExtractorFactory;
import app.extract.StreamArchiveExtractor;
import app.extract.ZipExtractor;
import app.media.AppException;
import app.task.BaseTask;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.ResourceUtils;

import java.io.BufferedInputStream;

/**
 * Task that extracts an archive into a target directory.
 */
public class OpenFileTask implements BaseTask.Worker {

    public FileNode source;
    public FileNode target;
    public TaskHandle task;
    public TaskListener listener;
    public String path;
    public Context context;

    /**
     * Constructor
     * @param target The target directory to extract into.
     */
    public OpenFileTask(Context context, TaskHandle task, TaskListener listener, FileNode source,
            FileNode target, String path) {
        this.source = source;
        this.target = target;
        this.task = task;
        this.listener = listener;
        this.path = path;
        this.context = context;
    }

    @Override
    public void execute() throws Throwable {
        ArchiveExtractor extractor = ArchiveExtractorFactory.createExtractor(
                new BufferedInputStream(source.openInputStream()));
        // An unrecognised source is reported to the user as a bad file instead of failing
        // silently.
        if (extractor == null) {
            throw new AppException(
                    ResourceUtils.getString3(R.string.error_bad_file));
        } else if (extractor instanceof StreamArchiveExtractor) {
            listener.setInterruptible(true);
            extractor.extract(source, target, path, task, listener);
            listener.setInterruptible(false);

            // reopen the archive for the second pass
            extractor = ArchiveExtractorFactory.createExtractor(new BufferedInputStream(
                    source.openInputStream()));
        } else {
            // Only non-streaming formats add the archive size here; the streaming branch leaves
            // byte totals to its first pass.
            listener.addTotalBytes(source.getSize());
        }

        if (extractor instanceof ZipExtractor) {
            if (this.context instanceof Activity) {
                ((ZipExtractor) extractor).setActivity((Activity) this.context);
            }
        }

        // Every successful path reaches this call; for streaming formats it is the second pass
        // over the freshly opened stream.
        extractor.extract(source, target, path, task, listener);

    }

    @Override
    public void cancel() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEnd() {

    }
}
