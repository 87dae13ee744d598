/*
 * Base worker for tasks that apply one operation to each node in a list. execute walks this task's
 * own copy of the items in order, checks for cancellation before each one, and passes each item to
 * processItem. cancel, onStart and onEnd do nothing unless a subclass overrides them.
 */
package tasks;

import android.content.Context;

import app.desktop2.FileNode;
import app.task.BaseTask;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;

import java.util.ArrayList;
import java.util.List;

public abstract class FileTask implements BaseTask.Worker {
    public List<FileNode> items = new ArrayList<>();
    public TaskHandle task;
    public Context context;
    public TaskListener listener;

    public FileTask(Context context, List<FileNode> items, TaskHandle task, TaskListener listener) {
        this.items.clear();
        // The caller's list is copied, so later changes to that list do not affect the run.
        this.items.addAll(items);
        this.task = task;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void execute() throws Throwable {
        for (FileNode item : items) {
            // Cancellation is only seen between items; an item already being processed runs until
            // processItem itself returns or throws.
            if (task.isCancelled()) {
                return;
            }

            processItem(item);
        }
    }

    @Override
    public void cancel() {

    }

    public abstract void processItem(FileNode item) throws Throwable;

    @Override
    public void onStart() {

    }

    @Override
    public void onEnd() {

    }
}
