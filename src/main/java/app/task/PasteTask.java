/*
 * Wraps a copy, move, upload or download of a list of nodes into one target node for the shared
 * task framework. The title, dialog text, icon and error message are built from the file count and
 * the operation. prepare creates the worker, tasks.PasteTask, which does the transfer.
 * transformError turns permission failures on known mounts into a user-facing error, or into a
 * stored redo action with undo suspended. onSucceeded records the keys of the written results,
 * starts media rescans after moves and, unless bypassPermission is set, pushes the matching undo
 * action.
 */
package app.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.undo.RedoPasteAction;
import app.undo.UndoCopyAction;
import app.undo.UndoManager;
import app.undo.UndoMoveAction;
import app.util.DeviceUtils;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.util.StorageVolumes;
import app.error.ErrorInfo;
import app.error.FileOperationException;
import app.clipboard.Clipboard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PasteTask extends BaseTask {
    public Clipboard.ClipOp operation;
    public FileNode target;
    public List<FileNode> files;

    public boolean bypassPermission;

    public PasteTask(final Context context,
                     ProgressListener progress,
                     final List<FileNode> files,
                     final FileNode target,
                     Clipboard.ClipOp operation,
                     boolean bypassPermission,
                     boolean cancelled) {
        // The base task is keyed by the target's key, or null when there is no target.
        super(context, progress, target == null ? null : target.getKey());
        // The caller's list is copied, so later changes to it do not affect this task; a null list
        // gives an empty one.
        this.files = new ArrayList<>();
        if (files != null) {
            this.files.addAll(files);
        }
        this.target = target;
        this.operation = operation;
        this.bypassPermission = bypassPermission;

        // A task can be created already marked as cancelled.
        this.cancelRequested = cancelled;
    }

    /**
     * Empty: the silent flag has no effect on this task.
     */
    @Override
    public void setSilent(boolean silent) {
    }

    @Override
    public String getErrorMessage() {
        // An empty list yields an empty message; one file names both the file and the target.
        FileNode first = files != null && files.size() >= 1 ? files.get(0) : null;
        if (first != null) {
            if (files.size() > 1) {
                return context.getString(R.string.copy_error_msg_multiple_file);
            } else {
                return context.getString(R.string.copy_error_msg_single_file, files.get(0).getName2(), target.getName2());
            }
        } else {
            return "";
        }
    }

    @Override
    public int getIconResId() {
        // -1 is returned when there are no files.
        int resId = -1;

        if (files != null && files.size() >= 1) {
            if (files.size() > 1) {
                // More than one file uses the shared "manyfile" drawable with the size suffix
                // added.
                resId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("manyfile"));
            } else {
                resId = files.get(0).getIconResId();
            }
        }
        return resId;
    }

    @Override
    public String getTitle() {
        // Empty list gives a null title; otherwise the title names the first file's path.
        return files.size() < 1 ? null : context.getString(R.string.from, files.get(0).getAbsolutePath2());
    }

    @Override
    public String getDialogTitle() {
        // For example, three files format unit_item with 3, one file uses its name, and no files
        // pass null into the title string.
        String unit = files.size() > 1 ? context.getString(R.string.unit_item, files.size()) :
                files.size() == 1 ? files.get(0).getName2() : null;
        // copy_title covers OP_COPY and any operation not listed below.
        int id = R.string.copy_title;
        switch (operation) {
            case OP_MOVE:
                id = R.string.move_title;
                break;
            case OP_UPLOAD:
                id = R.string.upload_title;
                break;
            case OP_DOWNLOAD:
                id = R.string.download_title;
                break;
            default:
                break;
        }
        return context.getString(id, unit);
    }

    @Override
    public void prepare() {
        // The worker gets this task as two of its arguments, and the progress title chosen from
        // the operation.
        worker = new tasks.PasteTask(context,
                this, this, files, target, operation, getProgressTitleRes());
    }

    @Override
    public Exception transformError(Exception ex) {
        // With bypassPermission set, errors get only the base handling and no redo action is
        // stored.
        if (bypassPermission) {
            return super.transformError(ex);
        }
        // Applies only when the target lies under a known storage mount and the message contains
        // "Permission denied".
        if (StorageVolumes.startsWithKnownMount(target.getUri()) &&
                ex.getMessage() != null && ex.getMessage().contains("Permission denied")) {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            // With no app able to handle the document-tree picker intent, the user is told root or
            // an update is needed.
            if (!DeviceUtils.canResolveIntent(context, i)) {
                ex = new ErrorInfo(context.getString(R.string.error_need_root_or_update),
                        context.getString(R.string.error_delete_fail), 3);
            } else {
                ex = new FileOperationException(ex.getMessage());
                // The redo action stores the operation's ordinal, so the same paste can be
                // replayed once access is granted.
                UndoManager.pushRedo(new RedoPasteAction(files, target, operation.ordinal()));
                UndoManager.suspend();
            }
        }
        // Any other error is returned unchanged.
        return ex;
    }

    @Override
    public boolean isRestartable() {
        return false;
    }

    @Override
    public String getDestinationText() {
        return context.getString(R.string.to, target.getUri());
    }

    public String getTargetPath() {
        // Builds the destination path of the first file; at least one file must be present.
        return target.getUri() + File.separator + files.get(0).getName2();
    }

    public int getProgressTitleRes() {
        int id;
        switch (operation) {
            case OP_MOVE:
                id = R.string.in_move;
                break;
            case OP_UPLOAD:
                id = R.string.cloud_upload;
                break;
            case OP_DOWNLOAD:
                id = R.string.cloud_download;
                break;
            default:
                // Copy and any unlisted operation use the plain copy progress title.
                id = R.string.in_copy;
                break;
        }
        return id;
    }

    public boolean isTargetExternal() {
        return FileUtils.isSpecialPath(target.getUri());
    }

    /**
     * Records the keys of the written files, rescans moved files and
     * registers the matching undo action.
     */
    @Override
    public void onSucceeded() {
        // instanceof also fails on a null worker, so the keys are collected only from a real
        // tasks.PasteTask.
        if (worker != null && worker instanceof tasks.PasteTask) {
            for (FileNode n : ((tasks.PasteTask) worker).getResults()) {
                tags.add(n.getKey());
            }
        }

        if (operation == Clipboard.ClipOp.OP_MOVE) {
            MediaPasteThread mediaPasteThread = new MediaPasteThread("action.paste.file.by.move", files, target);
            mediaPasteThread.start();
            for (FileNode item : files) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + item.getUri())));
            }
        }

        // Bypassed pastes still get the rescans above but register no undo action and leave the
        // clipboard as is.
        if (bypassPermission) return;

        switch (operation) {
            case OP_MOVE:
                UndoManager.pushUndo(new UndoMoveAction(files, target));
                Clipboard.clear();
                break;
            default:
                // For copies into a ProxyLocalFile, a MediaPairDstThread receives the sources
                // together with the worker's written results.
                if (target instanceof ProxyLocalFile) {
                    MediaPairDstThread mediaPairDstThread = new MediaPairDstThread("action.paste.file.by.copy",
                            files, ((tasks.PasteTask) worker).getResults());
                    mediaPairDstThread.start();
                }
                // Undoing a copy works on the written results, not on the sources.
                UndoManager.pushUndo(new UndoCopyAction(((tasks.PasteTask) worker).getResults(), target));
        }
    }
}
