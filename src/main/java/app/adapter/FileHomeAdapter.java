/*
 * Home-screen adapter for a mixed list of FileNode entries. getItemViewType asks each node for its
 * own type, and onCreateViewHolder maps that type to a holder class and layout. Binding runs the
 * base focus setup, then the holder's bind, then tags the row with its node. updateItems diffs the
 * current list against a new one, dispatches the change notifications, and then swaps the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.melsavio.filemanager.R;

import app.desktop2.FileNode;

import java.util.List;

import ui.holder.BaseItemHolder;
import ui.holder.CategoryHolder;
import ui.holder.DirCategoryHolder;
import ui.holder.DirHolder;
import ui.holder.StorageHolder;

public class FileHomeAdapter extends BaseFocusAdapter<BaseItemHolder> {
    public List<FileNode> items;

    public FileHomeAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(BaseItemHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.bind(items.get(position), position);
        holder.itemView.setTag(items.get(position));
    }

    @Override
    public BaseItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        BaseItemHolder holder = null;
        // Types 1 and 2 share the DirHolder layout; 0, 3 and 4 each get their own holder. Any
        // other value throws, so every node must report a type from 0 to 4.
        switch (viewType) {
            case 1:
            case 2:
                holder = new DirHolder(inflater.inflate(R.layout.file_home_dir_item, parent, false));
                break;
            case 0:
                holder = new DirCategoryHolder(inflater.inflate(R.layout.file_home_area_title_layout, parent, false));
                break;
            case 3:
                holder = new CategoryHolder(inflater.inflate(R.layout.file_home_category_item, parent, false));
                break;
            case 4:
                holder = new StorageHolder(inflater.inflate(R.layout.file_home_storage_layout, parent, false));
                break;
            default:
                throw new IllegalArgumentException("invalid model type found" + viewType);
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only called for positions below getItemCount, which is 0 when items is null, so the list
        // is not read when absent.
        return items.get(position).getViewType();
    }

    public void updateItems(final List<FileNode> newItems ) {
        // Both callbacks compare with equals, so two nodes that are equal count as the same
        // unchanged row. A content change that does not affect equals therefore triggers no
        // rebind.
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
        // The diff callbacks index both lists while calculateDiff runs, so items must still hold
        // the old list until now. A null newItems gives a new size of 0, every old row is removed,
        // and the count becomes 0.
        items = newItems;
    }

    public List<FileNode> getItems() {
        return this.items;
    }
}
