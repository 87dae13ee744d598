package com.melsavio.filemanager.dialogs;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * The owner must set dialog; until then confirm does nothing.
 */
public class DialogCloudStopTips{

    public Dialog dialog;

    @BindView
    public TextView mDialogConfirmMsg; //提示text

    @BindView
    public CheckBox mNoTips;//不再弹出提醒
    @BindView
    public Button mPositive;//退出


    @OnClick
    public void confirm() {
        if(dialog != null ) {
            dialog.dismiss();
        }
    }
}
