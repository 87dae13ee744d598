/*
 * Lists tasks in a vertical container: stored error records first, then one progress row per
 * active TaskManager task. The first child is not a task row. Every loop starts at index 1, and a
 * child count of 1 shows the empty tips. The activity registers itself as a listener on each task.
 * Progress callbacks update rows on the UI thread. Finished or cancelled tasks fade out while the
 * rows below slide up, and the view is removed through the handler. Errors replace the task's row
 * in place. TaskManager is suspended while the screen is started and reset when it stops.
 */
package com.melsavio.filemanager.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import app.view.ProgressDialogView;
import app.task.BaseTask;
import app.task.TaskError;
import app.task.TaskManager;
import app.util.WakeLockManager;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.helpers.ChannelHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RunningTasksActivity extends Activity implements BaseTask.ProgressListener, ProgressDialogView.ProgressDialogCallback, View.OnClickListener {
    public ViewGroup taskContainer;
    public View currentView;
    public WakeLockManager wakeLockManager;
    /**
     * Message code 1 is the only one handled; it carries the finished row to remove after its
     * fade-out animation ends.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                taskContainer.removeView((View) msg.obj);
                // Only the non-task first child remains, so the list is now empty.
                if (taskContainer.getChildCount() == 1) {
                    showEmptyTips();
                }
            }
        }
    };

    @Override
    public void onCancelRequested(ProgressDialogView dialog) {
        View view = dialog.getView();
        // Running rows carry their BaseTask under this id; see addRunningTasks.
        BaseTask task = (BaseTask) view.getTag(R.id.progress_icon);
        // The listener is removed before cancelling so a later onFinished callback cannot animate
        // the same row a second time.
        task.removeListener(this);
        task.cancel(true);
        // The task is dropped from the TaskManager only when the cancel actually took effect; the
        // row is animated away in either case.
        if (task.isCancelled()) {
            TaskManager.getInstance(RunningTasksActivity.this).removeTask(task, 6);
        }
        removeTaskWithAnimation(view);
    }

    @Override
    public void onStart2(BaseTask task) {
    }

    @Override
    public void onDialogCancel(ProgressDialogView dialog) {
    }

    @Override
    public void onProgress(BaseTask task, int percent, String sizeText, String remainText) {
        final ProgressDialogView dialog = findTaskView(task.getTaskId());
        if (dialog != null) {
            // Task callbacks may arrive off the UI thread, so the view update is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgressInfo(percent, sizeText, remainText);
                }
            });

        }
    }

    @Override
    public void onPercentChanged(BaseTask task, int percent) {
        final ProgressDialogView dialog = findTaskView(task.getTaskId());
        if (dialog != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.setProgress(percent);
                }
            });

        }
    }

    @Override
    public void onFinished(BaseTask task) {
        task.removeListener(this);
        ProgressDialogView dialog = findTaskView(task.getTaskId());
        if (dialog != null) {
            removeTaskWithAnimation(dialog.getView());
        }
    }

    @Override
    public boolean onErrorHandled(BaseTask task, Exception error) {
        task.removeListener(this);
        ProgressDialogView dialog = findTaskView(task.getTaskId());
        if (dialog == null) {
            return false;
        }
        View errorView = dialog.getView();
        ViewGroup container = taskContainer;
        int index = 0;
        int count = container.getChildCount();
        TaskError taskError = new TaskError(task, error, task.getIconResId());
        // Starts at 1 to skip the non-task first child, matching the other loops.
        for (int i = 1; i < count; i++) {
            View child = container.getChildAt(i);
            if (child == errorView) {
                index = i;
                container.removeViewAt(i);
                View view = createErrorTask(taskError);
                container.addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wake lock is held only when the channel check passes and is released in onDestroy.
        if (ChannelHelper.isLenovoLike()) {
            wakeLockManager = new WakeLockManager();
            wakeLockManager.acquireWakeLock();
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.running_tasks);
        taskContainer = (ViewGroup) findViewById(R.id.task_container);
        View back = findViewById(R.id.btn_back);
        back.setOnClickListener(this);
        // Error rows are added before running rows, so stored errors appear at the top.
        addErrorTasks();
        addRunningTasks();
        if (taskContainer.getChildCount() == 1) {
            showEmptyTips();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (wakeLockManager != null)
            wakeLockManager.releaseWakeLock();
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
    public void onStart() {
        super.onStart();
        // Paired with reset() in onStop, so the manager is suspended exactly while this screen is
        // started.
        TaskManager.getInstance(this).suspend();
    }

    @Override
    public void onStop() {
        TaskManager.getInstance(this).reset();
        // Listeners are detached only when the activity is really closing. Error rows have no task
        // tag, so the null check skips them.
        if (isFinishing()) {
            ViewGroup container = taskContainer;
            int count = container.getChildCount();
            for (int i = 1; i < count; i++) {
                View child = container.getChildAt(i);
                BaseTask task = (BaseTask) child.getTag(R.id.progress_icon);
                if (task != null) {
                    task.removeListener(this);
                }
            }
        }
        super.onStop();
    }

    public final void showEmptyTips() {
        findViewById(R.id.empty_tips).setVisibility(View.VISIBLE);
    }

    public final void addRunningTasks() {

        List<BaseTask> activeTasks = TaskManager.getInstance(this).getActiveTasks();
        ViewGroup container = taskContainer;
        Iterator<BaseTask> it = activeTasks.iterator();
        while (it.hasNext()) {
            final BaseTask task = it.next();
            task.addListener(this);
            ProgressDialogView dialog = new ProgressDialogView(this, R.layout.task_progress_running_tasks, null);
            dialog.setIconResId(task.getIconResId());
            dialog.setTitle(task.getDialogTitle());
            dialog.setProgressInfo(task.getProgress2(), task.getTimeLeftText(), task.getSpeedText());
            dialog.addCallback(this);
            View progressView = dialog.getView();
            container.addView(progressView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Each running row has three tags: the task id as the plain tag for findViewWithTag,
            // the dialog under task_container, and the task under progress_icon.
            progressView.setTag(Long.valueOf(task.getTaskId()));
            progressView.setTag(R.id.task_container, dialog);
            progressView.setTag(R.id.progress_icon, task);
        }

    }

    public final ProgressDialogView findTaskView(long taskId) {
        // findViewWithTag compares with equals, so a new Long with the same value finds the row.
        View taskView = taskContainer.findViewWithTag(Long.valueOf(taskId));
        if (taskView != null) {
            return (ProgressDialogView) taskView.getTag(R.id.task_container);
        }
        return null;
    }

    public final void removeTaskWithAnimation(View view) {
        ViewGroup container = taskContainer;
        int index = 0;
        int count = container.getChildCount();
        // Clears pending animations on every row and records the position after the target. With
        // children [header, A, B, C], removing A gives index 2, so B and C slide up.
        for (int i = 1; i < count; i++) {
            View child = container.getChildAt(i);
            child.clearAnimation();
            if (child == view) {
                index = i + 1;
            }
        }

        ArrayList<View> arrayList = new ArrayList<View>();
        if (index > 0) {
            for (int i = index; i < count; i++) {
                arrayList.add(container.getChildAt(i));
            }
        }

        // A row still fading from an earlier removal is removed at once before this one takes its
        // place.
        if (currentView != null) {
            container.removeView(currentView);
            currentView = null;
        }
        currentView = view;

        final Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal goes through the handler rather than happening inside the animation
                // callback.
                Message.obtain(handler, 1, currentView).sendToTarget();
                currentView = null;
            }
        });
        // Moves each following row up by its own height over the fade's duration, filling the gap
        // left by the fading row.
        Animation move = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        move.setDuration(animation.getDuration());
        Iterator<View> it = arrayList.iterator();
        while (it.hasNext()) {
            View child = it.next();
            child.startAnimation(move);
        }
        view.startAnimation(animation);
    }

    /**
     * Error rows use their own layout and an error progress drawable, with title and info filled
     * from the TaskError. They carry no tags, so findTaskView and onStop never match them.
     */
    public final View createErrorTask(TaskError mTaskError) {
        ProgressDialogView taskView = new ProgressDialogView(this, R.layout.task_progress_error_task, null);
        Drawable progressDrawable = getResources().getDrawable(R.drawable.layer_progress_bar_error);
        taskView.setProgressDrawable(progressDrawable);

        taskView.setTitle(mTaskError.path);
        taskView.setIconResId(mTaskError.getIconResId());
        taskView.setProgressInfo(mTaskError.taskId, "", mTaskError.taskName);
        return taskView.getView();
    }

    public final void addErrorTasks() {
        // A null result adds no rows.
        List<TaskError> errors = TaskError.loadErrors(this);
        if (errors != null) {
            ViewGroup container = taskContainer;
            Iterator<TaskError> it = errors.iterator();
            while (it.hasNext()) {
                TaskError error = it.next();
                View view = createErrorTask(error);
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
