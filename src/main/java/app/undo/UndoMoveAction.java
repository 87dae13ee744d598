/*
 * Undoes a move by moving the items back. undo rebuilds each item's path inside the destination
 * and launches a move paste task. That task's target is the directory prefix of the first item's
 * original path.
 */
package app.undo;

import android.content.Context;

import app.desktop2.FileNode;
import app.tasks.IntentLauncher;
import app.util.FileUtils;
import app.clipboard.Clipboard;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UndoMoveAction implements UndoManager.UndoAction {
    /**
     * The constructor copies the caller's list, so later changes to that list do not alter this
     * entry. A null list leaves it empty, and undo then does nothing.
     */
    public List<FileNode> files = new ArrayList<>();
    public FileNode destination;

    public UndoMoveAction(List<FileNode> files, FileNode destination) {
        if (files != null) {
            this.files.addAll(files);
        }
        this.destination = destination;
    }

    @Override
    public int getTitleRes() {
        return R.string.undo_move;
    }

    @Override
    public void undo(Context context) {
        if (files == null || destination == null || files.size() < 1) {
            return;
        }
        String[] sources = new String[files.size()];
        int index = 0;
        for (FileNode file : files
        ) {
            // Example: destination key "/sdcard/B/" with directory X gives "/sdcard/B/X/", and a
            // file y.txt gives "/sdcard/B/y.txt". Every item goes back to the first item's folder.
            sources[index++] = FileUtils.stripTrailingSlashes(destination.getKey()) + File.separator + file.getName2() + (file.getDirectory() ? File.separator : "");
        }

        IntentLauncher.launchPasteTask(
                (MainActivity) context,
                sources,
                FileUtils.toDirectoryPrefix(files.get(0).getAbsolutePath2()),
                Clipboard.ClipOp.OP_MOVE.ordinal(),
                true);

    }
}
