/*
 * Asks the user how to settle a clash between a source node and a destination node, keeping
 * separate state for files and for directories. show fills in the name and the sizes and dates of
 * both nodes, marking the bigger and the newer one. It picks the clash kind from the second node.
 * Each button stores a choice code for the current kind and, when the use-all box is ticked, sets
 * that kind's use-all flag. onDismiss turns any close without a button into cancel for both kinds.
 * Callers read the result with getChoice and isUseAll, and put a kind back to undecided with
 * resetChoice.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.ui.callbacks.TaskHandle;
import app.util.DeviceUtils;
import app.util.DialogUtils;
import app.util.FileUtils;

public class ConflictDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

    public interface ConflictListener {
        void onConflict(FileNode srcFile, FileNode dstFile);

        int resolve(boolean isDir, TaskHandle th);
    }

    /**
     * Set by a button click and cleared again in onDismiss, so onDismiss can tell a button close
     * from a back press or any other close.
     */
    public boolean clicked = false;

    public Context context;
    public Dialog dialog;
    public ImageView icon;
    public TextView content, subContent;
    public View fileInfo;
    public TextView oldSize, newSize, oldDate, newDate;
    public CheckBox useAllCheck;

    // Choices: 0 = replace, 1 = skip, 2 = undecided, 3 = cancel
    public int fileChoice = 2;
    /**
     * Kept apart per kind so a decision for files does not carry over to directories.
     */
    public int dirChoice = 2;
    public boolean dirUseAll = false;
    /**
     * Once set to true, neither use-all flag is cleared anywhere in this class.
     */
    public boolean fileUseAll = false;
    public boolean isDir = false;
    /**
     * Laid-out width of the info block from the first show. It stays 0 until measured, which makes
     * the width adjustment run at most once per dialog.
     */
    public int measuredWidth;

    @SuppressLint("InflateParams")
    public ConflictDialog(Context cxt, String title) {
        context = cxt;
        dialog = DialogUtils.createTitledDialog(context, R.layout.dialog_conflict, title);
        dialog.setOnDismissListener(this);
        // A touch outside would close the dialog without a choice, which onDismiss would record as
        // cancel.
        dialog.setCanceledOnTouchOutside(false);
        View root = dialog.getWindow().getDecorView();
        icon = (ImageView) root.findViewById(R.id.icon_option_file_type);
        content = (TextView) root.findViewById(R.id.conflict_dialog_content);
        subContent = (TextView) root.findViewById(R.id.conflict_dialog_subcontent);
        fileInfo = root.findViewById(R.id.conflict_dialog_file_info);
        oldSize = (TextView) root.findViewById(R.id.conflict_dialog_old_file_size);
        newSize = (TextView) root.findViewById(R.id.conflict_dialog_new_file_size);
        oldDate = (TextView) root.findViewById(R.id.conflict_dialog_old_file_date);
        newDate = (TextView) root.findViewById(R.id.conflict_dialog_new_file_date);
        useAllCheck = (CheckBox) root.findViewById(R.id.conflict_dialog_checkbox_useall);
        root.findViewById(R.id.replace).requestFocus();
        DeviceUtils.requestFocusFromTouchDelayed(root.findViewById(R.id.replace));
        root.findViewById(R.id.replace).setOnClickListener(this);
        root.findViewById(R.id.skip).setOnClickListener(this);
        root.findViewById(R.id.cancel_option).setOnClickListener(this);
    }

    public int getChoice(boolean isDir) {
        return isDir ? dirChoice : fileChoice;
    }

    public final String formatDate(long theDate, long other) {
        String date = context.getString(R.string.file_date, FileUtils.formatDate(theDate));
        // Only the strictly later date gets the newer marker. Equal dates get no marker.
        if (theDate > other) {
            date += context.getString(R.string.newer);
        }
        return date;
    }

    public final String formatSize(long theSize, long other) {
        String size1 = context.getString(R.string.file_size, FileUtils.formatSizeWithDigits(theSize, 0));
        // Example: for 100 and 200 bytes, the 100 line has no marker and the 200 line gets the
        // bigger marker. Equal sizes mark neither.
        if (theSize > other) {
            size1 += context.getString(R.string.bigger);
        }
        return size1;
    }

    public boolean isUseAll(boolean isDir) {
        return isDir ? dirUseAll : fileUseAll;
    }

    public void resetChoice(boolean isDir) {
        if (isDir) {
            dirChoice = 2;
        } else {
            fileChoice = 2;
        }
    }

    public void show(final FileNode fileA, final FileNode fileB) {
        // A clash that arrives while the dialog is already showing is ignored, and the stored
        // choices are left as they are.
        if (dialog.isShowing()) {
            return;
        }
        icon.setImageResource(fileA.getIconResId());
        // The kind comes only from the second node. It decides which choice and use-all fields the
        // buttons update.
        if (fileB.getDirectory()) {
            isDir = true;
            content.setText(R.string.dir_conflict_dialog_content);
        } else {
            isDir = false;
            content.setText(R.string.file_conflict_dialog_content);
        }
        subContent.setText(context.getString(R.string.file_name, fileA.getName2()));
        oldSize.setText(formatSize(fileA.getSize(), fileB.getSize()));
        newSize.setText(formatSize(fileB.getSize(), fileA.getSize()));
        oldDate.setText(formatDate(fileA.getLastModified(), fileB.getLastModified()));
        newDate.setText(formatDate(fileB.getLastModified(), fileA.getLastModified()));

        if (dialog != null) {
            dialog.show();

            // After 100 ms the block has been laid out. measure(0, 0) measures it without
            // constraints. If it wants more width than it got, it is aligned to the icon's left
            // edge to gain room. If the first width read is still 0, the check repeats on the next
            // show.
            fileInfo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (measuredWidth == 0) {
                        measuredWidth = fileInfo.getMeasuredWidth();
                        if (measuredWidth > 0) {
                            fileInfo.measure(0, 0);
                            int realWidth = fileInfo.getMeasuredWidth();
                            if (realWidth > measuredWidth) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) fileInfo
                                        .getLayoutParams();
                                layoutParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.icon_option_file_type);
                                fileInfo.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
            }, 100);
        }
    }

    @Override
    public void onClick(View v) {
        // The use-all flag is set whichever button was pressed, cancel included.
        if (useAllCheck.isChecked()) {
            if (isDir) {
                dirUseAll = true;
            } else {
                fileUseAll = true;
            }
        }
        switch (v.getId()) {
            case R.id.replace:
                if (isDir) {
                    dirChoice = 0;
                } else {
                    fileChoice = 0;
                }
                break;
            case R.id.skip:
                if (isDir) {
                    dirChoice = 1;
                } else {
                    fileChoice = 1;
                }
                break;
            case R.id.cancel_option:
                if (isDir) {
                    dirChoice = 3;
                } else {
                    fileChoice = 3;
                }
                break;
        }
        clicked = true;
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface arg0) {
        // A back press or any other close without a button means cancel for both kinds. The click
        // flag is then reset for the next show.
        if (!clicked) {
            fileChoice = 3;
            dirChoice = 3;
        }
        clicked = false;
    }

}
