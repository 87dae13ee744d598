/*
 * Extracts archives that Commons Compress reads as a forward-only stream, taking each entry in
 * order and writing it where pathResolver puts it. One extract call does one of two passes, chosen
 * by the listener: one only totals entry sizes, the other writes files. Both passes consume the
 * reader and close it, so each instance serves a single pass.
 */
package app.extract;

import app.desktop2.FileNode;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.FileUtils;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveInputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class StreamArchiveExtractor implements ArchiveExtractor {
    /**
     * Positioned by the caller; extract starts from wherever the reader stands.
     */
    public ArchiveInputStream<?> reader;
    public ExtractPathResolver pathResolver = new ExtractPathResolver();

    public StreamArchiveExtractor(ArchiveInputStream<?> archiveStream) {
        this.reader = archiveStream;
    }

    @Override
    public void compress(List<FileNode> srcList, FileNode dest, String password, int mode, TaskHandle handle, TaskListener listener) throws Exception {

    }

    @Override
    public void extract(FileNode src, FileNode dest, String password, TaskHandle handle, TaskListener listener) throws Exception {
        ArchiveEntry entry = reader.getNextEntry();
        // An interruptible listener only gets the entry sizes; directories are left out because
        // they carry no bytes.
        if (listener.isInterruptible()) {
            // only sum up the sizes of the entries
            for (; entry != null; entry = reader.getNextEntry()) {
                if (!entry.isDirectory()) {
                    listener.addTotalBytes(entry.getSize());
                }
            }
        } else {
            while (entry != null) {
                // Null means the entry would land outside dest; it is skipped, and the next
                // getNextEntry passes over its data.
                File file = pathResolver.resolveEntry(dest.getUri() + File.separator + entry.getName(), dest.getUri(), entry.getName());
                if (file == null) {
                    entry = reader.getNextEntry();
                    continue;
                }

                file.getParentFile().mkdirs();
                if (entry.isDirectory())
                    file.mkdir();
                else {
                    // Cancellation is checked before each file entry and closes the reader before
                    // leaving.
                    if (handle.isCancelled()) {
                        reader.close();
                        return;
                    }

                    OutputStream outputStream = new FileOutputStream(file);
                    // The archive stream yields only the current entry's bytes, so this copy ends
                    // at the entry boundary.
                    FileUtils.copyStreamWithProgress(reader, outputStream, listener);
                    outputStream.close();
                }
                entry = reader.getNextEntry();
            }
        }

        reader.close();
    }

    @Override
    public boolean needsPassword(FileNode node) {
        return false;
    }
}
