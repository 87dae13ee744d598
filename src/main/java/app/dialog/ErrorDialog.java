/*
 * Builds a one-button message dialog whose icon and title follow a numeric type, with a main and a
 * secondary message. Pressing the button dismisses it. show does nothing while ReceiverShutDown
 * reports a shutdown.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.receivers.ReceiverShutDown;

import app.util.DeviceUtils;
import app.util.DialogUtils;

/**
 * 定义统一的，样式风格的弹窗
 *
 */
public class ErrorDialog {
    public Dialog dialog;

    @SuppressLint("InflateParams")
    public ErrorDialog(Context context, String msg, String subMsg, int type) {
        // These defaults cover every type other than 1 and 2. A type of 3, or of 0, gives the
        // error icon and title.
        int iconId = R.drawable.ligm_wrong;
        int titleId = R.string.error;
        // 1: 信息, 2: 警告, 其他: 错误
        switch (type) {
            case 1:
                iconId = R.drawable.ligm_info;
                titleId = R.string.info;
                break;
            case 2:
                iconId = R.drawable.ligm_warning;
                titleId = R.string.warning;
                break;
        }
        dialog = DialogUtils.createTitledDialog(context, R.layout.dialog_error, context.getString(titleId));
        final View decorView = dialog.getWindow().getDecorView();
        ((TextView) decorView.findViewById(R.id.dialog_error_msg)).setText(msg);
        ((TextView) decorView.findViewById(R.id.dialog_error_sub_msg)).setText(subMsg);
        ((ImageView) decorView.findViewById(R.id.dialog_error_icon)).setImageResource(iconId);

        decorView.findViewById(R.id.dialog_error_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Focus goes to the only button so key presses land on it.
        decorView.findViewById(R.id.dialog_error_button).requestFocus();
        DeviceUtils.requestFocusFromTouchDelayed(decorView.findViewById(R.id.dialog_error_button));
    }

    public void show() {
        // Any exception thrown while showing is swallowed, so callers never see a failure from
        // show.
        try {
            if (!ReceiverShutDown.isShuttingDown) {
                dialog.show();
            }
        } catch (Exception e) {
        }

    }
}
