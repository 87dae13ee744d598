/*
 * Lets a caller cancel a running task, check cancellation and read its progress.
 */
package app.ui.callbacks;

/**
 * 异步任务控制句柄
 */
public interface TaskHandle {
    boolean cancel(boolean mayInterrupt);
    boolean isCancelled();
    int getProgress();
}
