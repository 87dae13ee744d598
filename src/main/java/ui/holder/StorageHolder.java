/*
 * A holder for a storage volume row with a usage bar and text. bind sets the title for any node.
 * Usage is computed only for StorageHomeItem nodes, from FileUtils storage stats.
 */
package ui.holder;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.navigation.StorageHomeItem;
import app.util.FileUtils;
import app.volume.SpaceInfo;

public class StorageHolder extends BaseItemHolder{
    public TextView titleView;
    public ProgressBar usageBar;
    public TextView usageText;

    public StorageHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.file_home_storage_title);
        usageBar = (ProgressBar) itemView.findViewById(R.id.file_home_storage_progress);
        usageText = (TextView) itemView.findViewById(R.id.file_home_storage_been_use);
    }

    @Override
    public void bind(FileNode node, int pos) {
        titleView.setText(node.getName2());
        // For other node types the usage text and bar keep whatever values the recycled view last
        // showed.
        if(node instanceof StorageHomeItem) {
            SpaceInfo si = FileUtils.getStorageStats(null, node);
            usageText.setText(
                    itemView.getContext().getResources().getString(R.string.storage_status,
                            FileUtils.formatFileSize(si.total - si.free),
                            FileUtils.formatFileSize(si.total)));
            long used = si.total - si.free;
            // The multiplication uses long arithmetic before the cast to int. Example: a total of
            // 64 GB with 16 GB free gives 48 GB used, and 48×100/64 = 75 percent.
            int per = (int) (used * 100L / si.total);
            usageBar.setProgress(per);
        }
    }
}
