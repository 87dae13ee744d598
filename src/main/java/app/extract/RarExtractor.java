package app.extract;

import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.ErrorHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class RarExtractor implements ArchiveExtractor {

    public ExtractPathResolver pathResolver = new ExtractPathResolver();

    @Override
    public boolean needsPassword(FileNode node) {
        try {
            a6.a_2 archive = new a6.a_2(((ProxyLocalFile) node).getFile(), null, true);
            boolean needsPassword = archive.m0().y();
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
        a6.a_2 archive = null;
        try {
            archive = new a6.a_2(((ProxyLocalFile) src).getFile(), password, false);

            e6.g_2 entry = archive.m0();
            while (entry != null) {
                String path = entry.p().replaceAll("\\\\", "/");

                File outputFile = pathResolver.resolveEntry(dest.getUri() + File.separator + path, dest.getUri(), path);
                if (outputFile == null) {
                    entry = archive.m0();
                    continue;
                }
                outputFile.getParentFile().mkdirs();

                if (entry.x()) {
                    outputFile.mkdir();
                } else {
                    if (handle.isCancelled()) {
                        archive.close();
                        return;
                    }

                    outputStream = new FileOutputStream(outputFile);
                    int size = entry.k();
                    archive.I(entry, outputStream);
                    outputStream.flush();
                    outputStream.close();

                    listener.reportBytes(size);
                }

                entry = archive.m0();
            }
            archive.close();

        } catch (c6.a_2 e) {
            ErrorHandler.ignoreException(e);
            throw e;
        } finally {
            if (archive != null) {
                archive.close();
            }
            z7.a_2.a(outputStream);
        }
    }
}
