/*
 * Shows one SMB entry as a list row. For an SmbNode, bindSmbItem either lays out and fills the row
 * or collapses it to zero size. setFragment supplies the fragment whose prepared layout parameters
 * size the name and location columns. The view fields are filled by the matching view binder
 * before bindSmbItem runs. A null fragment leaves the column parameters as they are, so
 * setFragment should be called before binding.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.fragments.FragmentSmbRoot;

import app.ui.callbacks.BrowserView;
import ui.holder.BaseFileHolder;
import app.ui.FileItemBinder;
import app.desktop2.FileNode;

public class ClassicalSmbFileHolder extends BaseFileHolder {

    @BindView(R.id.icon)
    public ImageView mIcon;

    @BindView(R.id.classical_smb_name)
    public TextView mClassicalSmbName;
    @BindView(R.id.file_name_container)
    public LinearLayout mFileNameContainer;
    @BindView(R.id.classical_smb_location)
    public TextView mClassicalSmbLocation;
    @BindView(R.id.file_item_layout)
    public LinearLayout mFileItemLayout;
    @BindView(R.id.file_item_root)
    public LinearLayout mFileItemRoot;

    public Context context;
    public BrowserView smbFile;
    public FileNode fileItem;
    public FragmentSmbRoot fragment;

    public ClassicalSmbFileHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
    }

    /**
     * The context argument, not the field set in the constructor, supplies the colours and is
     * passed to the icon binder. Items that are not SmbNode get only their text colours set; size,
     * visibility and text stay unchanged.
     */
    public void bindSmbItem(Context context, FileNode item, BrowserView smbFile, boolean show) {
        this.smbFile = smbFile;
        this.fileItem = item;
        // The cast assumes the row sits in a RecyclerView, whose item views carry
        // RecyclerView.LayoutParams.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        mClassicalSmbName.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        mClassicalSmbLocation.setTextColor(context.getResources().getColorStateList(R.color.tv_content_text_selector));
        if (item instanceof SmbNode) {
            if (show) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(layoutParams);
                itemView.setVisibility(View.VISIBLE);

                itemView.setTag(item);

                FileItemBinder.bind(context, item, mIcon, mClassicalSmbName, false, false);
                // Without a display name the uri becomes the name, otherwise it is shown as the location
                if (TextUtils.isEmpty(mClassicalSmbName.getText())) {
                    mClassicalSmbName.setText(item.getUri());
                } else {
                    mClassicalSmbLocation.setText(item.getUri());
                }
                // Column sizing takes the first case that matches. First, fragment nameParams with
                // a positive width (for example 240) wins. Next, if the columns do not fit side by
                // side, the name gets a fixed width and the location a flexible one. Otherwise the
                // defaults apply.
                if (fragment != null && fragment.nameParams.width > 0) {
                    mFileNameContainer.setLayoutParams(fragment.nameParams);
                    mClassicalSmbLocation.setLayoutParams(fragment.netParams);
                } else if (fragment != null && !fragment.isFitsSideBySide()) {
                    mFileNameContainer.setLayoutParams(fragment.fixedNameParams);
                    mClassicalSmbLocation.setLayoutParams(fragment.flexNetParams);
                } else if (fragment != null) {
                    mFileNameContainer.setLayoutParams(fragment.defaultNameParams);
                    mClassicalSmbLocation.setLayoutParams(fragment.defaultNetParams);
                }
            } else {
                // Collapse the row completely when it is not to be shown
                layoutParams.height = 0;
                layoutParams.width = 0;
                itemView.setLayoutParams(layoutParams);
                itemView.setVisibility(View.GONE);
            }
        }
    }

    public void setFragment(FragmentSmbRoot fragment) {
        this.fragment = fragment;
    }
}
