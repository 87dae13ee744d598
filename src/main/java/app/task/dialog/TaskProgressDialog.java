/*
 * Runs one background task behind a modal progress dialog. Either constructor builds the dialog
 * and its ProgressDialogView, gets a task from TaskFactory and calls startTask, which registers
 * the task with TaskManager and then either starts it and shows the dialog or asks for network
 * confirmation. Task callbacks store percent, task name and file in fields, and the handler
 * redraws the view from those fields. Finishing, failing and dismissing each detach this listener
 * and report the task to TaskManager. A dismissal with readyToCancel set cancels the task; any
 * other dismissal with a task still attached hands it to TaskManager.enqueueTask.
 */
package app.task.dialog;

import app.dialog.ConfirmDialog2;
import app.dialog.DecompressErrorDialog;
import app.error.ErrorInfo;
import app.model.TaskParams;
import app.task.BaseTask;
import app.task.TaskFactory;
import app.task.TaskManager;
import app.ui.callbacks.ActionCallback;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.device.NetworkUtils;
import app.view.ProgressDialogView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.DecompressActivity;
import com.melsavio.filemanager.activities.MainActivity;

public class TaskProgressDialog
        implements BaseTask.ProgressListener, DialogInterface.OnDismissListener,
        ProgressDialogView.ProgressDialogCallback {
    public Activity activity;
    public BaseTask task;
    public ProgressDialogView progressView;
    /**
     * Set only by onCancelRequested, just before dismissing; onDismiss reads it to choose between
     * cancelling the task and handing it to TaskManager.
     */
    public boolean readyToCancel = false;
    /**
     * Stays true until the first onProgress call, which starts the repeating redraw instead of
     * sending a single one.
     */
    public boolean firstProgress = true;
    public Dialog dialog;
    public String sourceId;
    public boolean finished;
    public boolean dismissed;
    /**
     * Set from the task in startTask; onProgress builds displayTitle from it by appending a size
     * or calculating suffix.
     */
    public String baseTitle;
    public String displayTitle;
    public int progress;
    public String taskName;
    public String currentFile;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    dismissDialog();
                    break;
                case 2:
                case 3:
                    refreshView();
                    if (msg.what == 2) {
                        sendEmptyMessageDelayed(2, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * Builds from TaskParams. If the factory returns null, nothing is started and the dialog is
     * never shown.
     */
    public TaskProgressDialog(Activity activity, TaskParams params) {
        this.activity = activity;
        // The MainActivity host keeps a list of its open task dialogs.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getTaskDialogs().add(this);

        }
        // In phoenix mode the dialog comes from DialogUtils.createDialogReflective, with the Holo
        // dialog as a fallback when that returns null.
        if (DeviceUtils.isPhoenixMode()) {
            dialog = DialogUtils.createDialogReflective(activity);
            if (dialog == null) {
                dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            }
        } else {
            dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        // Only this constructor makes the dialog non-cancelable, so here neither the back key nor
        // an outside touch can trigger onDismiss.
        dialog.setCancelable(false);
        progressView = new ProgressDialogView(activity, R.layout.task_progress_dialog, dialog);
        progressView.addCallback(this);

        sourceId = params.sourceId;
        task = TaskFactory.createTypedTransferTask(activity, this, params.type, params.files, params.target, params.operation);
        if (task != null) {
            startTask();
        }
    }

    /**
     * Reads the task from the intent extras. The first attempt passes false on the calling thread;
     * if it returns null, the title shows a preparing message and an AsyncTask retries with true
     * on a worker thread.
     */
    public TaskProgressDialog(Activity activity, final Intent intent) {
        this.activity = activity;
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getTaskDialogs().add(this);
        }
        if (DeviceUtils.isPhoenixMode()) {
            dialog = DialogUtils.createDialogReflective(activity);
            if (dialog == null) {
                dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
            }
        } else {
            dialog = new Dialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(this);
        progressView = new ProgressDialogView(activity, R.layout.task_progress_dialog, dialog);
        progressView.addCallback(this);

        sourceId = intent.getStringExtra("SOURCE_ID_KEY");
        final Bundle bundle = intent.getExtras();
        task = TaskFactory.createTask(activity, this, bundle, false);
        if (task != null) {
            startTask();
        } else {
            progressView.setTitle(activity.getString(R.string.task_preparing));

            new AsyncTask<Void, Void, BaseTask>() {
                @Override
                public BaseTask doInBackground(Void... arg0) {
                    BaseTask baseTask = TaskFactory.createTask(activity, TaskProgressDialog.this,
                            bundle, true);
                    return baseTask;
                }

                @Override
                public void onPostExecute(BaseTask theTask) {
                    // A null result becomes an ErrorInfo passed with a null task. Its message is
                    // empty when a network is connected and the no-wifi text otherwise.
                    if (theTask == null) {
                        String errMsg = NetworkUtils.isConnected(activity) ? "" :
                                activity.getString(R.string.error_no_wifi_connected);
                        onErrorHandled(null,
                                new ErrorInfo(errMsg,
                                        activity.getString(R.string.error_in_create_task),
                                        3));
                    } else {
                        // Assigned in onPostExecute, so startTask runs on the main thread.
                        task = theTask;
                        startTask();
                    }
                }
            }.execute();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public void onStart2(BaseTask task) {

    }

    /**
     * Example: with 2 MB known, the title becomes baseTitle plus "(" and the formatted size plus
     * ")"; while the total is 0 it shows the calculating text. The first call starts the
     * one-second loop. A call at 100 percent stops the loop and redraws once. Otherwise a call
     * redraws at once only when the file goes from empty to non-empty, so the first file name
     * appears without waiting for the next tick.
     */
    @Override
    public void onProgress(BaseTask task, int percent, String taskName, String file) {
        long totalBytes = task.getTotalBytes();
        String totalString;
        String calString = "(" + activity.getString(R.string.in_cal) + ")";
        if (totalBytes > 0) {
            totalString = "(" + FileUtils.formatFileSize(totalBytes) + ")";
        } else {
            totalString = calString;
        }
        displayTitle = baseTitle + totalString;
        this.progress = percent;
        this.taskName = taskName;
        // The previous file is kept so that the empty to non-empty change can be detected after
        // the field is overwritten.
        String currentFile = this.currentFile;
        this.currentFile = file;
        if (firstProgress) {
            firstProgress = false;
            handler.sendEmptyMessage(2);
        } else {
            if (percent == 100) {
                handler.removeMessages(2);
                handler.sendEmptyMessage(3);
            } else if (TextUtils.isEmpty(currentFile) && !TextUtils.isEmpty(this.currentFile)) {
                handler.sendEmptyMessage(3);
            }
        }

    }

    public final void refreshView() {
        progressView.setTitle(displayTitle);
        progressView.setProgressInfo(progress, taskName, currentFile);
    }

    /**
     * Skips the handler and posts straight to the UI thread. With baseTitle "Copy" and 42, the
     * title reads "Copy42%".
     */
    @Override
    public void onPercentChanged(BaseTask task, final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setTitle(baseTitle + percent + "%");
                progressView.setProgress(percent);
            }
        });
    }

    /**
     * Uses the stored task, not the argument. Clearing the field stops the later onDismiss from
     * cancelling or queueing a finished task. The dialog is dismissed through message 1 only if it
     * is still showing.
     */
    @Override
    public void onFinished(BaseTask task) {
        finished = true;
        this.task.removeListener(this);
        TaskManager.getInstance(activity).onSuccess(this.task);
        this.task = null;
        if (dialog.isShowing()) {
            // 延时0.5秒再关闭对话框
            handler.sendEmptyMessageDelayed(1, 500);
        }
    }

    @Override
    public boolean onErrorHandled(BaseTask task, Exception e) {
        // The failure broadcast is limited to this app's package by setPackage, and it carries the
        // exception and the sourceId from the extras or params. It is sent even when the task was
        // never created.
        Intent fail_intent = new Intent("INTENT:ACTION:TASK:FAIL:BROADCAST");
        fail_intent.setPackage(activity.getPackageName());
        fail_intent.putExtra("KEY:EXCEPTION", e);
        fail_intent.putExtra("SOURCE_ID_KEY", sourceId);
        activity.sendBroadcast(fail_intent);

        // Detaching and clearing the field here keeps onDismiss from later cancelling or queueing
        // a failed task.
        if (this.task != null) {
            this.task.removeListener(this);
            TaskManager.getInstance(activity).onFailure(this.task, e);
            this.task = null;
        }
        // Inside DecompressActivity the error is shown first and the dialog closes when it is
        // confirmed. Anywhere else the dialog closes at once. The method always returns true.
        if (activity instanceof DecompressActivity) {
            showError(e);
        } else {
            dismissDialog();
        }

        return true;
    }

    /**
     * Runs for every dismissal: from the finish timer, an error, the view's buttons or, in the
     * Intent constructor's dialog, the back key.
     */
    @Override
    public void onDismiss(DialogInterface arg0) {
        if (task != null) {
            if (readyToCancel) {
                finished = true;
                task.cancel(true);
            } else {
                cancelTask();
                dismissed = true;
            }
        }
        // Stops the one-second redraw loop so it does not keep touching a closed dialog.
        handler.removeMessages(2);
        onDismissCleanup();
    }

    /**
     * Exceptions from dismiss are swallowed. A DecompressActivity host is finished as well.
     */
    public final void dismissDialog() {
        try {
            dialog.dismiss();
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
        }
        if (activity instanceof DecompressActivity) {
            activity.finish();
        }
    }

    public final void onDismissCleanup() {
    }

    @Override
    public void onDialogCancel(ProgressDialogView progressTipsDialog) {
        dismissDialog();
    }

    @Override
    public void onCancelRequested(ProgressDialogView dialog) {
        // The flag must be set before the dismissal, because onDismiss reads it to decide to
        // cancel.
        this.readyToCancel = true;
        dismissDialog();
    }

    /**
     * Only ErrorInfo instances get a dialog. Any other exception shows nothing and leaves the
     * progress dialog open.
     */
    public final void showError(Exception e) {
        if (e instanceof ErrorInfo) {
            ErrorInfo errorInfo = (ErrorInfo) e;
            DecompressErrorDialog dialog = new DecompressErrorDialog(activity,
                    errorInfo.getTitle(),
                    errorInfo.getMessage(),
                    new ActionCallback() {

                        @Override
                        public void onConfirm() {
                            try {
                                TaskProgressDialog.this.dialog.dismiss();
                            } catch (Exception e) {
                                ErrorHandler.ignoreException(e);
                            }

                        }
                    });
            dialog.show();
        }
    }

    /**
     * The icon, descriptions and title are read only after prepare has run. When cancelRequested
     * is set and a network is connected, ConfirmDialog2 is shown instead, and neither start3 nor
     * showDialog runs here.
     */
    public final void startTask() {
        TaskManager.getInstance(activity).addPendingTask(task);
        task.prepare();
        progressView.setIconResId(task.getIconResId());
        progressView.setDescriptions(task.getDescription(), task.getDestinationText());
        baseTitle = task.getDialogTitle();
        progressView.setTitle(baseTitle + "(" + activity.getString(R.string.in_cal) + ")");

        if (task.cancelRequested && NetworkUtils.isConnected(activity)) {
            new ConfirmDialog2(activity, task, R.string.use_net_confirm, this).show();
        } else {
            task.start3();
            showDialog();
        }
    }

    /**
     * Detaches this listener and passes the task to TaskManager.enqueueTask without cancelling it.
     */
    public void cancelTask() {
        if (this.task != null) {
            this.task.removeListener(this);
            TaskManager.getInstance(activity).enqueueTask(this.task);
        }
    }

    public void showDialog() {
        // The dialog is shown before its content view is set.
        dialog.show();

        if (DeviceUtils.isPhoenixMode()) {
            int width = DialogUtils.getDialogWidth(activity, R.dimen.option_dialog_width_in_phoenix);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            View view = progressView.getView();
            dialog.setContentView(view, params);

            // When the phoenix dialog width falls below size_sep_normal_and_small, the abort
            // button moves below the move-to-background button, aligned to the end, and the tips
            // move below the time-left line with zero margins. These casts expect both views to
            // sit in a RelativeLayout.
            if (width < activity.getResources().getDimensionPixelSize(R.dimen.size_sep_normal_and_small)) {
                View btnAbort = view.findViewById(R.id.btn_abort_task);
                if (btnAbort != null) {
                    RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) btnAbort.getLayoutParams();
                    rParams.removeRule(RelativeLayout.LEFT_OF);
                    rParams.removeRule(RelativeLayout.BELOW);
                    rParams.addRule(RelativeLayout.BELOW, R.id.btn_move_task_to_bg);
                    rParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                }

                View tips = view.findViewById(R.id.progress_tips);
                if (tips != null) {
                    RelativeLayout.LayoutParams rParams = (RelativeLayout.LayoutParams) tips.getLayoutParams();
                    rParams.removeRule(RelativeLayout.BELOW);
                    rParams.addRule(RelativeLayout.BELOW, R.id.progress_left_time_tips);
                    rParams.setMargins(0, 0, 0, 0);
                }
            }
        } else {
            dialog.setContentView(progressView.getView());
        }
    }
}
