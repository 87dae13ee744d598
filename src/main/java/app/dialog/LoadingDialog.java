/*
 * Wraps a non-cancelable Dialog that shows a message beside a CircularView spinner. The spinner
 * animates only while the dialog is up: show starts it and dismiss stops it. setCancelable2 lets
 * callers make the dialog cancelable.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.views.CircularView;

public class LoadingDialog {
    public Dialog dialog;
    public CircularView spinner;

    public LoadingDialog(final Context context, String msg) {
        View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog_view, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
        spinner = (CircularView) v.findViewById(R.id.circularring);
        ((TextView) v.findViewById(R.id.loading_text)).setText(msg);

        dialog = new Dialog(context, R.style.loading_app_dialog);
        dialog.setCancelable(false);
        // The view was inflated without a parent, so it is attached here at match-parent size.
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

    }

    public void dismiss() {
        try {
            // Does nothing unless the dialog is showing, so a second dismiss is a no-op.
            // Exceptions raised while closing are ignored.
            if (dialog != null && dialog.isShowing()) {
                spinner.stopAnimation();
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    public void show() {
        dialog.show();
        spinner.startAnimation();
    }

    public void setCancelable2(boolean flag) {
        dialog.setCancelable(flag);
    }
}
