/*
 * Sends paired source and destination paths to BackgroundMediaDBService under the given action,
 * one pair per destination entry.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;

import app.desktop2.FileNode;

import java.io.File;
import java.util.List;

public class MediaPairThread  extends Thread {
    public List<FileNode> sourceEntries;
    public List<FileNode> destEntries;
    public String action;
    public Context context = FileManagerApplication.getInstance();

    public MediaPairThread(String action, List<FileNode> sourceEntries, List<FileNode> destEntries) {
        this.action = action;
        this.sourceEntries = sourceEntries;
        this.destEntries = destEntries;
    }

    @Override
    public void run() {
        super.run();
        String[] destPaths = new String[destEntries.size()];
        String[] sourcePaths = new String[sourceEntries.size()];

        // Pairs by index and loops over destEntries, so sourceEntries must have at least as many
        // items; any extra sourcePaths slots stay null.
        for (int i = 0; i < destEntries.size(); i++) {
            FileNode item = destEntries.get(i);
            // The trailing separator follows the destination entry's directory flag but is applied
            // to the source URI: a directory pair ("/a/x", "/b/x") yields "/a/x/" and "/b/x".
            sourcePaths[i] = sourceEntries.get(i).getUri() + (item.getDirectory() ? File.separator : "");
            destPaths[i] = item.getUri();
        }
        Intent intent = new Intent(context, BackgroundMediaDBService.class);
        intent.setAction(action);
        intent.putExtra("sourcePaths", sourcePaths);
        intent.putExtra("dstPaths", destPaths);
        context.startService(intent);
    }
}
