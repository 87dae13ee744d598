/*
 * Shows an untitled two-button dialog that runs one callback when the user confirms and another
 * when the user cancels. The constructor inflates the layout, binds the buttons through
 * ButterKnife on the decor view, makes the dialog non-cancelable, and installs this object as the
 * click listener for both buttons.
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

public class DialogInstallShortcut implements View.OnClickListener{

    public Dialog dialog;
    public @BindView(R.id.cancel_clear_smb) Button mCancelClearSmb;
    public @BindView(R.id.clear_smb)Button mClearSmb;

    public ActionCallback callback;
    public ActionCallback cancelCallback;
    public DialogInstallShortcut(Context context,ActionCallback createCallback, ActionCallback cancelCallback){
        dialog = DialogUtils.createDialogNoTitle(context, R.layout.dialog_install_shortcut);
        this.callback = createCallback;
        this.cancelCallback = cancelCallback;
        ButterKnife.bind(this,dialog.getWindow().getDecorView());
        // With cancelable off, the back key does not close the dialog, so the user has to leave it
        // through one of the two buttons and their handlers.
        dialog.setCancelable(false);
        mCancelClearSmb.setOnClickListener(this);
        mClearSmb.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The cancel branch calls cancelCallback before cancelling the dialog. The confirm branch
        // calls the create callback only when it is non-null, then dismisses.
        if(view.getId() == R.id.cancel_clear_smb){
            cancelCallback.onConfirm();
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
