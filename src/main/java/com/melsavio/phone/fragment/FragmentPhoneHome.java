/*
 * Runs the phone home screen: four grids (folders, categories, shared files, recent files) inside
 * a slow-scrolling container with pull-to-refresh. onAttach takes the file list, selector and
 * controller from a ControllerProvider host, and onCreate subscribes to two event-bus streams.
 * onCreateView inflates and binds the layout, starts a media scan and refresh, builds the grids
 * over the four backing lists and registers a local refresh receiver. ListUpdateEvent fills those
 * lists, RecentEvent drives scrolling and the recent empty view, and uiHandler messages reload
 * recent data. Clicks either open items or, in selection mode, toggle recent files; onDestroy
 * cancels the subscriptions and the receiver.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melsavio.filemanager.R;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.core.ProxyViewHolderFactory;
import com.melsavio.phone.receivers.ReceiverPhoneHomeRefresh;
import com.melsavio.phone.views.PRecyclerView;
import com.melsavio.phone.views.SlowScrollView;

import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.shortcut.QuickAccessPaths;
import app.ui.NumberBitmaps;
import app.ui.Refresher;
import app.util.DeviceUtils;
import app.util.Logger2;
import app.util.MediaScanner;
import app.util.MimeTypeHelper;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.UsageStats;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.home.list.HomeListLoader;
import app.event.EventBus;
import app.broadcast.LocalBroadcasts;
import ui.adapter.ClickableListAdapter;
import ui.adapter.ClickableListAdapterThree;
import ui.adapter.ClickableListAdapterTwo;
import ui.adapter.RecentFileAdapter;
import listener.ItemClickListener;
import listener.ItemLongClickListener;
import app.event.ListUpdateEvent;
import app.event.RecentEvent;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class FragmentPhoneHome extends Fragment implements
        ItemClickListener, ActionFragment.Callback, SwipeRefreshLayout.OnRefreshListener,
        ItemLongClickListener {

    /**
     * Null until onCreateView assigns it, yet handler messages and event callbacks read it for
     * preferences and toasts.
     */
    public Context context;

    public GridLayoutManager dirsLayoutManager;//显示文件/文件夹
    public ClickableListAdapterTwo dirsAdapter;
    public ClickableListAdapter categoryAdapter;
    public RecentFileAdapter recentFilesAdapter;
    public ClickableListAdapterThree fileShareAdapter;
    public GridLayoutManager categoryLayoutManager;
    public GridLayoutManager recentFilesLayoutManager;
    public GridLayoutManager fileShareLayoutManager;
    public View rootView;
    /**
     * Set only through setActionCallback; clicks, refresh and exitSelectionMode dereference it,
     * and the recent adapter is built with it, so the host must call setActionCallback before
     * onCreateView.
     */
    public ActionHandler selectionModel;
    /**
     * Filled in onAttach only when the host implements ControllerProvider; otherwise it stays
     * null.
     */
    public SelectionModel selectionController;
    public Unbinder unbinder;
    public MenuActionHandler fileActionHandler;
    public Handler uiHandler;
    @BindView(R.id.home_page_recycler_dirs)
    public PRecyclerView mHomePageRecyclerDirs;
    @BindView(R.id.home_page_recycler_category)
    public PRecyclerView mHomePageRecyclerCategory;
    @BindView(R.id.home_page_recycler_file_share)
    public PRecyclerView mHomePageRecyclerFileShare;
    @BindView(R.id.home_page_recycler_recent_files)
    public PRecyclerView mHomePageRecyclerRecentFiles;
    @BindView(R.id.phone_home_scroll_container)
    public SlowScrollView mPhoneHomeScrollContainer;
    @BindView(R.id.phone_home_refresh_container)
    public SwipeRefreshLayout mPhoneHomeRefreshContainer;
    @BindView(R.id.phone_home_recent_empty_view)
    public RelativeLayout mPhoneHomeRecentEmptyView;
    @BindView(R.id.bannerContainer)
    public FrameLayout mBannerContainer;

    public static FragmentPhoneHome newInstance() {

        Bundle args = new Bundle();
        args.putString("type", "FragmentPhoneHome");
        FragmentPhoneHome fragment = new FragmentPhoneHome();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentPhoneHome() {
        // Handler() with no Looper binds to the looper of the constructing thread, normally the
        // main thread. It handles three message codes: 83462347 pushes the recent settings to
        // homePresenter, 1001012 reloads recent files into the adapter, and 222 scrolls the
        // container.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Read on every message, falling back to the resource default, so a changed
                // setting applies on the next message without rebuilding anything.
                long timePeriod = PreferenceStore.getLong2(context, "phone_home_recent_file_time",
                        ResourceUtils.getInteger2(R.integer
                                .default_recent_file_list_time));
                switch (msg.what) {
                    case 83462347:
                        homePresenter.updateRecentSettings(timePeriod, PreferenceStore.getBooleanDefault(context,
                                "phone_home_recent_file_switch"), ResourceUtils.getInteger2
                                (R.integer.recent_number_count));
                        break;
                    case 1001012:
                        // Only a HomeListLoader selection can supply recent files; any other
                        // selection leaves the adapter untouched.
                        if (homePresenter.getSelectedItem() instanceof HomeListLoader) {
                            HomeListLoader homeListLoader = (HomeListLoader) homePresenter.getSelectedItem();

                            recentFilesAdapter.setItems(homeListLoader.loadRecentFiles(timePeriod,
                                    ResourceUtils.getInteger2(R.integer.recent_number_count), PreferenceStore.getBooleanDefault
                                            (context, "phone_home_recent_file_switch")));
                            recentFilesAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 222:
                        // Uses the heights stored by RecentEvent 222: with grids of 200, 300, 400
                        // and 600 px and two last rows of 120 px each, it scrolls to y = 1500 -
                        // 240 = 1260 with duration argument 750.
                        mPhoneHomeScrollContainer.scrollToSlowly(0, recentTotalHeight - recentVisibleHeight, 750);
                        break;
                }
            }
        };
    }

    public final void loadRecentFiles() {

        // Rebuilds recentFileList from the shared file list, keeping only nodes whose child count
        // is 5 or 6. When the recent-file switch is off, nothing is added and the list ends up
        // empty.
        List<FileNode> items = selectionController.getItems();
        recentFileList.clear();
        for (FileNode nodeItem : items) {
            if (PreferenceStore.getBooleanDefault(context, "phone_home_recent_file_switch")) {

                if (nodeItem.getChildCount() == 5 || nodeItem.getChildCount() == 6) {
                    recentFileList.add(nodeItem);
                }

            }

        }


    }

    public void setActionCallback(ActionHandler actionHandler) {
        this.selectionModel = actionHandler;
    }

    @Override
    public void onSelectionChanged(int selectionCount) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement ControllerProvider leaves selectionController,
        // homePresenter and fileActionHandler null, and later clicks and messages need them, so
        // the host must implement it.
        if (context instanceof ControllerProvider) {
            ControllerProvider provider = (ControllerProvider) context;
            selectionController = provider.getFileList();
            homePresenter = provider.getSelector();
            fileActionHandler = provider.getController();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriptions start before any view exists and outlive onDestroyView, which is why their
        // callbacks check for unbound views and missing adapters.
        subscribeRecentEvents();
        subscribeListUpdates();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.phone_home_page, container, false);
        context = getContext();
        // Needs only context, so it can run before binding; applyFontScale likewise.
        initFileManager();
        applyFontScale();
        // Binding must come before initRecyclers and setOnRefreshListener, which both use the
        // bound view fields.
        unbinder = ButterKnife.bind(this, rootView);
        initRecyclers();
        registerRefreshReceiver();
        mPhoneHomeRefreshContainer.setOnRefreshListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (recentSubscription != null && !recentSubscription.isUnsubscribed()) {
            recentSubscription.unsubscribe();
        }
        if (dirsSubscription != null && !dirsSubscription.isUnsubscribed()) {
            dirsSubscription.unsubscribe();
        }
        unregisterRefreshReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Nulls every bound view field; later callbacks must treat those fields as possibly
            // null.
            unbinder.unbind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        boolean visible = getUserVisibleHint();
        if (visible) {
            onVisibleChanged(false, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean visible = getUserVisibleHint();
        if (visible) {
            onVisibleChanged(false, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before the fragment is resumed the hint is dropped here; onResume re-reads it instead.
        if (isResumed()) {
            onVisibleChanged(isVisibleToUser, true);
        }
    }

    public void onVisibleChanged(boolean isVisible, boolean fromSetUserVisible) {
    }

    public void onRecentVisibilityChanged(boolean isRecent, int num) {
        // Settings are pushed only while a pull-to-refresh is in progress and the selector holds a
        // HomeListLoader.
        if (!(homePresenter.getSelectedItem() instanceof HomeListLoader)) {
            return;
        }
        if (isRecent) {
            if (mPhoneHomeRefreshContainer.isRefreshing()) {
                uiHandler.sendEmptyMessage(83462347);
            }
        }

    }

    public final void applyFontScale() {

        // Resolves a drawable by name, with a size suffix chosen by MimeTypeHelper, and preloads
        // it into NumberBitmaps for this context.
        NumberBitmaps.getInstance().loadPhoneBitmap(context, ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("capacity_font")));
    }

    public NodeManager homePresenter;
    public ReceiverPhoneHomeRefresh refreshReceiver;
    public List<FileNode> dirsList = new ArrayList<>();
    public List<FileNode> categoryList = new ArrayList<>();
    public List<FileNode> fileShareList = new ArrayList<>();
    public List<FileNode> recentFileList = new ArrayList<>();
    public Subscription recentSubscription;
    public Subscription dirsSubscription;
    public int recentTotalHeight;
    public int recentVisibleHeight;


    public void registerRefreshReceiver() {
        // Unregisters any earlier receiver first, so a second onCreateView replaces the
        // registration instead of adding one.
        if (refreshReceiver != null) {
            unregisterRefreshReceiver();
        }
        refreshReceiver = new ReceiverPhoneHomeRefresh(this);
        LocalBroadcasts.register(refreshReceiver, ReceiverPhoneHomeRefresh.createIntentFilter());
    }

    public void unregisterRefreshReceiver() {
        LocalBroadcasts.unregister(refreshReceiver);
    }

    public final void subscribeRecentEvents() {


        // observeOn moves delivery to the main thread because every case touches views or
        // adapters. Codes: 111 scrolls to the top, 222 reloads recent files and scrolls to them,
        // 444 shows the empty view, 333 clears the recent list.
        recentSubscription = EventBus.getInstance()
                .observePrimary(RecentEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RecentEvent>() {
                    @Override
                    public void call(RecentEvent event) {
                        if (mPhoneHomeScrollContainer == null) {
                            return;
                        }
                        switch (event.type) {
                            case 111:
                                mPhoneHomeScrollContainer.scrollToSlowly(0, 0, 750);
                                break;
                            case 222:

                                loadRecentFiles();
                                // The total height of all four grids is the scroll extent the
                                // handler works against.
                                recentTotalHeight = mHomePageRecyclerDirs.getHeight() + mHomePageRecyclerCategory
                                        .getHeight() + mHomePageRecyclerFileShare.getHeight() + mHomePageRecyclerRecentFiles.getHeight();
                                int lastVisible = recentFilesLayoutManager.findLastVisibleItemPosition();
                                View lastView = recentFilesLayoutManager.findViewByPosition(lastVisible);
                                View previousView = recentFilesLayoutManager.findViewByPosition(lastVisible - 1);
                                // Height of the last visible recent row and the row before it; a
                                // row that is not laid out counts as 0, so with one row visible
                                // only its height is used.
                                recentVisibleHeight = (lastView != null ? lastView.getHeight() : 0)
                                        + (previousView != null ? previousView.getHeight() : 0);
                                recentFilesAdapter.setItems(recentFileList);
                                recentFilesAdapter.notifyDataSetChanged();
                                // Posting instead of scrolling directly lets the adapter change
                                // queued just above be handled before the scroll runs.
                                uiHandler.sendEmptyMessageDelayed(222, 0);
                                break;
                            case 444:
                                mPhoneHomeRecentEmptyView.setVisibility(View.VISIBLE);
                                // Leaves selection mode so that no selection stays on files that
                                // are no longer listed.
                                exitSelectionMode();
                                break;
                            case 333:
                                exitSelectionMode();
                                recentFilesAdapter.setItems(new ArrayList<FileNode>());
                                mPhoneHomeRecentEmptyView.setVisibility(View.GONE);
                                recentFilesAdapter.notifyDataSetChanged();
                                break;
                        }
                    }
                });
    }

    public void subscribeListUpdates() {

        // The type picks the target list: 1 folders, 2 categories, 3 recent files, 4 shared files;
        // other types are ignored. Lists are filled even before the adapters exist, because the
        // init methods build the adapters over these same lists.
        dirsSubscription = EventBus.getInstance()
                .observeSecondary(ListUpdateEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ListUpdateEvent>() {
                    @Override
                    public void call(ListUpdateEvent event) {

                        switch (event.type) {
                            case 1:
                                dirsList.clear();
                                dirsList.addAll(event.items);
                                if (dirsAdapter != null) {
                                    dirsAdapter.notifyDataSetChanged();
                                }
                                break;
                            case 2:
                                categoryList.clear();
                                categoryList.addAll(event.items);
                                if (categoryAdapter != null) {
                                    categoryAdapter.notifyDataSetChanged();
                                }
                                break;
                            case 3:
                                recentFileList.clear();
                                recentFileList.addAll(event.items);
                                // The list is updated even when views are unbound; the adapter and
                                // empty view are refreshed only when both exist.
                                if (recentFilesAdapter == null || mPhoneHomeRecentEmptyView == null) {
                                    break;
                                }
                                recentFilesAdapter.notifyDataSetChanged();
                                // The empty view appears only for an empty result with the recent
                                // switch on; zero items with the switch off hides it.
                                if (event.items.size() <= 0 && PreferenceStore.getBooleanDefault(context, "phone_home_recent_file_switch")) {
                                    mPhoneHomeRecentEmptyView.setVisibility(View.VISIBLE);
                                } else {
                                    mPhoneHomeRecentEmptyView.setVisibility(View.GONE);
                                }
                                break;
                            case 4:
                                fileShareList.clear();
                                fileShareList.addAll(event.items);
                                if (fileShareAdapter != null) {
                                    fileShareAdapter.notifyDataSetChanged();
                                }
                                break;
                            default:
                                break;

                        }
                    }
                });
    }

    @Override
    public void onSelectionReset() {
        // Re-points every adapter at its backing list, undoing replacements made by
        // refreshDirsAdapter or the handler's recent reload.
        if (selectionController != null) {
            dirsAdapter.setItems(dirsList);
            categoryAdapter.setItems(categoryList);
            fileShareAdapter.setItems(fileShareList);
            recentFilesAdapter.setItems(recentFileList);

        }
        if (dirsAdapter != null) {
            dirsAdapter.notifyDataSetChanged();
        }
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        if (fileShareAdapter != null) {
            fileShareAdapter.notifyDataSetChanged();
        }
        if (recentFilesAdapter != null) {
            recentFilesAdapter.notifyDataSetChanged();
        }

        // The spinner started by onRefresh stops only once the shared list has items, so a scan
        // that finds nothing leaves it spinning.
        if (selectionController != null && !selectionController.isNoItems()) {
            if (mPhoneHomeRefreshContainer != null)
                mPhoneHomeRefreshContainer.setRefreshing(false);

        }


    }

    public final void initDirsRecycler() {
        // Column count comes from a resource, so the folder grid width varies by device
        // configuration.
        dirsLayoutManager = new GridLayoutManager(context, ResourceUtils.getInteger2(R.integer.dirs_item_numbers), GridLayoutManager.VERTICAL, false);
        mHomePageRecyclerDirs.setLayoutManager(dirsLayoutManager);
        dirsAdapter = new ClickableListAdapterTwo(dirsList, context);
        dirsAdapter.setClickListener(this);
        mHomePageRecyclerDirs.setAdapter(dirsAdapter);
        mHomePageRecyclerDirs.setNestedScrollingEnabled(false);
        mHomePageRecyclerDirs.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public final void initCategoryRecycler() {

        categoryLayoutManager = new GridLayoutManager(context, ResourceUtils.getInteger2(R.integer.category_item_numbers), GridLayoutManager.VERTICAL, false);
        mHomePageRecyclerCategory.setLayoutManager(categoryLayoutManager);
        // Fills the default categories only on the first build, so a view recreation keeps the
        // items already there. Id 7 becomes a folder over QuickAccessPaths.pathGroups; every other
        // id becomes a plain category entry.
        if (categoryList != null && categoryList.size() == 0) {
            for (int id : QuickAccessPaths.categoryIds) {
                if (id == 7) {
                    categoryList.add(new ProxyCategoryFolder(id, 0, QuickAccessPaths.pathGroups, false));
                } else {
                    categoryList.add(new CategoryIndexItem(id, 0, false));
                }
            }
        }
        categoryAdapter = new ClickableListAdapter(categoryList, context);
        categoryAdapter.setClickListener(this);
        mHomePageRecyclerCategory.setAdapter(categoryAdapter);
        mHomePageRecyclerCategory.setNestedScrollingEnabled(false);
        mHomePageRecyclerCategory.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public final void exitSelectionMode() {
        // Menus are hidden only when selection is active; otherwise nothing happens.
        if (selectionModel.isActive()) {
            selectionModel.hideAllMenus();
        }
    }

    public final void initRecentFilesRecycler() {

        recentFilesLayoutManager = new GridLayoutManager(context, ResourceUtils.getInteger2(R.integer.recent_file_item_numbers), GridLayoutManager.VERTICAL, false);
        mHomePageRecyclerRecentFiles.setLayoutManager(recentFilesLayoutManager);
        // Gets selectionModel at construction, so setActionCallback must already have run.
        recentFilesAdapter = new RecentFileAdapter(recentFileList, context, selectionModel);
        recentFilesAdapter.setClickListener(this);
        recentFilesAdapter.setLongClickListener(this);
        mHomePageRecyclerRecentFiles.setAdapter(recentFilesAdapter);
        mHomePageRecyclerRecentFiles.setNestedScrollingEnabled(false);
        mHomePageRecyclerRecentFiles.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    public final void initFileShareRecycler() {
        int[] arr = context.getResources().getIntArray(R.array.phone_home_row_number);
        // The span count is the least common multiple of the configured row counts, so each of
        // them divides the grid evenly: for {2, 3, 4} the grid has 12 spans, split as 6, 4 or 3
        // per item. The value is also stored under phone_recycler_view_row_numbers.
        final int lcm = DeviceUtils.lcmOf(arr);
        PreferenceStore.putInt(context, "phone_recycler_view_row_numbers", lcm);

        fileShareLayoutManager = new GridLayoutManager(context, lcm, GridLayoutManager.VERTICAL, false);
        fileShareLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads fileShareAdapter at layout time, not now; the field is assigned a few
                // lines below, before the adapter is attached.
                FileNode item = fileShareAdapter.getItems().get(position);
                return ProxyViewHolderFactory.getSpanCount(context, item);
            }
        });
        mHomePageRecyclerFileShare.setLayoutManager(fileShareLayoutManager);
        fileShareAdapter = new ClickableListAdapterThree(fileShareList, context);
        fileShareAdapter.setClickListener(this);
        mHomePageRecyclerFileShare.setAdapter(fileShareAdapter);
        mHomePageRecyclerFileShare.setNestedScrollingEnabled(false);
        mHomePageRecyclerFileShare.setOverScrollMode(View.OVER_SCROLL_NEVER);

    }

    public final void initRecyclers() {
        initDirsRecycler();
        initCategoryRecycler();
        initRecentFilesRecycler();
        initFileShareRecycler();
    }

    public void refreshDirsAdapter() {
        // Replaces the folder adapter's items with a fresh load of local folders; onSelectionReset
        // later points it back at dirsList.
        if (homePresenter.getSelectedItem() instanceof HomeListLoader) {
            HomeListLoader homeListLoader = (HomeListLoader) homePresenter.getSelectedItem();
            dirsAdapter.setItems(homeListLoader.loadLocalFolders());
            dirsAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Shows the spinner, leaves selection mode and starts a rescan; onSelectionReset stops the
     * spinner.
     */
    @Override
    public void onRefresh() {
        mPhoneHomeRefreshContainer.setRefreshing(true);
        if (selectionModel.isActive()) {
            selectionModel.hideAllMenus();
        }
        // Starts the same scan and refresh as onCreateView.
        initFileManager();
    }

    public final void onItemClick(int position, int id) {
        FileNode item = null;
        // id names the grid and row kind: 0 and 7 are folders, 1 categories, 2 and 3 shared files,
        // 5 and 6 recent files, 4 a scroll request. Only folder and category clicks are counted in
        // UsageStats.
        switch (id) {
            case 0:
            case 7:
                item = dirsAdapter.getItems().get(position);
                UsageStats.phoneHomeFileClick(item);
                break;
            case 2:
            case 3:
                item = fileShareAdapter.getItems().get(position);
                break;
            case 1:
                item = categoryAdapter.getItems().get(position);
                UsageStats.phoneHomeFileClick(item);
                break;
            case 4:
                // Scrolls so the bottom of the shared-files grid, minus its last visible row,
                // reaches the top: a category grid at y 200 with 300 px height, a share grid of
                // 400 px and a last row of 100 px give y = 800.
                mPhoneHomeScrollContainer.scrollToSlowly(0, (int) (mHomePageRecyclerCategory.getY() + mHomePageRecyclerCategory
                        .getHeight() + mHomePageRecyclerFileShare.getHeight() - fileShareLayoutManager.findViewByPosition
                        (fileShareLayoutManager.findLastVisibleItemPosition()).getHeight()), 750);
                break;
            case 5:
                UsageStats.phoneHomeCategory(UsageStats.recentFilesEvent);
                item = recentFilesAdapter.getItems().get(position);
                selectionController.select(item);
                // Text and image files go to preview after being selected; every other recent file
                // is opened through the controller. The case then returns without the generic open
                // below.
                if (recentFilesAdapter.getItems().get(position).getIconType() != MimeTypeHelper.MimeCategory.COMMONTEXT && recentFilesAdapter.getItems().get(position).getIconType() != MimeTypeHelper.MimeCategory.IMAGE) {
                    fileActionHandler.openItem(item);
                } else {
                    fileActionHandler.preview();
                }
                return;
            case 6:
                item = recentFilesAdapter.getItems().get(position);
                break;

        }

        // Case 4 and unknown ids leave item null, so nothing is opened.
        if (item == null) {
            return;
        }

        // Failures while opening are logged and swallowed, so one bad item does not stop the click
        // handler.
        try {
            item.open(getActivity(), homePresenter);
        } catch (Exception exception) {
            Logger2.info("onAppItemClick", "Exceiption:" + exception);
        }
    }

    public final void initFileManager() {
        MediaScanner.getInstance().startScan();
        Refresher.refresh(context);
    }

    @Override
    public void onItemClick(View view, int position, int id) {
        // Outside selection mode every click opens. In selection mode a recent-file click toggles
        // its selection, a scroll request scrolls, and any other click first leaves selection mode
        // and then opens.
        if (!selectionModel.isEnabled()) {
            onItemClick(position, id);
        } else {
            if (id == 5) {
                List<FileNode> list = recentFilesAdapter.getItems();
                selectionController.toggleItem(list.get(position));
                recentFilesAdapter.notifyDataSetChanged();
            } else if (id == 4) {
                onItemClick(position, id);
            } else {
                selectionModel.hideAllMenus();
                onItemClick(position, id);
            }
        }
    }

    @Override
    public boolean onItemLongClick(View view, int position, int id) {
        // Starts selection from a recent-file long press only when selection is inactive. An empty
        // shared list shows a loading toast instead, and both branches consume the event. When
        // selection is already active it returns false and the event goes on.
        if (!selectionModel.isActive()) {

            if (selectionController.isEmpty()) {
                Toast.makeText(context, R.string.recent_file_loading_tips, Toast.LENGTH_SHORT).show();
                return true;
            }
            selectionModel.onDestroy2();
            List<FileNode> list = recentFilesAdapter.getItems();
            selectionController.select(list.get(position));
            recentFilesAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }
}
