package app.task.progress;

import app.task.TaskListener;
import app.util.ErrorHandler;

import net.lingala.zip4j.progress.ProgressMonitor;

public class ProgressPoller extends Thread {
    public ProgressMonitor progressSource;
    public TaskListener listener;

    public ProgressPoller(ProgressMonitor progressSource, TaskListener listener) {
        this.progressSource = progressSource;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Polls every 100 ms; an interrupt only cuts one sleep short, and the loop ends when the
        // percent reaches 100 or the monitor is ready again (zip4j resets it, percent included,
        // when an operation ends or fails).
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                ErrorHandler.ignoreException(e);
            }

            int percent = progressSource.getPercentDone();
            // 100 or more is reported as 99 before exiting, leaving 100 to the task itself.
            if (percent >= 100) {
                listener.updateProgress(99);
                return;
            }
            if (progressSource.getState() == ProgressMonitor.STATE_READY) {
                return;
            }
            if (percent > 0) {
                listener.updateProgress(percent);
            }
        }
    }
}
