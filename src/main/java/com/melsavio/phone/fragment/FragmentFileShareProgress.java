/*
 * Lists shared files together with their progress. setupViews gives the RecyclerView a vertical
 * linear layout and a progress adapter; setItems and refreshItems forward to that adapter and do
 * nothing until it exists.
 */
package com.melsavio.phone.fragment;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.melsavio.filemanager.R;

import app.tabs.ListFragment;

import app.ui.adapter.FileShareProgressAdapter;

import app.model.FileItem;

import java.util.List;

public class FragmentFileShareProgress extends ListFragment {

    @BindView(R.id.progress_view)
    public RecyclerView mProgressView;

    public FileShareProgressAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.file_share_progress;
    }

    @Override
    public void setupViews() {
        mProgressView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FileShareProgressAdapter(getActivity());
        mProgressView.setAdapter(adapter);
    }

    @Override
    public void setItems(List<FileItem> fileItems) {
        // Items passed before setupViews has created the adapter are dropped, not queued.
        if (adapter != null) {
            adapter.addItems(fileItems);
        }
    }

    @Override
    public void refreshItems() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSelectionMode() {
        return (adapter != null) && (adapter.isAllCompleted());
    }
}
