/*
 * Undo entry that repeats a paste. It stores the pasted nodes, the destination and the paste mode,
 * and undo starts a new paste task through IntentLauncher with the nodes' URIs as sources.
 */
package app.undo;

import android.content.Context;

import app.desktop2.FileNode;
import app.tasks.IntentLauncher;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;

import java.util.List;

public class RedoPasteAction implements UndoManager.UndoAction {
    public List<FileNode> files;
    public FileNode destination;
    public int mode;

    public RedoPasteAction(List<FileNode> files, FileNode destination, int mode) {
        this.files = files;
        this.destination = destination;
        this.mode = mode;
    }

    @Override
    public int getTitleRes() {
        return R.string.redo_paste;
    }

    @Override
    public void undo(Context context) {
        // Nothing is repeated when the list is null or empty or there is no destination. Otherwise
        // context must be a MainActivity for the cast below.
        if (files == null || destination == null || files.size() < 1) {
            return;
        }
        String[] sources = new String[files.size()];
        int index = 0;
        for (FileNode file : files
        ) {
            sources[index++] = file.getUri();
        }
        IntentLauncher.launchPasteTask(
                (MainActivity) context,
                sources,
                destination.getUri(),
                mode,
                true);
    }
}
