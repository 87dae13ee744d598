/*
 * Shows a progress window for a file task built from the launching intent's extras, and mirrors
 * the task's progress callbacks into that window. onCreate first tries to build the task on the UI
 * thread and, if that returns null, retries in the background before calling setupProgressUi.
 * setupProgressUi registers the task as pending, prepares it, builds the dialog and title view,
 * then starts it. On stop the task is either cancelled, when the user asked to cancel, or handed
 * to TaskManager's queue. onFinished and onErrorHandled detach the listener, report to TaskManager
 * and close the activity.
 */
package com.melsavio.filemanager.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.helpers.ChannelHelper;

import java.lang.reflect.Method;

import compat.PhoenixCompat;
import app.view.ProgressDialogView;
import app.error.ErrorInfo;
import app.task.BaseTask;
import app.task.TaskFactory;
import app.task.TaskManager;
import app.util.WakeLockManager;

/**
 * Activity which displays the task progress.
 */
public class TaskActivity extends Activity implements
    BaseTask.ProgressListener,
    ProgressDialogView.ProgressDialogCallback {

    public ProgressDialogView progressView;

    /** The current task being processed */
    public BaseTask task;
    /**
     * Non-null only when ChannelHelper.isLenovoLike() was true in onCreate, which is why onDestroy
     * null-checks it before releasing.
     */
    public WakeLockManager wakeLockManager;
    public TextView progressText;
    public String title;
    /**
     * Set only by onCancelRequested; onStop reads it to choose between cancelling the task and
     * enqueueing it.
     */
    public boolean cancelRequested = false;
    /**
     * Taken from the intent and echoed back in the failure broadcast so the receiver can match the
     * failure to its sender.
     */
    public String sourceId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(ChannelHelper.isLenovoLike()){
            wakeLockManager = new WakeLockManager();
            wakeLockManager.acquireWakeLock();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        progressView = new ProgressDialogView(this, R.layout.task_progress_dialog, null);
        View contentView = progressView.getView();
        setContentView(contentView);


        Intent intent = getIntent();

        sourceId = intent.getStringExtra("SOURCE_ID_KEY");

        final Bundle extra = intent.getExtras();

        // The first attempt passes false; a null result sends creation to doInBackground, which
        // passes true.
        task = TaskFactory.createTask(this, this, extra, false);
        if (task == null) {
            // create the task in the background, then set up the progress UI
            new AsyncTask<Void, Void, BaseTask>() {
                @Override
                public BaseTask doInBackground(Void... voids) {
                    return TaskFactory.createTask(TaskActivity.this, TaskActivity.this, extra, true);
                }

                @Override
                public void onPostExecute(BaseTask result) {
                    if (result == null) {
                        // Reached when the background attempt also fails; this.task is still null,
                        // so onErrorHandled only broadcasts the failure and finishes.
                        onErrorHandled(null, new ErrorInfo("", getString(R.string.error_in_create_task), 3));
                    } else {
                        task = result;
                        setupProgressUi();
                    }
                }
            }.execute();

        } else {
            setupProgressUi();
        }

    }

    /**
     * Requires task to be non-null. start3 runs last so that progressText and title exist before
     * any onProgress or onPercentChanged callback uses them.
     */
    public final void setupProgressUi() {
        TaskManager.getInstance(this).addPendingTask(task);
        task.prepare();

        // configure the progress dialog
        progressView.setIconResId(task.getIconResId());
        progressView.setDescriptions(task.getDescription(), null);
        progressView.addCallback(this);

        // position the window and build the title view
        setWindowPosition();
        progressText = new TextView(this);
        progressText.setTextSize(12);
        title = task.getDialogTitle();
        progressText.setText(title);
        setTitle(title);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Converts 10dp to pixels with rounding; at density 2.0 this is (int)(20 + 0.5) = 20 px of
        // left margin.
        params.setMargins((int) ((10 * getResources().getDisplayMetrics().density) + 0.5f), 0, 0, 0);

        progressText.setLayoutParams(params);

        applyWindowFlags(progressText);

        task.start3();
    }

    @Override
    public void onStart2(BaseTask task) {
    }

    /**
     * Calls setWindowPos(Rect) by reflection on the window's runtime class; if no such method
     * exists, the exception is swallowed and the window keeps its default position.
     */
    public final void setWindowPosition() {
        try {
            //设置弹出框位置
            Window window = getWindow();
            Class<?> clazz = window.getClass();

            final float density = getResources().getDisplayMetrics().density;
            final int height;
            // Above density 1.1 the height base is 209 instead of 215. At density 2.0: height =
            // 418, offset = 200, giving a rect of (200, 200, 1060, 618).
            if(density > 1.1){
                height = (int) (209 * density + 0.5f);
            } else {
                height = (int) (215 * density + 0.5f);
            }
            final int offset = (int) (density * 100 + 0.5f);

            Rect rect = new Rect(offset, offset, (int) (430 * density + 0.5f) + offset, height + offset);

            Method methodSetWindowPos = clazz.getMethod("setWindowPos", new Class<?>[]{rect.getClass()});
            methodSetWindowPos.invoke(window, new Object[]{rect});

        } catch (Exception e) {
        }

    }

    public void applyWindowFlags(View view) {
        try {

            int flags = PhoenixCompat.getInstance().getWindowFrameFlags(this);

            // Clears bits 0x1, 0x2, 0x8 and 0x10 and keeps the remaining frame flags before
            // writing them back; any failure leaves the window unchanged.
            flags &= ~1 & ~2 & ~8 & ~0x10;
            PhoenixCompat.getInstance().setWindowFrameMode(this, flags);
            PhoenixCompat.getInstance().addTitleView(this, view);
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (wakeLockManager != null) {
            wakeLockManager.releaseWakeLock();
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        // removeListener runs only when the activity is finishing, so an activity that is merely
        // stopped keeps receiving callbacks. The task is enqueued in both the finishing and the
        // stopped cases.
        if (task != null) {
            if (cancelRequested) {
                task.cancel(true);
            } else {
                if (isFinishing()) {
                    task.removeListener(this);
                }
                TaskManager.getInstance(this).enqueueTask(task);
            }
        }
        super.onStop();
    }

    @Override
    public void onDialogCancel(ProgressDialogView dialog) {
        finish();
    }

    @Override
    public void onCancelRequested(ProgressDialogView sender) {
        cancelRequested = true;
        finish();
    }

    @Override
    public void onProgress(final BaseTask task, final int percentage, final String speed, final String timeLeft) {
        // Posted to the UI thread because it updates views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Text is the title followed directly by the number, e.g. "Copy" and 42 give
                // "Copy42%".
                progressText.setText(title + percentage + "%");
                progressView.setProgressInfo(percentage, speed, timeLeft);
            }
        });

    }

    @Override
    public void onPercentChanged(BaseTask task, final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(title + percent + "%");
                progressView.setProgress(percent);
            }
        });

    }

    @Override
    public void onFinished(BaseTask task) {
        // Uses the field rather than the parameter. Clearing it afterwards keeps onStop from
        // enqueueing a finished task and keeps onErrorHandled from reporting it twice.
        this.task.removeListener(this);
        TaskManager.getInstance(this).onSuccess(this.task);
        this.task = null;

        if (!isFinishing()) {
            // Waits 500 ms before finishing, so the final progress stays visible.
            finishHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // isFinishing is checked again because the activity may have been finished during the
            // delay.
            if (message.what == 1 && !TaskActivity.this.isFinishing()) {
                TaskActivity.this.finish();
            }
        }
    };

    @Override
    public boolean onErrorHandled(BaseTask task, Exception errorInfo) {

        Intent sendIntent = new Intent("INTENT:ACTION:TASK:FAIL:BROADCAST");
        // Limits delivery to receivers in this app's package.
        sendIntent.setPackage(getPackageName());
        sendIntent.putExtra("KEY:EXCEPTION", errorInfo);
        sendIntent.putExtra("SOURCE_ID_KEY", sourceId);
        sendBroadcast(sendIntent);

        // task is null when creation failed or the task already finished, so TaskManager is told
        // only about a live task.
        if (this.task != null) {
            this.task.removeListener(this);
            TaskManager.getInstance(this).onFailure(this.task, errorInfo);
            this.task = null;
        }

        finish();
        return true;
    }
}
