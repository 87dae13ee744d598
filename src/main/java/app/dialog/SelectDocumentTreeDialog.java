/*
 * Shows a titled dialog that touching outside cannot close. Confirming opens the system
 * document-tree picker with request code 2, and the result comes back to the activity's
 * onActivityResult. Cancelling resumes the UndoManager and pops its redo entry.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.melsavio.filemanager.R;

import app.undo.UndoManager;
import app.util.DeviceUtils;
import app.util.DialogUtils;

/**
 * 提示用户选择TF卡路径
 */
public class SelectDocumentTreeDialog implements View.OnClickListener {

    public Dialog dialog;
    public Activity activity;

    public SelectDocumentTreeDialog(Activity activity) {
        this.activity = activity;
        this.dialog = DialogUtils.createTitledDialog(activity, R.layout.dialog_select_document_tree,
                activity.getString(R.string.auth_sdcard_title));
        this.dialog.setCanceledOnTouchOutside(false);
        View dialogView = dialog.getWindow().getDecorView();
        View positiveBtn = dialogView.findViewById(R.id.positive);
        positiveBtn.setOnClickListener(this);
        DeviceUtils.requestFocusFromTouchDelayed(positiveBtn);
        dialogView.findViewById(R.id.cancel).setOnClickListener(this);
    }

    public void show() {
        this.dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dialog.dismiss();
                // Both undo calls run only on cancel, after the dialog has closed.
                UndoManager.resume();
                UndoManager.popRedo();
                break;
            case R.id.positive:
                dialog.dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // Any exception from launching the picker is ignored, which leaves the dialog
                    // closed and no picker open.
                    activity.startActivityForResult(intent, 2);
                } catch (Exception ignored) {

                }
                break;
        }
    }
}
