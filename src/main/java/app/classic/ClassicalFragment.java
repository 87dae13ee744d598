/*
 * Hosts the classic browsing screen, with a tool bar, a navigation pane, crumbs, a status bar and
 * a seven-page pager of list fragments that all share one SelectionController. Navigation runs
 * through showItem, setCurrentItem and navigateWithSelection, which move currentNode into
 * previousNode and take one of three routes: they start a SearchTask for VirtualChildFile nodes,
 * resume the shared finder for network roots, or load the directory through CachedFileOpener.
 * Results come back through onTargetChosen, which drops any result whose target no longer equals
 * currentNode. The view mode is picked per node from a ViewTypeDao override or the tool bar's
 * stored type, and it selects the pager page. The three pending flags choose which button set the
 * status bar shows, and a non-zero actionType turns the confirm bar into a way of returning a file
 * or directory to the calling activity.
 */
package app.classic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.fragments.FragmentFileShareRoot;
import com.melsavio.filemanager.fragments.FragmentSmbRoot;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.receivers.LocalReceiverRefresh;
import com.melsavio.filemanager.receivers.ReceiverConnectionChange;
import com.melsavio.filemanager.receivers.ReceiverMediaStates;
import com.melsavio.filemanager.receivers.ReceiverRefresh;
import com.melsavio.filemanager.views.Crumb;
import com.melsavio.filemanager.views.FilterClickLayout;
import com.melsavio.filemanager.views.ToolBarView;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.fragment.ActionFragment;

import app.dialog.ConnectDialog;
import app.media.AppException;
import app.error.ErrorInfo;
import app.util.BrowseHistory;
import app.util.DeviceUtils;
import app.util.FileChangeObserver;
import app.util.FileUtils;
import app.util.Logger2;
import app.util.MediaScanner;
import app.util.MediaUriHelper;
import app.device.NetworkUtils;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.UsageStats;
import app.util.UserPaidState;
import app.util.ErrorHandler;
import app.launcher.DesktopFragment;
import app.launcher.LauncherFragment;
import app.thumb.ThumbnailCache;
import app.db.ViewTypeDao;
import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.DocumentTreeFile;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.desktop2.FileShareFolder;
import app.desktop2.HomeFolder;
import app.desktop2.VirtualChildFile;
import app.browse.GarraDexFinder;
import app.event.EventBus;
import app.event.RefreshEvent;
import app.home.list.HomeListLoader;
import app.home.list.NetworkHomeItem;
import home.item.HomeItemsProvider;
import app.ui.adapter.FragmentListPagerAdapter;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.GestureListener;
import app.ui.callbacks.ItemCounter;
import app.ui.callbacks.PathDialogListener;
import app.ui.callbacks.PathListener;
import app.ui.callbacks.SearchCallbacks;
import app.tasks.CachedFileOpener;
import app.tasks.IntentLauncher;
import app.task.OpenPathTask;
import app.task.SearchTask;
import app.task.TempCleaner;
import app.broadcast.LocalBroadcasts;
import app.storage.StorageConfig;
import app.undo.UndoManager;
import app.model.BrowseEntry;
import app.model.ClickEvent;
import app.data.FileRepository;
import androidx.viewpager.widget.ViewPager;
import compat.PhoenixCompat;
import input.InputHandler;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 经典模式的主界面：管理导航栏、工具栏、面包屑、各种文件列表视图以及搜索结果。
 */
