/*
 * Shows a one-column list of recent history entries and the selection model's items, each group
 * under its own section header, with pull-to-refresh. The host activity supplies the selection
 * model, node manager and menu handler in onAttach; the action handler and toolbar come through
 * setters. onCreateView binds views, builds the list and creates the adapter, and refreshItems
 * later rebuilds the list into that adapter.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.phone.views.PhoneToolBar;

import app.desktop2.FileNode;
import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.home.list.SmbSectionItem;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import ui.adapter.SmbFileAdapter;
import history.HistoryManager;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhoneSmb extends Fragment implements ActionFragment.Callback, SwipeRefreshLayout.OnRefreshListener {
    public SelectionModel selectionModel;
    public NodeManager nodeManager;
    public MenuActionHandler menuHandler;

    public ActionHandler actionHandler;

    public Context context;

    @BindView(R.id.smb_container)
    public RecyclerView mSmbContainer;

    public SmbFileAdapter adapter;
    public GridLayoutManager layoutManager;

    public PhoneToolBar toolBar;

    @BindView(R.id.refresh_container)
    public SwipeRefreshLayout mRefreshContainer;

    public Unbinder unbinder;

    public List<FileNode> items;

    public static FragmentPhoneSmb newInstance() {
        Bundle args = new Bundle();
        FragmentPhoneSmb fragment = new FragmentPhoneSmb();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the adapter from setupRecyclerView, so it only works after onCreateView; it swaps in a
     * freshly built list rather than editing the old one.
     */
    public void refreshItems() {
        loadItems();
        adapter.setItems(items);
    }

    public final void setupRecyclerView() {
        // actionHandler is captured here, so setListener must be called before onCreateView for
        // the adapter to receive it.
        adapter = new SmbFileAdapter(context, actionHandler, selectionModel, nodeManager);
        adapter.setItems(items);
        layoutManager = new GridLayoutManager(context, 1);
        // With a span count of one, items of view type 100 or 102 fill the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                return (viewType == 100 || viewType == 102) ? 1 : 0;
            }
        });
        mSmbContainer.setLayoutManager(layoutManager);
        mSmbContainer.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds items from scratch: section header 1 and then the history, then header 2 and then
     * the selection model's items; a null or empty source adds neither a header nor entries.
     * Example: three history entries and no selected items give four items, one header plus three
     * entries.
     */
    public final void loadItems() {
        items = new ArrayList<>();
        List<FileNode> list = HistoryManager.getInstance(context).getHistory();
        if (list != null && !list.isEmpty()) {
            items.add(new SmbSectionItem(1));
            items.addAll(list);
        }
        list = selectionModel.getItems();
        if (list != null && !list.isEmpty()) {
            items.add(new SmbSectionItem(2));
            items.addAll(list);
        }
    }

    @Override
    public void onSelectionReset() {
        // With no servers listed the list is left as it is; otherwise focus moves to the toolbar
        // and the list is rebuilt.
        if (selectionModel.isEmpty()) {
            return;
        }
        // The toolbar only arrives through setToolBar, so it may still be null here.
        if (toolBar != null) {
            toolBar.mPhoneSecondBack.requestFocus();
        }
        refreshItems();
    }

    @Override
    public void onRefresh() {
        // Pulling to refresh only re-enables selection and stops the spinner; it does not reload
        // the list.
        nodeManager.setSelectionEnabled(true);
        if (mRefreshContainer != null) {
            if (mRefreshContainer.isRefreshing()) {
                mRefreshContainer.setRefreshing(false);
            }
        }
    }

    @Override
    public void onSelectionChanged(int selectionCount) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Only a host implementing ControllerProvider fills these three fields, and loadItems in
        // onCreateView calls selectionModel, so the host needs to implement it.
        if (context instanceof ControllerProvider) {
            ControllerProvider cp = (ControllerProvider) context;
            selectionModel = cp.getFileList();
            nodeManager = cp.getSelector();
            menuHandler = cp.getController();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_smb_layout, container, false);
        // Binding comes first because setupRecyclerView and the listener setup use the bound
        // views; loadItems must precede setupRecyclerView, which hands items to the new adapter.
        unbinder = ButterKnife.bind(this, view);

        loadItems();
        setupRecyclerView();

        mRefreshContainer.setOnRefreshListener(this);
        mRefreshContainer.setRefreshing(false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    /**
     * Both toolbar methods require setToolBar to have been called first.
     */
    public void showToolBar() {
        toolBar.showWaitingTips();
    }

    public void hideToolBar() {
        toolBar.hideWaitingTips();
    }

    public void setListener(ActionHandler handler) {
        actionHandler = handler;
    }

    public void setToolBar(PhoneToolBar toolBar) {
        this.toolBar = toolBar;
    }
}
