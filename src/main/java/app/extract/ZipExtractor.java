/*
 * Creates and extracts ZIP archives with zip4j. compress adds local files and folders to dest as
 * stored or deflated entries with optional encryption. It reports progress through a
 * ProgressPoller for one source, or by item count for several. extract checks whether all entries
 * share one top folder and picks a name charset. It then extracts either straight into dest or
 * into a new folder named after the archive. lastEntryPath records what extract created so a
 * wrong-password failure can delete it.
 */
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

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;

public class ZipExtractor implements ArchiveExtractor {
    /**
     * Path of the last entry, or of the folder created by the latest extract, used for cleanup
     * after a wrong password.
     */
    public String lastEntryPath;
    public ExtractPathResolver pathResolver = new ExtractPathResolver();
    /**
     * When set, extract starts its progress poller on this activity's UI thread; when null, no
     * poller runs.
     */
    public Activity activity;

    /**
     * Any ZipException while opening or reading the headers gives false.
     */
    @Override
    public boolean needsPassword(FileNode node) {
        try {
            ZipFile archiveFile = new ZipFile(node.getUri());
            return archiveFile.isEncrypted();
        } catch (ZipException ignored) {
            ErrorHandler.ignoreException(ignored);
        }

        return false;
    }

    /**
     * Sources that are not ProxyLocalFile are skipped but still count toward progress.
     */
    @Override
    public void compress(List<FileNode> srcList, FileNode dest, String password, int level, final TaskHandle handle, final TaskListener listener) throws Exception {
        final ZipFile zipFile = new ZipFile(dest.getUri());
        zipFile.setFileNameCharset("UTF8");
        ZipParameters zipParams = new ZipParameters();
        // Method 0 stores entries and 8 deflates them, the ZIP standard method ids;
        // compressionMethod maps the level argument to a deflate level.
        if (level == 0) {
            zipParams.setCompressionMethod(0);
        } else {
            zipParams.setCompressionMethod(8);
            zipParams.setCompressionLevel(compressionMethod(level));
        }
        // An empty or null password leaves the entries unencrypted.
        if (!TextUtils.isEmpty(password)) {
            zipParams.setEncryptFiles(true);
            zipParams.setEncryptionMethod(0);
            zipParams.setPassword(password);
        }

        int index = 0, total = srcList.size();
        // With one source, progress within it comes from zip4j's progress monitor; with several,
        // the loop reports one step per finished source.
        if (1 == total) {
            ProgressPoller poller = new ProgressPoller(zipFile.getProgressMonitor(), listener);
            poller.start();
        }

        for (FileNode node: srcList) {
            // Cancellation is checked only between sources.
            if (handle.isCancelled())
                return;
            if (node instanceof ProxyLocalFile) {
                if (node.getDirectory()) {
                    zipFile.addFolder(((ProxyLocalFile) node).getFile(), zipParams);
                } else {
                    zipFile.addFile(((ProxyLocalFile) node).getFile(), zipParams);
                }
            }
            // For example, with 3 sources the percentages are 33, 66 and 100, since the cast
            // truncates.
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
        // This first opening with UTF-8 names serves only to inspect the headers; headerList keeps
        // these names even if the file is reopened below.
        ZipFile zipFile = new ZipFile(extractFile.getUri());
        zipFile.setFileNameCharset("UTF-8");

        List<FileHeader> headerList = zipFile.getFileHeaders();
        if(headerList.size() <=0 ){
            return;
        }

        FileHeader firstHeader = headerList.get(0);
        String firstHeaderName = firstHeader.getFileName();
        // The first name gives the candidate root: docs/ and docs/a.txt share root docs and give
        // true, a.txt and b.txt give false, and a single entry without a separator counts as its
        // own root.
        int nsplash = firstHeaderName.indexOf(File.separator);
        boolean bRootIsEntryName = false;
        if(-1 != nsplash){
            String rootDirName = firstHeaderName.substring(0, nsplash);
            //check if all entries have same top folder with the first entry
            boolean bSecondEqual = true;
            for (FileHeader header: headerList) {
                String headerName = header.getFileName();
                // Any entry that does not start with the candidate root rules out the single-root
                // case.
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
        for (FileHeader header: headerList) {
            if(header.isFileNameUTF8Encoded() ||
                header.getFileName().startsWith("__MACOSX")){
                bUTF8 = true;
                break;
            }
        }
        if(!bUTF8){
            // The file is reopened so that names are decoded afresh with GBK; the password and run
            // mode are set after this, on whichever instance remains.
            zipFile = new ZipFile(extractFile.getUri());
            zipFile.setFileNameCharset("GBK");
        }
        // An invalid file is rejected with AppException before any output is created.
        if(!zipFile.isValidZipFile()){
            throw new AppException("invalid zip file");
        }
        if(!TextUtils.isEmpty(password)){
            zipFile.setPassword(password);
        }

        // show unzip progress
        if (null != activity) {
            final ZipFile zipFile2 = zipFile;
            // The poller starts on the UI thread and watches the same instance that extracts
            // below.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ProgressPoller poller = new ProgressPoller(zipFile2.getProgressMonitor(), listener);
                    poller.start();
                }
            });
        }

        // Extraction runs on the calling thread, so extractAll returns only when it is done and
        // its exceptions reach the catch below.
        zipFile.setRunInThread(false);
        try {
            if(bRootIsEntryName){  // root is entry name
                String tryFile = dest.getUri() + File.separator + headerList.get(0).getFileName(); // try the first file,
                // With useOriginalPath set, resolvePath returns null when the first entry already
                // exists in dest; the archive then goes into a new folder named after itself
                // instead of merging.
                String target = pathResolver.resolvePath(tryFile, dest.getUri(), bRootIsEntryName);
                if (null == target) { // first entry already exists
                    extractEntry(dest, zipFile, false);
                } else {
                    // The last entry's path is recorded so that a wrong password can remove it.
                    String lastEntry = dest.getUri() + File.separator + headerList.get(headerList.size() - 1).getFileName();
                    lastEntryPath = lastEntry;
                    zipFile.extractAll(dest.getUri());  // extract to the destination directory directly
                }
            } else { // entries do not share a single root
                // Entries without a shared root go into a folder named after the archive rather
                // than scattering across dest; since false is passed, a taken folder name is
                // replaced by a unique one.
                extractEntry(dest, zipFile, bRootIsEntryName);
            }
        } catch (ZipException e) {
            // zip4j reports a bad password through the message text; the output recorded in
            // lastEntryPath is deleted before the exception is rethrown.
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

    /**
     * Extracts the whole archive into dest joined with the archive's file name after
     * FileUtils.removeExtension, and records that target in lastEntryPath.
     */
    public final void extractEntry(FileNode dest, ZipFile zipFile, boolean bActiveSkip) throws ZipException {
        String entryName = FileUtils.removeExtension(zipFile.getFile().getName());
        String tryFileName = dest.getUri() + File.separator + entryName;
        String target = pathResolver.resolvePath(tryFileName, dest.getUri(), bActiveSkip);
        lastEntryPath = target;
        try {
            zipFile.extractAll(target);
        } catch (ZipException e) {
            throw e;
        }
    }

    /**
     * Maps the level argument to a deflate level: 1 gives 1, 3 gives 9 and any other value gives
     * 5.
     */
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