public class ClassicalFragment extends ActionFragment implements
        BrowserView, PathListener, ReceiverMediaStates.MediaListener, ToolBarView.ToolBarListener,
        SearchCallbacks, ItemCounter, View.OnClickListener, PathDialogListener, GarraDexFinder.FinderObserver,
        GestureListener {

    /**
     * 当前存活的实例数量，归零时清理缩略图缓存。
     */
    public static int instanceCount;

    /**
     * Message code for a directory change; watchDirectory removes any queued copy before posting
     * it again with a 1000 ms delay, so a burst of file events produces a single RefreshEvent.
     */
    private static final int MSG_DIR_CHANGE = 1001;

    /**
     * Static finder shared by every instance and assigned once in initSharedManager; it supplies
     * the SMB settings node and server list, resumes network searches and has its observer
     * detached when leaving the SMB root.
     */
    public static GarraDexFinder sharedNodeManager;

    /**
     * Child fragment manager that backs the pager adapter and adds the status bar and navigation
     * fragments in initFragments.
     */
    public FragmentManager childFragmentManager;

    /**
     * Navigation pane; it is null until initFragments runs, which is why the handler, goBack and
     * the refresh helpers check it before use.
     */
    public NavigationFragment navigationFragment;

    /**
     * Pager page 0, the column list view; it is also the rectangle listener of pageState and the
     * first file operator given to the status bar.
     */
    public ColumnListFragment listFragment;

    /**
     * Pager page 2, the simple list view.
     */
    public SimpleListFragment simpleListFragment;

    /**
     * Pager page 3, shown for HomeFolder nodes; showItem also sets it as the listener of every
     * HomeFolder it opens.
     */
    public StorageCategoryFragment homeFragment;

    /**
     * Pager page 4, a grid with dragging disabled and a wider column width, used for category
     * nodes whose depth is in DB_CATEGORY_TYPES.
     */
    public GridContentFragment bigGridFragment;

    /**
     * Pager page 5, shown for FileShareFolder nodes.
     */
    public FragmentFileShareRoot fileShareFragment;

    /**
     * Pager page 6, shown for NetworkHomeItem nodes; unlike the other pages it is built with
     * newInstance and is not handed pageState in initFragments.
     */
    public FragmentSmbRoot smbFragment;

    /**
     * Pager whose page indices follow the order in which initFragments adds the fragments: 0 list,
     * 1 grid, 2 simple list, 3 home, 4 big grid, 5 file share, 6 SMB.
     */
    public ViewPager pager;

    /**
     * Divider under the crumb bar; it is hidden together with the crumb while search results are
     * shown and made visible again by updateCrumbs.
     */
    public View crumbLine;

    /**
     * Search result strip; updateSearchResultView makes it visible for VirtualChildFile nodes and
     * refreshNodeUi sets it to GONE for any other node.
     */
    public LinearLayout searchResultView;

    /**
     * 搜索结果栏上的取消/完成按钮。
     */
    public TextView searchButton;

    /**
     * Search in flight, or null when none is; onSearchMatch clears it when no queued search
     * follows, and navigating to a non-search node cancels and clears it.
     */
    public SearchTask searchTask;

    /**
     * Search waiting for the running one to stop: navigateWithSelection cancels the current task
     * and parks the new one here, and onSearchMatch then promotes it and starts it on the
     * executor.
     */
    public SearchTask pendingSearchTask;

    /**
     * Registered in registerConnectionReceiver and unregistered in cleanupResources during
     * onDestroy.
     */
    public ReceiverConnectionChange connectionReceiver;

    /**
     * 是否把当前跳转记录到浏览历史。
     */
    public boolean saveHistory;

    /**
     * Observer for the currently shown local directory; watchDirectory stops and replaces it on
     * each directory change, and onDestroy stops it.
     */
    public FileChangeObserver fileObserver;

    /**
     * Subscription created in onCreate by subscribeRefreshEvents and released in onDestroy.
     */
    public Subscription busSubscription;

    /**
     * Pager page 1, the normal grid view.
     */
    public GridContentFragment gridFragment;

    /**
     * 当前显示的文件列表视图。
     */
    public FileListFragment currentFragment;

    /**
     * Selection and drag state shared by the list fragments; its dragging flag decides whether an
     * empty grid shows the moving form of the loading state in refreshListState.
     */
    public SelectionController pageState;

    /**
     * 界面的用途：0 为普通浏览，其余为供外部应用选择文件或目录。
     */
    public int actionType;

    /**
     * The three pending flags pick the status bar buttons: onResumeView in browse mode sets this
     * one (edit buttons), cancelPending sets pendingPanel (option buttons) and showPendingPanel
     * sets pendingRefresh (recycle buttons); each of these clears the other two flags, and
     * onAttach resets whichever flags are set.
     */
    public boolean pendingResume;

    public boolean pendingPanel;

    public boolean pendingRefresh;

    /**
     * Written by setProgress and reset to -1 on every onAttach.
     */
    public int pendingIndex;

    /**
     * Created in initFragments and attached to the status_bar container; each show method rebinds
     * its file operator to the fragment that becomes current.
     */
    public StatusBarFragment statusBar;

    /**
     * Built in initToolBar; most view switches write the view type and select mode back to it, so
     * it has to exist before any node is shown.
     */
    public ToolBarView toolBar;

    /**
     * Crumb bar; its listener is this fragment, so crumb taps arrive through the PathListener
     * callbacks.
     */
    public Crumb crumb;

    /**
     * Registered together with localRefreshReceiver in registerReceivers and released in
     * unregisterReceivers.
     */
    public ReceiverRefresh refreshReceiver;

    public LocalReceiverRefresh localRefreshReceiver;

    /**
     * 启动时要打开的路径。
     */
    public String savedPath;

    /**
     * 定时清理任务使用的计时器。
     */
    public final Timer refreshTimer = new Timer();

    /**
     * 执行搜索任务的线程池。
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * 当前显示的文件节点。
     */
    public FileNode currentNode = null;

    /**
     * 上一次显示的文件节点。
     */
    public FileNode previousNode = null;

    /**
     * 当前节点的上级节点，用于“向上”按钮。
     */
    public FileNode parentNode = null;

    /**
     * 加载完成后需要重新选中的文件名。
     */
    public ArrayList<String> selectedNames = new ArrayList<String>();

    /**
     * 导航栏的宽度。
     */
    public int navigationWidth = 0;

    public Set<String> pathSet = new HashSet<>();

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 comes from the startup thread in initializeFromIntent and from
                // handleViewIntent; a null obj means no start node could be resolved.
                case 1: {
                    final FileNode node = (FileNode) msg.obj;
                    if (node != null) {
                        // The node is marked refreshing and opened with history recording turned
                        // on.
                        node.setRefreshing(true);
                        showItem(node, true);
                    } else if (navigationFragment != null) {
                        // With empty history the first collection entry is opened; otherwise the
                        // latest history entry is restored.
                        if (actionManager.isEmpty()) {
                            navigationFragment.jumpToCollectionFirst();
                        } else {
                            restoreLatestNode();
                        }
                    }
                    break;
                }
                case 2: {
                    // The reload is skipped while the current fragment reports a selection, so a
                    // reload does not replace the list the user is acting on.
                    if (!currentFragment.hasSelection2()) {
                        setCurrentItem(currentNode);
                    }
                    break;
                }
                case MSG_DIR_CHANGE: {
                    // The event is posted to the bus, not handled here, so that
                    // subscribeRefreshEvents applies the same selection check on the main thread.
                    EventBus.getInstance().postToPrimary(new RefreshEvent());
                    break;
                }
            }
        }
    };

    /**
     * 获取当前目录应使用的视图模式名称。
     */
    public String getViewModeName() {
        // The per-directory override from ViewTypeDao wins (1 grid, 2 list, 3 simple list); any
        // other stored value keeps the type the tool bar read for the current view key.
        // currentNode must be non-null here.
        int configType = ViewTypeDao.getInstance(getHostActivity()).getType(currentNode.getKey());
        ToolBarView.ViewType type = toolBar.readViewType(getCurrentViewKey());
        switch (configType) {
            case 1:
                type = ToolBarView.ViewType.GRID;
                break;
            case 2:
                type = ToolBarView.ViewType.LIST;
                break;
            case 3:
                type = ToolBarView.ViewType.SIMPLE_LIST;
                break;
        }
        return type.toString();
    }

    /**
     * 切换到简单列表视图。
     */
    @Override
    public void setSearchEnabled(boolean refresh, boolean save) {
        // Calling this while the page is already shown changes nothing, so it neither saves the
        // mode again nor notifies the list.
        if (currentFragment instanceof SimpleListFragment) {
            return;
        }
        // Page 2 is the simple list in the order built by initFragments; passing false switches
        // pages without smooth scrolling.
        pager.setCurrentItem(2, false);
        currentFragment = simpleListFragment;
        currentFragment.setExtraPanel(statusBar);
        statusBar.setFileOperator(simpleListFragment);
        // The tool bar stores the type under the current view key, so a later readViewType for
        // that key returns SIMPLE_LIST.
        toolBar.setViewType(ToolBarView.ViewType.SIMPLE_LIST, getCurrentViewKey());
        toolBar.setSelectMode(currentFragment.isDragEnabled(), currentFragment.isListDirty());
        if (refresh) {
            currentFragment.notifyListChanged();
        }
        // The mode is written for this directory only when save is true; applyViewMode passes
        // false, so restoring a mode never writes it back.
        saveViewMode(save, 3);
    }

    @Override
    public void goForward() {
        // forward() returns null at the newest entry, and then nothing changes.
        BrowseHistory.HistoryEntry item = actionManager.forward();
        if (item != null) {
            navigationFragment.showNavItem(item.tab);
            toolBar.updateNavButtons();
            // false stops this history step from being recorded a second time.
            showItem(item.page, false);
        }
    }

    @Override
    public void openMore() {
        // The home page has no more menu; otherwise a long click at position -1 is forwarded, with
        // the tool bar's more image as the anchor view.
        if (currentFragment instanceof StorageCategoryFragment) {
            return;
        }
        if (toolBar == null) return;
        currentFragment.onItemLongClick(0, 0, -1, toolBar.getMoreImageView());
    }

    /**
     * 切换到列表视图。
     */
    @Override
    public void setCategoryEnabled(boolean refresh, boolean save) {
        if (currentFragment instanceof ColumnListFragment) {
            return;
        }
        // Page 0 is the column list; it also needs applyColumnLayout, which the other view
        // switches do not call.
        pager.setCurrentItem(0, false);
        currentFragment = listFragment;
        currentFragment.setExtraPanel(statusBar);
        statusBar.setFileOperator(listFragment);
        toolBar.setViewType(ToolBarView.ViewType.LIST, getCurrentViewKey());
        toolBar.setSelectMode(currentFragment.isDragEnabled(), currentFragment.isListDirty());
        ColumnListFragment fragment = listFragment;
        fragment.applyColumnLayout();
        if (refresh) {
            currentFragment.notifyListChanged();
        }
        // Stores mode 2 for this directory when save is true.
        saveViewMode(save, 2);
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Point getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the metrics of the default display of the host activity's window manager, in
        // pixels.
        getHostActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Point size = new Point(dm.widthPixels, dm.heightPixels);
        return size;
    }

    /**
     * 处理搜索得到的结果。
     */
    @Override
    public void onSearchResults(List<FileNode> nodes, String inputName, int count) {
        // The list is replaced with the results, the title uses the unfinished wording, and the
        // status bar totals every node now in the fragment.
        currentFragment.setNodes(nodes);
        TextView title = (TextView) searchResultView.findViewById(R.id.search_result_content);
        title.setText(buildSearchResultText(inputName, String.valueOf(count), false));
        statusBar.updateStatus(FileUtils.getStorageStats(currentFragment.getAllNodes(), null));
    }

    @Override
    public void onLoadStart() {
        // The shared finder's finished state is reset at the start of each load.
        if (sharedNodeManager != null) {
            sharedNodeManager.resetFinished();
        }
    }

    /**
     * 获取保存视图模式时使用的键。
     */
    public String getCurrentViewKey() {
        // Priority: an AlbumNode gets the category key, then isPhoenixMode gets its own key, and
        // otherwise orientation decides; a landscape device showing an album therefore uses the
        // CATEGORY key.
        if (isCategoryView()) {
            return "VIEW:SHOW:TYPE:CATEGORY";
        }
        if (DeviceUtils.isPhoenixMode()) {
            return "VIEW:SHOW:TYPE:PHOENIXOS";
        }
        return portrait ? "VIEW:SHOW:TYPE:PORTRAIT" : "VIEW:SHOW:TYPE:LAND";
    }

    @Override
    public void onConfirm(boolean isName) {
        // dragging is set before the refresh, so an empty grid shows the moving loading state.
        pageState.dragging = true;
        refreshListState(pageState.nodes);
    }

    /**
     * 把选中的文件返回给调用方（GET_CONTENT）。
     */
    public void finishWithOpenResult() {
        try {
            // A null fragment throws into the catch below, so the error is shown and the activity
            // stays open.
            if (currentFragment == null) {
                throw new AppException(getHostActivity().getString(R.string.error_no_node_selected));
            }
            FileNode itemNode = currentFragment.getCurrentNode();
            Intent intent = new Intent();
            if (itemNode instanceof ProxyLocalFile) {
                // Only local files can be returned: the caller gets a media content URI with a
                // read grant, plus the raw URI under both path extras.
                intent.setData(MediaUriHelper.getMediaUri(itemNode,
                        FileManagerApplication.getInstance().getApplicationContext()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra("file_share_path", itemNode.getUri());
                intent.putExtra("ret_dir_path", itemNode.getUri());
            } else {
                // Any other node type aborts with an error, and no result is set.
                throw new AppException(ResourceUtils.getString3(R.string.error_cannot_open_smbfile));
            }
            // The result is set before finish so that the caller receives it.
            getHostActivity().setResult(Activity.RESULT_OK, intent);
            getHostActivity().finish();
        } catch (Exception e) {
            // Every failure in this method, including the null-fragment case, ends here and is
            // shown through ErrorHandler.
            ErrorInfo errorInfo = ErrorInfo.create(e, getString(R.string
                    .error_option_fail), 3);
            ErrorHandler.showError(getHostActivity(), errorInfo);
        }
    }

    /**
     * 把选中的多个文件返回给调用方。
     */
    public void shareSelection() {
        try {
            if (currentFragment == null) {
                throw new AppException(getHostActivity().getString(R.string.error_no_node_selected));
            }
            // Checked directories are skipped, and a single non-local checked file aborts the
            // whole result.
            List<FileNode> nodeList = currentFragment.getCheckedNodes();
            String[] multiMimeTypes = new String[nodeList.size()];
            if (nodeList.size() > 0) {
                boolean isMultiSelect = false;
                List<Uri> uriList = new ArrayList<>();
                List<String> paths = new ArrayList<>();
                for (int i = 0; i < nodeList.size(); i++) {
                    FileNode node = nodeList.get(i);
                    if (node.getDirectory()) continue;
                    if (node instanceof ProxyLocalFile) {
                        paths.add(node.getUri());
                        uriList.add(MediaUriHelper.getMediaUri(node,
                                FileManagerApplication.getInstance().getApplicationContext()));
                        // Slots in this array match positions in nodeList, not positions in
                        // uriList.
                        multiMimeTypes[i] = "*/*";
                    } else {
                        throw new AppException(ResourceUtils.getString3(R.string.error_cannot_open_smbfile));
                    }
                }
                // More than one URI selects SEND_MULTIPLE with ClipData; exactly one URI is set as
                // the intent data.
                if (uriList.size() > 1) {
                    isMultiSelect = true;
                }
                Intent intent = new Intent(isMultiSelect ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
                if (isMultiSelect) {
                    // The first URI seeds the ClipData and the loop adds the rest; with three URIs
                    // that is one constructor item plus two addItem calls.
                    ClipData clipData =
                            new ClipData(null,
                                    multiMimeTypes,
                                    new ClipData.Item(uriList.get(0)));
                    for (int index = 1; index < uriList.size(); index++) {
                        clipData.addItem(new ClipData.Item(uriList.get(index)));
                    }
                    intent.setClipData(clipData);
                } else {
                    intent.setData(uriList.get(0));
                }

                // The read grant flag is added only on API 24 and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // the file share picker (FileShareActivity) reads the paths
                intent.putExtra("file_share_path", paths.toArray(new String[0]));
                // The raw paths go along as a string array next to the URIs.
                getHostActivity().setResult(Activity.RESULT_OK, intent);
            } else {
                Toast.makeText(this.getContext(), R.string.error_no_file_selected, Toast.LENGTH_SHORT).show();
            }
            // finish runs in both branches, so with nothing checked the toast appears and the
            // picker still closes without a result.
            getHostActivity().finish();
        } catch (Exception e) {
            ErrorInfo errorInfo = ErrorInfo.create(e, getString(R.string
                    .error_option_fail), 3);
            ErrorHandler.showError(getHostActivity(), errorInfo);
        }
    }

    /**
     * 把当前目录返回给调用方。
     */
    public void finishWithSelectedPath() {
        // The current directory is returned under STR:KEY:SELECT:PATH.
        Intent result = new Intent();
        result.putExtra("STR:KEY:SELECT:PATH", currentNode.getUri());
        getHostActivity().setResult(Activity.RESULT_OK, result);
        getHostActivity().finish();
    }

    @Override
    public void onNameChanged(String name) {
        // Opens a connection dialog for the given name, wired to the navigation pane and the
        // status bar.
        new ConnectDialog(this.getHostActivity(), navigationFragment, statusBar, name).show3();
    }

    public void onPositiveAction() {
        // Maps the picker purpose to its result: 1 returns the current directory, 2 a single file,
        // 3 the checked files; 0 does nothing here.
        switch (actionType) {
            case 1: {
                finishWithSelectedPath();
                break;
            }
            case 2: {
                finishWithOpenResult();
                break;
            }
            case 3: {
                shareSelection();
                break;
            }
        }
    }

    @Override
    public boolean goBack() {
        // Returns false when there is no history entry or the views are not built yet, so
        // onBackPressed2 lets the caller handle back.
        BrowseHistory.HistoryEntry item = actionManager.back();
        if (item != null && navigationFragment != null && toolBar != null) {
            navigationFragment.showNavItem(item.tab);
            toolBar.updateNavButtons();
            showItem(item.page, false);
            return true;
        }
        return false;
    }

    /**
     * 处理存储访问授权的返回结果。
     */
    public void onAuthResult(int resultCode, Intent intent) {
        // On denial the paused undo work resumes, its pending redo entry is dropped and the user
        // sees a toast.
        if (resultCode != Activity.RESULT_OK) {
            UndoManager.resume();
            UndoManager.popRedo();
            Toast.makeText(getHostActivity(), R.string.error_auth_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The current directory is reloaded before the grant is recorded.
        setCurrentItem(currentNode);
        Uri treeUri = intent.getData();
        // The tree document id is the preference key; its value comes from sortPreferences, or
        // from the current URI when that entry is missing or empty.
        String treePath = DocumentTreeFile.getTreeDocumentId(treeUri);
        String sortPath = StorageConfig.sortPreferences.get(treePath);
        if (sortPath == null || sortPath.equals("")) {
            sortPath = currentNode.getUri();
        }
        PreferenceStore.putString(FileManagerApplication.getInstance(), treePath, sortPath);
        // The permission is made persistable so the tree grant outlives this process.
        DocumentTreeFile.takePersistablePermission(treeUri);
        // The local node is marked writable after the grant.
        if (currentNode instanceof ProxyLocalFile) {
            ((ProxyLocalFile) currentNode).markWritable();
        }
        // A click that was waiting for the grant is replayed; otherwise the latest redo action's
        // undo is run against the activity.
        ClickEvent click = currentFragment == null ? null : currentFragment.getPendingOp();
        if (click != null) {
            currentFragment.onItemSelected2(click);
        } else {
            UndoManager.resume();
            UndoManager.UndoAction action = UndoManager.popRedo();
            if (action != null) {
                action.undo(getHostActivity());
            }
        }
    }

    public void onDirChooserResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 1: the chosen directory is passed to the fragment as the decompress
            // target.
            String path = intent.getStringExtra("ret_dir_path");
            currentFragment.updateDecompressProgress(path);
        }
    }

    @Override
    public void setSearchKeyword(String keyword) {
        // Searching is allowed only where currentNode.removable is set; otherwise a toast explains
        // the refusal.
        if (!currentNode.removable) {
            Toast.makeText(getHostActivity(),
                    R.string.error_can_not_search_in_cur_dir, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(keyword)) {
            FileNode node = currentNode;
            // When searching again from results, a different keyword searches the original folder
            // from getParent2, while the same keyword builds the new search on the current search
            // node.
            if (node instanceof VirtualChildFile) {
                if (!keyword.equals(((VirtualChildFile) node).getName3())) {
                    node = ((VirtualChildFile) currentNode).getParent2();
                }
            } else if (node instanceof HomeFolder) {
                // Home has no real directory, so a search from there runs over
                // StorageConfig.externalRoot.
                node = new ProxyLocalFile(new File(StorageConfig.externalRoot));
            }
            // true records the search in the browsing history.
            showItem(new VirtualChildFile(node, keyword), true);
        }
    }

    public void onPathResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 0: the chosen directory is passed to the fragment as the compress
            // target.
            String path = intent.getStringExtra("ret_dir_path");
            currentFragment.updateCompressProgress(path);
        }
    }

    public void registerReceivers() {
        // The global receiver gets this fragment for all three of its listener roles; the local
        // receiver goes through LocalBroadcasts with its own intent filter.
        refreshReceiver = new ReceiverRefresh(getHostActivity(),
                this, this, this);
        refreshReceiver.register();
        localRefreshReceiver = new LocalReceiverRefresh(this);
        LocalBroadcasts.register(localRefreshReceiver, LocalReceiverRefresh.createIntentFilter());
    }

    public final void subscribeRefreshEvents() {
        // Bus events are moved onto the main thread before any view is touched, and the reload is
        // skipped while a selection exists.
        busSubscription = EventBus.getInstance().observePrimary(RefreshEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RefreshEvent>() {
                    @Override
                    public void call(RefreshEvent event) {
                        if (!currentFragment.hasSelection2()) {
                            setCurrentItem(currentNode);
                        }
                    }
                });
    }

    public void initFragments(View rootView) {
        childFragmentManager = getChildFragmentManager();
        // pageState is created first so that every list fragment receives the same controller.
        pageState = new SelectionController(getHostActivity(), rootView);
        gridFragment = new GridContentFragment();
        gridFragment.setSelectionController(pageState);
        homeFragment = new StorageCategoryFragment();
        homeFragment.setSelectionController(pageState);
        listFragment = new ColumnListFragment();
        listFragment.setSelectionController(pageState);
        simpleListFragment = new SimpleListFragment();
        simpleListFragment.setSelectionController(pageState);

        bigGridFragment = new GridContentFragment();
        bigGridFragment.setDragEnabled(false);
        bigGridFragment.setSelectionController(pageState);
        fileShareFragment = new FragmentFileShareRoot();
        fileShareFragment.setSelectionController(pageState);
        smbFragment = FragmentSmbRoot.newInstance();

        // Selection rectangle events go to the column list fragment.
        pageState.setRectListener(listFragment);

        // This add order is the pager index order that the setCurrentItem(int) calls in the show
        // methods depend on.
        List<Fragment> pageFragments = new ArrayList<>();
        pageFragments.add(listFragment);
        pageFragments.add(gridFragment);
        pageFragments.add(simpleListFragment);
        pageFragments.add(homeFragment);
        pageFragments.add(bigGridFragment);
        pageFragments.add(fileShareFragment);
        pageFragments.add(smbFragment);


        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(childFragmentManager);
        adapter.setFragments(pageFragments);
        pager = (ViewPager) rootView.findViewById(R.id.content);
        pager.setAdapter(adapter);
        // A limit of 7 keeps all seven pages alive, so switching view modes reuses the existing
        // fragments and their state.
        pager.setOffscreenPageLimit(7);

        // The status bar starts with the list fragment as its file operator; five of the pages
        // report operations to it.
        statusBar = new StatusBarFragment(listFragment);
        statusBar.setViewListener(this);
        listFragment.setOperationListener(statusBar);
        gridFragment.setOperationListener(statusBar);
        simpleListFragment.setOperationListener(statusBar);
        homeFragment.setOperationListener(statusBar);
        bigGridFragment.setOperationListener(statusBar);

        navigationFragment = new NavigationFragment();
        // The navigation pane sends its events to the list fragment and the status bar.
        navigationFragment.setListeners(listFragment, statusBar);

        // Both fragments are added in one transaction into their layout containers.
        childFragmentManager.beginTransaction()
                .add(R.id.status_bar, statusBar)
                .add(R.id.navigation, navigationFragment).commit();
    }

    public void initializeFromIntent(Bundle savedInstanceState) {
        Intent intent = getHostActivity().getIntent();
        String action = intent.getAction();
        // GET_CONTENT makes this a single-file picker; any other action means normal browsing,
        // which also starts the temp cleaner.
        if (Intent.ACTION_GET_CONTENT.equals(action)) {
            actionType = 2;
        } else {
            actionType = 0;
            // A preference flag stops a second instance from scheduling the cleaner again; it
            // starts at once and repeats every 1,800,000 ms, and cleanupResources clears the flag.
            boolean isTimerScheduled = PreferenceStore.getBoolean2(getHostActivity(), "KEY:IS:TIMER:START", false);
            if (!isTimerScheduled) {
                refreshTimer.schedule(new TempCleaner(), 0, 1000 * 60 * 30);//每半小时执行
                PreferenceStore.putBoolean(getHostActivity(),
                        "KEY:IS:TIMER:START", true);
            }
        }

        if (TextUtils.isEmpty(savedPath)) {
            if (savedInstanceState != null &&
                    savedInstanceState.getString("STR:KEY:SAVED:PATH", null) != null) {
                savedPath = savedInstanceState.getString("STR:KEY:SAVED:PATH", null);
            } else {
                if (Intent.ACTION_VIEW.equals(getHostActivity().getIntent().getAction())) {
                    Uri intentData = getHostActivity().getIntent().getData();
                    if (intentData != null) {
                        String scheme = intentData.getScheme();
                        if (scheme != null && "file".equals(scheme)) {
                            savedPath = intentData.getPath();
                        } else {
                            savedPath = getHostActivity().getIntent().getDataString();
                        }
                    }
                }
            }
        }
        // A background thread waits 100 ms, then resolves pendingAction or savedPath; any
        // Throwable leaves obj null, and the handler then falls back to the collection or to
        // history on the main thread.
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                try {
                    Thread.sleep(100);
                    if (pendingAction != null) {
                        message.obj = pendingAction;
                    } else {
                        message.obj = FileNode.fromPath(savedPath);
                    }
                } catch (Exception e) {
                    message.obj = null;
                } catch (Throwable t) {
                    message.obj = null;
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    public void initSharedManager() {
        // Each initialization increments the count; cleanupResources decrements it and clears the
        // thumbnail memory cache when it reaches zero.
        instanceCount++;
        if (sharedNodeManager == null) {
            sharedNodeManager = GarraDexFinder.getInstance();
        }
    }

    public void registerConnectionReceiver() {
        connectionReceiver = new ReceiverConnectionChange(this);
        connectionReceiver.register();
        registerReceivers();
    }

    public void initToolBar(View rootView) {
        toolBar = new ToolBarView(getHostActivity(), this);
        toolBar.setToolBarListener(this);
        toolBar.setNodeListener(this);
        // When isPhoenixMode is true and the window is in desktop mode, the tool bar goes into the
        // window title after the two lowest frame flag bits are cleared; otherwise it fills the
        // tool bar container in the layout.
        if (DeviceUtils.isPhoenixMode()) {
            if (PhoenixCompat.getInstance().isDesktopMode(getHostActivity())) {
                int flags = PhoenixCompat.getInstance().getWindowFrameFlags(getHostActivity());
                flags = flags & ~1 & ~2;
                PhoenixCompat.getInstance().setWindowFrameMode(getHostActivity(), flags);
                PhoenixCompat.getInstance().addTitleView(getHostActivity(), toolBar);
                PhoenixCompat.getInstance().setFrameHeaderBg(getHostActivity(),
                        getResources().getDrawable(R.drawable.header_bg_selector));
            } else {
                LinearLayout container = (LinearLayout)
                        rootView.findViewById(R.id.tool_bar_container);
                container.addView(toolBar,
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                container.setVisibility(View.VISIBLE);
            }
        } else {
            LinearLayout container = (LinearLayout) rootView.findViewById(R.id.tool_bar_container);
            container.addView(toolBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化面包屑、搜索结果栏和导航栏宽度等视图。
     */
    public final void initViews(View rootView) {
        // In picker mode the status bar is hidden and the control bar's cancel and positive
        // buttons are sent to onClick.
        if (actionType != 0) {
            rootView.findViewById(R.id.status_bar).setVisibility(View.GONE);
            rootView.findViewById(R.id.contral_bar).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.main_cancel).setOnClickListener(this);
            rootView.findViewById(R.id.main_positive).setOnClickListener(this);
        }
        crumb = (Crumb) rootView.findViewById(R.id.crumb);
        crumbLine = rootView.findViewById(R.id.crumb_line);
        crumb.setListener(this);
        searchResultView = (LinearLayout) rootView.findViewById(R.id.search_result_view);
        searchButton = (TextView) searchResultView.findViewById(R.id.search_cancel_button);
        // onSearchStarted and onSearchMatch swap this button's id between search_going and
        // search_over, so one listener either cancels the running task or leaves the results.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (R.id.search_going == view.getId()) {
                    AsyncTask task = searchTask;
                    if (task != null) {
                        task.cancel(true);
                    }
                } else if (R.id.search_over == view.getId()) {
                    // goBack runs before the selection is cleared, so the previous page is
                    // restored first.
                    goBack();
                    currentFragment.clearAndRefresh();
                }
            }
        });
        // The width saved for the current orientation wins; otherwise narrow devices get
        // StorageConfig.navigationWidth, and any other device keeps the layout's own width.
        int savedWidth = getSavedWidth(portrait);
        if (savedWidth > 0) {
            rootView.findViewById(R.id.navigation)
                    .setLayoutParams(new LinearLayout.LayoutParams(savedWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (DeviceUtils.isNarrowNavigation(getHostActivity())) {
            rootView.findViewById(R.id.navigation)
                    .setLayoutParams(new LinearLayout.LayoutParams(StorageConfig.navigationWidth,
                            ViewGroup.LayoutParams.MATCH_PARENT));
        }
        View rootContainer = rootView.findViewById(R.id.root_container);
        // A FilterClickLayout root forwards its touches to this fragment's listener methods.
        if (rootContainer instanceof FilterClickLayout) {
            ((FilterClickLayout) rootContainer).setListener(this);
        }
        View separator = rootView.findViewById(R.id.nav_content_sep);
        if (separator != null) {
            // Only when isPhoenixMode is true, entering the separator changes the pointer icon and
            // leaving restores it; returning false leaves the hover event unconsumed.
            separator.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent event) {
                    if (!DeviceUtils.isPhoenixMode()) {
                        return false;
                    }
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_HOVER_ENTER) {
                        PhoenixCompat.getInstance().setPointerIcon(getHostActivity(), 1);
                    } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
                        PhoenixCompat.getInstance().resetPointerIcon(getHostActivity());
                    }
                    return false;
                }
            });
        }
        showInfoDialog();
    }

    /**
     * 按下时，若点在焦点视图或搜索框之外，则清除选择状态或搜索框。
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is examined; each true return consumes the touch.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // With a selection active and the touch outside the focused view, a focused EditText
            // only loses focus (consumed); otherwise the selection is cleared and the touch passes
            // on.
            if (currentFragment != null && currentFragment.hasSelection2()
                    && !DeviceUtils.isPointInView((int) event.getRawX(), (int) event.getRawY(),
                    getHostActivity().getCurrentFocus())) {
                if (getHostActivity().getCurrentFocus()
                        instanceof EditText) {
                    getHostActivity().getCurrentFocus().clearFocus();
                    return true;
                }
                currentFragment.clearSelectionState();
                return false;
            }

            if (toolBar != null) {
                // A touch outside a focused search box resets the search and is consumed.
                if (toolBar.isSearchTextFocused()) {
                    if (!toolBar.isTouchInSearchBox(
                            (int) event.getRawX(), (int) event.getRawY())) {
                        toolBar.resetSearch();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        // initializeFromIntent runs first because initViews reads the actionType it sets.
        initializeFromIntent(savedInstanceState);
        initToolBar(rootView);
        initFragments(rootView);
        initViews(rootView);
        registerConnectionReceiver();
        initSharedManager();
    }

    /**
     * True only for a CategoryIndexItem whose depth is in DB_CATEGORY_TYPES; such nodes use the
     * big grid and are left out of view-mode saving and saved paths.
     */
    public final boolean isCategoryNode() {
        if (currentNode == null) {
            return false;
        }
        if (currentNode instanceof CategoryIndexItem) {
            int itemType = currentNode.getDepth();
            return CategoryIndexItem.DB_CATEGORY_TYPES.contains(itemType);
        }
        return false;
    }

    @Override
    public void onPath(String path) {
        // Resolution or launch failures are swallowed, so a bad path simply does nothing.
        try {
            FileNode node = FileNode.fromPath(path);
            IntentLauncher.openFile(getHostActivity(), node, this, statusBar);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only keys that InputHandler accepts are forwarded to the current fragment; the rest
        // report not handled.
        if (currentFragment != null && InputHandler.isHandledKey(keyCode)) {
            return currentFragment.dispatchKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * 显示指定节点，并记住加载完成后需要重新选中的文件名。
     */
    public void navigateWithSelection(FileNode node, ArrayList<String> selectedItems) {
        // A null node is ignored and nothing changes.
        if (node == null) return;

        // previousNode is captured first; later equality checks against it decide whether the UI
        // is rebuilt and whether the watched directory changes.
        previousNode = currentNode;
        currentNode = node;
        // The names are kept for onTargetChosen, which passes them on after loading so those items
        // can be selected again.
        selectedNames.clear();
        if (selectedItems != null && selectedItems.size() > 0) {
            selectedNames.addAll(selectedItems);
        }

        // Network root: the UI is rebuilt only for a new node, the finder resumes searching for
        // servers, any search is cancelled with its queued task dropped, and the up button is
        // disabled.
        if (node instanceof NetworkHomeItem) {
            if (!node.equals(previousNode)) {
                refreshNodeUi(node, null, null, FileNode.fromPath(node.path));
            }
            sharedNodeManager.resumeSearch(getHostActivity(), (NetworkHomeItem) node);
            if (searchTask != null) {
                searchTask.cancel(true);
                searchTask = null;
                pendingSearchTask = null;
            }
            toolBar.resetSearch();
            parentNode = null;
            toolBar.setUpfolderEnable(false);
        } else if (node instanceof VirtualChildFile) {
            // Coming from Home into a search, the orientation key's mode is applied first, then
            // the current key's mode below.
            if (previousNode instanceof HomeFolder) {
                applyViewMode(portrait ? "VIEW:SHOW:TYPE:PORTRAIT" : "VIEW:SHOW:TYPE:LAND", true);
            }
            // Search nodes record history here because this branch never calls refreshNodeUi.
            if (saveHistory) {
                actionManager.record(navigationFragment.getCurrentNavItem(), currentNode);
                toolBar.updateNavButtons();
            }
            applyViewMode(getCurrentViewKey(), true);
            // A running search is cancelled and the new one is queued for onSearchMatch; otherwise
            // it starts on the single-thread executor, so no two searches run at the same time.
            if (searchTask != null) {
                searchTask.cancel(true);
                VirtualChildFile file = (VirtualChildFile) node;

                pendingSearchTask = new SearchTask(getHostActivity(), this,
                        this, statusBar, file.getName3(), file);
            } else {
                VirtualChildFile file = (VirtualChildFile) node;

                searchTask = new SearchTask(getHostActivity(), this,
                        this, statusBar, file.getName3(), file);
                searchTask.executeOnExecutor(executor, new FileNode[0]);
            }
            parentNode = null;
            toolBar.setUpfolderEnable(false);
        } else {
            // Ordinary node: any search is cancelled, the UI is rebuilt for a new node or only the
            // crumbs are refreshed for the same node, and then the children load through
            // CachedFileOpener.
            if (searchTask != null) {
                searchTask.cancel(true);
                searchTask = null;
                pendingSearchTask = null;
            }
            if (toolBar != null) {
                toolBar.resetSearch();
            }

            if (!node.equals(previousNode)) {
                refreshNodeUi(node, null, null, FileNode.fromPath(node.path));
            } else {
                updateCrumbs(node);
            }
            CachedFileOpener.executeLoad(getHostActivity(), node, null, this, statusBar);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent key) {
        if (currentFragment != null && InputHandler.isHandledKey(keyCode)) {
            return currentFragment.dispatchKeyDown(keyCode, key);
        }
        return false;
    }

    /**
     * 切换到新节点后刷新列表、状态栏、搜索栏和面包屑。
     *
     * @param node       新显示的节点
     * @param inputName  搜索关键字
     * @param newList    节点的子项
     * @param parent     节点的上级节点
     */
    public void refreshNodeUi(FileNode node, String inputName, List<FileNode> newList, FileNode parent) {
        // The parent is remembered for goUpFolder, and the up button is enabled only when a parent
        // exists.
        this.parentNode = parent;
        toolBar.setUpfolderEnable(parent != null);
        // An empty or null list becomes a single EmptyItem placeholder, so the fragment always
        // gets at least one entry.
        if (newList == null || newList.size() == 0) {
            newList = new ArrayList<>(1);
            newList.add(new EmptyItem());
        }
        // The pager page is chosen before the nodes are set, so the list lands in the fragment
        // that will be shown.
        applyCurrentViewMode(false);
        currentFragment.updateNodes(newList, true, false, null);

        // Home shows the device model and help, file share shows its explanation, a network root
        // keeps its text, and any other node shows storage stats for its list.
        if (node instanceof HomeFolder) {
            statusBar.setStatusText(FileUtils.getDeviceModel(getHostActivity()));
            statusBar.showHelp();
        } else if (!(node instanceof NetworkHomeItem)) {
            if (node instanceof FileShareFolder) {
                statusBar.setStatusText(getString(R.string.what_is_fileshare));
                statusBar.showShareTips();
            } else {
                statusBar.updateStatus(FileUtils.getStorageStats(newList, node));
            }
        }

        if (node instanceof VirtualChildFile) {
            String key = ((VirtualChildFile) node).getName3();
            updateSearchResultView(searchResultView, key, String.valueOf(newList.size()));
            crumb.setVisibility(View.INVISIBLE);
            crumbLine.setVisibility(View.INVISIBLE);
            if (getHostActivity() != null) {
                getHostActivity().setTitle(getResources()
                        .getString(R.string.search) + key);
            }
        } else {

            // Any pending status-bar panel is closed before the new directory is shown.
            if (isReady()) {
                onAttach();
            }
            // Observers are switched only when the node actually changed.
            if (!currentNode.equals(previousNode)) {
                watchDirectory(previousNode, currentNode);
            }
            searchResultView.setVisibility(View.GONE);

            // A virtual node's URI is mapped to a navigation position through the repository's
            // path mappings; an x still below zero means no match, and the default position is
            // used instead.
            if (currentNode.getVirtual()) {
                Point position = new Point(-1, -1);
                FileUtils.toDisplayPath(FileRepository.getInstance().getPathMappings(),
                        node.getUri(), position);
                if (position.x < 0) {
                    position = FileRepository.getInstance().getDefaultSize();
                }
                navigationFragment.navigateToPoint(position);
                currentNode.setRefreshing(false);
            }
            updateCrumbs(node);
        }

        // History is recorded while saveHistory is on; onTargetChosen turns it off once results
        // arrive.
        if (saveHistory) {
            actionManager.record(navigationFragment.getCurrentNavItem(), node);
            toolBar.updateNavButtons();
        }

    }

    @Override
    public boolean setSortAscending(boolean cut) {
        // Returns true whenever pendingResume or pendingRefresh is set; otherwise true only in
        // multi-select picker mode when cut is false.
        if (isReady()) {
            return true;
        }
        return actionType == 3 && !cut;
    }

    /**
     * 切换目录时停止监听旧目录，并监听新的本地目录的变化。
     */
    public void watchDirectory(FileNode previousNode, FileNode currentNode) {
        // Leaving the SMB root, with either URI spelling, detaches the finder's observer.
        if (previousNode != null && (previousNode.getUri().equals("smb://")
                || previousNode.getUri().equals("smb:////")) && sharedNodeManager != null) {
            sharedNodeManager.setObserver(null);
        }
        if (isReady()) {
            onAttach();
        }
        // The old observer is stopped before any new one is made, so at most one directory is
        // watched.
        FileObserver observer = fileObserver;
        if (observer != null) {
            observer.stopWatching();
            fileObserver = null;
        }
        // Only local nodes with a non-empty URI are watched.
        if (currentNode instanceof ProxyLocalFile) {
            final String path = currentNode.getUri();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            fileObserver = new FileChangeObserver(path, new FileChangeObserver.FileEventListener() {
                @Override
                public void onFileEvent(int event, String path) {
                    // Events without a path are ignored; otherwise the debounce applies, so twenty
                    // events within a second give one refresh a second after the last one.
                    if (TextUtils.isEmpty(path)) return;
                    handler.removeMessages(MSG_DIR_CHANGE);
                    handler.sendEmptyMessageDelayed(MSG_DIR_CHANGE, 1000);
                }
            });
            fileObserver.startWatching();
        }
    }

    /**
     * 记录隐藏时的节点，再次显示时打开它。
     */
    @Override
    public void removeAction(FileNode node) {
        // Loaders and item providers are stored as a fresh HomeFolder and ProxyCategoryFolder as a
        // new CategoryIndexItem; onHiddenChanged opens the stored node when the fragment is shown
        // again.
        if (node instanceof HomeListLoader || node instanceof HomeItemsProvider) {
            pendingAction = new HomeFolder();
        } else if (node instanceof ProxyCategoryFolder) {
            pendingAction = new CategoryIndexItem(1, 0);
        } else {
            pendingAction = node;
        }
    }

    public void showPage(boolean loading, int itemCount) {
        if (currentNode == null) return;
        // 1 rescans the local directory and 2 reloads the SMB server list; any other value only
        // refreshes the Home status text.
        switch (itemCount) {
            case 1:
                loadNodeContent(loading);
                break;
            case 2:
                loadSmbNode(loading);
                break;
            default:
                break;
        }

        if (getHostActivity() != null) {
            // The status update goes through runOnUiThread because the loads above may run off the
            // main thread.
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentNode instanceof HomeFolder) {
                        if (statusBar != null) {
                            statusBar.setStatusText(FileUtils.getDeviceModel(getHostActivity()));
                            statusBar.showHelp();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void showItem(final FileNode item, boolean history) {
        if (item == null) {
            return;
        }
        try {
            // A storage root that no longer exists is unmounted before it is opened.
            if (!item.getExists() && StorageConfig.allDirs.contains(item.getUri())) {
                item.unmount();
            }
            // The flag is set before navigating because refreshNodeUi and onTargetChosen read it.
            saveHistory = history;
            if (item instanceof HomeFolder) {
                ((HomeFolder) item).setListener(homeFragment);
            }
            // Outside Home, on the channel ChannelHelper checks and for unpaid users, nextInt(2)
            // == 1 (about half of the calls) shows an interstitial and defers the navigation to
            // onDismissed.
            if (ChannelHelper.isGooglePlay() && !(item instanceof HomeFolder)) {
                Logger2.verbose("InterstitialAdHelper", "NodeManagerImpl : check show ad: ");
                if (!UserPaidState.getInstance().isPaid()) {
                    int randomNumber = new Random().nextInt(2);
                    if (randomNumber == 1) {
                        FileManagerApplication.getInstance().showInterstitialAd(getHostActivity(), new FileManagerApplication.AdCallback() {
                            @Override
                            public void onNotReady() {
                            }

                            @Override
                            public void onDismissed() {
                                setCurrentItem(item);
                            }
                        });
                        return;
                    }
                }
            }
            setCurrentItem(item);
        } catch (Exception e) {
            // Failures are logged, then shown as a listing error.
            ErrorHandler.ignoreException(e);
            ErrorInfo errorInfo = ErrorInfo.create(e, getString(R.string.error_cannot_list), 3);
            ErrorHandler.showError(getHostActivity(), errorInfo);
        }
    }

    public void updateServerAddress() {
        if (currentNode instanceof SmbNode) {
            showServerAddress();
        }
    }

    @Override
    public void onSearchMatch(FileNode node, String inputName, int count) {
        // The search has ended, so the button switches to its done state and the crumbs stay
        // hidden behind the result strip.
        searchButton.setText(R.string.search_button_over);
        searchButton.setId(R.id.search_over);
        TextView title = (TextView) searchResultView.findViewById(R.id.search_result_content);
        title.setText(buildSearchResultText(inputName, String.valueOf(count), true));
        crumb.setVisibility(View.INVISIBLE);
        crumbLine.setVisibility(View.INVISIBLE);
        // A queued search is promoted and started on the executor; otherwise no search is left
        // running.
        if (pendingSearchTask != null) {
            searchTask = pendingSearchTask;
            pendingSearchTask = null;
            searchTask.executeOnExecutor(executor, new FileNode[0]);
        } else {
            searchTask = null;
        }
    }

    public void handleViewIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(getHostActivity().getIntent().getAction())) {
            // Reads the activity's own intent and, 100 ms later, resolves its path into a
            // message-1 request; a resolution failure sends a null obj, which leads to the
            // handler's fallback.
            final String path = getHostActivity().getIntent().getData().getPath();
            handler.postDelayed(new Thread() {
                @Override
                public void run() {
                    final Message message = new Message();
                    message.what = 1;
                    try {
                        message.obj = FileNode.fromPath(path);
                    } catch (Exception e) {
                        message.obj = null;
                    }
                    handler.sendMessage(message);
                }
            }, 100);
        }
    }

    public void openSmbRoot(NetworkHomeItem settings, List<FileNode> severs) {
        List<FileNode> fileNodes = new ArrayList<>();
        fileNodes.addAll(severs);
        onTargetChosen(settings, "smb://", fileNodes, null);
    }

    @Override
    public void onAttach() {
        // Each flag that is set closes its own panel; pendingIndex is reset in every case.
        if (pendingResume) {
            resetPendingPanel();
        }
        if (pendingPanel) {
            closePendingPanel();
        }
        if (pendingRefresh) {
            hidePendingPanel();
        }
        pendingIndex = -1;
    }

    /**
     * 刷新本地目录的内容，子项数量变化时更新列表。
     */
    public final void loadNodeContent(boolean loading) {
        StatusBarFragment fragment = this.statusBar;
        // While loading, the media scanner is shown as the running task.
        if (fragment != null && loading) {
            fragment.onTaskStarted(MediaScanner.getInstance());
        }
        // Only local nodes are rescanned; hidden files follow the KEY:IS:SHOW:HIDDEN preference.
        if (this.statusBar != null && currentNode.isLocal()) {
            try {
                if (!loading && !this.statusBar.isCurrentTask(MediaScanner.getInstance())) {
                    this.statusBar.onTaskFinished(MediaScanner.getInstance());
                }
                final List children = currentNode.listChildren(
                        PreferenceStore.getBoolean2(getHostActivity(), "KEY:IS:SHOW:HIDDEN", false));
                // The list is replaced only when the child count differs, for example 5 shown and
                // 6 on disk; a change that keeps the count, such as a rename, is not picked up
                // here.
                if (children != null && children.size() != currentFragment.getItemCount()) {
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshListState(children);
                            currentFragment.replaceNodes(children, true);
                            if (currentNode instanceof HomeFolder) {
                                statusBar.setStatusText(FileUtils.getDeviceModel(getHostActivity()));
                            } else {
                                statusBar.updateStatus(FileUtils.getStorageStats(children, null));
                            }
                        }
                    });
                }
            } catch (Exception e) {
                // Listing failures are ignored, and the old list stays.
                ErrorHandler.ignoreException(e);
            }
        }
    }

    @Override
    public void cancelPending() {
        // Option buttons mode: pendingPanel is set and the other two flags are cleared.
        pendingPanel = true;
        pendingResume = false;
        pendingRefresh = false;
        StatusBarFragment fragment = statusBar;
        if (fragment != null) {
            fragment.showOptionButtons();
        }
    }

    /**
     * 打开SMB服务器列表。
     */
    public final void loadSmbNode(boolean loading) {
        // Only acts when the current node is the finder's settings node; the server list is then
        // shown, whether or not a scan is still running.
        if (statusBar != null && currentNode.equals(sharedNodeManager.getSettings())) {

            if (loading) {
                statusBar.onTaskStarted(sharedNodeManager);
            } else if (!statusBar.isCurrentTask(sharedNodeManager)) {
                statusBar.onTaskFinished(sharedNodeManager);
            }
            openSmbRoot(sharedNodeManager.getSettings(), sharedNodeManager.getServers());
        }
    }

    public void reloadNavigation() {
        NavigationFragment fragment = navigationFragment;
        if (fragment != null) {
            // Rebinds the adapter for the current item, while refreshNavigation only refreshes the
            // existing adapter.
            fragment.bindAdapter(fragment.getCurrentNavItem());
        }
    }

    public void refreshNavigation() {
        NavigationFragment fragment = navigationFragment;
        if (fragment != null) {
            fragment.refreshAdapter();
        }
    }

    public void onNodeListResize(int oldSize, int newSize, int scrollToPos) {
        if (navigationFragment != null) {
            // After the change is applied to the pane, Home is reloaded when the new size equals
            // the repository's collection index.
            navigationFragment.applyChange(oldSize, newSize, scrollToPos);
            if (newSize == FileRepository.getInstance().getCollectionIndex()
                    && currentNode instanceof HomeFolder) {
                setCurrentItem(currentNode);
            }
        }
    }

    public void unregisterReceivers() {
        refreshReceiver.unregister();
        LocalBroadcasts.unregister(localRefreshReceiver);
    }

    @Override
    public void onResumeView() {
        // In picker mode only pendingResume is set, and the other flags and buttons are left as
        // they are.
        if (actionType != 0) {
            pendingResume = true;
            return;
        }

        // Under the root the recycle panel is shown instead of edit buttons.
        if (FileUtils.isUnderRoot(currentNode)) {
            showPendingPanel();
            return;
        }
        pendingResume = true;
        pendingPanel = false;
        pendingRefresh = false;
        if (statusBar != null) {
            statusBar.showEditButtons(true);
        }
    }

    @Override
    public void onTargetChosen(FileNode targetNode,
                               String inputName, List<FileNode> fileList, FileNode parent) {
        // Dragging is cleared and the grid state is updated from the raw list before the
        // placeholder is added; a result for a node that is no longer current is then dropped.
        pageState.dragging = false;
        this.refreshListState(fileList);
        if (!targetNode.equals(currentNode)) return;

        if (fileList == null || fileList.size() == 0) {
            fileList = new ArrayList<>(1);
            fileList.add(new EmptyItem());
        }
        // The remembered names go in with the list so that those items can be selected again.
        currentFragment.updateNodes(fileList, false, true, selectedNames);
        // Home and file share keep their text, the SMB root shows an IP address, and other nodes
        // show storage stats.
        if (!(targetNode instanceof HomeFolder || targetNode instanceof FileShareFolder)) {
            if (targetNode instanceof SmbNode && ((SmbNode) targetNode).isRootPath()) {
                showServerAddress();
            } else {
                statusBar.updateStatus(FileUtils.getStorageStats(fileList, targetNode));
            }
        }
        if (targetNode instanceof VirtualChildFile) {
            VirtualChildFile node = (VirtualChildFile) targetNode;
            String key = node.getName3();
            updateSearchResultView(searchResultView, key, String.valueOf(fileList.size()));
            crumb.setVisibility(View.INVISIBLE);
            crumbLine.setVisibility(View.INVISIBLE);
            this.getHostActivity().setTitle(this.getResources()
                    .getString(R.string.search) + key);
        }

        // Turned off so that later reloads of the same node do not add history entries.
        if (saveHistory) {
            saveHistory = false;
        }
        if (toolBar != null) {
            toolBar.updateAdEntry();
        }
    }

    /**
     * 按保存的设置切换到对应的视图模式。
     */
    public void applyViewMode(String viewKey, boolean refresh) {
        FileNode node = currentNode;
        // Only nodes with viewModeEnabled that are not category nodes take part in view switching.
        if (node != null && node.viewModeEnabled && !isCategoryNode()) {
            int configType = ViewTypeDao.getInstance(getHostActivity()).getType(currentNode.getKey());
            ToolBarView.ViewType type = toolBar.readViewType(viewKey);
            switch (configType) {
                case 1:
                    type = ToolBarView.ViewType.GRID;
                    break;
                case 2:
                    type = ToolBarView.ViewType.LIST;
                    break;
                case 3:
                    type = ToolBarView.ViewType.SIMPLE_LIST;
                    break;
            }
            // Each switch does nothing when its page is already current, and save is false so the
            // stored mode is not rewritten.
            switch (type) {
                case LIST:
                    setCategoryEnabled(refresh, false);
                    break;
                case GRID:
                    setNavigationEnabled(refresh, false);
                    break;
                case SIMPLE_LIST:
                    setSearchEnabled(refresh, false);
                    break;
                default:
                    break;
            }
        }
    }

    public void restoreLatestNode() {
        // Reopens the current history entry without recording it again.
        BrowseHistory.HistoryEntry item = actionManager.current();
        if (item != null && navigationFragment != null) {
            navigationFragment.showNavItem(item.tab);
            toolBar.updateNavButtons();
            showItem(item.page, false);
        }
    }

    @Override
    public void reloadView() {
        // Adds the current node to the navigation collection and logs the click.
        UsageStats.clickEvent("ClassicalAddCollection");
        navigationFragment.addToCollection(currentNode);
    }

    /**
     * 根据当前节点的类型选择要显示的列表视图。
     */
    public void applyCurrentViewMode(boolean refresh) {
        // Order of checks: Home, category node, file share, network root, then the saved or
        // default view mode.
        if (currentNode instanceof HomeFolder) {
            showHomeFragment();
        } else if (isCategoryNode()) {
            showBigGridMode();
        } else {
            FileNode node = currentNode;
            if (node instanceof FileShareFolder) {
                showFileShareRoot();
            } else if (node instanceof NetworkHomeItem) {
                showSmbRoot();
            } else {
                applyViewMode(getCurrentViewKey(), refresh);
            }
        }
    }

    /**
     * 列表为空时在网格视图中显示加载/空状态，否则隐藏。
     *
     * @param fileList 更新后的文件列表
     */
    public final void refreshListState(List<FileNode> fileList) {
        // Only grid fragments other than DesktopFragment have the loading and empty state.
        if (!(currentFragment instanceof GridContentFragment)
                || currentFragment instanceof DesktopFragment) {
            return;
        }

        // An empty list or a lone placeholder shows the loading state in its moving or still form;
        // a null or non-empty list hides the empty text.
        if (fileList != null && ((fileList.size() == 0) ||
                (fileList.size() == 1 && fileList.get(0) instanceof EmptyItem))) {
            boolean moving = pageState.dragging;
            ((GridContentFragment) currentFragment).showLoadingState(moving);
        } else if (fileList == null) {
            ((GridContentFragment) currentFragment).hideEmptyText();
        } else if (fileList.size() > 0) {
            ((GridContentFragment) currentFragment).hideEmptyText();
        }
    }

    @Override
    public void refresh() {
        FileListFragment fragment = currentFragment;
        if (fragment != null) {
            fragment.onCollapse();
        }
    }

    @Override
    public void onSearchStarted(List<FileNode> nodes, String inputName) {
        // The first batch fills the list, and the button gets the cancel text with the
        // search_going id so the listener can stop the task.
        currentFragment.updateNodes(nodes, true, true, null);
        statusBar.updateStatus(FileUtils.getStorageStats(nodes, null));
        // Searching from the SMB root detaches the finder's observer so the finder stops pushing
        // server updates.
        if (currentNode != null &&
                (currentNode.getUri().equals("smb://") || currentNode.getUri().equals("smb:////")) &&
                sharedNodeManager != null) {
            sharedNodeManager.setObserver(null);
        }
        searchButton.setText(R.string.search_button_cacel);
        searchButton.setId(R.id.search_going);
        updateSearchResultView(searchResultView, inputName, "0");
    }

    /**
     * 调整导航栏宽度，限制在最小宽度和内容区可用宽度之间。
     */
    public void resizeNavigation(float width, boolean save) {
        // The width is clamped between the smallest navigation width and the content width minus
        // the smallest content width; with 100, 1200 and 400 the range is 100 to 800, so 50
        // becomes 100 and 900 becomes 800.
        int newWidth = (int) width;
        int minWidth = getResources()
                .getDimensionPixelSize(R.dimen.navigation_smallest_width);
        int maxWidth = getHostActivity().findViewById(R.id.middle_real_content).getWidth()
                - getResources().getDimensionPixelSize(R.dimen.smallest_content);
        if (newWidth < minWidth) {
            newWidth = minWidth;
        } else if (newWidth > maxWidth) {
            newWidth = maxWidth;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        getHostActivity().findViewById(R.id.navigation).setLayoutParams(params);
        getHostActivity().findViewById(R.id.middle_real_content).invalidate();
        // The width is always saved, but the stretch width only when it is wider than the minimum,
        // so folding never overwrites the width that expand restores.
        if (save) {
            saveWidth(newWidth, portrait);
            if (newWidth > minWidth) {
                saveStretchWidth(newWidth, portrait);
            }
        }
    }

    public void updateCrumbs(FileNode node) {
        if (navigationFragment == null) return;
        // Crumbs are built from the navigation pane's current path; nothing happens before the
        // pane or its path exists.
        BrowseEntry currentPath = navigationFragment.getCurrentPath();
        if (currentPath == null) return;
        List<Crumb.CrumbItem> items = FileUtils.buildCrumbsForPath(
                currentPath.path, currentPath.name, node,
                sharedNodeManager, navigationFragment.getCurrentNavItem());
        crumb.setPath(items);
        crumb.setVisibility(View.VISIBLE);
        crumbLine.setVisibility(View.VISIBLE);
        Activity activity = getHostActivity();
        if (activity != null) {
            // The window title is the last crumb's name, or empty when there are no crumbs.
            String title = items.size() > 0 ? items.get(items.size() - 1).name : "";
            activity.setTitle(title);
        }
        List<Crumb.CrumbItem> crumbItems = node.getCrumbs(currentPath.path);
        // Crumbs are cached on the node only when it has none stored for that path yet.
        if (crumbItems == null || crumbItems.size() == 0) {
            node.setCrumbs(items);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 returns the directory for compressing, 1 the one for decompressing, 2
        // the storage access grant.
        switch (requestCode) {
            case 0:
                onPathResult(resultCode, data);
                break;
            case 1:
                onDirChooserResult(resultCode, data);
                break;
            case 2:
                onAuthResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // The picker's cancel button closes without a result, and the positive button returns
        // according to actionType.
        switch (view.getId()) {
            case R.id.main_cancel: {
                getHostActivity().finish();
                break;
            }
            case R.id.main_positive: {
                onPositiveAction();
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // LauncherFragment subclasses keep their own layout on configuration changes.
        if (this instanceof LauncherFragment) {
            return;
        }
        View navigation = getHostActivity().findViewById(R.id.navigation);
        // A saved width wins, narrow devices get the configured width, and otherwise width 0 with
        // weight 1 fills the remaining space.
        int layoutWidth = getSavedWidth(portrait);
        if (layoutWidth > 0) {
            navigation.setLayoutParams(new LinearLayout.LayoutParams(layoutWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (DeviceUtils.isNarrowNavigation(getHostActivity())) {
            navigation.setLayoutParams(new LinearLayout.LayoutParams(StorageConfig.navigationWidth,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            navigation.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        navigationFragment.setPortraitMode(portrait);
        if (!(currentNode instanceof NetworkHomeItem)) {
            applyViewMode(getCurrentViewKey(), true);
        }
        // On API 24 and above the search visibility is updated only outside multi-window mode.
        if (Build.VERSION.SDK_INT >= 24) {
            if (!getHostActivity().isInMultiWindowMode()) {
                toolBar.updateSearchVisibility();
            }
        } else {
            toolBar.updateSearchVisibility();
        }
        toolBar.measureWidths();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.verbose("FragmentClassical", "onCreate");
        super.onCreate(savedInstanceState);
        // The bus subscription lasts from onCreate until onDestroy.
        subscribeRefreshEvents();
    }

    @Override
    public void onDestroy() {
        Logger2.verbose("FragmentClassical", "onDestroy");
        // Teardown cancels the search, unregisters receivers and the timer, stops the observer and
        // releases the bus subscription.
        cancelSearchTask();
        cleanupResources();
        UsageStats.navigationClick(currentNode, null);
        FileObserver observer = fileObserver;
        if (observer != null) {
            observer.stopWatching();
        }
        if (busSubscription != null && !busSubscription.isUnsubscribed()) {
            busSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * 重新显示时打开隐藏前记录的节点。
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger2.verbose("FragmentClassical", "onHiddenChanged");
        // When shown again with a stored node, that node is opened with history; hiding the
        // fragment, or showing it with no stored node, clears the stored node.
        if (!hidden && pendingAction != null) {
            pendingAction.setRefreshing(true);
            showItem(pendingAction, true);
            showInfoDialog();
        } else {
            pendingAction = null;
        }
    }

    @Override
    public void onPause() {
        Logger2.verbose("FragmentClassical", "onPause");
        onPausePrepare();
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger2.verbose("FragmentClassical", "onResume");
        super.onResume();
        // Orientation is read again on every resume, and the current node is reloaded.
        onOrientationChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The node key is saved for initializeFromIntent to read back; category nodes are not
        // saved.
        if (outState != null && currentNode != null && !isCategoryNode()) {
            outState.putString("STR:KEY:SAVED:PATH", currentNode.getKey());
        }
    }

    @Override
    public void onStart() {
        Logger2.verbose("FragmentClassical", "onStart");
        super.onStart();
        refreshOnStart();
    }

    @Override
    public void onStop() {
        Logger2.verbose("FragmentClassical", "onStop");
        super.onStop();
        // A global flag marks the app as backgrounded once this fragment stops.
        StorageConfig.backgrounded = true;
    }

    public void scheduleNavigationResize(final int size) {
        // Only shrinks: the resize runs when the saved width is larger than size, and is posted so
        // that it runs after the current layout pass.
        if (getSavedWidth(portrait) > size) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resizeNavigation(size, true);
                }
            }, 1);
        }
    }

    /**
     * 记住当前目录使用的视图模式。
     */
    public final void saveViewMode(boolean saveMode, int mode) {
        // Needs a node with a key; the stored mode is broadcast so other views showing that key
        // can adjust.
        if ((currentNode != null) && (currentNode.getKey() != null) && saveMode) {
            ViewTypeDao.getInstance(getHostActivity()).replace(currentNode.getKey(), mode);
            LocalBroadcasts.sendAdjustViewType(currentNode.getKey());
        }
    }

    public void closePendingPanel() {
        pendingPanel = false;
        StatusBarFragment fragment = statusBar;
        if (fragment != null) {
            fragment.showOptionOnly();
        }
        // The option-only buttons come back, and the fragment's selection is cleared and the list
        // refreshed.
        currentFragment.clearAndRefresh();
    }

    public void cancelSearchTask() {
        AsyncTask task = searchTask;
        // A task that is already cancelled is not cancelled again.
        if (task != null && !task.isCancelled()) {
            searchTask.cancel(true);
        }
    }

    /**
     * 在状态栏显示本机或选中服务器的IP地址。
     */
    public void showServerAddress() {
        if (currentFragment == null) return;
        // Unless exactly one node is checked, the local IP is shown, or no_network when there is
        // none; a single checked node is read as an SmbNode for its server name.
        if (currentFragment.getCheckedNodes().size() != 1) {
            if (TextUtils.isEmpty(NetworkUtils.getIpAddress(getHostActivity()))) {
                statusBar.setStatusText(getResources().getString(R.string.local_address) + " IP:" + getResources().getString(R.string.no_network));
            } else {
                statusBar.setStatusText(getResources().getString(R.string.local_address) + " IP:" + NetworkUtils.getIpAddress(getHostActivity()));
            }
        } else if (currentFragment.getCheckedNodes().size() == 1) {
            SmbNode node = (SmbNode) currentFragment.getCheckedNodes().get(0);
            statusBar.setStatusText(node.getName2() + " IP:" + node.getServerName());
        }
    }

    /**
     * 转到上级目录。
     */
    @Override
    public void goUpFolder() {
        // Without a parent node, for example during a search or at a network root, a toast is
        // shown instead.
        if (parentNode == null) {
            Toast.makeText(getHostActivity(),
                    R.string.error_no_parent_node,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        showItem(parentNode, true);
    }

    @Override
    public void onDragMove(float xOffset, float yOffset, int fingerId) {
        // Drag moves save the width and log the change; onDragStart resizes without saving.
        resizeNavigation(xOffset, true);
        UsageStats.navigationChange();
    }

    public void cleanupResources() {
        // Receivers and the timer are released and the timer flag is reset so that the next
        // instance schedules the cleaner again.
        connectionReceiver.unregister(getHostActivity());
        unregisterReceivers();
        refreshTimer.cancel();
        PreferenceStore.putBoolean(getHostActivity(), "KEY:IS:TIMER:START", false);
        if (--instanceCount == 0) {
            ThumbnailCache.getInstance().clearMemoryCache();
        }
    }

    /**
     * 显示搜索结果栏，窄屏时让结果文字占满剩余宽度。
     */
    public final void updateSearchResultView(LinearLayout layout, String keyword, String count) {
        TextView view = (TextView) layout.findViewById(R.id.search_result_content);
        view.setText(buildSearchResultText(keyword, count, false));
        if (searchResultView.getVisibility() == View.GONE) {
            searchResultView.setVisibility(View.VISIBLE);
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        // A content root narrower than search_result_min_width makes the text take the remaining
        // width (width 0, weight 1); otherwise it wraps its content.
        if (getHostActivity().findViewById(R.id.content_root).getMeasuredWidth()
                < getResources().getDimensionPixelSize(R.dimen.search_result_min_width)) {
            layoutParams.width = 0;
            layoutParams.weight = 1.0F;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.weight = 0.0F;
        }
        view.setLayoutParams(layoutParams);
        // Focus moves to the cancel or done button.
        searchButton.requestFocus();
    }

    public void resetPendingPanel() {
        // Back to the status-only panel: every item is cleared, and SMB nodes get their address
        // text back.
        pendingResume = false;
        if (statusBar != null) {
            statusBar.showStatusOnly();
        }
        currentFragment.clearAll();
        if (currentNode instanceof SmbNode) {
            showServerAddress();
        }
    }

    /**
     * 展开或收起导航栏。
     */
    public void onNavigationToggled(String name) {
        int reduceMinWidth = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);

        // expand restores the stretch width, or navigation_min_width when that width is below the
        // smallest width (0 when never saved); fold shrinks to the smallest width.
        if (name.equals("expand")) {
            int w = getStretchWidth(portrait);
            w = w < reduceMinWidth ? getResources().getDimensionPixelSize(R.dimen.navigation_min_width) : w;
            resizeNavigation(w, true);
        } else if (name.equals("fold")) {
            resizeNavigation(reduceMinWidth, true);
        }
    }

    public void onOrientationChanged() {
        // The Home page reloads after 500 ms; other pages reload at once unless the current node
        // is searching.
        portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (currentFragment instanceof StorageCategoryFragment) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setCurrentItem(getRootItem());
                }
            }, 500);
        } else if (getRootItem() != null && !getRootItem().searching) {

            setCurrentItem(getRootItem());
        }
    }

    public void showBigGridMode() {
        if (currentFragment == bigGridFragment) {
            return;
        }
        // The big grid gets the wide column width before it is shown on page 4.
        bigGridFragment.setColumnWidth(getResources().getDimensionPixelSize(R.dimen.grid_column_width_big));
        pager.setCurrentItem(4, false);
        currentFragment = bigGridFragment;
        statusBar.setFileOperator(bigGridFragment);
        toolBar.setSelectMode(currentFragment.isDragEnabled(), currentFragment.isListDirty());
    }

    /**
     * 切换到网格视图。
     */
    @Override
    public void setNavigationEnabled(boolean refresh, boolean save) {
        // Page 1 is the normal grid; mode 1 is saved when save is true.
        if (currentFragment == gridFragment) {
            return;
        }
        pager.setCurrentItem(1, false);
        currentFragment = gridFragment;
        currentFragment.setExtraPanel(statusBar);
        statusBar.setFileOperator(gridFragment);
        toolBar.setViewType(ToolBarView.ViewType.GRID, getCurrentViewKey());
        toolBar.setSelectMode(currentFragment.isDragEnabled(), currentFragment.isListDirty());
        if (refresh) {
            currentFragment.notifyListChanged();
        }
        saveViewMode(save, 1);
    }

    public void refreshOnStart() {
        // Network roots keep their page; other nodes apply their view mode again when the fragment
        // starts.
        if (currentNode instanceof NetworkHomeItem) {
            return;
        }
        applyViewMode(getCurrentViewKey(), true);
    }

    public void showFileShareRoot() {
        if (currentFragment == fileShareFragment) {
            return;
        }
        pager.setCurrentItem(5, false);
        currentFragment = fileShareFragment;
        statusBar.setFileOperator(fileShareFragment);
        toolBar.setSelectMode(currentFragment.isDragEnabled(), currentFragment.isListDirty());
    }

    @Override
    public boolean onBackPressed2() {
        // With any pending panel open, back closes the panels and is consumed; otherwise history
        // decides.
        if (isFocused()) {
            onAttach();
            return true;
        }
        if (goBack()) {
            return true;
        }
        return false;
    }

    public void showPendingPanel() {
        // Recycle mode: pendingRefresh is set and the other two flags are cleared.
        pendingRefresh = true;
        pendingResume = false;
        pendingPanel = false;
        if (statusBar != null) {
            statusBar.showRecycleButtons();
        }
    }

    public void showHomeFragment() {
        if (currentFragment instanceof StorageCategoryFragment) {
            return;
        }
        pager.setCurrentItem(3, false);
        currentFragment = homeFragment;
        statusBar.setFileOperator(homeFragment);
        toolBar.setSelectMode(currentFragment.isDragEnabled(), currentFragment.isListDirty());
    }

    public void hidePendingPanel() {
        pendingRefresh = false;
        if (statusBar != null) {
            statusBar.showStatusBarWithRecycle();
        }
        currentFragment.clearAndRefresh();
    }

    public void showSmbRoot() {
        if (currentFragment instanceof FragmentSmbRoot) {
            return;
        }
        pager.setCurrentItem(6, false);
        currentFragment = smbFragment;
        statusBar.setFileOperator(smbFragment);
        toolBar.setSelectMode(currentFragment.isDragEnabled(), currentFragment.isListDirty());
    }

    @Override
    public void onDragEnd(float xOffset, float yOffset, int fingerId) {
        // The pane's width after the drag is stored, with negative values raised to 0.
        int width = getHostActivity().findViewById(R.id.navigation).getWidth();
        navigationWidth = width;
        navigationWidth = width < 0 ? 0 : width;
    }

    /**
     * 生成搜索结果提示文字，结果数量用红色标出。
     */
    public final SpannableString buildSearchResultText(String keyword, String count, boolean finished) {
        // With a 14-character prefix including its trailing space and count "3", characters 14 to
        // 15 are red; a count above 1 takes the plural tail.
        int prefixId = finished ? R.string.search_result_ok_prefix
                : R.string.search_result_prefix;
        // The keyword is passed through DeviceUtils.ellipsizeText with a limit of 20 before it is
        // formatted into the prefix, and a space is appended so the count starts after it.
        String prefix = getResources().getString(prefixId, DeviceUtils.ellipsizeText(keyword, 20)) + " ";
        int start = prefix.length();
        String withCount = prefix + count;
        String withSpace = withCount + " ";
        int countLength = count.length();
        // count must parse as an integer.
        String text = Integer.valueOf(count).intValue() > 1
                ? withSpace + getResources().getString(R.string.search_result_tails)
                : withSpace + getResources().getString(R.string.search_result_tail);
        SpannableString result = new SpannableString(text);
        result.setSpan(new ForegroundColorSpan(Color.RED), start, countLength + start,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    public void showStatusText(String text) {
        if (statusBar != null) {
            statusBar.setStatusText(text);
        }
    }

    public ViewGroup getContentView() {
        if (currentFragment == null) return null;
        return currentFragment.getRootView();
    }

    public Collection<String> getSelectedPaths() {
        // Collects getName2 of every listed node except the placeholder, or null when there is no
        // fragment or node list.
        if (currentFragment == null) return null;
        List<FileNode> nodes = currentFragment.getAllNodes();
        if (nodes == null) return null;
        List<String> paths = new ArrayList<String>();
        for (FileNode node : nodes) {
            if (node instanceof EmptyItem) continue;
            paths.add(node.getName2());
        }
        return paths;
    }

    public FileListFragment getCurrentFragment() {
        return currentFragment;
    }

    public StatusBarFragment getStatusBar() {
        return statusBar;
    }

    public int getStretchWidth(boolean isPortrait) {
        // The stretch width is the last width wider than the minimum, stored per orientation; 0
        // means none was saved.
        String key = isPortrait ? "OLD:STRECH:WIDTH:KEY:PORTRAIT" : "OLD:STRECH:WIDTH:KEY:LANDSPACE";
        return PreferenceStore.getInt2(getHostActivity(), key, 0);
    }

    public int getSavedWidth(boolean isPortrait) {
        // The width saved per orientation; 0 means nothing was saved and callers fall back to the
        // defaults.
        String key = isPortrait ? "SAVED:WIDTH:KEY:PORTRAIT" : "SAVED:WIDTH:KEY:LANDSPACE";
        return PreferenceStore.getInt2(getHostActivity(), key, 0);
    }

    @Override
    public boolean isBackEnd() {
        // True when the history has nothing to go back to.
        return actionManager.isAtStart();
    }

    @Override
    public void setProgress(int index) {
        pendingIndex = index;
    }

    @Override
    public FileNode getCurrentItem() {
        // Returns the node shown before the current one.
        return previousNode;
    }

    @Override
    public void share() {
        IntentLauncher.shareFiles(getHostActivity(), currentFragment.getCheckedNodes());
    }

    @Override
    public void pushAction(FileNode node) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void startSearch() {
        toolBar.toggleSearch();
    }

    public void onSearchClosed() {
    }

    public void removeCollection() {
    }

    @Override
    public boolean isLoading() {
        // True only in browse mode, not in picker mode.
        return actionType == 0;
    }

    @Override
    public FileNode createDefaultAction() {
        return getRootItem();
    }

    @Override
    public int getMenuId() {
        return R.string.mode_classical;
    }

    @Override
    public boolean isEmptyView() {
        return pendingRefresh;
    }

    @Override
    public FileNode createCurrentAction() {
        return new HomeFolder();
    }

    @Override
    public int getLayoutId() {
        return R.layout.main;
    }

    @Override
    public int getTitleResId() {
        return android.R.color.darker_gray;
    }

    @Override
    public void setCurrentItem(FileNode target) {
        navigateWithSelection(target, null);
    }

    public final boolean isCategoryView() {
        return currentNode instanceof AlbumNode;
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void addAction(FileNode node) {
    }

    @Override
    public boolean isReady() {
        // True while the edit or recycle panel is pending.
        return pendingResume || pendingRefresh;
    }

    @Override
    public boolean isScrolling() {
        return pendingResume;
    }

    @Override
    public boolean isFocused() {
        // True while any of the three panels is pending; onBackPressed2 uses it to close panels.
        return pendingPanel || pendingResume || pendingRefresh;
    }

    @Override
    public boolean isRoot() {
        // Checks whether the current node's key is already in the navigation collection.
        return navigationFragment
                .isInCollection(new BrowseEntry(currentNode.getKey(), "", false, null));
    }

    @Override
    public FileNode getRootItem() {
        return currentNode;
    }

    @Override
    public void onDragStart(float xOffset, float yOffset, int fingerId) {
        resizeNavigation(xOffset, false);
    }

    public void clickPositive() {
        // Runs the same path as tapping the confirm button.
        getHostActivity().findViewById(R.id.main_positive).performClick();
    }

    public void saveStretchWidth(int width, boolean isPortrait) {
        String key = isPortrait ? "OLD:STRECH:WIDTH:KEY:PORTRAIT" : "OLD:STRECH:WIDTH:KEY:LANDSPACE";
        PreferenceStore.putInt(getHostActivity(), key, width);
    }

    @Override
    public int getCount() {
        return actionType;
    }

    public void selectNavigation(int index) {
        navigationFragment.switchMode(index);
    }

    public void saveWidth(int width, boolean isPortrait) {
        String key = isPortrait ? "SAVED:WIDTH:KEY:PORTRAIT" : "SAVED:WIDTH:KEY:LANDSPACE";
        PreferenceStore.putInt(getHostActivity(), key, width);
    }

    @Override
    public void onBackPressed() {
        openMore();
    }

    public void onPausePrepare() {
    }

    @Override
    public void showCrumbs(String path, List<Crumb.CrumbItem> items) {
        // Opens the path in a background task with the given crumbs.
        new OpenPathTask(path, this, items, false, null).execute(new Void[0]);
    }

    @Override
    public boolean isForwardEnd() {
        // True when the history is already at its newest entry.
        return actionManager.isAtLatest();
    }

    @Override
    public boolean hasItems() {
        // True only on small-screen devices held in portrait.
        return getResources().getBoolean(R.bool.is_small_screen) && portrait;
    }

    @Override
    public boolean isSearching() {
        // True once history recording is turned off, which onTargetChosen does after results
        // arrive.
        return !saveHistory;
    }

    @Override
    public boolean isMultiSelect() {
        // Multi-select applies only in picker mode 3.
        return actionType == 3;
    }
}
