package app.undo;

import android.content.Context;

import app.desktop2.FileNode;
import app.tasks.CachedFileOpener;
import app.ui.callbacks.DialogActions;

/**
 * Redo of a creation that failed for want of SD-card access: creates the entry named target in
 * file again, a folder when the copy flag is set and a file otherwise.
 */
public class UndoPasteAction implements UndoManager.UndoAction {
    public FileNode file;
    public boolean copy;
    public String target;
    public DialogActions mode;

    public UndoPasteAction(FileNode mfile, String destination, boolean isCp, DialogActions dialogActions) {
        this.file = mfile;
        this.copy = isCp;
        this.target = destination;
        this.mode = dialogActions;
    }

    @Override
    public int getTitleRes() {
        // Returns 0, which is never a valid Android resource id.
        return 0;
    }

    @Override
    public void undo(Context context) {
        if (copy) {
            CachedFileOpener.createFolder(context, mode, target, file);
        } else {
            CachedFileOpener.createFile(context, mode, target, file);
        }
    }

}
