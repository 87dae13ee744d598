/*
 * Runs in one of two modes. Search mode walks the tree recursively from the root's parent and
 * collects nodes whose names contain the query, ignoring case. Matches are delivered to the UI in
 * batches, with the background thread waiting on lock until onProgressUpdate has consumed each
 * batch. Navigation mode scans an existing list for the next name that starts with the query and
 * scrolls the list view to it. The search path reports start and completion through
 * resultListener, taskListener and the optional completionHook.
 */
package app.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.desktop2.VirtualChildFile;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.ListActions;
import app.ui.callbacks.SearchCallbacks;
import app.ui.callbacks.TaskHandle;
import app.ui.callbacks.TaskListener;
import app.util.ErrorHandler;
import app.util.PreferenceStore;
import app.listing.ProgressHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchTask extends AsyncTask<FileNode, Boolean, Throwable>
        implements TaskHandle {
    public String query;
    public SearchCallbacks resultListener;
    public TaskListener taskListener;
    public BrowserView callback;
    public Context context;

    // Progress items.
    public List<FileNode> results;
    /**
     * Set in onPreExecute and at each publish; it drives the one-second batching rule.
     */
    public long lastPublishTime;
    public ProgressHelper completionHook;
    /**
     * Count of matches already published and cleared; the running total is foundCount plus
     * results.size().
     */
    public int foundCount = 0;
    /**
     * Monitor for the handshake between the worker and UI threads; the navigation constructor
     * leaves it null.
     */
    public Object lock;
    public VirtualChildFile root;

    // Navigation searches.
    public boolean navigateMode = false;
    public ViewGroup listView;
    public ListActions scrollListener;
    /**
     * -1 means scan from the start of the list; it is reset to -1 after each scroll.
     */
    public int matchIndex = -1;

    public SearchTask(Context context,
                      BrowserView callback,
                      SearchCallbacks resultListener,
                      TaskListener taskListener,
                      String query,
                      VirtualChildFile root) {
        this.callback = callback;
        this.resultListener = resultListener;
        this.taskListener = taskListener;
        this.context = context;
        this.query = query;
        this.results = new ArrayList<>();
        this.lock = new Object();
        this.root = root;
    }

    /**
     * Navigation constructor: results is the list being scanned and navigateMode comes from
     * isNext.
     */
    public SearchTask(ViewGroup listView,
                      ListActions scrollListener,
                      String query,
                      List<FileNode> files,
                      int matchIndex,
                      boolean isNext) {
        this.matchIndex = matchIndex;
        this.listView = listView;
        this.scrollListener = scrollListener;
        this.query = query;
        this.results = files;
        this.navigateMode = isNext;
    }

    public SearchTask(Context context,
                      BrowserView callback,
                      SearchCallbacks resultListener,
                      TaskListener taskListener,
                      String query,
                      VirtualChildFile root,
                      ProgressHelper completionHook) {
        this(context, callback, resultListener, taskListener, query, root);
        this.completionHook = completionHook;
    }

    @Override
    public Throwable doInBackground(FileNode... files) {
        if (navigateMode) {
            scrollToMatch(results, query);
        } else {
            // ignoreCurrent is true so the starting folder's own name is never counted as a match.
            searchFolder(root.getParent2(), query, true);
        }
        return null;
    }

    @SuppressLint("DefaultLocale")
    public final void scrollToMatch(List<FileNode> files, String query) {
        if (isCancelled() || files == null || files.size() == 0) {
            return;
        }

        // Scans forward from the entry after the current match, then wraps. With matchIndex 2 and
        // five files it checks 3 and 4, then 0 and 1, never re-choosing 2. Starting from -1 it
        // checks 0 to the end, and the wrap loop does nothing. With no match, matchIndex stays
        // unchanged.
        for (int i = matchIndex + 1; i < files.size(); i++) {
            if (files.get(i).getName2().toLowerCase().startsWith(query.toLowerCase())) {
                matchIndex = i;
                break;
            }
            if (i == files.size() - 1) {
                for (int j = 0; j < matchIndex; j++) {
                    if (files.get(j).getName2().toLowerCase().startsWith(query.toLowerCase())) {
                        matchIndex = j;
                        break;
                    }
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    public final void searchFolder(final FileNode file, String query, boolean ignoreCurrent) {
        // A null or nonexistent node ends this branch of the walk.
        if (isCancelled() || file == null || !file.getExists()) {
            return;
        }

        // Check whether this file matches.
        if (!ignoreCurrent && file.getName2().toLowerCase().contains(query.toLowerCase())) {
            results.add(file);
            // Publish once more than five results are buffered or a second has passed.
            long time = System.currentTimeMillis();
            // Publishes on the sixth buffered match, or on any match that comes over 1000 ms after
            // the last publish.
            if (results.size() > 5 || (time - lastPublishTime) > 1000) {
                // The lock is taken before publishProgress, so onProgressUpdate blocks until wait
                // releases it and the notify cannot arrive before the wait.
                synchronized (lock) {
                    if (isCancelled()) {
                        return;
                    }
                    // The buffer is counted before it is cleared, so the total stays correct.
                    foundCount += results.size();
                    lastPublishTime = time;
                    publishProgress(true);
                    try {
                        // Wait for the handler to signal completion, then clear the buffer.
                        lock.wait();
                        // The UI receives this same list object, so it is cleared only after the
                        // UI thread has been notified.
                        results.clear();
                    } catch (InterruptedException e) {
                        // An interrupt is swallowed and the buffer is left uncleared.
                        ErrorHandler.ignoreException(e);
                    }
                }
            }
        }

        if (!file.getDirectory()) return;

        // Search each child.
        try {
            // The hidden-file preference is read again for every directory visited.
            boolean showHidden = PreferenceStore.getBoolean2(context, "KEY:IS:SHOW:HIDDEN", false);
            List<FileNode> children = file.listChildren(showHidden);
            for (FileNode f : children) {
                if (isCancelled()) {
                    return;
                }
                searchFolder(f, query, false);
            }
        } catch (Exception ex) {
            // A failure while listing or walking a folder skips the rest of that folder and lets
            // the search go on elsewhere.
            ErrorHandler.ignoreException(ex);
        }
    }

    public void notifyFinished() {
        if (resultListener != null) {
            // Reports the final total, counting both published and still-buffered matches.
            resultListener.onSearchMatch(root, query, foundCount + results.size());
        }
        if (taskListener != null) taskListener.onTaskStarted(this);
        if (completionHook != null) {
            completionHook.complete();
            completionHook.hide();
        }
    }

    @Override
    public void onPostExecute(Throwable result) {
        if (navigateMode) {
            // Scrolls whenever matchIndex is set; when no new match is found, the previous index
            // is kept and scrolled to again.
            if (matchIndex != -1) {
                scrollListener.onPositionChanged(matchIndex);
                if (listView instanceof AbsListView) {
                    ((AbsListView) listView).smoothScrollToPosition(matchIndex);
                    ((AbsListView) listView).setSelection(matchIndex);
                }
                matchIndex = -1;
            }
        } else {
            // Matches still in the buffer are delivered before completion is reported.
            if (results.size() > 0) {
                resultListener.onSearchResults(results, query, foundCount + results.size());
            }
            notifyFinished();
        }
    }

    @Override
    public void onProgressUpdate(Boolean... notify) {
        // Runs on the UI thread while the worker waits on lock; notify wakes the worker so it can
        // clear the buffer.
        synchronized (lock) {
            resultListener.onSearchResults(results, query, foundCount);
            lock.notify();
        }
    }

    @Override
    public int getProgress() {
        return R.string.in_searching;
    }

    @Override
    public void onCancelled() {
        // Search mode reports completion even when cancelled; navigation mode does nothing.
        if (!navigateMode) {
            notifyFinished();
        }
    }

    @Override
    public void onPreExecute() {
        if (!navigateMode) {
            if (this.taskListener != null) {
                this.taskListener.onTaskFinished(this);
            }
            this.resultListener.onSearchStarted(results, query);
            // Starting the clock here means the first batch goes out after six matches or one
            // second from the start.
            this.lastPublishTime = System.currentTimeMillis();
        }
    }
}
