package app.extract;

import android.app.Activity;
import android.text.TextUtils;

import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.media.AppException;
import app.task.TaskListener;
import app.task.progress.ProgressPoller;
import app.ui.callbacks.TaskHandle;
import app.util.ErrorHandler;
import app.util.FileUtils;

import java.io.File;
import java.util.List;

import u6.m_2;

public class ZipExtractor implements ArchiveExtractor {
    public String lastEntryPath;
    public ExtractPathResolver pathResolver = new ExtractPathResolver();
    public Activity activity;

    @Override
    public boolean needsPassword(FileNode node) {
        try {
            o6.c_2 archiveFile = new o6.c_2(node.getUri());
            return archiveFile.l();
        } catch (s6.a_2 ignored) {
            ErrorHandler.ignoreException(ignored);
        }

        return false;
    }

    @Override
    public void compress(List<FileNode> srcList, FileNode dest, String password, int level, final TaskHandle handle, final TaskListener listener) throws Exception {
        final o6.c_2 zipFile = new o6.c_2(dest.getUri());
        zipFile.o("UTF8");
        m_2 zipParams = new m_2();
        if (level == 0) {
            zipParams.s(0);
        } else {
            zipParams.s(8);
            zipParams.q(compressionMethod(level));
        }
        if (!TextUtils.isEmpty(password)) {
            zipParams.u(true);
            zipParams.v(0);
            zipParams.x(password);
        }

        int index = 0, total = srcList.size();
        if (1 == total) {
            ProgressPoller poller = new ProgressPoller(zipFile.k(), listener);
            poller.start();
        }

        for (FileNode node: srcList) {
            if (handle.isCancelled())
                return;
            if (node instanceof ProxyLocalFile) {
                if (node.getDirectory()) {
                    zipFile.c(((ProxyLocalFile) node).getFile(), zipParams, listener);
                } else {
                    zipFile.a(((ProxyLocalFile) node).getFile(), zipParams, listener);
                }
            }
            if (total > 1) {
                index++;
                listener.updateProgress((int) ((double)index / total * 100));
            }
        }
    }

    // extract the zip file content into the path dest
    @Override
    public void extract(FileNode extractFile, final FileNode dest, String password, final TaskHandle handle, final TaskListener listener) throws Exception {

        c_2ZipCheck:
        {
        }
        o6.c_2 zipFile = new o6.c_2(extractFile.getUri());
        zipFile.o("UTF-8");

        List<u6.f_2> headerList = zipFile.j();
        if(headerList.size() <=0 ){
            return;
        }

        u6.f_2 firstHeader = headerList.get(0);
        String firstHeaderName = firstHeader.k();
        int nsplash = firstHeaderName.indexOf(File.separator);
        boolean bRootIsEntryName = false;
        if(-1 != nsplash){
            String rootDirName = firstHeaderName.substring(0, nsplash);
            //check if all entries have same top folder with the first entry
            boolean bSecondEqual = true;
            for (u6.f_2 header: headerList) {
                String headerName = header.k();
                if(!headerName.startsWith(rootDirName)){
                    bSecondEqual = false;
                    break;
                }
            }
            if(bSecondEqual)
                bRootIsEntryName = true;
        } else {
            if(headerList.size() > 1)
                bRootIsEntryName = false;
            else // only have one entry.
                bRootIsEntryName = true;
        }

        // fall back to GBK names unless a header is flagged or comes from macOS
        boolean bUTF8 = false;
        for (u6.f_2 header: headerList) {
            if(header.x() ||
                header.k().startsWith("__MACOSX")){
                bUTF8 = true;
                break;
            }
        }
        if(!bUTF8){
            zipFile = new o6.c_2(extractFile.getUri());
            zipFile.o("GBK");
        }
        if(!zipFile.m()){
            throw new AppException("invalid zip file");
        }
        if(!TextUtils.isEmpty(password)){
            zipFile.p(password);
        }

        // show unzip progress
        if (null != activity) {
            final o6.c_2 zipFile2 = zipFile;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressPoller poller = new ProgressPoller(zipFile2.k(), listener);
                    poller.start();
                }
            });
        }

        zipFile.r(false);
        try {
            if(bRootIsEntryName){  // root is entry name
                String tryFile = dest.getUri() + File.separator + headerList.get(0).k(); // try the first file,
                String target = pathResolver.resolvePath(tryFile, dest.getUri(), bRootIsEntryName);
                if (null == target) { // first entry already exists
                    extractEntry(dest, zipFile, false);
                } else {
                    String lastEntry = dest.getUri() + File.separator + headerList.get(headerList.size() - 1).k();
                    lastEntryPath = lastEntry;
                    zipFile.g(dest.getUri());  // extract to the destination directory directly
                }
            } else { // entries do not share a single root
                extractEntry(dest, zipFile, bRootIsEntryName);
            }
        } catch (s6.a_2 e) {
            if (e.getMessage() != null && e.getMessage().contains("Wrong Password")) {
                String path = lastEntryPath;
                FileNode fileNode = FileNode.fromPath(path);
                if (null != fileNode && fileNode.getExists()) {
                    fileNode.delete(null, null);
                }
            }
            throw e;
        }
    }

    public final void extractEntry(FileNode dest, o6.c_2 zipFile, boolean bActiveSkip) throws s6.a_2 {
        String entryName = FileUtils.removeExtension(zipFile.i().getName());
        String tryFileName = dest.getUri() + File.separator + entryName;
        String target = pathResolver.resolvePath(tryFileName, dest.getUri(), bActiveSkip);
        lastEntryPath = target;
        try {
            zipFile.g(target);
        } catch (s6.a_2 e) {
            throw e;
        }
    }

    public final int compressionMethod(int level) {
        switch (level) {
            case 1:  // 级别小
                return 1;
            case 3:
                return 9;
            default:
                return 5;
        }
    }

    public void setActivity(Activity act) {
        activity = act;
    }
}
