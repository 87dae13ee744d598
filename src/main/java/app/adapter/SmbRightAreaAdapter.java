/*
 * Fills the right-hand area of the remote directory view with an icon and a title per FileNode.
 * setItems diffs the current list against a new one with equals and then swaps it in. Each bind
 * tags the row with its node, runs the base bind for the OnBindListener, removes the focus
 * listener the base bind set, and lets FileItemBinder fill the icon and title.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;
import app.ui.FileItemBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 远程目录右侧区域
 */
public class SmbRightAreaAdapter extends BaseFocusAdapter<SmbRightAreaAdapter.SmbRightAreaViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before the first setItems. If setItems is given null,
     * this becomes null, which getItemCount also maps to 0.
     */
    public List<FileNode> items = new ArrayList<>();



    public SmbRightAreaAdapter(Context context) {
        super(context);
    }

    public class SmbRightAreaViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView title;

        public SmbRightAreaViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.one_smb_right_area_icon);
            title = itemView.findViewById(R.id.one_smb_right_area_title);
        }
    }

    @Override
    public void onBindViewHolder(SmbRightAreaViewHolder holder, int position) {
        holder.itemView.setTag(items.get(position));
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnFocusChangeListener(null);
        // The node is bound into the holder's own icon and title views; the two boolean flags are
        // passed as false.
        FileItemBinder.bind(context, items.get(position), holder.icon, holder.title, false, false);
    }

    @Override
    public SmbRightAreaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new SmbRightAreaViewHolder(LayoutInflater.from(context).inflate(R.layout.one_smb_right_area_item, parent, false));

    }

    public void setItems(final List<FileNode> newItems) {
        // Rows whose nodes are equal under equals count as unchanged, so only inserted, removed or
        // moved nodes produce notifications.
        DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return items == null ? 0 : items.size();
            }

            @Override
            public int getNewListSize() {
                return newItems == null ? 0 : newItems.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return items.get(oldItemPosition).equals(newItems.get(newItemPosition));
            }
        }).dispatchUpdatesTo(this);
        // Assigned after dispatch because the callbacks index both the old and the new list during
        // calculateDiff.
        items = newItems;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }
}
