/*
 * Shows a no-title tips dialog with an optional icon, message text and cancel and confirm buttons,
 * reporting the choice through the nested Callback. The constructor builds and binds the dialog
 * but does not show it; show must be called afterwards. Either button dismisses the dialog, then
 * calls the matching callback method when one was given.
 */
package com.melsavio.filemanager.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melsavio.filemanager.R;

import app.util.DeviceUtils;

public class DialogTipsTpl {

    public interface Callback {
        void onCancel();
        void onConfirm();
    }

    @BindView(R.id.dialog_tips_icon)
    public ImageView mDialogTipsIcon;
    @BindView(R.id.tips_text)
    public TextView mTipsText;
    @BindView(R.id.cancel)
    public Button mCancel;
    @BindView(R.id.positive)
    public Button mPositive;
    public Dialog dialog;
    public Callback callback;

    @SuppressLint("InflateParams")
    public DialogTipsTpl(Context context, String tips, Callback callback, int icon) {
        this.callback = callback;
        dialog = new Dialog(context, R.style.ThemeDialogNoTitle);
        dialog.setContentView(R.layout.dialog_tips);
        // Touching outside the window does not close it; the back key is not affected by this
        // call.
        dialog.setCanceledOnTouchOutside(false);
        ButterKnife.bind(this, dialog.getWindow().getDecorView());
        DeviceUtils.requestFocusFromTouchDelayed(mPositive);
        // Only positive resource ids are applied; passing 0 keeps whatever image the layout sets.
        if (icon > 0){
            mDialogTipsIcon.setImageResource(icon);
        }
        mTipsText.setText(tips);
    }

    @OnClick({R.id.cancel, R.id.positive})
    public void onClick(View view) {
        dialog.dismiss();
        if (callback == null) {
            return;
        }

        switch (view.getId()) {

            case R.id.cancel:
                callback.onCancel();
                break;

            case R.id.positive:
                callback.onConfirm();
                break;
        }
    }

    public void show() {
        dialog.show();
    }
}
