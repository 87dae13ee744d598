/*
 * Shows the network screen as one vertical list: when history exists, a history section (header
 * type 1, the history entries, a divider), and after it a header of type 2 followed by the entries
 * of the host's shared SelectionModel. onAttach takes the collaborators from the host,
 * onCreateView binds the view, builds the list and sets up the recycler, and each bound row sends
 * its clicks back to onClick, which picks the action by view id. A FileChangedEvent subscription,
 * held from onCreate to onDestroy, moves focus to the shortcut matching the changed file. Edit
 * mode expands or collapses the type-2 header.
 */
package com.melsavio.phoenix_one.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.phoenix_one.widget.CZBaseRecyclerView;
import com.melsavio.phone.fragment.ActionFragment;

import app.adapter.BaseFocusAdapter;
import app.adapter.SmbAdapter;
import app.event.EventBus;
import app.home.list.NetworkHomeItem;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.event.FileChangedEvent;
import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import history.HistoryManager;
import ui.holder.DeletableItemHolder;
import ui.holder.SmbItemHolder;
import app.home.list.SmbSectionItem;
import app.navigation.SmbRootDivider;
import app.desktop2.FileNode;
import app.desktop2.ServerShortcutFile;
import scroll.NestedScrollListener;
import app.util.UsageStats;

