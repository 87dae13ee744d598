/*
 * Base RecyclerView adapter over a list of FileNode items. The view type is the item's child
 * count, ProxyViewHolderFactory builds a holder for that type, and bindItem lets the item fill its
 * own holder. A click looks the item up again at its current position and reports that position
 * with the id from getClickId, which subclasses override to tell their grids apart.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.phone.core.ProxyViewHolderFactory;

import java.util.List;

import app.desktop2.FileNode;
import listener.ItemClickListener;

/**
 * Adapter of a home page grid (the categories here). Each item picks its holder by its child count
 * and binds itself; a row click reports the position and this grid's click id.
 */
public class ClickableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<FileNode> items;
    public Context context;
    public ItemClickListener clickListener;

    public ClickableListAdapter(List<FileNode> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public int getClickId(FileNode item) {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Items with equal child counts share one holder kind, since the count is the view type.
        return items.get(position).getChildCount();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ProxyViewHolderFactory.createViewHolder(LayoutInflater.from(context), parent, viewType, context);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, not captured at bind, so rows moved
                // since binding report correctly; NO_POSITION, a row being removed, reports
                // nothing.
                int pos = holder.getAdapterPosition();
                if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(v, pos, getClickId(items.get(pos)));
                }
            }
        });
    }

    public void bindItem(RecyclerView.ViewHolder holder, FileNode item) {
        item.bindViewHolder(holder);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setItems(List<FileNode> items) {
        this.items = items;
    }

    public List<FileNode> getItems() {
        return items;
    }
}
