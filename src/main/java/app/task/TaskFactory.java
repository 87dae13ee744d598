/*
 * Turns task requests into BaseTask instances. createTask reads an integer type from a Bundle and,
 * depending on whether the request came from the command stack, routes it to a builder. Builders
 * resolve path strings to FileNodes; the compress, paste and batch builders drop paths that do not
 * resolve and return null when none remain. createTypedTransferTask and createTransferTask build a
 * paste task directly from FileNodes. Exceptions raised while building through createTask are
 * swallowed and yield null.
 */
package app.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melsavio.filemanager.FileManagerApplication;

import app.clipboard.Clipboard;
import app.desktop2.FileNode;
import app.storage.StorageConfig;
import app.util.ErrorHandler;
import app.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TaskFactory {

    /**
     * Only task type 2 is handled, and it maps to a paste; any other value returns null.
     */
    public static BaseTask createTypedTransferTask(
            Context context,
            BaseTask.ProgressListener progressListener,
            int task,
            List<FileNode> sources,
            FileNode destination,
            Clipboard.ClipOp clipOp) {
        switch (task) {
            case 2:
                return createTransferTask(context, progressListener, sources, destination, clipOp);
            default:
                return null;
        }
    }

    public static BaseTask createTransferTask(
            Context context,
            BaseTask.ProgressListener listener,
            List<FileNode> sources,
            FileNode destination,
            Clipboard.ClipOp clipOp) {
        // Returns null for an empty source list or a null destination. The false argument is the
        // same slot createPasteTask fills from KEY:IS:FROM:CMD:STACK, and the final flag is true
        // when the destination or the first source is loading.
        if (sources.size() != 0 && destination != null) {
            return new PasteTask(
                    context,
                    listener,
                    sources,
                    destination,
                    clipOp,
                    false,
                    destination.loading || sources.get(0).loading);
        }
        return null;
    }

    public static BaseTask createTask(
            Context context,
            BaseTask.ProgressListener listener,
            Bundle opArgs,
            boolean fromCmdStack) {
        // A missing Bundle yields null; a missing type key defaults to -1, which falls through to
        // null.
        if (opArgs == null) {
            return null;
        }
        int taskType = opArgs.getInt("KEY:TASK:TYPE", -1);
        // From the command stack, type 0 decompresses, 1 compresses, 2 pastes and 3 deletes; other
        // requests use the legacy builders, and type 4 builds a batch recover either way.
        try {
            switch (taskType) {
                case 0: {
                    if (fromCmdStack) {
                        return createZipTask(context, listener, opArgs);
                    } else {
                        return createLegacyCopyTask(context, listener, opArgs);
                    }
                }
                case 1:
                    {
                        if (fromCmdStack) {
                            return createCompressTask(context, listener, opArgs);
                        } else {
                            return createDefaultTask(context, listener, opArgs);
                        }
                    }
                case 2:
                    {
                        if (fromCmdStack) {
                            return createPasteTask(context, listener, opArgs);
                        } else {
                            return createLegacyPasteTask(context, listener, opArgs);
                        }
                    }
                case 3:
                    {
                        if (fromCmdStack) {
                            return createDeleteTask(context, listener, opArgs);
                        } else {
                            return createLegacyDeleteTask(context, listener, opArgs);
                        }
                    }
                case 4:
                    {
                        return createBatchTask(context, listener, opArgs);
                    }
                default:
                    break;
            }
        } catch (Exception ignored) {
            // Builder exceptions, such as a missing source array, are swallowed so the caller gets
            // null instead.
            ErrorHandler.ignoreException(ignored);
        }
        return null;
    }

    /** Create delete background task. */
    public static BaseTask createDeleteTask(
            Context context, BaseTask.ProgressListener listener, Bundle delParams) {
        // Delete type 2 empties the recycle bin by listing its children, hidden ones included; any
        // other type deletes the paths in KEY:MULTI:SRC.
        int filesType = delParams.getInt("KEY:DELETE:TYPE");
        String[] delFilePathArray = null;
        List<FileNode> delFiles = new ArrayList<>();
        if (2 == filesType) { // 清空回收站
            try {
                FileNode file = FileNode.fromPath(StorageConfig.recycleBinDir);
                // If the bin cannot be listed, delFiles stays the empty list and a DeleteTask is
                // still built.
                delFiles = file.listChildren(true);
            } catch (Exception e) {
                ErrorHandler.ignoreException(e);
            }
        } else {
            delFilePathArray = delParams.getStringArray("KEY:MULTI:SRC");
            for (int i = 0; i < delFilePathArray.length; i++) {
                // Paths under the desktop's needdownload_symbolic prefix are not deleted as files:
                // the part after "##" is removed from the stored SHORT_NEEDDOWNLOAD_LIST set, so
                // "<prefix>##k" removes "k". A path without "##" throws, and createTask then
                // returns null.
                if (delFilePathArray[i].startsWith(
                        StorageConfig.desktopDir
                                + File.separator
                                + "needdownload_symbolic")) {
                    LinkedHashSet<String> set = new LinkedHashSet<>();
                    Set<String> downloadListStr =
                            PreferenceStore.getStringSetWithMigration(
                                    FileManagerApplication.getInstance(), "SHORT_NEEDDOWNLOAD_LIST");
                    // An empty stored set is left as it is and nothing is written back.
                    if (downloadListStr.size() > 0) {
                        String[] temp = delFilePathArray[i].split("##");
                        if ((temp[1] != null) && (downloadListStr.contains(temp[1]))) {
                            downloadListStr.remove(temp[1]);
                        }
                        PreferenceStore.putStringSet(
                                FileManagerApplication.getInstance(),
                                "SHORT_NEEDDOWNLOAD_LIST",
                                downloadListStr);
                    }
                } else {
                    FileNode fileNode = FileNode.fromPath((delFilePathArray[i]));
                    if (fileNode != null) {
                        delFiles.add(fileNode);
                    }
                }
            }

            if (!TextUtils.isEmpty("")) {
                FileNode fileNode = FileNode.fromPath("");
                if (fileNode != null) {
                    delFiles.add(fileNode);
                }
            }
        }

        if (delFiles == null) {
            return null;
        } else {
            return new DeleteTask(context, listener, delFiles, filesType);
        }
    }

    /** Create decompress background task. */
    public static BaseTask createZipTask(
            Context context, BaseTask.ProgressListener listener, Bundle opArgs) {
        // Both the archive and the target folder must resolve, otherwise null; the password is
        // optional and defaults to null.
        FileNode sourceZipFile = FileNode.fromPath(opArgs.getString("KEY:SINGLE:SRC"));
        FileNode destUnzipDir = FileNode.fromPath(opArgs.getString("KEY:SINGLE:DST"));

        if (sourceZipFile != null && destUnzipDir != null) {
            String password = opArgs.getString("KEY:COMPRESS:PASS", null);
            return new DecompressTask(
                    context, listener, sourceZipFile, destUnzipDir, password);
        } else {
            return null;
        }
    }

    /** Create compress background task. */
    public static BaseTask createCompressTask(
            Context context, BaseTask.ProgressListener listener, Bundle opArgs) {
        String[] sourceFiles = opArgs.getStringArray("KEY:MULTI:SRC");
        List<FileNode> files = new ArrayList<>();
        // A null source array throws here, which createTask turns into null.
        for (String sourceFile : sourceFiles) {
            FileNode fileNode = FileNode.fromPath(sourceFile);
            if (fileNode != null) {
                files.add(fileNode);
            }
        }

        // At least one source and the destination must resolve. Missing type and way keys default
        // to 0 and 2.
        FileNode dstFolder = FileNode.fromPath(opArgs.getString("KEY:SINGLE:DST"));
        if (files.size() == 0 || dstFolder == null) {
            return null;
        }
        String password = opArgs.getString("KEY:COMPRESS:PASS", null);
        int filetype = opArgs.getInt("KEY:COMPRESS:TYPE", 0);
        int paste = opArgs.getInt("KEY:COMPRESS:WAY", 2);

        return new CompressTask(context, listener, files, dstFolder, password, filetype, paste);
    }

    /** Create paste background task. */
    public static BaseTask createPasteTask(
            Context context, BaseTask.ProgressListener listener, Bundle opArgs) {
        String[] sourceFiles = opArgs.getStringArray("KEY:MULTI:SRC");
        List<FileNode> files = new ArrayList<>();
        for (String sourceFile : sourceFiles) {
            FileNode fileNode = FileNode.fromPath(sourceFile);
            if (fileNode != null) {
                files.add(fileNode);
            }
        }

        // The stored int is an ordinal into Clipboard.ClipOp, so callers must write it in that
        // enum's declaration order; a missing key gives 0, the first constant, and an out-of-range
        // value throws, making createTask return null.
        Clipboard.ClipOp pasteType = Clipboard.ClipOp.values()[opArgs.getInt("KEY:PASTE:TYPE")];
        FileNode dstFolder = FileNode.fromPath(opArgs.getString("KEY:SINGLE:DST"));

        if (files.size() == 0 || dstFolder == null) {
            return null;
        }

        boolean isFromCmdStack = opArgs.getBoolean("KEY:IS:FROM:CMD:STACK", false);

        // The final flag is true when the destination or the first resolved source is loading.
        return new PasteTask(
                context,
                listener,
                files,
                dstFolder,
                pasteType,
                isFromCmdStack,
                dstFolder.loading || files.get(0).loading);
    }

    /** Create batch recover background task. */
    public static BaseTask createBatchTask(
            Context context, BaseTask.ProgressListener listener, Bundle opArgs) {
        // Like the other builders, no task is built when no source path resolves.
        List<FileNode> files = new ArrayList<>();
        // One resolvable source is enough; paths that do not resolve are skipped.
        String[] sourceFiles = opArgs.getStringArray("KEY:MULTI:SRC");
        for (String sourceFile : sourceFiles) {
            FileNode sourceFileNode = FileNode.fromPath(sourceFile);
            if (sourceFileNode != null) {
                files.add(sourceFileNode);
            }
        }
        if (files.size() == 0) {
            return null;
        }
        return new RecoverTask(context, listener, files);
    }

    public static BaseTask createLegacyCopyTask(
            Context context, BaseTask.ProgressListener listener, Bundle opArgs) {
        return null;
    }

    public static BaseTask createDefaultTask(
            Context context, BaseTask.ProgressListener listener, Bundle opArgs) {
        return null;
    }

    public static BaseTask createLegacyPasteTask(
            Context context, BaseTask.ProgressListener listener, Bundle opArgs) {
        return null;
    }

    public static BaseTask createLegacyDeleteTask(
            Context context, BaseTask.ProgressListener listener, Bundle opArgs) {
        return null;
    }
}
