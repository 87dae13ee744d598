/*
 * Shows a titled confirmation dialog for a BaseTask, with its message taken from the given string
 * resource. Confirming starts the task through start3, closes the dialog and then shows the
 * progress dialog if one was passed. Cancelling calls cancel(true) on the task and closes the
 * dialog. The dialog is built in the constructor and appears only when show is called.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.task.BaseTask;
import app.task.dialog.TaskProgressDialog;
import app.util.DeviceUtils;
import app.util.DialogUtils;

public class ConfirmDialog2 {

    public Dialog dialog;

    @SuppressLint("InflateParams")
    public ConfirmDialog2(final Activity activity, final BaseTask task, final int msgId,
                          final TaskProgressDialog progressDialog) {
        dialog = DialogUtils.createTitledDialog(activity, R.layout.dialog_confirm,
                activity.getString(R.string.info));
        View dialogView = dialog.getWindow().getDecorView();
        ((TextView) dialogView.findViewById(R.id.dialog_confirm_msg)).setText(activity.getString(msgId));
        dialogView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task starts before the dialog closes. The progress dialog is optional, so a
                // null one only skips the last step.
                task.start3();
                dialog.dismiss();
                if (progressDialog != null) {
                    progressDialog.showDialog();
                }
            }
        });
        dialogView.findViewById(R.id.positive).requestFocus();
        DeviceUtils.requestFocusFromTouchDelayed(dialogView.findViewById(R.id.positive));
        dialogView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task.cancel(true);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
