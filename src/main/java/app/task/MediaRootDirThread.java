/*
 * Sends source and destination path pairs to BackgroundMediaDBService under the given action,
 * taking each destination ready-made from binPaths.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;

import app.desktop2.FileNode;

import java.io.File;
import java.util.List;

/**
 * Reports entries moving into the recycle bin, each with the path it got in the bin.
 */
public class MediaRootDirThread extends Thread {
    public List<FileNode> entries;
    public String action;
    /**
     * Parallel to entries: binPaths.get(i) is the destination of entries.get(i), so it needs at
     * least as many items.
     */
    public List<String> binPaths;
    public Context context = FileManagerApplication.getInstance();

    public MediaRootDirThread(String action, List<FileNode> entries, List<String> binPaths) {
        this.action = action;
        this.entries = entries;
        this.binPaths = binPaths;
    }

    @Override
    public void run() {
        super.run();
        String[] destPaths = new String[entries.size()];
        String[] sourcePaths = new String[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            FileNode item = entries.get(i);
            // Directory sources get a trailing separator while the bin path is sent unchanged: a
            // folder "/a/b" with bin path "/bin/b" gives the pair "/a/b/" and "/bin/b".
            sourcePaths[i] = item.getUri() + (item.getDirectory() ? File.separator : "");
            destPaths[i] = binPaths.get(i);
        }
        Intent intent = new Intent(context, BackgroundMediaDBService.class);
        intent.setAction(action);
        intent.putExtra("sourcePaths", sourcePaths);
        intent.putExtra("dstPaths", destPaths);
        context.startService(intent);
    }
}
