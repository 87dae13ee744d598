/*
 * Asks whether a view-mode switch control should stay visible and records the answer. The
 * constructor picks the message from the view mode and keeps the layout to show or hide. hide and
 * retain each store the choice in StorageConfig, update that layout and dismiss the dialog.
 */
package com.melsavio.phone.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.R;

import app.util.DialogUtils;

import app.storage.StorageConfig;

public class DialogSwitchMode {

    public Dialog dialog;

    public LinearLayout layout;

    @BindView(R.id.dialog_confirm_msg)
    public TextView mDialogConfirmMsg;
    @BindView(R.id.hide)
    public Button mHide;
    @BindView(R.id.retain)
    public Button mRetain;


    /**
     * linearLayout is the view that hide and retain later make gone or visible; the constructor
     * only stores it and does not change it.
     */
    public DialogSwitchMode(Context activity, final LinearLayout linearLayout, int viewmode) {

        dialog = DialogUtils.createDialogNoTitle(activity, R.layout.dialog_switch_mode);
        Window window = dialog.getWindow();
        View view = window.getDecorView();
        ButterKnife.bind(this, view);

        mRetain.setText(R.string.retain);
        mHide.setText(R.string.hidden);
        // 3 is the phone view mode
        if (viewmode == 3)
            mDialogConfirmMsg.setText(R.string.phone_mode_change_tips);
        else
            mDialogConfirmMsg.setText(R.string.classical_mode_change_tips);
        this.layout = linearLayout;
    }

    @OnClick(R.id.hide)
    public void hide() {
        // The stored flag and the layout's visibility are changed together, so the saved setting
        // and what is shown agree.
        StorageConfig.setSwitchViewMode(false);
        layout.setVisibility(View.GONE);
        dialog.dismiss();
    }

    @OnClick(R.id.retain)
    public void retain() {
        StorageConfig.setSwitchViewMode(true);
        layout.setVisibility(View.VISIBLE);
        dialog.dismiss();
    }

    public void show() {
        dialog.show();
    }
}
