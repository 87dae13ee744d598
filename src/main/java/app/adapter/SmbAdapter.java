/*
 * Adapter for the SMB pane, which holds three kinds of item: section headers, server nodes and
 * root dividers. getItemViewType picks 100, 102 or 103 by the item's class, and onCreateViewHolder
 * builds the matching holder. Each bind tags the row, runs the base bind, removes the focus
 * listener it set, and then hands the item to the holder only when both the holder and item types
 * match. The adapter also acts as a ResultCallback that toggles two group flags, and as an
 * SmbClearCallback that clears history and turns off selection. updateItems diffs by equals and
 * then swaps the list.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;

import app.callback.ResultCallback;
import app.callback.SmbClearCallback;
import app.desktop2.FileNode;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import history.HistoryManager;
import app.home.list.SmbSectionItem;
import app.navigation.SmbRootDivider;
import app.ui.callbacks.ActionHandler;

import java.util.List;

import ui.holder.BaseFileHolder;
import ui.holder.DeletableItemHolder;
import ui.holder.SmbItemHolder;
import ui.holder.SmbRootHolder;

public class SmbAdapter extends BaseFocusAdapter<BaseFileHolder>
    implements ResultCallback, SmbClearCallback {

  public ActionHandler config;
  public SelectionModel model;

  public List<FileNode> items;
  public NodeManager controller;
  public boolean showGroupOne = true;
  public boolean showGroupTwo = true;

  public SmbAdapter(Context context, ActionHandler config, SelectionModel model, NodeManager controller) {
    super(context);
    this.config = config;
    this.model = model;
    this.controller = controller;
  }

  @Override
  public BaseFileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Each case matches a value returned by getItemViewType for the corresponding item class.
    switch (viewType) {
      case 100:
        return new SmbItemHolder(LayoutInflater.from(context).inflate(R.layout.phoenix_one_smb_group_layout, parent, false));
      case 102:
        return new DeletableItemHolder(LayoutInflater.from(context).inflate(R.layout.content_smb_list_item, parent, false));
      case 103:
        return new SmbRootHolder(LayoutInflater.from(context).inflate(R.layout.phoenix_one_smb_root_divider, parent, false));
    }
    return null;
  }

  @Override
  public void onResult(SmbSectionItem item) {
    // Each result flips one flag, so two results of the same type restore it; other types only
    // trigger the rebind.
    if (item.type == 2) {
      showGroupOne = !showGroupOne;
    } else if (item.type == 1) {
      showGroupTwo = !showGroupTwo;
    }
    notifyDataSetChanged();
  }

  @Override
  public void onBindViewHolder(BaseFileHolder holder, int position) {
    holder.itemView.setTag(items.get(position));
    super.onBindViewHolder(holder, position);
    holder.itemView.setOnFocusChangeListener(null);

    // Holder and item must both match. An SmbItemHolder whose item is not an SmbSectionItem is
    // bound to nothing new.
    if (holder instanceof SmbItemHolder) {
      if (items.get(position) instanceof SmbSectionItem) {
        holder.onItemBound(context, items.get(position), position);
      }
    } else if (holder instanceof DeletableItemHolder) {
      FileNode item = items.get(position);
      // Only SmbNode items reach onItemAction, which also receives the shared config, controller
      // and model for row actions.
      if (item instanceof SmbNode) {
        holder.onItemAction(context, item, config, controller, model, position);
      }
    }
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }


  @Override
  public int getItemViewType(int position) {
    if (items.get(position) instanceof SmbSectionItem) {
      return 100;
    } else if (items.get(position) instanceof SmbNode) {
      return 102;
    } else if (items.get(position) instanceof SmbRootDivider) {
      return 103;
    } else {
      return -1;
    }
  }

  @Override
  public void onClear() {
    // Clears the history held by HistoryManager for this context, then disables selection on the
    // controller.
    HistoryManager.getInstance(context).clear();
    controller.setSelectionEnabled(false);
  }

  public void updateItems(final List<FileNode> newItems) {
    // The diff compares with equals for both identity and contents, so nodes that stay equal are
    // not rebound.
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
    // The list is replaced only after the diff, because the callbacks read the old list; a null
    // newItems leaves a count of 0.
    items = newItems;
  }
}
