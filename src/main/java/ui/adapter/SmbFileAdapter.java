/*
 * Adapter for a list of SMB entries in which SmbSectionItem headers (view type 100) precede the
 * servers (102) that belong to them. Each header is bound with this adapter as its ResultCallback.
 * onResult flips showRecent for type 1 and showFound for any other type, then rebinds everything.
 * Each server row is bound visible or hidden according to the flag of the nearest header above it.
 * onClear empties the history and turns selection off through the NodeManager.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.phone.holder.SmbFileHolder;
import com.melsavio.phone.holder.SmbLabelHolder;

import java.util.List;

import app.callback.ResultCallback;
import app.callback.SmbClearCallback;
import app.desktop2.FileNode;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.home.list.SmbSectionItem;
import app.ui.callbacks.ActionHandler;
import history.HistoryManager;

/**
 * The phone SMB page's list: a header (100) before the recent servers and one before the servers
 * found nearby, each header folding its servers (102) away; the recent header clears the history.
 */
public class SmbFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ResultCallback, SmbClearCallback {
    public Context context;
    public ActionHandler config;
    public SelectionModel model;
    public NodeManager controller;
    public List<FileNode> items;
    /**
     * Both sections start expanded; the flags live only in this adapter, so a new adapter shows
     * everything again.
     */
    public boolean showRecent = true;
    public boolean showFound = true;

    public SmbFileAdapter(Context context, ActionHandler config, SelectionModel model, NodeManager controller) {
        this.context = context;
        this.config = config;
        this.model = model;
        this.controller = controller;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof SmbSectionItem ? 100 : 102;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == 100) {
            return new SmbLabelHolder(inflater.inflate(R.layout.phone_smb_group_layout, parent, false));
        }
        return new SmbFileHolder(inflater.inflate(R.layout.phone_smb_item, parent, false), context, controller);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileNode item = items.get(position);
        if (holder instanceof SmbLabelHolder) {
            ((SmbLabelHolder) holder).bindLabel(context, item, isShown(((SmbSectionItem) item).type), this, this);
        } else {
            // A server belongs to the header above it.
            int i = position;
            // Walks up to the nearest header. In [recent header, server, server, found header,
            // server], position 4 stops at 3 and uses showFound, while position 2 stops at 0 and
            // uses showRecent.
            while (i > 0 && !(items.get(i) instanceof SmbSectionItem)) {
                i--;
            }
            // A server with no header anywhere above it is always shown.
            boolean visible = !(items.get(i) instanceof SmbSectionItem) || isShown(((SmbSectionItem) items.get(i)).type);
            ((SmbFileHolder) holder).bindItem(context, item, config, controller, model, visible);
        }
    }

    public final boolean isShown(int sectionType) {
        // Only type 1 maps to the recent flag; every other section type shares the found flag.
        return sectionType == 1 ? showRecent : showFound;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onResult(SmbSectionItem item) {
        if (item.type == 1) {
            showRecent = !showRecent;
        } else {
            showFound = !showFound;
        }
        // A full refresh is needed because the flag changes every server row under the header, not
        // just the header row.
        notifyDataSetChanged();
    }

    @Override
    public void onClear() {
        HistoryManager.getInstance(context).clear();
        controller.setSelectionEnabled(false);
    }

    public void setItems(List<FileNode> items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
