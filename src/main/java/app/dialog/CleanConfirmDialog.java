/*
 * Confirmation dialog for a clean action, with a fixed message, a Clean button and a Cancel
 * button. Clean hands a delete-all request to IntentLauncher, starts TempCleaner on a new thread
 * and closes the dialog. Cancel only closes it. Callers build it with an Activity and then call
 * show().
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.tasks.IntentLauncher;
import app.task.TempCleaner;
import app.util.DeviceUtils;
import app.util.DialogUtils;

public class CleanConfirmDialog {

    public Dialog dialog;

    @SuppressLint("InflateParams")
    public CleanConfirmDialog(final Activity activity) {
        dialog = DialogUtils.createTitledDialog(activity, R.layout.dialog_confirm, activity.getString(R.string.info));
        View root = dialog.getWindow().getDecorView();
        TextView tv = (TextView) root.findViewById(R.id.dialog_confirm_msg);
        tv.setText(activity.getString(R.string.clean_confirm));
        Button btn = (Button) root.findViewById(R.id.positive);
        btn.setText(activity.getResources().getString(R.string.clean));
        // Focus is asked for twice: once delayed for touch mode and once directly after the
        // listener is set.
        DeviceUtils.requestFocusFromTouchDelayed(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the UI thread. The delete-all launch happens first. The TempCleaner
                // thread is started but not joined, so cleanup keeps running after the dialog is
                // dismissed.
                IntentLauncher.launchDeleteAll(activity);
                Thread thread = new Thread(new TempCleaner());
                thread.start();
                CleanConfirmDialog.this.dialog.dismiss();
            }
        });
        btn.requestFocus();
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CleanConfirmDialog.this.dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
