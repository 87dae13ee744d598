/*
 * Writes the decompressed contents of one compressor stream, opened earlier by the caller, to a
 * single file in the destination folder.
 */
package app.extract;

import app.desktop2.FileNode;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.FileUtils;

import org.apache.commons.compress.compressors.CompressorInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class SingleFileExtractor implements ArchiveExtractor {

    public ExtractPathResolver pathResolver = new ExtractPathResolver();

    /**
     * Read from its current position and closed by extract, so one instance extracts only once.
     */
    public CompressorInputStream compressedStream;

    public SingleFileExtractor(CompressorInputStream compressedStream) {
        this.compressedStream = compressedStream;
    }

    @Override
    public void compress(List<FileNode> srcList, FileNode dest, String password, int level, TaskHandle handle, TaskListener listener) throws Exception {

    }

    @Override
    public void extract(FileNode src, FileNode dest, String password, TaskHandle handle, TaskListener listener) throws Exception {
        // The output name is the source name with FileUtils.removeExtension applied; resolveFile
        // makes it unique when that name is already taken in dest.
        String fileName = FileUtils.removeExtension(src.getName2());
        File outputFile = pathResolver.resolveFile(dest.getUri(), fileName);

        // When cancelled before starting, the stream is only closed and no file is created.
        if (handle.isCancelled()) {
            compressedStream.close();
        } else {
            OutputStream outputStream = new FileOutputStream(outputFile);
            FileUtils.copyStreamWithProgress(compressedStream, outputStream, listener);
            outputStream.close();

            compressedStream.close();
        }
    }

    @Override
    public boolean needsPassword(FileNode node) {
        return false;
    }
}
