/*
 * Creates the RecyclerView holders for the phone home list and works out grid spans.
 * createViewHolder maps each viewType from 0 to 7 to a layout and its holder class, and throws on
 * any other number. getSpanCount divides the row-numbers preference by a node's getItemCount.
 */
package com.melsavio.phone.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.desktop2.FileNode;
import app.util.PreferenceStore;

public class ProxyViewHolderFactory {
    public static RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent, int viewType, Context context) {
        RecyclerView.ViewHolder viewHolder;
        // Types 2 to 5 equal the getChildCount values of ProxyFileShare, ProxyDecoraView,
        // ProxyRecentFileSwitch and ProxyRecentFile.
        switch (viewType) {
            case 0:
                // Inflating with attachToRoot false lets RecyclerView add the view itself while
                // still using the parent's layout params.
                viewHolder = new ProxyLocalFile.ProxyViewHolder(layoutInflater.inflate(R.layout.phone_home_item_dirs, parent, false));
                break;
            case 1:
                viewHolder = new ProxyCategoryFolder.ProxyViewHolder(layoutInflater.inflate(R.layout.phone_home_item_category, parent, false));
                break;
            case 2:
                viewHolder = new ProxyFileShare.ProxyViewHolder(layoutInflater.inflate(R.layout.phone_home_item_file_share, parent, false));
                break;
            case 5:
                viewHolder = new ProxyRecentFile.ProxyViewHolder(layoutInflater.inflate(R.layout.phone_home_item_recent_file, parent, false));
                break;
            case 4:
                viewHolder = new ProxyRecentFileSwitch.ProxyViewHolder(layoutInflater.inflate(R.layout.phone_home_item_recent_switch_bar, parent, false));
                break;
            case 6:
                viewHolder = new ProxyBackToTop.ProxyViewHolder(layoutInflater.inflate(R.layout.phone_home_item_back_to_top, parent, false));
                break;
            case 7:
                viewHolder = new ProxyEmptyView.ProxyViewHolder(layoutInflater.inflate(R.layout.phone_home_item_empty_view, parent, false));
                break;
            case 3:
                viewHolder = new ProxyDecoraView.DecoraViewHolder(layoutInflater.inflate(R.layout.phone_home_item_decora_view, parent, false));
                break;
            default:
                throw new RuntimeException("No such viewtype to Create a ViewHolder:" + viewType);
        }
        return viewHolder;
    }

    public static int getSpanCount(Context context, FileNode fileNode) {
        int rowNumbers = PreferenceStore.getIntDefault(context, "phone_recycler_view_row_numbers");
        // This is integer division: 12 row numbers and an item count of 3 give 4 spans, and 12 and
        // 5 give 2. A count of 0 returns 0 instead of dividing by zero.
        if (fileNode.getItemCount() != 0) {
            return rowNumbers / fileNode.getItemCount();
        }
        return 0;
    }
}
