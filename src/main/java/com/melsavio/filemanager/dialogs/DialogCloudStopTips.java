/*
 * Holds the views of a confirmation tip and dismisses its dialog when the positive button is
 * tapped.
 */
package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.melsavio.filemanager.R;

public class DialogCloudStopTips{

    /**
     * Has to be assigned from outside before confirm can close anything.
     */
    public Dialog dialog;

    @BindView(R.id.dialog_confirm_msg)
    public TextView mDialogConfirmMsg; //提示text

    @BindView(R.id.no_tips)
    public CheckBox mNoTips;//不再弹出提醒
    @BindView(R.id.positive)
    public Button mPositive;//退出


    @OnClick
    public void confirm() {
        // With no dialog assigned, the tap does nothing.
        if(dialog != null ) {
            dialog.dismiss();
        }
    }
}
