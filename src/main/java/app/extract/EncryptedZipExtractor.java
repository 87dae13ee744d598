/*
 * Reads and writes 7z archives through Commons Compress. needsPassword probes whether content can
 * be read without a password, compress writes local files and folders to a new 7z file, and
 * extract unpacks every entry under the destination. compress walks folders depth first through
 * addDirectory and addFile, which share the open SevenZOutputFile. During extract, pathResolver
 * decides each output file and keeps its rename choices for the life of the instance.
 */
package app.extract;

import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.ErrorHandler;

import org.apache.commons.compress.PasswordRequiredException;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EncryptedZipExtractor implements ArchiveExtractor {

    public ExtractPathResolver pathResolver = new ExtractPathResolver();

    /**
     * Opens the archive without a password and reads from the first entry that has content, since
     * an entry without a stream has nothing to decrypt. A PasswordRequiredException gives true;
     * any other failure, and an archive that reads cleanly, give false. The finally block closes
     * the archive even when the catch returns.
     */
    @Override
    public boolean needsPassword(FileNode node) {
        SevenZFile archive = null;

        try {
            try {
                archive = new SevenZFile(new File(node.getUri()));
                SevenZArchiveEntry entry = archive.getNextEntry();
                // the content is decrypted only when it is read, so the first entry with content is read
                while (entry != null && !entry.hasStream()) {
                    entry = archive.getNextEntry();
                }
                if (entry != null) {
                    archive.read();
                }
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
                if (e instanceof PasswordRequiredException)
                    return true;
                else
                    return false;
            }
        } finally {
            if (null != archive) {
                try {
                    archive.close();
                } catch (IOException e) {
                    ErrorHandler.ignoreException(e);
                }
            }
        }

        return false;
    }

    /**
     * dest is cast to ProxyLocalFile, so it must be a local file; each source is written at the
     * archive root under its own name, in srcList order.
     */
    @Override
    public void compress(List<FileNode> srcList, FileNode dest, String password, int level, TaskHandle handle, TaskListener listener) throws Exception {
        SevenZOutputFile zipFile = new SevenZOutputFile(((ProxyLocalFile) dest).getFile());
        for (FileNode node: srcList) {
            // Cancellation is checked before each top-level source and closes the output before
            // leaving.
            if (handle.isCancelled()) {
                zipFile.close();
                return;
            }
            if (node.getDirectory()) {
                addDirectory(zipFile, node, "", handle, listener);
            } else {
                addFile(zipFile, node, "", handle, listener);
            }
        }
        zipFile.close();
    }

    /**
     * Recurses into subfolders; when cancelled it stops here, and compress closes the output on
     * its next check or at its end.
     */
    public final void addDirectory(SevenZOutputFile zipFile, FileNode f, String parent, TaskHandle handle, TaskListener listener) throws Exception {
        List<FileNode> files = f.listChildren(true);
        String zipEntryPath = parent + f.getName2();
        // An empty folder gets an entry of its own so it survives in the archive; a non-empty one
        // appears only through its children's paths, for example docs, separator, a.txt.
        if(files.size() == 0) {
            zipFile.putArchiveEntry(zipFile.createArchiveEntry(((ProxyLocalFile) f).getFile(), zipEntryPath));
            zipFile.closeArchiveEntry();
        } else {
            for (FileNode file : files) {
                if (handle.isCancelled()) {
                    return;
                }
                if (file.getDirectory() == true) {
                    addDirectory(zipFile, file, zipEntryPath + File.separator, handle, listener);
                } else {
                    addFile(zipFile, file, zipEntryPath + File.separator, handle, listener);
                }
            }
        }
    }

    /**
     * Copies the file into its entry in 1 MiB chunks, checking for cancellation and reporting the
     * byte count after each chunk.
     */
    public final void addFile(SevenZOutputFile zipFile, FileNode f, String parent, TaskHandle handle, TaskListener listener) throws Exception {
        String zipEntryPath = parent + f.getName2();
        InputStream i;
        zipFile.putArchiveEntry(zipFile.createArchiveEntry(((ProxyLocalFile) f).getFile(), zipEntryPath));
        byte[] byBuff = new byte[1024 * 1024];
        i = f.openInputStream();
        int nReadLen;
        while ((nReadLen = i.read(byBuff)) > 0) {
            if (handle.isCancelled()) {
                return;
            }
            zipFile.write(byBuff, 0, nReadLen);
            listener.reportBytes(nReadLen);
        }
        i.close();
        zipFile.closeArchiveEntry();
    }

    /**
     * A null password opens the archive plainly; otherwise the password is passed as a char array
     * for decryption.
     */
    @Override
    public void extract(FileNode src, FileNode dest, String password, TaskHandle handle, TaskListener listener) throws Exception {
        SevenZFile archive;
        if (null == password)
            archive = new SevenZFile(new File(src.getUri()));
        else
            archive = new SevenZFile(new File(src.getUri()), password.toCharArray());

        SevenZArchiveEntry entry = null;
        while (null != (entry = archive.getNextEntry())) {
            // The resolver may rename the entry's top folder to avoid an existing file, and it
            // returns null for a path outside dest, which skips the entry.
            File outputFile = pathResolver.resolveEntry(dest.getUri() + File.separator + entry.getName(), dest.getUri(), entry.getName());
            if (outputFile == null) {
                continue;
            }

            // Parent folders are created first because a file entry need not come after the entry
            // for its folder.
            outputFile.getParentFile().mkdirs();
            if (entry.isDirectory())
                outputFile.mkdir();
            else {
                // Cancellation is checked only between file entries, so a file that is already
                // being written is finished.
                if (handle.isCancelled()) {
                    archive.close();
                    return;
                }

                long size = entry.getSize();
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                // copy the entry in chunks of at most 1 MiB
                while(size > 0) {
                    // The copy stops at the declared size; for example, 2.5 MiB is read as 1 MiB,
                    // 1 MiB, then 0.5 MiB, and a negative read ends the entry early.
                    int bufsize = (size > 1024*1024)? 1024*1024: ((int) size);
                    byte[] buf = new byte[bufsize];
                    int read = archive.read(buf, 0, bufsize);
                    if (read < 0) {
                        break;
                    }
                    outputStream.write(buf, 0, read);
                    size = size - read;
                    listener.reportBytes(read);
                }
                outputStream.close();
            }
        }

        archive.close();
    }
}
