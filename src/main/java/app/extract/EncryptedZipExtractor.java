package app.extract;

import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.ErrorHandler;

import archive.sevenzip.l_2;
import archive.sevenzip.o_2;

import archive.sevenzip.k_2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class EncryptedZipExtractor implements ArchiveExtractor {

    public ExtractPathResolver pathResolver = new ExtractPathResolver();

    @Override
    public boolean needsPassword(FileNode node) {
        l_2 archive = null;

        try {
            try {
                archive = new l_2(new File(node.getUri()));
                archive.I();
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
                if ("Cannot read encrypted files without a password".equals(e.getMessage()))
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

    @Override
    public void compress(List<FileNode> srcList, FileNode dest, String password, int level, TaskHandle handle, TaskListener listener) throws Exception {
        o_2 zipFile = new o_2(((ProxyLocalFile) dest).getFile());
        for (FileNode node: srcList) {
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

    public final void addDirectory(o_2 zipFile, FileNode f, String parent, TaskHandle handle, TaskListener listener) throws Exception {
        List<FileNode> files = f.listChildren(true);
        String zipEntryPath = parent + f.getName2();
        if(files.size() == 0) {
            zipFile.m0(zipFile.i0(((ProxyLocalFile) f).getFile(), zipEntryPath));
            zipFile.f0();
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

    public final void addFile(o_2 zipFile, FileNode f, String parent, TaskHandle handle, TaskListener listener) throws Exception {
        String zipEntryPath = parent + f.getName2();
        InputStream i;
        zipFile.m0(zipFile.i0(((ProxyLocalFile) f).getFile(), zipEntryPath));
        byte[] byBuff = new byte[1024 * 1024];
        i = f.openInputStream();
        int nReadLen;
        while ((nReadLen = i.read(byBuff)) > 0) {
            if (handle.isCancelled()) {
                return;
            }
            zipFile.o0(byBuff, 0, nReadLen);
            listener.reportBytes(nReadLen);
        }
        zipFile.f0();
    }

    @Override
    public void extract(FileNode src, FileNode dest, String password, TaskHandle handle, TaskListener listener) throws Exception {
        l_2 archive;
        if (null == password)
            archive = new l_2(new File(src.getUri()));
        else
            archive = new l_2(new File(src.getUri()), password.getBytes());

        k_2 entry = null;
        while (null != (entry = archive.I())) {
            File outputFile = pathResolver.resolveEntry(dest.getUri() + File.separator + entry.getName(), dest.getUri(), entry.getName());
            if (outputFile == null) {
                continue;
            }

            outputFile.getParentFile().mkdirs();
            if (entry.isDirectory())
                outputFile.mkdir();
            else {
                if (handle.isCancelled()) {
                    archive.close();
                    return;
                }

                long size = entry.getSize();
                FileOutputStream outputStream = new FileOutputStream(outputFile);
                // copy the entry in chunks of at most 1 MiB
                while(size > 0) {
                    int bufsize = (size > 1024*1024)? 1024*1024: ((int) size);
                    byte[] buf = new byte[bufsize];
                    archive.i0(buf, 0, bufsize);
                    outputStream.write(buf);
                    size = size - bufsize;
                    listener.reportBytes(bufsize);
                }
                outputStream.close();
            }
        }

        archive.close();
    }
}
