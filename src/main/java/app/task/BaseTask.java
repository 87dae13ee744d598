/*
 * Runs a file operation as an AsyncTask whose real work is done by a pluggable Worker, and turns
 * the worker's byte and percent reports into progress, remaining-time and speed text for the
 * registered ProgressListeners. Subclasses set worker, either in their constructor or in prepare,
 * and supply the titles and error text. start3 then runs onPreExecute, which stamps startTime and
 * starts the worker, runs doInBackground on the shared pool, and finishes in onPostExecute or
 * onCancelled. Workers report back through the TaskListener methods, which all feed
 * updateProgressStats, so totalBytes should be added before bytes are reported.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melsavio.filemanager.R;

import app.media.AppException;
import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.error.ErrorInfo;
import app.ui.callbacks.TaskHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public abstract class BaseTask extends AsyncTask<Object, Object, Throwable> implements
            TaskHandle, TaskListener {
    /**
     * Created by the first constructor that runs; each task then takes the next value, so ids
     * start at 1 and stay unique within the process.
     */
    public static AtomicLong idCounter;
    public final long taskId;
    /**
     * Cached pool used by start3, so tasks run at the same time instead of waiting on AsyncTask's
     * default serial executor.
     */
    public static final ExecutorService executor =
                Executors.newCachedThreadPool();
    // Copy-on-write: listeners remove themselves from inside callbacks, and workers report
    // progress from their own threads while the UI thread adds and removes listeners.
    public List<ProgressListener> listeners = new CopyOnWriteArrayList<>();
    public Context context;
    public ResultCallback callback;
    public String tag = null;
    public ArrayList<String> tags = new ArrayList<>();
    public boolean interruptible = true;
    public Worker worker;
    public boolean cancelRequested = false;
    /**
     * Sum of all addTotalBytes calls; while it is 0, no percentage is computed from bytes.
     */
    public long totalBytes = 0;
    /**
     * Grows with every reported byte count; once it passes totalBytes, updateProgressStats stops
     * refreshing percent and texts.
     */
    public long doneBytes = 0;
    public int progress = 0;
    public String timeLeftText = "";
    public String speedText = "";
    public long startTime = 0;
    public String subtitle = "";

    public BaseTask(Context context, BaseTask.ProgressListener l, String tag) {
        this.context = context;
        if (l != null) {
            listeners.add(l);
        }
        if (idCounter == null) {
            idCounter = new AtomicLong(0);
        }
        taskId = idCounter.incrementAndGet();
        // Both texts start from the in_cal string and keep it until the first estimate made after
        // more than one second has elapsed.
        speedText = context.getString(R.string.in_cal);
        timeLeftText = this.context.getString(R.string.progress_left_time_tips, context.getString(R.string
                .in_cal));
        this.tag = tag;
    }

    public long getTaskId() {
        return taskId;
    }

    /**
     * Finish path for callers that use the TaskListener onFinished directly; onPostExecute and
     * onCancelled notify listeners and callback on their own.
     */
    @Override
    public void onFinished() {
        for (ProgressListener cur : listeners) {
            cur.onFinished(this);
        }
        if (callback != null) {
            callback.onSuccess(this);
        }
    }

    public abstract int getIconResId();

    public abstract String getTitle();

    /**
     * Returns the computed percentage; the TaskHandle getProgress in this class returns 0.
     */
    public final int getProgress2() {
        return progress;
    }

    public final String getTimeLeftText() {
        return timeLeftText;
    }

    public final String getSpeedText() {
        return speedText;
    }

    /**
     * Converts a percent step into bytes so that one code path computes all stats. With totalBytes
     * 1000, progress 20 and newProgress 50, 1000 * 0.30 = 300 bytes are added. Calls that do not
     * raise the percent, or that come before totalBytes is known, are dropped without notifying
     * listeners.
     */
    @Override
    public void updateProgress(int newProgress) {
        if (totalBytes > 0 && newProgress > progress) {
            updateProgressStats((long) (totalBytes * ((newProgress - progress) / 100.0)));
            for (ProgressListener cur : listeners) {
                cur.onProgress(this, newProgress, timeLeftText, speedText);
            }
        }
    }

    /**
     * Listeners are asked in order; the first one whose onErrorHandled returns true keeps the rest
     * from seeing the error.
     */
    @Override
    public void onError2(Exception e) {
        Exception newException = transformError(e);
        for (ProgressListener cur : listeners) {
            if (cur.onErrorHandled(this, newException)) {
                break;
            }
        }
    }

    public String getDestinationText() {
        return null;
    }

    public abstract String getErrorMessage();

    /**
     * Hook for subclasses to swap the exception before listeners see it; the base version passes
     * it through.
     */
    public Exception transformError(Exception e) {
        return e;
    }

    /**
     * Any throwable from the worker becomes the result and null means success; onPostExecute
     * branches on that value.
     */
    @Override
    public Throwable doInBackground(Object... params) {
        try {
            if (worker != null) {
                worker.execute();
            }
        } catch (Throwable e) {
            ErrorHandler.ignoreThrowable(e);
            return e;
        }
        return null;
    }

    public abstract String getDialogTitle();

    /**
     * Prefers a non-empty subtitle and falls back to the title.
     */
    public final String getDescription() {
        if (!TextUtils.isEmpty(subtitle)) {
            return subtitle;
        } else {
            return getTitle();
        }
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void onPreExecute() {
        startTime = System.currentTimeMillis();
        if (worker != null) {
            worker.onStart();
        }
    }

    @Override
    public void onPostExecute(Throwable e) {
        if (e != null) {
            //指定异常信息
            if(this instanceof DeleteTask && ((DeleteTask)this).mode == 1) {
                // A DeleteTask in mode 1 reports the recycle-failure message instead of the
                // worker's own exception.
                e = new AppException(context.getString(R.string.error_recycle_fail));
            }
            // The error is wrapped twice, once for the listeners and once for the callback.
            onError2(ErrorInfo.create(e, getErrorMessage(), 3));
            if (callback != null) {
                callback.onFailure(this, ErrorInfo.create(e, getErrorMessage(), 3));
            }
        } else {
            updateProgress(100);
            if (worker != null) {
                worker.onEnd();
            }
            //当百分比变动的桶未超过总数时，进度将会出现异常
            if (totalBytes > 0 && totalBytes != doneBytes) {
                // Closes any gap left by forcing 100%. Example: total 1000 and done 997 give
                // progress 99. updateProgress(100) then adds 10 bytes, making 1007, which is past
                // the total, so the stats are skipped. Here -7 is reported, which brings doneBytes
                // back to 1000 and progress to 100.
                long needAddBytes = totalBytes - doneBytes;
                reportBytes(needAddBytes);
            }
            onSucceeded();
            // Listeners are notified from a snapshot, so ones that remove themselves in onFinished
            // do not disturb the loop.
            List<ProgressListener> tempListeners = new ArrayList<>();
            for (ProgressListener cur : listeners) tempListeners.add(cur);
            for(ProgressListener cur : tempListeners) {
                cur.onFinished(this);
            }
            if (callback != null) {
                callback.onSuccess(this);
            }
        }
    }

    public void onSucceeded() {
    }

    @Override
    public void reportBytes(long bytes) {
        updateProgressStats(bytes);
        for (ProgressListener cur : listeners) {
            cur.onProgress(this, progress, timeLeftText, speedText);
        }
    }

    /**
     * Adds the bytes, then recomputes percent, remaining time and speed. Example: total 1000, done
     * 250 and 3000 ms elapsed give progress 25 and ratio 1000/250 - 1 = 3, so 9000 ms are left,
     * and a speed of 250 / 3 = 83 bytes/s. Within the first second the speed text is cleared and
     * the left-time value is empty.
     */
    public final void updateProgressStats(long bytes) {
        doneBytes += bytes;
        if (totalBytes == 0 || doneBytes > totalBytes) {
            return;
        } else {
            progress = (int) (100 * ((double) doneBytes / totalBytes));
        }
        String doneBytesString = FileUtils.formatFileSize(doneBytes);
        String totalBytesString = FileUtils.formatFileSize(totalBytes);
        long timeElapsed = System.currentTimeMillis() - startTime;
        String leftTime = "";
        speedText = "";
        if (timeElapsed > 1000) {
            double ratio = (1.0 * totalBytes / doneBytes) - 1.0;
            long estimateLeft = (long) (ratio * timeElapsed);
            leftTime = DeviceUtils.formatDuration(context, estimateLeft);
            // timeElapsed / 1000 is long division, so 2500 ms counts as 2 s; the check above keeps
            // the divisor at 1 or more.
            speedText = FileUtils.formatFileSize((long) ((double) doneBytes / (timeElapsed / 1000))) + "/s";
        }
        timeLeftText = context.getString(R.string.progress_left_time_tips, leftTime);
    }

    /**
     * Sets the percent directly, without touching the byte counts, and sends only
     * onPercentChanged.
     */
    @Override
    public void setProgress(int progress) {
        this.progress = progress;
        for (ProgressListener cur : listeners) {
            cur.onPercentChanged(this, progress);
        }
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void addTotalBytes(long bytes) {
        totalBytes += bytes;
    }

    @Override
    public void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    public void prepare() {
    }

    /**
     * Cancelling stops and ends the worker, then notifies listeners and the callback exactly as a
     * success does.
     */
    @Override
    public void onCancelled() {
        if (worker != null) {
            worker.cancel();
            worker.onEnd();
        }
        for (BaseTask.ProgressListener cur : listeners) {
            cur.onFinished(this);
        }
        if (callback != null) {
            callback.onSuccess(this);
        }
    }

    @Override
    public boolean isInterruptible() {
        return interruptible;
    }

    /**
     * Runs on the shared pool; an AsyncTask can be executed only once.
     */
    public void start3() {
        executeOnExecutor(executor);
    }

    @Override
    public int getProgress() {
        return 0;
    }

    public void addListener(ProgressListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ProgressListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onStart() {
        for (ProgressListener cur : listeners) {
            cur.onStart2(this);
        }
    }

    /**
     * onStart is called from onPreExecute and execute on the pool thread; onEnd comes after
     * success or after cancel, and cancel comes only from onCancelled.
     */
    public interface Worker {
        void execute() throws Throwable;

        void onStart();

        void onEnd();

        void cancel();
    }

    public interface ProgressListener {
        boolean onErrorHandled(BaseTask task, Exception e);

        void onPercentChanged(BaseTask task, int percent);

        void onStart2(BaseTask task);

        void onProgress(BaseTask task, int progress, String timeLeft, String speed);

        void onFinished(BaseTask task);
    }

    public interface ResultCallback {
        void onSuccess(BaseTask task);

        void onFailure(BaseTask task, Exception e);
    }
}
