/*
 * File list adapter that shows a synchronized copy of the SelectionModel's items. refresh posts a
 * task that copies model.getItems() into items and notifies a full change. setLayoutManager stores
 * a LayoutHost, installs it as the RecyclerView's layout manager and refreshes, so setRecyclerView
 * has to be called first. While items is empty, a single placeholder row is shown: loading (-2)
 * when model.snapshotTaken is set, otherwise empty (-1). Real rows take both their view type and
 * their holder from the LayoutHost.
 */
package app.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;

import app.callback.LayoutHost;
import androidx.core.content.ContextCompat;
import app.desktop2.FileNode;
import app.filelist.SelectionModel;
import app.ui.callbacks.ActionHandler;
import app.ui2.HoverHelper;
import ui.holder.BaseFileHolder;
import ui.holder.EmptyViewHolder;
import ui.holder.LoadingViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 文件列表适配器。
 */
public class PhoneContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public String tag = "PhoneAdapter";
    public List<FileNode> items = Collections.synchronizedList(new ArrayList<FileNode>());
    public Context context;

    public SelectionModel model;
    public ActionHandler config;

    public PhoneContentAdapter(Context context, SelectionModel model, ActionHandler config) {
        this.context = context;
        this.model = model;
        this.config = config;

    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a GridLayoutManager already present when the adapter attaches gets this span
        // lookup.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = getItemViewType(position);
                    // empty (-1) and loading (-2) views span the whole row
                    if (viewType == -1 || viewType == -2)
                        return gridManager.getSpanCount();
                    return 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseFileHolder) {
            // binding data
            BaseFileHolder phoneHolder = (BaseFileHolder) holder;
            // Selection is checked against model.getSelectedSet() by position, so the set must
            // hold row positions, not nodes.
            phoneHolder.onItemSelected(context, items.get(position), config.isEmpty(), model.getSelectedSet().contains(position));
            // The normal selector is reset on every bind because a recycled view may still carry
            // the conflict background from an earlier row.
            holder.itemView.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.phoenix_one_content_selector));

            // Either state marks the view selected; only both together swap in the conflict
            // background. For example, a row that is selected and focused gets the conflict
            // drawable with selected true, one only focused keeps the normal selector with
            // selected true, and one with neither gets false.
            if (model.isPositionSelected(position) || model.isFocused(position)) {
                if (model.isPositionSelected(position) && model.isFocused(position)) {
                    holder.itemView.setBackgroundResource(R.drawable.phoenix_one_content_conflict_selector);
                }
                holder.itemView.setSelected(true);
            } else {
                holder.itemView.setSelected(false);
            }
            HoverHelper.bindDarkHoverDrawable(holder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one row, so the placeholder can appear; the count is never
        // 0.
        if (isEmpty())
            return 1;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (getItemCount() == 1 && isEmpty()) {
            return model.snapshotTaken ? -2 : -1;
        }
        // All real rows share the single type reported by the LayoutHost, so switching hosts
        // changes the holder kind for every row at once.
        return layoutManager.getLayoutType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == -2) {
            return new LoadingViewHolder(LayoutInflater.from(context).inflate(R.layout.content_loading_view, parent, false));
        }
        if (viewType == -1) {
            // The empty placeholder uses a separate layout when the context is MainActivity and
            // its modeTabs report mode 4.
            if (context instanceof MainActivity && ((MainActivity) context).modeTabs.getCurrentMode() == 4) {
                return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.tv_content_empty_view, parent, false));
            }
            return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.content_empty_view, parent, false));
        }

        return layoutManager.createViewHolder(parent);
    }

    /**
     * notify UI data changed
     */
    public void refresh() {
        // new Handler() attaches to the calling thread's Looper, so refresh must be called from a
        // thread that has one. The clear, the refill and the notify all run in the same posted
        // task, so the list and the notification change together.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (model != null) {
                    items.clear();
                    items.addAll(model.getItems());
                }
                notifyDataSetChanged();
            }
        });
    }

    public LayoutHost getLayoutManager() {
        return layoutManager;
    }

    public LayoutHost layoutManager;

    public void setLayoutManager(LayoutHost l) {
        layoutManager = l;
        // The cast requires every LayoutHost passed here to also be a RecyclerView.LayoutManager,
        // or it throws ClassCastException.
        recyclerView.setLayoutManager((RecyclerView.LayoutManager) layoutManager);
        refresh();
    }

    public final boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    public RecyclerView recyclerView;

    public void setRecyclerView(RecyclerView r) {
        recyclerView = r;
    }
}
