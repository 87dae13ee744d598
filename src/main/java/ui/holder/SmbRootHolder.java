/*
 * A holder for a root network-share row. onItemAction casts the node to SmbNode and shows the
 * delete icon only when directFile is set. FileItemBinder then fills the icon and name, and the
 * name gets a selector text colour. It matches DeletableItemHolder line for line.
 */
package ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;

import app.desktop2.FileNode;
import app.filelist.SelectionModel;
import app.ui.FileItemBinder;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.SelectionState;

public class SmbRootHolder extends BaseFileHolder {
    public LinearLayout rootLayout;
    public ImageView icon;
    public TextView nameView;
    public ImageView deleteIcon;

    public SmbRootHolder(View itemView) {
        super(itemView);
        rootLayout = (LinearLayout) itemView.findViewById(R.id.phoenix_one_smb_root_title);
        icon = (ImageView) itemView.findViewById(R.id.phoenix_one_smb_item_icon);
        nameView = (TextView) itemView.findViewById(R.id.phoenix_one_smb_item_name);
        deleteIcon = (ImageView) itemView.findViewById(R.id.phoenix_one_smb_delete);
    }

    @Override
    public void onItemAction(Context ctx, FileNode node, ActionHandler actionHandler,
                             SelectionState selectionState, SelectionModel selectionModel, int pos) {
        // A node that is not an SmbNode throws a ClassCastException here.
        SmbNode smbNode = (SmbNode) node;
        if(smbNode.directFile){
            deleteIcon.setVisibility(View.VISIBLE);
        }else {
            deleteIcon.setVisibility(View.GONE);
        }
        FileItemBinder.bind(ctx, node, icon, nameView, false, false);
        // The colour state list lets the name colour change with the view's state.
        nameView.setTextColor(ctx.getResources().getColorStateList(R.color.tv_content_title_text_selector));
    }
}
