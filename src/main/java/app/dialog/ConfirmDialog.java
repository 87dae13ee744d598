/*
 * Generic yes/no dialog with a caller-supplied message, an optional ActionCallback run by the
 * positive button, and an optional dismiss listener. The positive button calls onConfirm, sets
 * confirmed and dismisses. Cancel only dismisses. The dismiss listener fires on every close, so it
 * can read confirmed to tell how the dialog ended.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.ui.callbacks.ActionCallback;
import app.util.DeviceUtils;
import app.util.DialogUtils;

public class ConfirmDialog {

    public Dialog dialog;
    public Button positiveButton, cancelButton;
    /**
     * Stays false on cancel, back or any other dismissal. It is set just before dismiss, so the
     * dismiss listener already sees true.
     */
    public boolean confirmed;

    @SuppressLint("InflateParams")
    public ConfirmDialog(final Context context, String msg, final ActionCallback callback,
            DialogInterface.OnDismissListener dismissListener) {
        dialog = DialogUtils.createTitledDialog(context, R.layout.dialog_confirm, context.getString(R.string.info));
        View root = dialog.getWindow().getDecorView();
        TextView tv = (TextView) root.findViewById(R.id.dialog_confirm_msg);
        tv.setText(msg);
        positiveButton = (Button) root.findViewById(R.id.positive);
        cancelButton = (Button) root.findViewById(R.id.cancel);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The callback runs before confirmed is set and before the dialog closes.
                    callback.onConfirm();
                }
                confirmed = true;
                ConfirmDialog.this.dialog.dismiss();
            }
        });
        positiveButton.requestFocus();
        DeviceUtils.requestFocusFromTouchDelayed(positiveButton);
        root.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.this.dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(dismissListener);
    }

    public void hideCancel() {
        cancelButton.setVisibility(View.GONE);
    }

    /**
     * Takes a string resource id, not a literal text.
     */
    public void setPositiveText(int txt) {
        positiveButton.setText(txt);
    }

    public void show() {
        dialog.show();
    }
}
