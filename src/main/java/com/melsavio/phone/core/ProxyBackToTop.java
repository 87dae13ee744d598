/*
 * A placeholder entry whose label starts as show_more. On each click it loads the next page of
 * recent files into the shared file list taken from the context. Each load queries from the
 * current offset and pulls the ProxyRecentFile entries already in the list into the new page. It
 * then refreshes the combined list, sorts it newest first, and inserts it before the list's last
 * entry. Finally it advances the offset and posts RecentEvent 222. After recent_increa_times
 * loads, or when a page brings nothing new, the label becomes no_more_detail.
 */
package com.melsavio.phone.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.event.EventBus;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.SelectionState;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.desktop2.FileNode;
import app.desktop2.PlaceholderNode;
import app.ui.Refresher;
import app.util.RequestHandler;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.SortUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.R;

import app.event.RecentEvent;

import java.util.Iterator;
import java.util.List;

/**
 * List entry that loads further pages of recent files on each click. Once its text no longer reads
 * show_more, a click posts RecentEvent 111 instead.
 */
public class ProxyBackToTop extends PlaceholderNode {

    /**
     * This is the index of the next recent file to query. It starts at 11 and grows by pageSize
     * after each successful load; with a pageSize of 10 it goes 11, 21, 31.
     */
    public int offset = 11;
    public int pageSize = ResourceUtils.getInteger2(R.integer.recent_increase);
    /**
     * loader and list are refreshed from the context on every click when the context is a
     * ControllerProvider. Otherwise they keep their earlier values, and list stays null if they
     * were never set.
     */
    public NodeManager loader;
    public SelectionModel list;
    public Context context;
    /**
     * This counts the pages loaded so far and is compared against recent_increa_times.
     */
    public int loadCount;

    public ProxyBackToTop(Context context) {
        this.context = context;
        deletable = false;
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.back_top_item_numbers);
    }

    @Override
    public int getChildCount() {
        return 6;
    }

    @Override
    public void bindViewHolder(final RecyclerView.ViewHolder holder) {
        ProxyViewHolder proxyViewHolder = (ProxyViewHolder) holder;
        // Every bind resets the label to show_more, so a no_more_detail label set earlier does not
        // survive a rebind.
        proxyViewHolder.mHomeBackToTop.setText(R.string.show_more);
        proxyViewHolder.mHomeBackToTop.setOnClickListener(this);
    }


    @Override
    public void open(Activity activity, SelectionState selection) throws Exception {
    }

    @Override
    public void onClick(View v) {
        if (context instanceof ControllerProvider) {
            loader = ((ControllerProvider) context).getSelector();
            list = ((ControllerProvider) context).getFileList();

        }
        TextView textView = (TextView) (v);
        if (textView.getText().equals(ResourceUtils.getString3(R.string.show_more))) {
            if (loadCount < ResourceUtils.getInteger2(R.integer.recent_increa_times)) {


                final long recentTime = PreferenceStore.getLong2(context, "phone_home_recent_file_time",
                        ResourceUtils.getInteger2(R.integer.default_recent_file_list_time));
                List<FileNode> recentPads = list.getItems();

                List<FileNode> recentsCopy = RequestHandler.queryRecentFiles(
                        offset, pageSize, recentTime, context);
                // This is the size of the freshly queried page before any existing entries are
                // merged in.
                int dataBeforeSize = recentsCopy.size();
                // ProxyRecentFile entries are moved out of the shared list into recentsCopy. They
                // are then refreshed and sorted together with the new page and put back as one
                // block.
                Iterator iter = recentPads.iterator();
                while (iter.hasNext()) {
                    FileNode file = (FileNode) iter.next();
                    if (file instanceof ProxyRecentFile) {
                        recentsCopy.add(file);
                        iter.remove();

                    }
                }

                // This is the number of entries moved in from the shared list. Before the refresh,
                // recentsCopy.size() equals dataBeforeSize plus this value.
                int thisTimeOffset = recentsCopy.size() - dataBeforeSize;
                Refresher.refresh(recentsCopy, recentTime, !recentsCopy.isEmpty());
                // This works out to the change in size caused by Refresher.refresh. For example,
                // with 5 queried and 3 moved the size is 8; if the refresh leaves 6, the value is
                // 8 minus 6 gives -2, that is, 6 minus 5 minus 3 = -2.
                int useLessRecentNodeNumbers = recentsCopy.size() - dataBeforeSize - thisTimeOffset;

                SortUtils.sortFiles(recentsCopy, SortUtils.SortType.DATE, SortUtils.SortOrder.DESCENDING);

                // The block goes in before the final element, so the list's last entry stays at
                // the end. This needs recentPads to hold at least one entry, because an empty list
                // makes the index -1.
                recentPads.addAll(recentPads.size() - 1, recentsCopy);

                // The merged entries have already been reinserted at this point. Stopping here
                // leaves offset and loadCount unchanged, so a later click with the label reset to
                // show_more would query the same page again.
                if (recentsCopy.isEmpty() || (dataBeforeSize == 0 && useLessRecentNodeNumbers == 0)) {
                    textView.setText(R.string.no_more_detail);
                    return;
                }
                offset += pageSize;
                loadCount++;
                EventBus.getInstance().postToPrimary(new RecentEvent(222));
            } else {
                textView.setText(R.string.no_more_detail);
            }


        } else {
            EventBus.getInstance().postToPrimary(new RecentEvent(111));
        }
    }

    public static class ProxyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.home_back_to_top)
        public TextView mHomeBackToTop;

        public ProxyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
