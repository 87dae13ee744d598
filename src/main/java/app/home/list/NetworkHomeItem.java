package app.home.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.desktop2.FileNode;
import app.desktop2.PlaceholderNode;
import app.ui.callbacks.SelectionState;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Virtual root entry for SMB browsing. The constructor switches off copy, cut, rename, delete,
 * share and search for it.
 */
public class NetworkHomeItem extends PlaceholderNode {
    public NetworkHomeItem() {
        directory = true;
        copyable = false;
        deletable = false;
        renamable = false;
        needRescan = false;
        path = "smb://";
        uri = "smb://";
        shareable = false;
        searching = false;
        virtual = true;
        locked = true;
        name = ResourceUtils.getString3(R.string.browse_net);
        // The icon id is looked up by name after MimeTypeHelper adds a size suffix.
        folderIconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_net"));// 图标
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder viewHolder) {
        // The holder must be a ProxyViewHolder, or the cast throws ClassCastException.
        ProxyLocalFile.ProxyViewHolder betterHolder = (ProxyLocalFile.ProxyViewHolder) viewHolder;
        // The progress bar and spacer are hidden, as no size is shown.
        betterHolder.mHomeDirsItemProgress.setVisibility(View.GONE);
        betterHolder.mHoneDirsItemSpace.setVisibility(View.GONE);
        betterHolder.mHomeDirsItemIcon.setImageResource(folderIconResId);
        betterHolder.mHomeDiesItemLabel.setText(name);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        // Inflates without attaching to parent; this node handles clicks, and the view is tagged
        // with its uri under the last-focus tag key.
        final View hostView = LayoutInflater.from(context).inflate(R.layout.tv_home_other_item, parent, false);
        hostView.setOnClickListener(this);
        ImageView mIcon = hostView.findViewById(R.id.tv_home_other_icon);
        TextView mLabel = hostView.findViewById(R.id.tv_home_other_label);
        LinearLayout mRootLayout = hostView.findViewById(R.id.tv_home_other_item_layout);
        mRootLayout.setBackgroundResource(R.drawable.tv_home_other_1);
        mIcon.setImageResource(R.drawable.tv_home_network);
        mLabel.setText(R.string.browse_net);
        hostView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
        return hostView;
    }

    @Override
    public List<FileNode> listChildren(boolean reload) throws Exception {
        List<FileNode> children = new ArrayList<>();
        return children;
    }

    @Override
    public void open(Activity activity, SelectionState selectionState) throws Exception {
        // Opening does not navigate; it only marks this entry selected.
        selectionState.setSelected(this, true);
    }

    @Override
    public int getItemCount() { return ResourceUtils.getInteger2(R.integer.dirs_item_numbers);}

    public static boolean isSmbRoot(String path) {
        return "smb:////".equals(path) || "smb://".equals(path);
    }

    @Override
    public int getSelectionIndex() {
        return R.menu.network_root_menu;
    }

    @Override
    public int getSortMode() {
        return 2;
    }

    @Override
    public int getChildCount() {
        // Always 0, so addEmptyPlaceholders counts this entry as childless.
        return 0;
    }
}
