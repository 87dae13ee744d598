/*
 * Undoes a copy by working out where each copied node landed inside the destination. It then opens
 * a DeleteConfirmDialog on those paths instead of deleting them directly.
 */
package app.undo;

import android.app.Activity;
import android.content.Context;

import app.desktop2.FileNode;
import app.dialog.DeleteConfirmDialog;
import app.util.FileUtils;

import com.melsavio.filemanager.R;

import java.io.File;
import java.util.List;

public class UndoCopyAction implements UndoManager.UndoAction {
    public List<FileNode> files;
    public FileNode destination;

    public UndoCopyAction(List<FileNode> files, FileNode destination) {
        this.files = files;
        this.destination = destination;
    }

    @Override
    public int getTitleRes() {
        return R.string.undo_copy;
    }

    @Override
    public void undo(Context context) {
        // Context must be an Activity. Example: destination "/sdcard/Docs/" with a directory named
        // Pics gives "/sdcard/Docs/Pics/", and a file a.txt gives "/sdcard/Docs/a.txt". With no
        // destination, the nodes' own URIs are used.
        String[] sourceArray = new String[files.size()];
        int index = 0;
        for (FileNode file : files) {
            if (destination == null) {
                sourceArray[index++] = file.getUri();
            } else if (file.getDirectory()) {
                sourceArray[index++] = FileUtils.stripTrailingSlashes(destination.getUri()) + File.separator +
                        file.getName2() + "/";
            } else {
                sourceArray[index++] = FileUtils.stripTrailingSlashes(destination.getUri()) + File.separator +
                        file.getName2();
            }
        }
        DeleteConfirmDialog dialog=new DeleteConfirmDialog((Activity) context,sourceArray);
        dialog.updateMessage(context,files);
        dialog.show();
    }

}
