/*
 * Unpacks RAR archives with junrar, walking the file headers in order and writing each entry where
 * the shared pathResolver puts it. needsPassword checks only the first header's encryption flag.
 * extract opens the archive with the given password, creates folders and files entry by entry and
 * reports progress once per finished file. The finally block closes the archive and the last
 * output stream on every exit, including cancellation and failure.
 */
package app.extract;

import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.io.Streams;
import app.util.ErrorHandler;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class RarExtractor implements ArchiveExtractor {

    public ExtractPathResolver pathResolver = new ExtractPathResolver();

    /**
     * Opens the archive without a password; any failure, including an archive with no first
     * header, gives false.
     */
    @Override
    public boolean needsPassword(FileNode node) {
        try {
            Archive archive = new Archive(((ProxyLocalFile) node).getFile(), (String) null);
            boolean needsPassword = archive.nextFileHeader().isEncrypted();
            archive.close();
            return  needsPassword;
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
            return false;
        }
    }

    @Override
    public void compress(List<FileNode> srcList, FileNode dest, String password, int level, TaskHandle handle, TaskListener listener) throws Exception {

    }

    @Override
    public void extract(FileNode src, FileNode dest, String password, TaskHandle handle, TaskListener listener) throws Exception {
        OutputStream outputStream = null;
        Archive archive = null;
        try {
            archive = new Archive(((ProxyLocalFile) src).getFile(), password);

            FileHeader entry = archive.nextFileHeader();
            while (entry != null) {
                // RAR names may use backslashes, which become forward slashes because the resolver
                // splits on them; for example, dir\a.txt becomes dir/a.txt.
                String path = entry.getFileNameString().replaceAll("\\\\", "/");

                File outputFile = pathResolver.resolveEntry(dest.getUri() + File.separator + path, dest.getUri(), path);
                // A skipped entry must still advance to the next header, or the loop would repeat
                // it forever.
                if (outputFile == null) {
                    entry = archive.nextFileHeader();
                    continue;
                }
                outputFile.getParentFile().mkdirs();

                if (entry.isDirectory()) {
                    outputFile.mkdir();
                } else {
                    // Returning here still closes the archive in finally.
                    if (handle.isCancelled()) {
                        return;
                    }

                    outputStream = new FileOutputStream(outputFile);
                    // Bytes are reported only after the whole file is written, using its full
                    // unpacked size.
                    long size = entry.getFullUnpackSize();
                    archive.extractFile(entry, outputStream);
                    outputStream.flush();
                    outputStream.close();

                    listener.reportBytes(size);
                }

                entry = archive.nextFileHeader();
            }

        } catch (RarException e) {
            // The RarException is logged and rethrown so that the caller still sees the failure.
            ErrorHandler.ignoreException(e);
            throw e;
        } finally {
            if (archive != null) {
                archive.close();
            }
            Streams.closeQuietly(outputStream);
        }
    }
}
