/*
 * Backs a RecyclerView of FileNode items with two view types. Type 0, for ProxyEmptyView items, is
 * a bare Space; type 1, for every other node, is inflated from tv_home_favorite_item and bound
 * through FileItemBinder. Only tiles get BaseFocusAdapter's binding and a click handler. The
 * handler reports the holder's current position and an itemPos one less, which matches the tile
 * index when the lead-in is at position 0. setItems only swaps the list, so its callers must
 * notify the adapter themselves.
 */
package com.melsavio.television.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.phone.core.ProxyEmptyView;

import java.util.List;

import app.adapter.BaseFocusAdapter;
import app.desktop2.FileNode;
import app.ui.FileItemBinder;
import ui.holder.EmptyViewHolder;

/**
 * The favourite folders row of the TV home. A ProxyEmptyView item is an empty lead-in of no width;
 * every other item is a focusable tile with icon and name, whose click goes to the listener.
 */
public class TvHomeFavouriteAdapter extends BaseFocusAdapter<RecyclerView.ViewHolder> {
    public List<FileNode> items;
    public OnFavoriteClickListener clickListener;

    public interface OnFavoriteClickListener {
        /**
         * position is the adapter position; itemPos counts the tiles after the lead-in.
         */
        void onFavoriteClick(View v, int position, int itemPos);
    }

    public TvHomeFavouriteAdapter(Context context, List<FileNode> items) {
        super(context);
        this.items = items;
    }

    public void setClickListener(OnFavoriteClickListener listener) {
        clickListener = listener;
    }

    public void setItems(List<FileNode> items) {
        this.items = items;
    }

    public List<FileNode> getItems() {
        return items;
    }

    public static class FavouriteHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name;

        public FavouriteHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.tv_home_favorite_icon);
            name = itemView.findViewById(R.id.tv_home_favorite_name);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder relies on exactly these two values.
        return items.get(position) instanceof ProxyEmptyView ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 0) {
            return new EmptyViewHolder(new Space(context));
        }
        // attachToRoot is false because RecyclerView attaches the item view itself.
        return new FavouriteHolder(inflater.inflate(R.layout.tv_home_favorite_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        FileNode node = items.get(position);
        // The lead-in gets no binding and no click listener, so it never reports a click.
        if (!(holder instanceof FavouriteHolder)) {
            return;
        }
        super.onBindViewHolder(holder, position);
        FavouriteHolder h = (FavouriteHolder) holder;
        FileItemBinder.bind(context, node, h.icon, h.name, false, false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than taken from bind time, so it stays
                // right after rows move; NO_POSITION, for a row being removed, is dropped. For
                // example, with the lead-in first, the third row reports pos 2 and itemPos 1.
                int pos = holder.getAdapterPosition();
                if (clickListener != null && pos != RecyclerView.NO_POSITION) {
                    clickListener.onFavoriteClick(v, pos, pos - 1);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }
}
