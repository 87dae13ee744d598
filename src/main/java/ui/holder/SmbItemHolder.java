/*
 * A section header holder for the network-neighbourhood list. onItemBound casts the node to
 * SmbSectionItem, keeps the context and sets the title. Section type 1 shows only the delete-all
 * icon; type 2 shows the scan and add-new controls instead. The progress bar follows getExpanded.
 */
package ui.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.home.list.SmbSectionItem;

public class SmbItemHolder extends BaseFileHolder {

    public TextView nameView;
    public LinearLayout scanLayout;
    public ProgressBar progressBar;
    public TextView addNewView;
    public ImageView deleteAllIcon;

    public Context context;

    public SmbItemHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.phoenix_one_smb_item_name);
        scanLayout = (LinearLayout) itemView.findViewById(R.id.phoenix_one_smb_item_scan_right_now);
        progressBar = (ProgressBar) itemView.findViewById(R.id.phoenix_one_scan_net_neighbor_progress);
        addNewView = (TextView) itemView.findViewById(R.id.phoenix_one_smb_item_add_new);
        deleteAllIcon = (ImageView) itemView.findViewById(R.id.phoenix_one_smb_delete_all);
    }

    @Override
    public void onItemBound(Context ctx, FileNode node, int pos) {
        // The context is stored on each bind, so it always holds the context of the most recent
        // bind.
        context = ctx;
        SmbSectionItem sectionItem = (SmbSectionItem) node;
        nameView.setText(sectionItem.title);
        if(sectionItem.type == 1){
            deleteAllIcon.setVisibility(View.VISIBLE);
            scanLayout.setVisibility(View.GONE);
            addNewView.setVisibility(View.GONE);
        }else if(sectionItem.type == 2){
            deleteAllIcon.setVisibility(View.GONE);
            scanLayout.setVisibility(View.VISIBLE);
            addNewView.setVisibility(View.VISIBLE);
        }
        // The progress bar is visible exactly while the section reports that it is expanded.
        if(sectionItem.getExpanded()){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.GONE);
        }
    }

}
