/*
 * Asks the user to confirm moving files to the recycle bin. It then hands their paths to
 * IntentLauncher, which deletes them and clears their download flags. Paths come either as plain
 * strings or from FileNode keys. With the list form, the message is tailored to the selection, and
 * an optional MenuHideListener is told once deletion has been launched.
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

import app.desktop2.DesktopShortcutFile;
import app.desktop2.DownloadShortcutFile;
import app.desktop2.FileNode;
import app.popup.DropDownMenu;
import app.tasks.IntentLauncher;
import app.util.DeviceUtils;
import app.util.DialogUtils;

import java.util.List;

public class DeleteConfirmDialog {
    public Dialog dialog;
    /**
     * Only the list constructor sets this, after setupDialog. The click handler reads it at click
     * time, so the late assignment still takes effect.
     */
    public DropDownMenu.MenuHideListener listener;

    public DeleteConfirmDialog(final Activity activity, final String[] paths) {
        setupDialog(activity, paths);
    }

    @SuppressLint("InflateParams")
    public DeleteConfirmDialog(final Activity activity, List<FileNode> files, DropDownMenu.MenuHideListener listener) {
        // The list must not be empty, because updateMessage reads its first element. Keys are
        // copied in list order.
        String[] paths = new String[files.size()];
        int i = 0;
        for (FileNode file : files) {
            paths[i] = file.getKey();
            i++;
        }
        // setupDialog must run before updateMessage, which writes into the dialog that setupDialog
        // creates.
        setupDialog(activity, paths);
        this.updateMessage(activity, files);
        this.listener = listener;
    }

    /**
     * Both constructors pass through here, so the recycle and cancel buttons behave the same
     * either way. The paths array is captured by the click handler and read only when the button
     * is pressed.
     */
    public final void setupDialog(final Activity activity, final String[] paths) {
        dialog = DialogUtils.createTitledDialog(activity, R.layout.dialog_confirm, activity.getString(R.string.info));
        final View decorView = dialog.getWindow().getDecorView();
        Button positiveBtn = (Button) decorView.findViewById(R.id.positive);
        DeviceUtils.requestFocusFromTouchDelayed(positiveBtn);
        positiveBtn.setText(activity.getResources().getString(R.string.recycle));
        positiveBtn.requestFocus();
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion is launched before the dialog closes; afterwards the listener, if any,
                // gets onHide. Cancelling never calls it.
                IntentLauncher.launchDeleteAndClearDownloadFlags(activity, paths);
                dialog.dismiss();
                if (listener != null) {
                    listener.onHide();
                }
            }

        });
        decorView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Picks one of four messages. A single stored DesktopShortcutFile names the file and its
     * shortcut title. A single pending DownloadShortcutFile uses the download wording. More than
     * one file names the first and gives the count, so three files give the first name with 3. Any
     * other single file uses the first message with an empty second argument.
     */
    public void updateMessage(Context context, List<FileNode> files) {
        String message;
        if (files.size() == 1 && files.get(0) instanceof DesktopShortcutFile && ((DesktopShortcutFile) files.get(0)).stored == true) {
            message = context.getString(R.string.delete_confirm3, files.get(0).getName2(),
                    ((DesktopShortcutFile) files.get(0)).getShortcutTitle());
        } else if (files.size() == 1 && files.get(0) instanceof DownloadShortcutFile
                && ((DownloadShortcutFile) files.get(0)).pending) {
            message = context.getString(R.string.delete_confirm4, files.get(0).getName2());
        } else if (files.size() > 1) {
            message = context.getString(R.string.delete_confirm2, files.get(0).getName2(),
                    files.size());
        } else {
            message = context.getString(R.string.delete_confirm1, files.get(0).getName2(), "");
        }
        View decorView = dialog.getWindow().getDecorView();
        ((TextView) decorView.findViewById(R.id.dialog_confirm_msg)).setText(message);
    }

    public void show() {
        dialog.show();
    }
}
