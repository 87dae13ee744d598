package app.undo;

import android.content.Context;

import app.desktop2.FileNode;
import app.tasks.CachedFileOpener;
import app.ui.callbacks.DialogActions;

/**
 * Undo that repeats a paste of one file into target, as a copy when the copy flag is set and as a
 * move otherwise.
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
            CachedFileOpener.startCopy(context, mode, target, file);
        } else {
            CachedFileOpener.startMove(context, mode, target, file);
        }
    }

}
