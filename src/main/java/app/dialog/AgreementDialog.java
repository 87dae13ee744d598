/*
 * Builds a consent prompt that the back key cannot close. Its agree button reports to an
 * AgreementListener, and its disagree button closes the hosting activity. A static check decides
 * whether the prompt is needed at all. Callers are expected to call shouldShow first, then
 * construct the dialog with a listener, then call show.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.helpers.ChannelHelper;

import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.device.NetworkUtils;
import app.util.PrefsUtils;
import app.util.UsageStats;

/**
 * 弹出征求用户同意的弹窗
 */

public class AgreementDialog {
    /**
     * Created once in the constructor and dismissed by both button handlers.
     */
    public Dialog dialog;

    @SuppressLint("InflateParams")
    public AgreementDialog(final Activity activity, final AgreementListener listener) {
        dialog = DialogUtils.createTitledDialog(activity, R.layout.dialog_confirm, activity.getString(R.string.usetitle));
        final View decorView = dialog.getWindow().getDecorView();
        ((TextView) decorView.findViewById(R.id.dialog_confirm_msg)).setMaxLines(10);
        ((TextView) decorView.findViewById(R.id.dialog_confirm_msg)).setText(activity.getString(R.string.usetips));
        Button positiveBtn = (Button) decorView.findViewById(R.id.positive);
        positiveBtn.setText(activity.getResources().getString(R.string.clean));
        // The agree button gets focus twice, through the delayed touch-mode helper and by the
        // direct request further down, so it is the default target.
        DeviceUtils.requestFocusFromTouchDelayed(positiveBtn);
        positiveBtn.setText(R.string.agree);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed; agreeing then only closes the dialog.
                if (listener != null) {
                    listener.onAgree();
                }
                dialog.dismiss();
            }
        });
        positiveBtn.requestFocus();
        ((TextView) decorView.findViewById(R.id.cancel)).setText(R.string.disagree);
        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing dismisses the dialog and then finishes the activity, so the user
                // cannot stay in the screen without agreeing.
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.setCancelable(false);
    }

    /**
     * True only when all of these hold: one of the two ChannelHelper channel checks passes, the
     * stored "CTA:TEST" preference is true (it reads as true when never written), the device is
     * connected, and UsageStats.closed is false. If any one fails, the prompt is skipped.
     */
    public static boolean shouldShow(Context context) {
        return ((ChannelHelper.isLenovo() || ChannelHelper.isLenovoYeti()) &&
                PrefsUtils.getBoolean(context, "CTA:TEST", true)
                && NetworkUtils.isConnected(context)
                && !UsageStats.closed);
    }

    public interface AgreementListener {
        public void onAgree();
    }

    public void show() {
        dialog.show();
    }
}
