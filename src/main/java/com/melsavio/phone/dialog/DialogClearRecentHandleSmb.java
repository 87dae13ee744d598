/*
 * Shows a confirmation dialog with no title and two buttons, and reports a confirm press to an
 * ActionCallback. The constructor inflates the layout through DialogUtils, binds both buttons with
 * ButterKnife against the dialog's decor view, and registers this object as their click listener.
 * Construction therefore has to finish before showDialog is called.
 */
package com.melsavio.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;

import app.util.DialogUtils;

import app.ui.callbacks.ActionCallback;

public class DialogClearRecentHandleSmb implements View.OnClickListener{

    public Dialog dialog;
    public @BindView(R.id.cancel_clear_smb) Button mCancelClearSmb;
    public @BindView(R.id.clear_smb)Button mClearSmb;

    public ActionCallback callback;
    public DialogClearRecentHandleSmb(Context context,ActionCallback callback){
        dialog = DialogUtils.createDialogNoTitle(context, R.layout.dialog_clear_recent_handle_smb);
        this.callback = callback;
        ButterKnife.bind(this,dialog.getWindow().getDecorView());
        mCancelClearSmb.setOnClickListener(this);
        mClearSmb.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The cancel button cancels the dialog without any callback. The clear button calls
        // onConfirm, only when a callback was supplied, and then dismisses.
        if(view.getId() == R.id.cancel_clear_smb){
            dialog.cancel();
        }else if(view.getId() == R.id.clear_smb){
            if(callback != null)
                callback.onConfirm();
            dismissDialog();
        }
    }

    public void showDialog() {
        dialog.show();
    }

    public void dismissDialog() {
        dialog.dismiss();
    }
}
