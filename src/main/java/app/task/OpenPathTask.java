package app.task;

import android.os.AsyncTask;

import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.views.Crumb;

import app.desktop2.FileNode;
import app.home.list.NetworkHomeItem;
import app.ui.callbacks.BrowserView;
import app.listeners.PathLoadListener;

import java.util.List;

public class OpenPathTask extends AsyncTask<Void, Void, FileNode> {
    public String path;
    public BrowserView callback;
    public List<Crumb.CrumbItem> crumbs;
    public PathLoadListener finishListener;
    public boolean includeHidden;

    public OpenPathTask(String path, BrowserView callback, List<Crumb.CrumbItem> crumbs,
                        boolean includeHidden, PathLoadListener finishListener) {
        this.path = path;
        this.callback = callback;
        this.crumbs = crumbs;
        this.includeHidden = includeHidden;
        this.finishListener = finishListener;
    }

    @Override
    public FileNode doInBackground(Void... nothing) {
        if (path.startsWith("smb://")) {
            return path.equals("smb://")? new NetworkHomeItem() : new SmbNode(path);
        } else {
            return FileNode.createFromPath(path, null, includeHidden);
        }
    }

    @Override
    public void onPostExecute(FileNode result) {
        // A null node shows nothing but still notifies the listener.
        if (result == null) {
            notifyFinished();
            return;
        }
        if (crumbs != null) result.setCrumbs(crumbs);
        callback.showItem(result, true);
        notifyFinished();
    }

    public void notifyFinished() {
        if (finishListener != null) {
            finishListener.onPathLoaded(path);
        }
    }

    @Override
    public void onCancelled() {
        notifyFinished();
    }
}
