/*
 * Keeps one SearchTask per search node. load cancels any earlier search, marks the root as
 * searching and starts a new task on the AsyncTask pool. The task receives this helper so it can
 * call complete when it ends. hide clears the root's searching flag separately.
 */
package app.listing;

import android.content.Context;
import android.os.AsyncTask;

import app.desktop2.VirtualChildFile;
import app.task.SearchTask;
import app.ui.callbacks.SearchCallbacks;

/**
 * Runs the search a search node stands for, one at a time; the search reports back when it is
 * done.
 */
public class ProgressHelper {
    public SearchTask currentTask;
    public VirtualChildFile root;

    public void load(Context context, VirtualChildFile root, SearchCallbacks callbacks) {
        clear();
        this.root = root;
        root.searching = true;
        currentTask = new SearchTask(context, null, callbacks, null, root.getName3(), root, this);
        currentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The search ended (or was cancelled).
     */
    public void complete() {
        // Only drops the task reference; root.searching stays set until hide is called.
        currentTask = null;
    }

    public void hide() {
        if (root != null) {
            root.searching = false;
        }
    }

    public void clear() {
        if (currentTask != null) {
            // The cancelled search no longer reports here.
            currentTask.completionHook = null;
            currentTask.cancel(true);
            currentTask = null;
        }
    }
}
