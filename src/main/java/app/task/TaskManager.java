/*
 * Tracks running background tasks in one process-wide instance and drives a status notification.
 * Tasks registered through enqueueTask get this object as their result callback; onSuccess and
 * onFailure remove the task, publish refreshes for its tags and update the notification with an
 * action code. updateNotification chooses hide, an error count or a running count from the paused
 * flag, errorCount and activeTasks, and starts the notification service only when there is
 * something to show or hide.
 */
package app.task;

import android.content.Context;
import android.content.Intent;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.tasks.BackgroundTaskNotificationService;

import app.broadcast.LocalBroadcasts;
import app.filelist.EventBus;

import java.util.ArrayList;

public class TaskManager implements BaseTask.ResultCallback {

    public static Object lock = new Object();
    public static volatile TaskManager instance;
    public Context appContext;
    public ArrayList<BaseTask> queuedTasks = new ArrayList<>();
    public ArrayList<BaseTask> activeTasks = new ArrayList<>();
    public boolean paused = false;
    public int errorCount = 0;
    public boolean notificationShown;

    /**
     * Double-checked locking on a volatile field creates a single instance; the first caller's
     * context supplies the application context kept for all later calls.
     */
    public static TaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TaskManager(context);
                }
            }
        }
        return instance;
    }

    public TaskManager(Context context) {
        // Keeping only the application context avoids holding on to an activity.
        appContext = context.getApplicationContext();
    }

    @Override
    public void onFailure(BaseTask task, Exception error) {
        recordError(task, error);
        // errorCount grows before removeTask, so the notification for action 3 already shows the
        // new count; only reset clears it.
        errorCount++;
        removeTask(task, 3);
    }

    @Override
    public void onSuccess(BaseTask task) {
        LocalBroadcasts.sendIntent(new Intent("ACTION_FILE_CHANGE"));
        removeTask(task, 4);
    }

    public void enqueueTask(BaseTask task) {
        // A task already active is not added or given the callback again, but the notification is
        // still refreshed.
        if (!activeTasks.contains(task)) {
            activeTasks.add(task);
            task.setCallback(this);
        }
        updateNotification(5);
    }

    public void reset() {
        paused = false;
        errorCount = 0;
        TaskError.clearErrors(appContext);
        updateNotification(2);
    }

    public void suspend() {
        paused = true;
        updateNotification(1);
    }

    /**
     * Action codes used here are 1 suspend, 2 reset, 3 failure, 4 success and 5 enqueue; only 3
     * can show the error text, and 2 and 5 add a ticker to the running-count text.
     */
    public void removeTask(BaseTask task, int notify) {
        queuedTasks.remove(task);
        activeTasks.remove(task);
        onTaskFinished(task);
        updateNotification(notify);
    }

    public final void onTaskFinished(BaseTask task) {
        // A PasteTask whose isTargetExternal is true only gets an app-scoped cache-finish
        // broadcast with its target path, and skips the tag refresh below.
        if (task instanceof PasteTask) {
            PasteTask task1 = (PasteTask) task;
            if (task1.isTargetExternal()) {
                String path = task1.getTargetPath();
                Intent intent = new Intent("INTENT:ACTION:CACHE:FINISH");
                intent.setPackage(appContext.getPackageName());
                intent.putExtra("KEY:CACHE:DST:PATH", path);
                appContext.sendBroadcast(intent);
                return;
            }
        }

        LocalBroadcasts.sendRefreshWithPaths("ProxyHome", false, task.tags);
        EventBus.PathBuffer buf = new EventBus.PathBuffer();
        buf.setItems(task.tags);
        EventBus.publish(buf);
    }

    public void cancelAll() {
        for (BaseTask task : queuedTasks) {
            // Only tasks whose cancelRequested flag is already set are cancelled.
            if (task.cancelRequested) {
                task.cancel(true);
            }
        }
        for (BaseTask task : activeTasks) {
            if (task.cancelRequested) {
                task.cancel(true);
            }
        }
    }

    public void updateNotification(int action) {
        Intent intent = null;

        // Paused hides a shown notification. With errors, only a failure (3) refreshes the error
        // text, so later successes leave it as it is. Otherwise it shows the active count, or
        // hides once none remain.
        if (paused) {
            if (notificationShown) {
                intent = new Intent(appContext, BackgroundTaskNotificationService.class);
                intent.setAction("action_hide_notify");
                notificationShown = false;
            }
        } else if (errorCount > 0) {
            if (action == 3) {
                intent = new Intent(appContext, BackgroundTaskNotificationService.class);
                intent.setAction("action_show_notify");
                String notifyText =
                        appContext
                                .getString(R.string.task_error_notify_text, errorCount);
                intent.putExtra("extra_key_notify_msg", notifyText);
                intent.putExtra("extra_key_notify_ticker", notifyText);
                notificationShown = true;
            }
        } else {
            // queuedTasks is not counted, so tasks added only through addPendingTask never raise
            // the count.
            int taskCount = activeTasks.size();
            if (taskCount > 0) {
                intent = new Intent(appContext, BackgroundTaskNotificationService.class);
                intent.setAction("action_show_notify");
                String notifyText =
                        appContext
                                .getString(R.string.background_task_notify_text, taskCount + "");
                intent.putExtra("extra_key_notify_msg", notifyText);
                if (action == 5
                        || action == 2) {
                    intent.putExtra("extra_key_notify_ticker", notifyText);
                }
                notificationShown = true;
            } else {
                if (notificationShown) {
                    intent = new Intent(appContext, BackgroundTaskNotificationService.class);
                    intent.setAction("action_hide_notify");
                    notificationShown = false;
                }
            }
        }
        if (intent != null) {
            appContext.startService(intent);
        }
    }

    public ArrayList<BaseTask> getActiveTasks() {
        return activeTasks;
    }

    public void addPendingTask(BaseTask task) {
        queuedTasks.add(task);
    }

    public final void recordError(BaseTask task, Exception error) {
        // The saved error carries the task's icon.
        TaskError taskError = new TaskError(task, error, task.getIconResId());
        TaskError.saveError(appContext, taskError);
    }
}
