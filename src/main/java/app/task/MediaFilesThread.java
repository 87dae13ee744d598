/*
 * Sends a list of file paths to BackgroundMediaDBService under the given action, building the path
 * array on this thread.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;

import app.desktop2.AlbumNode;
import app.desktop2.FileNode;
import app.storage.StorageConfig;
import app.util.FileUtils;

import java.io.File;
import java.util.List;

public class MediaFilesThread extends Thread {
    public List<FileNode> files;
    public String action;
    public Context context = FileManagerApplication.getInstance();

    public MediaFilesThread(List<FileNode> files, String action) {
        this.action = action;
        this.files = files;
    }

    @Override
    public void run() {
        super.run();
        // Array slots match list positions one to one.
        String[] filePaths = new String[files.size()];
        for (int i = 0; i < files.size(); i++) {
            FileNode item = files.get(i);
            // An album whose URI equals the external root, compared with trailing slashes removed,
            // is sent as its cover path instead; for example "/r/" and "/r" count as equal.
            if (item instanceof AlbumNode
                    && FileUtils.removeTrailingSlash(item.getUri()).equals(FileUtils.removeTrailingSlash(StorageConfig.externalRoot))) {
                filePaths[i] = ((AlbumNode)item).coverPath;
            } else {
                // Directories get a trailing separator, so a directory "/a/b" is sent as "/a/b/".
                filePaths[i] = item.getUri() + (item.getDirectory() ? File.separator : "");
            }
        }
        Intent intent = new Intent(context, BackgroundMediaDBService.class);
        intent.setAction(action);
        intent.putExtra("files", filePaths);
        context.startService(intent);
    }
}
