/*
 * Reports a paste of entries into sourceFolder to BackgroundMediaDBService, computing each entry's
 * new path and flagging which side of the paste is a ProxyLocalFile.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;

import app.desktop2.FileNode;

import java.io.File;
import java.util.List;

public class MediaPasteThread extends Thread {
    public String action;
    public List<FileNode> entries;
    public FileNode sourceFolder;
    public Context context = FileManagerApplication.getInstance();

    public MediaPasteThread(String action, List<FileNode> entries, FileNode sourceFolder) {
        this.action = action;
        this.entries = entries;
        this.sourceFolder = sourceFolder;
    }

    @Override
    public void run() {
        super.run();
        String destDirPath = sourceFolder.getUri();
        String[] destPaths = new String[entries.size()];
        String[] sourcePaths = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            FileNode item = entries.get(i);
            sourcePaths[i] = item.getUri() + (item.getDirectory() ? File.separator : "");
            // Destination is the folder URI plus a separator plus the entry name, so "x" pasted
            // into "/d" gives "/d/x"; directories get no trailing separator on this side.
            destPaths[i] = destDirPath + File.separator + item.getName2();
        }
        Intent intent = new Intent(context, BackgroundMediaDBService.class);
        intent.setAction(action);
        intent.putExtra("sourcePaths", sourcePaths);
        // Only the first entry is checked, so entries must not be empty and are treated as one
        // kind. Local into non-local adds flag 1, non-local into local adds flag 2, non-local into
        // non-local sends nothing, and local into local sends no flag.
        if (entries.get(0) instanceof ProxyLocalFile) {
            if (!(sourceFolder instanceof ProxyLocalFile)) {
                intent.putExtra("which_part_to_perform_to_media", 1);
            }
        } else {
            if (sourceFolder instanceof ProxyLocalFile) {
                intent.putExtra("which_part_to_perform_to_media", 2);
            } else {
                return;
            }
        }
        intent.putExtra("dstPaths", destPaths);
        context.startService(intent);
    }

}
