/*
 * Builds a titled dialog that tells the user an SMB file is read-only, with a checkbox to stop
 * future prompts. The constructor inflates the dialog, binds the annotated view fields against its
 * decor view, then attaches click handlers; show only displays the dialog already built. Both
 * buttons store the checkbox state under the same preference key, but only the positive button
 * continues through the callback.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;

import app.ui.callbacks.ActionCallback;
import app.util.DialogUtils;
import app.util.PreferenceStore;

public class DialogPromptReadOnly {
    @BindView(R.id.dialog_confirm_msg)
    public TextView mDialogConfirmMsg;
    @BindView(R.id.no_tips)
    public CheckBox mNoTips;
    @BindView(R.id.positive)
    public Button mPositive;
    @BindView(R.id.cancel)
    public Button mCancel;
    public Dialog dialog;
    public Context context;
    public DialogPromptReadOnly(Context context,
                                final ActionCallback callback){
        this.context = context;
        dialog = DialogUtils.createTitledDialog(context,R.layout.dialog_prompt_read_only,
                context.getString(R.string.plear_read));
        // Binding must come before the next lines, which dereference the bound fields.
        ButterKnife.bind(this, dialog.getWindow().getDecorView());
        mDialogConfirmMsg.setText(R.string.prompt_smb_file_read_only_info);
        mPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order here is dismiss, save the checkbox, then call onConfirm; the cancel
                // handler saves and dismisses but never calls the callback.
                dialog.dismiss();
                PreferenceStore.putBoolean(context, "READ:ONLY:SMB:FILE:DO:NOT:PROMPT", mNoTips.isChecked());
                callback.onConfirm();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceStore.putBoolean(context, "READ:ONLY:SMB:FILE:DO:NOT:PROMPT", mNoTips.isChecked());
                dialog.dismiss();
            }
        });
    }

    public void show(){
        dialog.show();
    }
    public boolean promptShown = false;
}
