/*
 * Binds one SMB entry into a list row and opens it on tap. bindItem acts only on SmbNode items:
 * when isVisible it gives the row full width, wraps its height, stores the node as the row's tag
 * and fills icon and name through FileItemBinder; otherwise it collapses the row to 0 by 0 and
 * hides it. onClick reads the node back from that tag and opens it with the context and selection
 * callback passed to the constructor, and that context must be a MainActivity.
 */
package com.melsavio.phone.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.SmbNode;

import app.ui.FileItemBinder;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.SelectionState;
import app.desktop2.FileNode;
import app.filelist.SelectionModel;
import ui.holder.BaseFileHolder;

/**
 * smb item view
 */
public class SmbFileHolder extends BaseFileHolder implements View.OnClickListener {
    @BindView(R.id.smb_child_icon)
    public ImageView mSmbChildIcon;
    @BindView(R.id.smb_chile_name)
    public TextView mSmbChileName;
    @BindView(R.id.smb_chile_addr)
    public TextView mSmbChileAddr;

    public Context context;
    public SelectionState callback;

    public SmbFileHolder(View itemView, Context context, SelectionState callback) {
        super(itemView);
        this.context = context;
        this.callback = callback;
    }

    public void bindItem(Context context, FileNode item, ActionHandler actionHandlers, SelectionState selectionCallback,
                         SelectionModel selectionHandler, boolean isVisible) {
        // Assumes the row already carries RecyclerView.LayoutParams; this object is edited in
        // place and set back in both branches below.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        mSmbChileName.setTextColor(context.getResources().getColorStateList(R.color.tv_content_title_text_selector));
        mSmbChileAddr.setTextColor(context.getResources().getColorStateList(R.color.tv_content_text_selector));
        if (item instanceof SmbNode) {
            if (isVisible) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setLayoutParams(layoutParams);
                itemView.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(this);
                itemView.setTag(item);
                FileItemBinder.bind(context, item, mSmbChildIcon, mSmbChileName,
                        false, false);
                // If FileItemBinder left the name empty, the URI becomes the name and the address
                // line keeps its previous text; otherwise the URI goes to the address line.
                if (TextUtils.isEmpty(mSmbChileName.getText())) {
                    mSmbChileName.setText(item.getUri());
                } else
                    mSmbChileAddr.setText(item.getUri());
            } else {
                // Zero size together with GONE removes the row's space from the list, and both
                // branches set size explicitly so a reused row never keeps the other branch's
                // state.
                layoutParams.height = 0;
                layoutParams.width = 0;
                itemView.setLayoutParams(layoutParams);
                itemView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Relies on bindItem having tagged this row with its node; the click listener is only set
        // in the visible branch.
        FileNode smbNode = (FileNode) v.getTag();
        try {
            // The MainActivity cast throws if context is another kind; that and any exception from
            // open are caught and only printed.
            smbNode.open((MainActivity) context, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