import java.util.ArrayList;
import java.util.List;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FragmentPhoenixSmb extends Fragment implements ActionFragment.Callback, BaseFocusAdapter.OnBindListener, View.OnClickListener{

    /**
     * Assigned in onAttach; passed to the adapter and the layout manager and used for history
     * lookups.
     */
    public Context context;

    /**
     * Host's file list, supplying the entries after the type-2 header; stays null if the host is
     * not a ControllerProvider.
     */
    public SelectionModel dataSource;

    /**
     * Host selector, used to read the current selection, select clicked nodes and turn on
     * selection mode.
     */
    public NodeManager actionHandler;

    /**
     * Host controller, asked to open a new network connection from the add button.
     */
    public MenuActionHandler addItemListener;

    /**
     * Lives from onCreate to onDestroy, so it survives view recreation.
     */
    public Subscription subscription;

    public Unbinder unbinder;

    public SmbAdapter adapter;

    /**
     * Flat row list; each index is used directly as an adapter position by notifyItemChanged and
     * findViewHolderForAdapterPosition.
     */
    public List<FileNode> items;

    @BindView(R.id.smb_container)
    public CZBaseRecyclerView mSmbContainer;

    public LinearLayoutManager layoutManager;

    /**
     * Passed into the adapter only in setupRecycler, so it must be set before onCreateView.
     */
    public ActionHandler mainCallback;

    /**
     * Returns no scroll target and refuses every child-rect request; setupRecycler installs it on
     * the container.
     */
    public NestedScrollListener focusListener = new NestedScrollListener() {
        @Override
        public View findScrollTarget(View rootView, View focusedItem, int direction) {
            return null;
        }

        @Override
        public boolean onChildRectRequested(int direction, Rect rect) {
            return false;
        }
    };

    public static FragmentPhoenixSmb newInstance() {

        // No arguments are stored; the bundle is empty.
        Bundle args = new Bundle();

        FragmentPhoenixSmb fragment = new FragmentPhoenixSmb();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSelectionChanged(int selectionSize) {
    }

    /**
     * Changes only headers of type 2 and does nothing until adapter and items exist. With two
     * history entries the list is [header1, h1, h2, divider, header2, …], so only position 4 is
     * expanded and notified.
     */
    public void enableEditMode() {
        if (adapter != null && items != null && !items.isEmpty()) {
            for (int index = 0; index < items.size(); index++) {
                FileNode fileNode = items.get(index);
                if (fileNode instanceof SmbSectionItem) {
                    SmbSectionItem smbSectionItem = (SmbSectionItem) fileNode;
                    if (smbSectionItem.type == 2) {
                        smbSectionItem.setExpanded(true);
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole list from history and the data source; adapter must already exist, so
     * this only works after onCreateView.
     */
    public void reloadItems(){
        buildItemList();
        adapter.updateItems(items);
    }

    /**
     * Reverses enableEditMode by collapsing each type-2 header and notifying its position.
     */
    public void disableEditMode() {
        if (adapter != null && items != null && !items.isEmpty()) {
            for (int index = 0; index < items.size(); index++) {
                FileNode fileNode = items.get(index);
                if (fileNode instanceof SmbSectionItem) {
                    SmbSectionItem smbSectionItem = (SmbSectionItem) fileNode;
                    if (smbSectionItem.type == 2) {
                        smbSectionItem.setExpanded(false);
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        }
    }

    /**
     * Needs items already built, mSmbContainer bound and actionHandler set, so it runs after
     * buildItemList in onCreateView.
     */
    public final void setupRecycler() {
        adapter = new SmbAdapter(context, mainCallback, dataSource, actionHandler);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        mSmbContainer.setLayoutManager(layoutManager);
        mSmbContainer.setAdapter(adapter);
        mSmbContainer.setCustomFocusListener(focusListener);
        // The bind listener is set before the list is handed over, so every bound row reaches
        // onBind. The pager may build this page while another folder's listing is selected;
        // onSelectionReset fills it when the network root is opened.
        adapter.setBindListener(this);
        if (actionHandler.getSelectedItem() instanceof NetworkHomeItem) {
            adapter.updateItems(items);
        }
    }

    public final void subscribeEvents() {

        // Events are delivered on the main thread, so the Handler below is created on the main
        // looper.
        subscription = EventBus.getInstance().observePrimary(FileChangedEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FileChangedEvent>() {
                    @Override
                    public void call(final FileChangedEvent event) {
                        // The runnable runs 200 ms later, when the view may already be gone;
                        // unbind sets mSmbContainer to null, which the check below catches.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (items == null || mSmbContainer == null) {
                                    return;
                                }
                                // Focus the shortcut whose path matches the event's file.
                                int position = -1;
                                // The first shortcut whose Uri equals the event node's Uri wins;
                                // other node types are skipped.
                                for (int i = 0; i < items.size(); i++) {
                                    FileNode fileNode = items.get(i);
                                    if (fileNode instanceof ServerShortcutFile) {
                                        if (fileNode.getUri().equals(event.node.getUri())) {
                                            position = i;
                                            break;
                                        }
                                    }
                                }
                                // With no match the position stays -1 and no holder is found, so
                                // focus is left unchanged; a row not laid out also yields no
                                // holder.
                                RecyclerView.ViewHolder viewHolder = mSmbContainer.findViewHolderForAdapterPosition(position);
                                if (viewHolder != null && viewHolder.itemView != null) {
                                    viewHolder.itemView.requestFocus();
                                }
                            }
                        }, 200);
                    }
                });

    }

    @Override
    public void onBind(RecyclerView.ViewHolder holder, int position) {
        // The adapter keeps the row's node in the item view's tag; it is copied to each clickable
        // child so onClick can get it back from the clicked view.
        FileNode fileNode = (FileNode) holder.itemView.getTag();
        if(holder instanceof DeletableItemHolder){
            DeletableItemHolder viewHolder = (DeletableItemHolder) holder;
            viewHolder.rootLayout.setTag(fileNode);
            viewHolder.rootLayout.setOnClickListener(this);
            viewHolder.deleteIcon.setTag(fileNode);
            viewHolder.deleteIcon.setOnClickListener(this);
        }else if(holder instanceof SmbItemHolder){
            SmbItemHolder viewHolder = (SmbItemHolder) holder;
            viewHolder.scanLayout.setTag(fileNode);
            viewHolder.scanLayout.setOnClickListener(this);
            viewHolder.addNewView.setTag(fileNode);
            viewHolder.addNewView.setOnClickListener(this);
            viewHolder.deleteAllIcon.setTag(fileNode);
            viewHolder.deleteAllIcon.setOnClickListener(this);
        }
    }

    @Override
    public void onSelectionReset() {
        // When the data source is empty, the current list is kept and not rebuilt.
        if(dataSource.isEmpty()){
            return;
        }
        reloadItems();
    }

    /**
     * Example: three history entries give [header1, h1, h2, h3, divider, header2, data…]; no
     * history gives [header2, data…]. The type-2 header is added even when data is empty.
     */
    public final void buildItemList(){
        items = new ArrayList<>();
        List<FileNode> smbHistory = HistoryManager.getInstance(context).getHistory();
        if(smbHistory != null && !smbHistory.isEmpty()){
            items.add(new SmbSectionItem(1));
            items.addAll(smbHistory);
            items.add(new SmbRootDivider());
        }
        List<FileNode> data = dataSource.getItems();
        items.add(new SmbSectionItem(2));
        if(data != null && !data.isEmpty()){
            items.addAll(data);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if(context instanceof ControllerProvider){
            ControllerProvider provider = (ControllerProvider)context;
            dataSource = provider.getFileList();
            actionHandler = provider.getSelector();
            addItemListener = provider.getController();
        }
    }

    @Override
    public void onClick(View view) {
        // The node comes from the tag set in onBind; the scan, add and delete-all cases do not use
        // it.
        FileNode fileNode = (FileNode) view.getTag();
        switch (view.getId()){
            case R.id.phoenix_one_smb_item_scan_right_now:
                actionHandler.setSelectionEnabled(true);
                break;
            case R.id.phoenix_one_smb_item_add_new:
                {
                    if(addItemListener != null) {
                        addItemListener.connectNetwork();
                    }
                }
                break;
            case R.id.phoenix_one_smb_delete_all:
                // Clearing history and rebuilding removes the whole history section, divider
                // included.
                HistoryManager.getInstance(getContext()).clear();
                reloadItems();
                break;
            case R.id.phoenix_one_smb_delete:
                // The tagged node is cast to SmbNode, so this view id must only carry nodes of
                // that type.
                HistoryManager.getInstance(getContext()).remove((SmbNode) fileNode);
                reloadItems();
                break;
            case R.id.phoenix_one_smb_root_title:
                {
                    UsageStats.phoenixOnlineNeighbors();
                    if(fileNode instanceof ServerShortcutFile){
                        // A shortcut's Uri is resolved with FileNode.fromPath on an io thread and
                        // selected back on the main thread; the error handler is empty, so a
                        // failed resolution selects nothing.
                        Observable.just(fileNode)
                                .observeOn(Schedulers.io())
                                .map(new Func1<FileNode, SmbNode>() {
                                    @Override
                                    public SmbNode call(FileNode fileNode) {
                                        return (SmbNode)FileNode.fromPath(fileNode.getUri());
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<SmbNode>() {
                                    @Override
                                    public void call(SmbNode smbNode) {
                                        actionHandler.setSelected(smbNode, true);
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                    }
                                });
                    }else{
                        // Other nodes are selected as they are.
                        actionHandler.setSelected(fileNode, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here rather than in onCreateView keeps one subscription across view
        // recreation; onDestroy ends it.
        subscribeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phoenix_one_smb_layout, container, false);
        // Binding must come first, because setupRecycler uses mSmbContainer.
        unbinder = ButterKnife.bind(this, view);
        // items must exist before setupRecycler, which may hand them to the adapter.
        buildItemList();
        setupRecycler();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(subscription != null && !subscription.isUnsubscribed()){
            subscription.unsubscribe();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(unbinder != null){
            // Unbinding sets mSmbContainer to null, which the delayed focus runnable checks before
            // it uses the container.
            unbinder.unbind();
        }
    }

    /**
     * Must be called before onCreateView, because setupRecycler hands the callback to the adapter
     * only once.
     */
    public void setMainCallback(ActionHandler callback) {
        this.mainCallback = callback;
    }
}
