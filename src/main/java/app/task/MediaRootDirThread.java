package app.task;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;

import app.desktop2.FileNode;
import app.storage.StorageConfig;

import java.io.File;
import java.util.List;

/**
 * Reports entries moving into the recycle bin. Each target path is the bin folder plus the entry
 * name.
 */
public class MediaRootDirThread extends Thread {
    public List<FileNode> entries;
    public String action;
    /**
     * Captured when the thread is constructed. With a bin folder "/r", an entry named "f.txt" maps
     * to "/r/f.txt".
     */
    public String rootDir = StorageConfig.recycleBinDir + File.separator;
    public Context context = FileManagerApplication.getInstance();

    public MediaRootDirThread(String action, List<FileNode> entries) {
        this.action = action;
        this.entries = entries;
    }

    @Override
    public void run() {
        super.run();
        String[] destPaths = new String[entries.size()];
        String[] sourcePaths = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            FileNode item = entries.get(i);
            sourcePaths[i] = item.getUri() + (item.getDirectory() ? File.separator : "");
            destPaths[i] = rootDir + item.getName2();
        }
        Intent intent = new Intent(context, BackgroundMediaDBService.class);
        intent.setAction(action);
        intent.putExtra("sourcePaths", sourcePaths);
        intent.putExtra("dstPaths", destPaths);
        context.startService(intent);
    }
}
