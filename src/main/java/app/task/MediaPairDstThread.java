/*
 * Sends the URIs of the destination entries to BackgroundMediaDBService under the given action, as
 * the "dstPaths" extra.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;

import app.desktop2.FileNode;

import java.util.List;

public class MediaPairDstThread extends Thread {
    public List<FileNode> sourceEntries;
    public List<FileNode> destEntries;
    public String action;
    public Context context = FileManagerApplication.getInstance();

    /**
     * The lists are stored by reference, so changing them before run executes changes what is
     * sent.
     */
    public MediaPairDstThread(String action, List<FileNode> sourceEntries, List<FileNode> destEntries) {
        this.action = action;
        this.sourceEntries = sourceEntries;
        this.destEntries = destEntries;
    }

    @Override
    public void run() {
        super.run();
        String[] destPaths = new String[destEntries.size()];
        String[] sourcePaths = new String[sourceEntries.size()];

        for (int i = 0; i < sourceEntries.size(); i++) {
            FileNode item = sourceEntries.get(i);
            sourcePaths[i] = item.getUri();
        }

        // Each URI is sent as is, with no trailing separator added for directories, unlike the
        // other media threads here.
        for (int i = 0; i < destEntries.size(); i++) {
            FileNode item = destEntries.get(i);
            destPaths[i] = item.getUri();
        }

        // The intent uses the application instance captured at construction, so no activity
        // context is needed.
        Intent intent = new Intent(context, BackgroundMediaDBService.class);
        intent.setAction(action);
        intent.putExtra("dstPaths", destPaths);
        context.startService(intent);
    }
}
