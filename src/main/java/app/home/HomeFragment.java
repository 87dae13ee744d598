/*
 * Shows the file browser's home screen: five fixed entry buttons plus a grid of category items
 * filled through a presenter. A click on a button or grid item turns it into a FileNode, marks it
 * selected on the host's selector, passes it to the selection handler and logs a usage event.
 * Focus listeners on the buttons and grid items record the last focused target in lastFocusedId
 * and focusReset, which the layout's custom focus handler reads to send focus back there. A local
 * broadcast receiver, registered in onCreate and removed in onDestroy, redraws one grid item on
 * file changes and reloads the presenter on navigation refreshes.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.adapter.BaseFocusAdapter;
import app.adapter.FileHomeAdapter;
import app.broadcast.LocalBroadcasts;
import app.browse.StorageListCache;
import app.ui.callbacks.ControllerProvider;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.phone.fragment.ActionFragment;
import com.melsavio.phoenix_one.widget.CZBaseRecyclerView;
import com.melsavio.phoenix_one.widget.CZBaseRelativeLayout;

import app.desktop2.DeviceFile;
import app.desktop2.FileNode;

import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;

import focus.FocusCallback;
import focus.FocusHelper;

import app.home.list.NetworkHomeItem;

import homepage.HomeLoader;
import homepage.HomePresenter;
import homepage.HomeView;

import home.item.HistoryItem;

import java.io.File;
import java.util.List;

import app.navigation.SectionTitleItem;
import app.navigation.StorageHomeItem;

import scroll.NestedScrollListener;
import scroll.ResultCallback;

import app.storage.StorageConfig;

import app.tv.TvAppHelper;

import app.ui2.HoverHelper;

import app.util.UsageStats;

import app.model.StorageVolume;

public class HomeFragment extends Fragment
        implements HomeView, View.OnClickListener, ActionFragment.Callback, View.OnFocusChangeListener {
    public LinearLayout netNeighborView; // R.id.net_neighbor
    public LinearLayout recyclerBinView; // R.id.recycler
    public LinearLayout storageCleanerView; // R.id.storage_cleaner
    public LinearLayout recentFilesView; // R.id.recent_files
    public LinearLayout internalSdcardView; // R.id.internal_sdcard
    public CZBaseRecyclerView categoryRecycler; // R.id.file_home_dir_category_container
    /**
     * Assigned through setPresenter; onSelectionReset and FileChangeReceiver call load on it.
     */
    public HomePresenter presenter;
    public FileHomeAdapter categoryAdapter;
    public FileChangeReceiver fileChangeReceiver;
    /**
     * These three are taken from the host activity in onAttach and stay null if the host is not a
     * ControllerProvider; fileOpener is used by every click that opens a node.
     */
    public SelectionModel navigator;
    public NodeManager fileOpener;
    /**
     * May stay null, in which case selectItem does nothing.
     */
    public ResultCallback selectionHandler;
    public MenuActionHandler tabController;
    /**
     * True when a grid item last held focus, false when one of the five buttons did; it decides
     * whether lastFocusedId is read as an adapter position or as a view id.
     */
    public boolean focusReset = true;
    /**
     * -1 means nothing has been focused yet, and customFocusHandler then starts at adapter
     * position 2.
     */
    public int lastFocusedId = -1;

    public HomeFragment() {}

    @Override
    public void setPresenter(HomePresenter presenter) {
        this.presenter = presenter;
    }

    public void setSelectionHandler(ResultCallback handler) {
        selectionHandler = handler;
    }

    /*
     * 点击默认内置储存文件夹时的操作。
     * */
    public final FileNode getInternalSdcardItem() {
        // Returns the first volume, in list order, that exists and is not removable; it returns
        // null when the list is null or empty, or when it holds only missing or removable volumes.
        List<StorageVolume> mounted;
        mounted = StorageListCache.listVolumes(FileManagerApplication.getInstance());
        if (mounted == null) return null;
        for (StorageVolume volume : mounted) {
            DeviceFile file = new DeviceFile(new File(volume.path), volume, true);
            if (file.getExists()) {
                // Breadcrumbs are updated for each existing volume, even a removable one that is
                // skipped right after.
                file.updateCrumbs(null);
                if (!volume.removable) return file;
            }
        }
        return null;
    }

    // 绑定首页五大按钮。
    public final void bindDirectoryItem(View view, int iconRes, int titleId) {
        ((ImageView) view.findViewById(R.id.file_home_dir_icon)).setImageResource(iconRes);
        ((TextView) view.findViewById(R.id.file_home_dir_title)).setText(titleId);
        // The fragment handles focus and clicks for all five buttons, and onFocusChange records
        // the view id so that focus can return to the button later.
        view.setOnFocusChangeListener(this);
        view.setOnClickListener(this);
        HoverHelper.bindHoverColor(view);
    }

    /*
     * 把五个分类显示出来。
     * */
    public final void bindDirectoryViews(View fragmentView) {
        // 网络邻居
        netNeighborView = (LinearLayout) fragmentView.findViewById(R.id.net_neighbor);
        bindDirectoryItem(netNeighborView, R.drawable.file_home_net_neighbor_icon_selector, R.string.browse_net);
        // 回收站
        recyclerBinView = (LinearLayout) fragmentView.findViewById(R.id.recycler);
        bindDirectoryItem(recyclerBinView, R.drawable.file_home_recycler_icon_selector, R.string.recyclebin);
        // 清理垃圾
        storageCleanerView = (LinearLayout) fragmentView.findViewById(R.id.storage_cleaner);
        bindDirectoryItem(storageCleanerView, R.drawable.file_home_storage_cleaner_icon_selector,
                R.string.storage_cleaner);
        // 最近文件
        recentFilesView = (LinearLayout) fragmentView.findViewById(R.id.recent_files);
        bindDirectoryItem(recentFilesView, R.drawable.file_home_recent_files_icon_selector,
                R.string.phone_recent_file);
        // 内置存储
        internalSdcardView = (LinearLayout) fragmentView.findViewById(R.id.internal_sdcard);
        bindDirectoryItem(internalSdcardView, R.drawable.file_home_inter_storege,
                R.string.main_storage);
    }

    /*
     * 初始化分类界面。
     * */
    public final void setupCategoryList(View fragmentView) {
        categoryRecycler = (CZBaseRecyclerView) fragmentView.findViewById(R.id.file_home_dir_category_container);
        // The span lookup below queries this adapter's view types during layout, so the adapter
        // must exist before the grid is laid out.
        categoryAdapter = new FileHomeAdapter(requireContext());

        // Fifteen columns divide evenly: a span of 5 fits three items per row (15 / 5 = 3), and a
        // span of 3 fits five items per row (15 / 3 = 5).
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 15);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 15 列网格：整行、三分之一、五分之一
                switch (categoryAdapter.getItemViewType(position)) {
                    case 0:
                    case 4:
                        return 15;
                    case 1:
                    case 2:
                        return 5;
                    case 3:
                        return 3;
                    default:
                        // Any view type outside 0 to 4 throws during layout, so a new adapter view
                        // type needs a span here.
                        throw new IllegalArgumentException("invalid model type found");
                }
            }
        });
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(gridLayoutManager);
        // The bind listener installs the click and focus handlers on each grid item as it is
        // bound.
        categoryAdapter.setBindListener(itemBindListener);
        ((SimpleItemAnimator) categoryRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Controllers are picked up only when the host implements ControllerProvider; otherwise
        // the three fields keep their earlier values.
        if (activity instanceof ControllerProvider) {
            ControllerProvider provider = (ControllerProvider) activity;
            navigator = provider.getFileList();
            fileOpener = provider.getSelector();
            tabController = provider.getController();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in onCreate, so the receiver lives for the fragment's
        // whole lifetime rather than only for its view's lifetime.
        LocalBroadcasts.unregister(fileChangeReceiver);
    }

    /*
     * 默认界面 点击五个分类按钮的处理事件。
     * */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_neighbor:
                NetworkHomeItem item = new NetworkHomeItem();
                // Each navigating case keeps the same order: mark the node selected on the
                // selector, forward it to the selection handler, then log the action.
                fileOpener.setSelected(item, true);
                selectItem(item);
                UsageStats.phoenixHomeRightAction("net_neighbor");
                break;

            case R.id.recycler:
                FileNode recyclerItem = FileNode.fromPath(StorageConfig.recycleBinDir);
                fileOpener.setSelected(recyclerItem, true);
                selectItem(recyclerItem);
                UsageStats.phoenixHomeRightAction("recycler");
                break;

            case R.id.storage_cleaner:
                // Launches an external app by package name instead of navigating, so no node is
                // selected.
                TvAppHelper.launchApp(getContext(), "com.cmcm.cleanmaster.tv");
                UsageStats.phoenixHomeRightAction("storage_cleaner");
                break;

            case R.id.recent_files:
                HistoryItem recentItem = new HistoryItem(getContext());
                fileOpener.setSelected(recentItem, true);
                selectItem(recentItem);
                UsageStats.phoenixHomeRightAction("recent_files");
                break;

            case R.id.internal_sdcard:
                FileNode storageItem = getInternalSdcardItem();
                // With no existing non-removable volume the click does nothing, and no usage event
                // is logged.
                if (storageItem == null) return;
                fileOpener.setSelected(storageItem, true);
                selectItem(storageItem);
                UsageStats.phoenixHomeRightAction("internal_sdcard");
                break;

            default:
                break;
        }
    }

    public final void selectItem(final FileNode node) {
        // Null-checked because the handler is set separately from attachment and may be absent.
        if (selectionHandler != null) selectionHandler.onResult(node);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view =
                inflater.inflate(R.layout.fragment_file_manager_home, container, false);
        ((CZBaseRelativeLayout) view.findViewById(R.id.fragment_file_manager_home_layout)).setCustomFocusListener(customFocusHandler);
        // The buttons are bound first so their fields exist for customFocusHandler, and the loader
        // receives this fragment as its HomeView only after the grid and its adapter exist.
        bindDirectoryViews(view);

        setupCategoryList(view);
        // The grid's own handler declines every request and offers no scroll target.
        categoryRecycler.setCustomFocusListener(otherFocusHandler);

        final HomeLoader loader = new HomeLoader(this);
        loader.start();
        return view;
    }

    public final NestedScrollListener customFocusHandler = new NestedScrollListener() {
        @Override
        public View findScrollTarget(View child, View oldChild, int direction) {
            return null;
        }

        @Override
        public boolean onChildRectRequested(int direction, Rect relativeRect) {
            // When a grid item last had focus, lastFocusedId holds its adapter position, and focus
            // goes back to that item or to the next visible, focusable one after it.
            if (focusReset) {
                CZBaseRecyclerView recyclerView = categoryRecycler;
                if (recyclerView == null) return false;

                if (lastFocusedId == -1) {
                    lastFocusedId = 2;
                }
                int index = lastFocusedId;

                // For example, with lastFocusedId 2, an invisible item at position 2 and a
                // focusable one at 3, focus lands on 3; the loop stops with false as soon as the
                // layout manager has no view at the index, which leaves the request unconsumed.
                while (true) {
                    View nextFocusView = recyclerView.getLayoutManager().findViewByPosition(index);
                    if (nextFocusView == null) return false;
                    if (nextFocusView.getVisibility() == View.VISIBLE
                            && nextFocusView.hasFocusable()) {
                        // A view that already has focus is left alone, and the request still
                        // counts as handled.
                        if (!nextFocusView.isFocused()) {
                            nextFocusView.requestFocus();
                        }
                        return true;
                    }
                    index++;
                }
            } else {
                // Otherwise lastFocusedId holds a button's view id and focus returns to that
                // button; an id that matches no case still returns true, consuming the request
                // without moving focus.
                switch (lastFocusedId) {
                    case R.id.recycler:
                        if (recyclerBinView != null) recyclerBinView.requestFocus();
                        break;
                    case R.id.net_neighbor:
                        if (netNeighborView != null) netNeighborView.requestFocus();
                        break;
                    case R.id.storage_cleaner:
                        if (storageCleanerView != null) storageCleanerView.requestFocus();
                        break;
                    case R.id.recent_files:
                        if (recentFilesView != null) recentFilesView.requestFocus();
                        break;
                    case R.id.internal_sdcard:
                        if (internalSdcardView != null) internalSdcardView.requestFocus();
                        break;
                    default:
                        break;
                }
            }
            return true;
        }
    };

    public final NestedScrollListener otherFocusHandler = new NestedScrollListener() {

        @Override
        public View findScrollTarget(View child, View oldChild, int direction) {
            return null;
        }

        @Override
        public boolean onChildRectRequested(int direction, Rect relativeRect) {
            return false;
        }
    };

    @Override
    public void showItems(List<FileNode> items) {
        // Relies on categoryAdapter, which setupCategoryList creates in onCreateView.
        categoryAdapter.updateItems(items);
    }

    @Override
    public void onViewsCleared() {
    }

    @Override
    public void onSelectionReset() {
        // Reloads the grid content when the selection is reset, but only once a presenter has been
        // set.
        if (presenter != null) presenter.load();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate rather than onCreateView, so broadcasts can arrive before the
        // view and adapter exist, which is why onReceive checks the adapter.
        fileChangeReceiver = new FileChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("INTENT_ACTION_LOCAL_NAVIGATION_REFRESH");
        intentFilter.addAction("ACTION_FILE_CHANGE");
        LocalBroadcasts.register(fileChangeReceiver, intentFilter);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // All five buttons share one horizontal focus drawable.
        FocusHelper.applyFocus(view, hasFocus, new FocusCallback.Builder()
                .setFocusDrawable(getResources().getDrawable(R.drawable.file_home_horizontal_entry_focus), true)
                .build()
        );
        if (hasFocus) {
            // Clearing focusReset tells customFocusHandler to read lastFocusedId as a view id the
            // next time it restores focus.
            focusReset = false;
            lastFocusedId = view.getId();
        }
    }

    public BaseFocusAdapter.OnBindListener itemBindListener = new BaseFocusAdapter.OnBindListener() {
        @Override
        public void onBind(RecyclerView.ViewHolder holder, final int position) {
            // Each listener reads the item's FileNode from the view tag when the event fires, so
            // it follows whatever node the adapter last bound to that view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileNode node = (FileNode) v.getTag();
                    // Section titles and storage header items do not navigate, and clicking them
                    // does nothing.
                    if (node instanceof SectionTitleItem || node instanceof StorageHomeItem)
                        return;
                    fileOpener.setSelected(node, true);
                    selectItem(node);
                    // Only directory items (type 1) and category items (type 3) are logged, each
                    // under its own event with the value of getName2.
                    if (node.getViewType() == 1) {
                        UsageStats.phoenixHomeDir(node.getName2());
                    } else if (node.getViewType() == 3) {
                        UsageStats.phoneHomeCategory(node.getName2());
                    }
                }
            });
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // position is the one captured at bind time, and it becomes the index
                        // customFocusHandler restores to while focusReset is true.
                        focusReset = true;
                        lastFocusedId = position;
                    }

                    FileNode node = (FileNode) v.getTag();
                    // Types 2 and 1 get a removable or plain directory focus frame on the whole
                    // item, while types outside 1 to 3 get no focus drawable at all.
                    if (node.getViewType() == 2) {
                        FocusHelper.applyFocus(v, hasFocus, new FocusCallback.Builder()
                                .setFocusDrawable(v.getContext().getResources().getDrawable(R.drawable.file_home_dir_removable_focus), false)
                                .build()
                        );
                    } else if (node.getViewType() == 1) {
                        FocusHelper.applyFocus(v, hasFocus, new FocusCallback.Builder()
                                .setFocusDrawable(v.getContext().getResources().getDrawable(R.drawable.file_home_dir_focus), false)
                                .build()
                        );
                    } else if (node.getViewType() == 3) {
                        Drawable drawable;
                        // For category items getDepth picks the icon's focus drawable; only depths
                        // 1, 2, 3, 5 and 6 are mapped, and any other depth throws whenever the
                        // item gains or loses focus.
                        switch (node.getDepth()) {
                            case 1:
                                drawable = v.getContext().getResources().getDrawable(R.drawable.file_home_photo_focus);
                                break;
                            case 2:
                                drawable = v.getContext().getResources().getDrawable(R.drawable.file_home_music_focus);
                                break;
                            case 3:
                                drawable = v.getContext().getResources().getDrawable(R.drawable.file_home_video_focus);
                                break;
                            case 5:
                                drawable = v.getContext().getResources().getDrawable(R.drawable.file_home_doc_focus);
                                break;
                            case 6:
                                drawable = v.getContext().getResources().getDrawable(R.drawable.file_home_apk_focus);
                                break;
                            default:
                                throw new RuntimeException(
                                        "invalid category type : " + node.getDepth());
                        }

                        // The drawable goes on the category icon child view instead of the whole
                        // item.
                        FocusHelper.applyFocus(v, hasFocus, new FocusCallback.Builder()
                                .setTargetView(v.findViewById(R.id.file_home_category_icon))
                                .setFocusDrawable(drawable, false)
                                .build());
                    }
                }
            });
        }
    };

    @Override
    public void onSelectionChanged(int position) {

    }

    public class FileChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A file-change broadcast redraws only the first item of view type 4 in place, while
            // the only other registered action, the navigation refresh, reloads the whole list
            // through the presenter.
            if (intent.getAction().equals("ACTION_FILE_CHANGE")) {
                if (categoryAdapter == null) return;
                List<FileNode> list = categoryAdapter.getItems();
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getViewType() == 4) {
                        // Only that position is rebound, and because change animations were turned
                        // off in setupCategoryList it redraws without a cross-fade.
                        categoryAdapter.notifyItemChanged(i);
                        break;
                    }
                }
            } else {
                presenter.load();
            }
        }
    }
}
