/*
 * Asks how to resolve a name clash during paste and keeps the answer separately for files and for
 * folders. show fills the dialog for a source and destination pair and records whether the clash
 * is a folder one. A button click stores an action code for that kind and dismisses; onDismiss
 * turns a dismissal without a choice into cancel. The caller then reads the result through
 * getAction and isSkipAll, and resetAction returns one kind to unchosen before the next clash.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.ui.callbacks.TaskHandle;
import app.util.DeviceUtils;
import app.util.DialogUtils;

/**
 * 针对粘贴命名冲突弹出的弹窗
 *
 */
public class PasteErrorDialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    public static final String TAG = PasteErrorDialog.class.getName();
    public final Context context;
    public final Dialog dialog;

    public Button skipButton, skipAllButton, cancelButton;
    public TextView typeText, contentText, subContentText;
    public ImageView icon;
    // 0: 全部跳过, 1: 跳过当前, 2: 未选择, 3: 取消
    public int fileAction = 2, folderAction = 2;
    /**
     * The skip-all flags are only ever set to true, so once chosen they last as long as the
     * object. isFolder decides which action field a click updates.
     */
    public boolean skipAllFolders = false, skipAllFiles = false, isFolder = false;

    /**
     * Whether an option was chosen before the dialog was dismissed. If not,
     * both actions are set to cancel on dismiss.
     */
    public boolean actionTaken = false;

    public PasteErrorDialog(Context context, String title) {
        this.context = context;
        dialog = DialogUtils.createTitledDialog(this.context, R.layout.dialog_paste_error, title);
        // The object listens for its own dismissal so it can apply the cancel default.
        dialog.setOnDismissListener(this);
        // Outside touches cannot close it, but the back key still dismisses it, and onDismiss then
        // records cancel.
        dialog.setCanceledOnTouchOutside(false);
        View decorView = dialog.getWindow().getDecorView();
        icon = (ImageView) decorView.findViewById(R.id.icon_option_file_type);
        contentText = (TextView) decorView.findViewById(R.id.paste_error_dialog_content);
        subContentText = (TextView) decorView.findViewById(R.id.paste_error_dialog_subcontent);
        cancelButton = (Button) decorView.findViewById(R.id.cancel_option);
        skipAllButton = (Button) decorView.findViewById(R.id.skip_all_these_files);
        skipButton = (Button) decorView.findViewById(R.id.skip_this_file);
        typeText = (TextView) decorView.findViewById(R.id.paste_error_dialog_type);
        decorView.findViewById(R.id.skip_this_file).requestFocus();
        DeviceUtils.requestFocusFromTouchDelayed(decorView.findViewById(R.id.skip_this_file));
        decorView.findViewById(R.id.skip_this_file).setOnClickListener(this);
        decorView.findViewById(R.id.skip_all_these_files).setOnClickListener(this);
        decorView.findViewById(R.id.cancel_option).setOnClickListener(this);
    }

    /**
     * Sets one kind back to 2, unchosen, without touching the other kind or the skip-all flags.
     */
    public void resetAction(boolean isFolder) {
        if (isFolder) {
            folderAction = 2;
        } else {
            fileAction = 2;
        }
    }

    public void show(FileNode source, FileNode dest) {
        // A clash reported while the dialog is already open is ignored, and isFolder keeps the
        // earlier clash's value.
        if (dialog.isShowing()) {
            return;
        }
        icon.setImageResource(source.getIconResId());
        subContentText.setText(context.getString(R.string.file_name, source.getName2()));
        // If either side is a directory, the clash counts as a folder clash. A file pasted onto a
        // same-named folder therefore updates folderAction.
        if (source.getDirectory() || dest.getDirectory()) {
            isFolder = true;
            String name = context.getString(R.string.FOLDER);
            typeText.setText(context.getString(R.string.paste_error_type, name));
            skipAllButton.setText(context.getString(R.string.skip_all_these_files, name));
        } else {
            isFolder = false;
            String name = context.getString(R.string.NONE);
            typeText.setText(context.getString(R.string.paste_error_type, name));
            skipAllButton.setText(context.getString(R.string.skip_all_these_files, name));
        }
        if (dialog != null) {
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.skip_this_file:
                if (isFolder) {
                    folderAction = 1;
                } else {
                    fileAction = 1;
                }
                break;
            case R.id.skip_all_these_files:
                if (isFolder) {
                    folderAction = 0;
                    skipAllFolders = true;
                } else {
                    fileAction = 0;
                    skipAllFiles = true;
                }
                break;
            case R.id.cancel_option:
                if (isFolder) {
                    folderAction = 3;
                } else {
                    fileAction = 3;
                }
                break;
            default:
                break;
        }
        // Must be set before dismiss, because dismissal runs onDismiss, which would otherwise
        // overwrite the choice with cancel.
        actionTaken = true;
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Closing without pressing a button cancels both kinds, not only the current one. Clearing
        // actionTaken afterwards readies the flag for the next show.
        if (!actionTaken) {
            fileAction = 3;
            folderAction = 3;
        }
        actionTaken = false;
    }

    /**
     * After a folder clash where skip was pressed, getAction(true) gives 1, while getAction(false)
     * keeps whatever the file side last held.
     */
    public int getAction(boolean isFolder) {
        return isFolder ? folderAction : fileAction;
    }

    public boolean isSkipAll(boolean b) {
        return b ? skipAllFolders : skipAllFiles;
    }

    /**
     * Pairs showing a clash between a source and a destination with resolving it to an int for
     * either files or folders, given the running task's handle.
     */
    public interface PasteErrorCallback {
        public void showConflict(final FileNode source, final FileNode destinationFile);

        public int resolveConflict(boolean forFolder, final TaskHandle taskHandle);
    }
}
