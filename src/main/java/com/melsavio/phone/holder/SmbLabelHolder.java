/*
 * Binds a section header row of the SMB list and routes its taps. bindLabel must run before any
 * click, because onClick uses the context, listener and clear callback it stores, and it only
 * touches the views when the label is an SmbSectionItem. A type of 2 shows the directory-list
 * title with no clear button; any other type shows the recent title with a clear button. Tapping
 * the clear button asks for confirmation in a dialog and then calls the clear callback; tapping
 * the group passes the section item to the listener.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.phone.dialog.DialogClearRecentHandleSmb;

import app.ui.callbacks.ActionCallback;
import androidx.core.content.ContextCompat;
import app.desktop2.FileNode;
import app.callback.ResultCallback;
import app.callback.SmbClearCallback;
import app.home.list.SmbSectionItem;
import ui.holder.BaseFileHolder;

public class SmbLabelHolder extends BaseFileHolder implements View.OnClickListener {
    @BindView(R.id.label_text)
    public TextView mLabelText;
    @BindView(R.id.smb_clear_recent)
    public ImageButton mSmbClearRecent;
    @BindView(R.id.phone_smb_group)
    public LinearLayout mPhoneSmbGroup;
    public Context context;
    public SmbClearCallback clearCallback;
    public ResultCallback listener;

    public SmbLabelHolder(View itemView) {
        super(itemView);
    }

    /**
     * Read when the dialog is confirmed, not when it opens, so the callback from the latest
     * bindLabel is the one called.
     */
    public static SmbClearCallback getClearCallback(SmbLabelHolder holder) {
        return holder.clearCallback;
    }

    public void bindLabel(Context context, FileNode label, boolean isExpand,
                          ResultCallback listener, SmbClearCallback clearCallback) {
        this.context = context;
        this.listener = listener;
        this.clearCallback = clearCallback;

        if (label instanceof SmbSectionItem) {
            if (((SmbSectionItem) label).type == 2) {
                mSmbClearRecent.setVisibility(View.GONE);
                mLabelText.setText(R.string.smb_dir_list);
            } else {
                mLabelText.setText(R.string.smb_recent_handle_dir);
                mSmbClearRecent.setVisibility(View.VISIBLE);
                // The clear listener is set only in this branch; a row later rebound to type 2
                // keeps it, but the button is hidden.
                mSmbClearRecent.setOnClickListener(this);
            }
            mPhoneSmbGroup.setOnClickListener(this);
            // The label is stored as the tag so onClick can hand the section item to the listener.
            mPhoneSmbGroup.setTag(label);
            Drawable img;
            // Expanded sections get the down_disable drawable, collapsed ones arrow_right_fat.
            if (isExpand) {
                img = ContextCompat.getDrawable(context, R.drawable.down_disable);
            } else {
                img = ContextCompat.getDrawable(context, R.drawable.arrow_right_fat);
            }
            //设置Drawable的显示大小
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            // setCompoundDrawables draws only drawables whose bounds are already set, which is why
            // setBounds must come first.
            mLabelText.setCompoundDrawables(img, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.smb_clear_recent) {
            new DialogClearRecentHandleSmb(context, new ActionCallback() {
                @Override
                public void onConfirm() {
                    // The clear callback is null-checked here, while listener in the group branch
                    // is called without a check.
                    if (SmbLabelHolder.getClearCallback(SmbLabelHolder.this) != null)
                        getClearCallback(SmbLabelHolder.this).onClear();
                }
            }).showDialog();
            return;
        }
        if (v.getId() == R.id.phone_smb_group) {
            // Only SmbSectionItem tags are forwarded, which matches bindLabel setting the tag only
            // for that type.
            if ((v.getTag() instanceof SmbSectionItem)) {
                listener.onResult((SmbSectionItem) v.getTag());
            }
            return;
        }
    }
}
