/*
 * Notified when a task starts and when it finishes.
 */
package app.ui.callbacks;

/**
 * 异步任务状态回调
 */
public interface TaskListener {
    void onTaskFinished(TaskHandle task);
    void onTaskStarted(TaskHandle task);
}
