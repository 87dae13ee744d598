/*
 * Callbacks a worker uses to report progress, byte counts, errors and completion to the task
 * running it, plus flags for interruption, silence and restart.
 */
package app.task;

public interface TaskListener {
	void updateProgress(int progress);
	void addTotalBytes(long totalBytes);
	void onError2(Exception e);
	void onFinished();
	void reportBytes(long bytes);
	void setProgress(int progress);
	boolean isInterruptible();
	void setInterruptible(boolean interruptible);
	void setSilent(boolean silent);
	boolean isRestartable();
	void onStart();
}
