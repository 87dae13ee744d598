/*
 * Lists SMB network entries in a RecyclerView with three row kinds: section headers, SmbNode
 * entries and an empty placeholder. A header tap toggles one of two group flags through onResult.
 * Node rows are bound with their group's flag: directFile nodes use groupTwoVisible and others use
 * groupOneVisible. Focusing a node row deselects the fragment's previously selected view and
 * installs a click handler that opens the node. onClear wipes history and shows the network home
 * item.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.fragments.FragmentSmbRoot;
import com.melsavio.phone.holder.ClassicalSmbFileHolder;
import com.melsavio.phone.holder.SmbLabelHolder;

import app.callback.ResultCallback;
import app.callback.SmbClearCallback;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import history.HistoryManager;
import ui.holder.EmptyViewHolder;
import app.home.list.NetworkHomeItem;
import app.home.list.SmbSectionItem;
import app.model.HitResult;
import listener.ItemClickListener;
import app.ui.callbacks.BrowserView;

import java.util.List;

public class SmbRootAdapter extends RecyclerView.Adapter implements ResultCallback, SmbClearCallback, View.OnFocusChangeListener {

    /**
     * groupOneVisible pairs with section type 2 and groupTwoVisible with type 1, in both onResult
     * and onBindViewHolder.
     */
    public boolean groupOneVisible = true;
    public boolean groupTwoVisible = true;
    public Context context;

    public BrowserView fileOperator;
    public List<FileNode> items;
    public FragmentSmbRoot rootFragment;

    /**
     * Must be set before holders are created, because bindClickListener does nothing while it is
     * null. Only node rows (type 102) receive it.
     */
    public ItemClickListener selectionListener;

    @Override
    public void onResult(SmbSectionItem item) {
        // For example, a type-2 header result flips groupOneVisible from true to false, and then
        // all rows are rebound.
        if (item.type == 2) {
            groupOneVisible = !groupOneVisible;
        } else if (item.type == 1) {
            groupTwoVisible = !groupTwoVisible;
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClear() {
        // Clears HistoryManager's stored history, then has the browser show a new NetworkHomeItem.
        HistoryManager.getInstance(context).clear();
        fileOperator.showItem(new NetworkHomeItem(), false);
    }

    public SmbRootAdapter(Context context, BrowserView fileOperator, FragmentSmbRoot fragmentSmbRoot) {
        this.context = context;
        this.fileOperator = fileOperator;
        this.rootFragment = fragmentSmbRoot;
    }

    public final void bindClickListener(final RecyclerView.ViewHolder holder, final int viewType) {
        if (selectionListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the layout position at click time, so the reported index stays current
                    // after the list changes.
                    selectionListener.onItemClick(view, holder.getLayoutPosition(), viewType);
                }
            });
        }
    }

    public void setItems(List<FileNode> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    /**
     * Codes 100, 102 and 103 choose the holder in onCreateViewHolder; any other node type yields
     * -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof SmbSectionItem) {
            return 100;
        } else if (items.get(position) instanceof SmbNode) {
            return 102;
        } else if (items.get(position) instanceof EmptyItem) {
            return 103;
        }
        return -1;
    }

    public List<FileNode> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SmbLabelHolder) {
            if (items.get(position) instanceof SmbSectionItem) {
                SmbSectionItem sectionItem = (SmbSectionItem) items.get(position);
                // Both headers get this adapter as the result callback, but only the type-1 header
                // also gets it as the clear callback.
                if (sectionItem.type == 2) {
                    ((SmbLabelHolder) holder).bindLabel(context,
                            sectionItem, groupOneVisible, SmbRootAdapter.this, null);
                } else if (sectionItem.type == 1) {
                    ((SmbLabelHolder) holder).bindLabel(context,
                            sectionItem, groupTwoVisible, SmbRootAdapter.this, SmbRootAdapter.this);
                }
            }
        } else {
            final FileNode file = items.get(position);
            // The node is tagged onto the row so onFocusChange and the click handler can recover
            // it.
            holder.itemView.setTag(file);
            holder.itemView.setOnFocusChangeListener(this);
            if (file instanceof SmbNode) {
                if (((SmbNode) file).directFile) {
                    ((ClassicalSmbFileHolder) holder).bindSmbItem(context,
                            file, fileOperator, groupTwoVisible);
                } else {
                    ((ClassicalSmbFileHolder) holder).bindSmbItem(context,
                            file, fileOperator, groupOneVisible);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 100:
                return new SmbLabelHolder(LayoutInflater.from(context).inflate(R.layout.phone_smb_group_layout, parent, false));

            case 102:
                ClassicalSmbFileHolder browseViewHolder = new ClassicalSmbFileHolder(
                        LayoutInflater.from(context).inflate(R.layout.classical_smb_root_item, parent, false), context);
                browseViewHolder.setFragment(rootFragment);
                bindClickListener(browseViewHolder, viewType);
                return browseViewHolder;

            case 103:

                return new EmptyViewHolder(LayoutInflater.from(context).inflate(R.layout.content_empty_view, parent, false));

            default:
                break;
        }
        // Unknown view types fall through to null.
        return null;
    }

    /**
     * Gaining focus deselects the previously selected holder's view and adds a click listener that
     * reads the row tag at click time. Losing focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        final FileNode node = (FileNode) v.getTag();
        if (hasFocus) {
            HitResult selectedHolder = rootFragment.getSelectedHolder();
            if (selectedHolder != null && selectedHolder.view != null) {
                selectedHolder.view.setSelected(false);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fileOperator.showItem((FileNode) v.getTag(), true);
                }
            });
        }
    }

}
