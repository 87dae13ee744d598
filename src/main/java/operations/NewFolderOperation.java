/*
 * Stores the parent, the name and whether the entry is a folder. undo performs the creation by
 * resolving the child under parent, then calling prepare for a folder or refresh for anything
 * else.
 */
package operations;

import android.content.Context;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.undo.UndoManager;
import app.util.ErrorHandler;

/**
 * A new folder that could not be made before storage access was granted; run again as a redo.
 */
public class NewFolderOperation implements UndoManager.UndoAction {
    public FileNode parent;
    public String name;
    public boolean directory;

    public NewFolderOperation(FileNode parent, String name, boolean directory) {
        this.parent = parent;
        this.name = name;
        this.directory = directory;
    }

    @Override
    public void undo(Context context) {
        try {
            FileNode node = FileNode.resolveChild(parent, name);
            if (directory) {
                node.prepare();
            } else {
                node.refresh();
            }
        } catch (Exception e) {
            // Any failure is shown through ErrorHandler instead of being thrown back to
            // UndoManager.
            ErrorHandler.showError(context, e);
        }
    }

    @Override
    public int getTitleRes() {
        // The title is always new_folder, even when directory is false.
        return R.string.new_folder;
    }
}
