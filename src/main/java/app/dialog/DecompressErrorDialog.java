/*
 * Shows a notification-titled message with a heading and detail text supplied by the caller. Its
 * single button runs an optional ActionCallback, dismisses the dialog and finishes the activity.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.ui.callbacks.ActionCallback;
import app.util.DeviceUtils;
import app.util.DialogUtils;

public class DecompressErrorDialog {
    public Dialog dialog;

    @SuppressLint("InflateParams")
    public DecompressErrorDialog(final Activity activity, String title, String detail, final ActionCallback callback) {
        dialog = DialogUtils.createTitledDialog(activity, R.layout.dialog_intent_decompress_error, activity.getString(R.string.notification));
        final View decorView = dialog.getWindow().getDecorView();
        ((TextView) decorView.findViewById(R.id.dialog_personal_space_title)).setText(title);
        ((TextView) decorView.findViewById(R.id.dialog_personal_space_detail)).setText(detail);
        decorView.findViewById(R.id.positive).requestFocus();
        DeviceUtils.requestFocusFromTouchDelayed(decorView.findViewById(R.id.positive));
        decorView.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback may be null; it runs before dismissal, and the dialog and activity
                // close either way.
                if (callback != null) {
                    callback.onConfirm();
                }
                dialog.dismiss();
                activity.finish();
            }
        });
        // Touches outside the dialog are ignored. The back key can still cancel it, which skips
        // the callback and leaves the activity open.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }
}
