/*
 * Each helper builds a ConfirmDialog from a string resource inside runOnUiThread, so it may be
 * called from any thread. The activity is captured and used only when the runnable runs.
 */
package dialog;

import android.app.Activity;
import android.view.View;

import com.melsavio.filemanager.R;

import app.dialog.ConfirmDialog;

/**
 * The dialogs of the withdraw screens. Earn replies arrive on EarnManager's worker thread, so each
 * dialog is shown on the activity's UI thread.
 */
public class WithdrawDialogs {

    public static void showNotEnoughCoinsDialog(Activity activity) {
        activity.runOnUiThread(() -> {
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.withdraw_not_enough_coins), null, null);
            dialog.hideCancel();
            dialog.show();
        });
    }

    public static void showWithdrawConfirmDialog(Activity activity, String amount, String account, View.OnClickListener onOk) {
        activity.runOnUiThread(() -> {
            // withdraw_confirm takes the amount and then the account as its two format arguments.
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.withdraw_confirm, amount, account), null, null);
            // Replaces the positive button's click, so this handler dismisses the dialog before
            // onOk runs; onOk must not be null.
            dialog.positiveButton.setOnClickListener(v -> {
                dialog.dialog.dismiss();
                onOk.onClick(v);
            });
            dialog.show();
        });
    }

    public static void showWithdrawSuccessDialog(Activity activity, View.OnClickListener onOk) {
        activity.runOnUiThread(() -> {
            ConfirmDialog dialog = new ConfirmDialog(activity, activity.getString(R.string.withdraw_success), null, null);
            dialog.hideCancel();
            // The same dismiss-then-callback order as the confirm dialog, here with the cancel
            // button hidden.
            dialog.positiveButton.setOnClickListener(v -> {
                dialog.dialog.dismiss();
                onOk.onClick(v);
            });
            dialog.show();
        });
    }
}
