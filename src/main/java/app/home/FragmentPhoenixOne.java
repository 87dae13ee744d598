/*
 * Hosts a landscape home screen whose pager moves between a local home page, a folder content page
 * and a network page, and keeps a status bar and two right-hand panels in step with the node the
 * navigator has selected. onAttach takes the selection model, navigator and back handler from a
 * ControllerProvider host; initViews then finds the views, builds and wires the child fragments,
 * fills the pager and restores the starting selection. addAction reacts to each new node by
 * switching page, refreshing the title and choosing the favourites panel or the HTTP share panel.
 * Favourite network locations are content-provider rows keyed by path: they are inserted, renamed
 * or deleted here, and reloadAliases re-reads them on an IO thread before handing them to the list
 * adapter on the main thread. The share panel binds to WebService, and its switch starts or stops
 * the HTTP server.
 */
package app.home;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.BaseFocusAdapter;
import app.adapter.SmbRightAreaAdapter;
import app.desktop2.FileNode;
import app.dialog.SetAliasDialog;
import app.event.EventBus;
import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.home.list.NetworkHomeItem;
import app.menu.item.MenuEntry;
import app.menu.item.MenuPopup;
import app.navigation.HomeEntryProvider;
import app.ui.adapter.FragmentListPagerAdapter;
import app.event.Task;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.util.BrowseHistory;
import app.util.PopupMenuHelper;
import app.util.UsageStats;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.views.PViewPaper;
import com.melsavio.httptransfer.WebService;
import com.melsavio.phoenix_one.db.FileManagerProvider.FavourSmbColumns;
import com.melsavio.phoenix_one.fragment.FragmentPhoenixOneContent;
import com.melsavio.phoenix_one.fragment.FragmentPhoenixSmb;
import com.melsavio.phoenix_one.fragment.TitleFragment;
import com.melsavio.phoenix_one.widget.CZBaseRelativeLayout;
import com.melsavio.phone.fragment.ActionFragment;
import com.melsavio.phone.views.PRecyclerView;

import java.util.ArrayList;
import java.util.List;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The fragment is its own ServiceConnection, so bindService and the unbindService in onDestroy
 * both pass this.
 */
public class FragmentPhoenixOne extends ActionFragment implements ActionHandler, ServiceConnection {
    public CZBaseRelativeLayout rootLayout;
    public StatusBarFragment menuFragment;
    public PViewPaper fragmentPager;
    public LinearLayout statusBar;
    public FragmentPhoenixOneContent contentFragment;
    public FragmentPhoenixSmb smbFragment;
    public FragmentManager childFragmentManager;
    /**
     * The order is fixed by initFragments: local home at 0, content at 1, network at 2.
     * restoreSelection and addAction depend on these indices.
     */
    public List<Fragment> pages = new ArrayList<>();
    public TitleFragment titleFragment;
    public HomeFragment localFragment;
    /**
     * These three are set only in onAttach, and only when the host implements ControllerProvider;
     * otherwise they stay null.
     */
    public SelectionModel tabState;
    public NodeManager navigator;
    public MenuActionHandler backHandler;
    public LinearLayout netNeighborArea;
    public PRecyclerView favourList;
    public TextView addFavourButton;
    public SmbRightAreaAdapter favourAdapter;
    /**
     * Kept so onDestroy can end the event-bus subscription made in onCreate.
     */
    public Subscription subscription;
    public LinearLayout shareArea;
    public LinearLayout browserAccessArea;
    /**
     * Non-null only between onServiceConnected and onServiceDisconnected; toggleHttpTransfer
     * ignores the switch while it is null.
     */
    public WebService.ServiceBinder webServiceBinder;

    /**
     * Attached to every favourites row; each row's view tag is expected to hold its FileNode, and
     * all handlers below read it from there.
     */
    public BaseFocusAdapter.OnBindListener favourItemListener = new BaseFocusAdapter.OnBindListener() {

        private void onItemClick(View view) {
            FileNode baseInfo = (FileNode) view.getTag();
            // Selecting the favourite makes it the navigator's current node, just as opening it
            // from the file list would.
            navigator.setSelected(baseInfo, true);
        }

        // Every item of the inflated menu is forced enabled and visible; the values of
        // getActionView and getIcon are discarded.
        private Menu createItemMenu() {
            Menu menu = MenuPopup.Builder.inflateMenu(getContext(), R.menu.phoenix_one_smb_item_menu);
            for (int i = 0; i < menu.size(); ++i) {
                MenuItem newMenuItem = menu.getItem(i);
                newMenuItem.getActionView();
                newMenuItem.getIcon();
                newMenuItem.setEnabled(true);
                newMenuItem.setVisible(true);
            }
            return menu;
        }

        // Only the row whose path column equals the node's URI is changed; the reload then
        // refreshes the list so the new name shows.
        private void updateAlias(FileNode baseInfo, String aliasString) {
            final ContentValues values = new ContentValues();
            values.put("alias_name", aliasString);
            getContext().getContentResolver().update(
                    FavourSmbColumns.contentUri, values,
                    "path = ?",
                    new String[]{baseInfo.getUri()});
            reloadAliases();
        }

        // set_alias_name opens the dialog prefilled with the node's current name and saves on
        // confirm; remove_collection deletes the rows matching the path; any other id does
        // nothing.
        private void onMenuItemSelected(View view, View actionView, MenuEntry item) {
            FileNode baseInfo = (FileNode) view.getTag();
            int menuId = item.getId();
            if (menuId == R.id.set_alias_name) {
                new SetAliasDialog(requireActivity(), baseInfo.getName2(), aliasString -> {
                    updateAlias(baseInfo, aliasString);
                }
                ).show();
            } else if (menuId == R.id.remove_collection) {
                getContext().getContentResolver().delete(
                        FavourSmbColumns.contentUri,
                        "path = ?",
                        new String[]{baseInfo.getUri()});
                reloadAliases();
            }
        }

        // The popup anchors at the row's left screen edge, just under its bottom. Example: a
        // 48-pixel-high row drawn at screen (100, 300) gives x = 100 and y = 348.
        private boolean onItemLongClick(View view) {
            int[] locations = new int[2];
            int y = view.getMeasuredHeight() + 0;
            int x = 0;
            view.getLocationOnScreen(locations);
            x += locations[0];
            y += locations[1];
            PopupMenuHelper.showPopupMenu(getContext(), view, x, y, (actionView, item) -> {
                onMenuItemSelected(view, actionView, item);
            }, () -> {
                // The menu is built only when the popup asks for it, through this supplier.
                return createItemMenu();
            });
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        }

        // Listeners are set again on every bind, replacing those left on a recycled holder; the
        // position is unused.
        @Override
        public void onBind(RecyclerView.ViewHolder holder, int position) {
            View itemView = holder.itemView;
            itemView.setOnClickListener(view -> {
                onItemClick(view);
            });
            itemView.setOnLongClickListener(view -> {
                return onItemLongClick(view);
            });
        }
    };

    /**
     * A pending node is reselected if one is set; otherwise the navigator goes to the local home.
     */
    private void selectCurrentDir() {
        if (pendingAction != null) {
            navigator.setSelected(pendingAction, true);
        } else {
            navigator.navigateToLocal(true);
        }
    }

    /**
     * Switch changes made before the service is bound have no effect; afterwards on and off start
     * or stop the server through WebService's static calls.
     */
    private void toggleHttpTransfer(CompoundButton buttonView, boolean isChecked) {
        if (webServiceBinder == null) {
            return;
        }
        if (isChecked) {
            WebService.startServer(getContext());
        } else {
            WebService.stopServer(getContext());
        }
    }

    /**
     * Runs on the main thread for each Task event; only a path equal to the current selection's
     * URI re-enables selection, and null or other paths are ignored.
     */
    private void onCurNodeChanged(Task result) {
        String path = result.path;
        if (path != null && path.equals(navigator.getSelectedItem().getUri())) {
            Log.d("ryanhuen", "FragmentPhoenixOne : updateCurNode: ");
            navigator.setSelectionEnabled(true);
        }
    }

    /**
     * Pops the latest history entry and, if there is one and the host is MainActivity, marks its
     * page renamable and selects it. Returning true tells the back handling the press was used;
     * false lets the caller handle it.
     */
    public boolean openFromClipboard() {
        BrowseHistory.HistoryEntry pendingAction = actionManager.back();
        if (pendingAction != null && requireActivity() instanceof MainActivity) {
            pendingAction.page.renamable = true;
            ((MainActivity) requireActivity()).getSelector().setSelected(pendingAction.page, false);
            return true;
        }

        return false;
    }

    /**
     * Supplies no scroll target of its own and forwards focus requests for a rectangle to the page
     * the pager shows.
     */
    private class NestedScrollListener implements scroll.NestedScrollListener {
        @Override
        public View findScrollTarget(View fc, View nfc, int i) {
            return null;
        }

        @Override
        public boolean onChildRectRequested(int i, Rect rect) {
            // Hand the focus request to the page currently shown in the pager
            if (pagerOf(FragmentPhoenixOne.this) != null &&
                    pagesOf(FragmentPhoenixOne.this) != null) {
                // The raw List returned by pagesOf needs this cast; the index is the pager's
                // current item.
                Fragment page = (Fragment) pagesOf(FragmentPhoenixOne.this).get(pagerOf(FragmentPhoenixOne.this).getCurrentItem());
                if (page != null && page.getView() != null &&
                        page.getView().requestFocus(i, rect)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public void onPageSelected(int pos) {
        if (smbFragment != null) {
            smbFragment.enableEditMode();
        }
    }

    @Override
    public void refreshContent() {
        if (smbFragment != null) {
            smbFragment.disableEditMode();
        }
    }

    /**
     * Given to rootLayout in initViews as its custom focus listener.
     */
    public scroll.NestedScrollListener focusListener = new NestedScrollListener();

    /**
     * Opens the start path the activity was launched with; restoreSelection calls it after a
     * delay.
     */
    private void openCurrentNode() {
        String startPath = ((MainActivity) requireActivity()).getStartPath();
        navigator.setSelected(FileNode.fromPath(startPath), true);
    }

    /**
     * The dialog is prefilled with the name of the node selected when the button is pressed.
     */
    private void showAliasDialog(View view) {
        new SetAliasDialog(requireActivity(), navigator.getSelectedItem().getName2(), aliasString -> {
            insertAlias(aliasString);
        }
        ).show();

    }

    /**
     * Each save adds a new row with the current time; reloadAliases sorts by that timestamp, so
     * the newest favourite comes first.
     */
    private void insertAlias(String aliasString) {
        long currentTime = System.currentTimeMillis();
        final ContentValues values = new ContentValues();
        values.put("path", navigator.getSelectedItem().getUri());
        values.put("alias_name", aliasString);
        values.put("timestamp", currentTime);
        getContext().getContentResolver().insert(FavourSmbColumns.contentUri, values);
        reloadAliases();
    }

    /**
     * Like the other bar methods below, this hides the status bar and brings back the right-hand
     * panel that fits the selection: favourites for a network node, the share panel at the home
     * directory, neither elsewhere. This one also hides the edit bar, moves focus on and refreshes
     * the content list.
     */
    @Override
    public void hidePhoneEditMenu() {
        statusBar.setVisibility(View.GONE);
        if (navigator.getSelectedItem() instanceof SmbNode) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isAtHomeDirectory()) {
            shareArea.setVisibility(View.VISIBLE);
        }
        menuFragment.hideEditBar();
        tabState.focusNext();
        contentFragment.refreshAndScroll();
    }

    /**
     * Same panel restore as above, but both bars are hidden.
     */
    @Override
    public void hideEditAndOptionMenus() {
        statusBar.setVisibility(View.GONE);
        if (navigator.getSelectedItem() instanceof SmbNode) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isAtHomeDirectory()) {
            shareArea.setVisibility(View.VISIBLE);
        }
        menuFragment.hideBars();
        contentFragment.refreshAndScroll();
    }

    /**
     * Order matters: initFavourArea needs netNeighborArea, initFragments needs statusBar and
     * childFragmentManager, the pager adapter needs the filled page list, and restoreSelection
     * needs the adapter in place before it moves to page 1.
     */
    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        rootLayout = rootView.findViewById(R.id.root);
        rootLayout.setCustomFocusListener(focusListener);
        fragmentPager = (PViewPaper) rootView.findViewById(R.id.fragment_phoenix_one_container_pager);
        statusBar = rootView.findViewById(R.id.phoenix_one_status_bar);
        childFragmentManager = getChildFragmentManager();
        netNeighborArea = (LinearLayout) rootView.findViewById(R.id.phoenix_one_net_neighbor_right_area);
        initFavourArea(netNeighborArea);
        shareArea = (LinearLayout) rootView.findViewById(R.id.phoenix_one_share_right_area);
        browserAccessArea = (LinearLayout) rootView.findViewById(R.id.phoenix_one_allow_browser_access);
        initFragments();
        initPagerAdapter();
        restoreSelection();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phoenix_one;
    }

    @Override
    public int getMenuId() {
        return R.string.app_name_for_phoenix_os;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    /**
     * Key events are never consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    /**
     * The default action is the navigator's current selection, while the current action is its
     * local node.
     */
    @Override
    public FileNode createDefaultAction() {
        return navigator.getSelectedItem();
    }

    @Override
    public FileNode createCurrentAction() {
        return navigator.getLocalNode();
    }

    /**
     * Chooses a page from the node type. With a null node the current page stays. Otherwise the
     * content page is the default, a home entry picks the local page and clears the content
     * folder, and a network home item picks the network page and reloads favourites. Example: a
     * NetworkHomeItem gives index 2, and the pager jumps there without animation if it is
     * elsewhere.
     */
    @Override
    public void addAction(FileNode action) {
        int pos;
        if (action == null) {
            pos = fragmentPager.getCurrentItem();
        } else {
            pos = pages.indexOf(contentFragment);
            if (action instanceof HomeEntryProvider) {
                pos = pages.indexOf(localFragment);
                if (contentFragment != null) {
                    contentFragment.clearCurrentFolder();
                }
            } else if (action instanceof NetworkHomeItem) {
                pos = pages.indexOf(smbFragment);
                reloadAliases();
            }
            if (fragmentPager.getCurrentItem() != pos) {
                fragmentPager.setCurrentItem(pos, false);
            }
        }

        // The chosen page gets its status-bar rule and, when it is a Callback, a selection reset.
        final Fragment fragment = pages.get(pos);
        updateStatusBar(fragment);
        if (fragment != null && fragment instanceof Callback) {
            ((Callback) fragment).onSelectionReset();
            // onSelectionChanged is posted so it runs after onSelectionReset's current message. The
            // position is read again when the runnable runs rather than captured now, and nothing
            // is posted when there is no selection (negative position).
            if (tabState.getFirstSelectedPosition() >= 0) {
                new Handler().post((Runnable) () -> ((Callback) fragment).onSelectionChanged(tabState.getFirstSelectedPosition()));
            }
        }
        //更新标题
        titleFragment.updateHeader();

        //更新右侧区域显示
        netNeighborArea.setVisibility(View.GONE);
        shareArea.setVisibility(View.GONE);
        // Network roots and network nodes show the favourites panel, but only while no bar is
        // active, so an open bar keeps the panel hidden.
        if (navigator.getSelectedItem() instanceof NetworkHomeItem || (navigator.getSelectedItem() instanceof SmbNode)) {
            if (!isActive()) {
                netNeighborArea.setVisibility(View.VISIBLE);
            }

            if (navigator.getSelectedItem() instanceof NetworkHomeItem) {//点击网络，右侧区域不显示添加当前节点按钮
                addFavourButton.setVisibility(View.GONE);
            } else {
                addFavourButton.setVisibility(View.VISIBLE);
            }
        } else if (navigator.isAtHomeDirectory()) {
            if (!isActive()) {
                shareArea.setVisibility(View.VISIBLE);
            }
            // The whole browser-access row acts as the switch: a click flips it, which fires the
            // listener set in onServiceConnected.
            browserAccessArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Switch button = shareArea.findViewById(R.id.http_transfer_switch);
                    if (button.isChecked()) {
                        button.setChecked(false);
                    } else {
                        button.setChecked(true);
                    }
                }
            });

            bindWebService();
        }

    }

    /**
     * An open edit mode is closed first; only when there is none does back fall through to the
     * history.
     */
    @Override
    public boolean onBackPressed2() {
        if (backHandler.dismissEditMode()) {
            return true;
        }

        return openFromClipboard();
    }

    /**
     * isEmpty and isEnabled both just report whether the edit bar shows; isActive is true when
     * either bar shows, and isBusy only for the option bar.
     */
    @Override
    public boolean isEmpty() {
        return menuFragment.isEditVisible();
    }

    @Override
    public boolean isEnabled() {
        return menuFragment.isEditVisible();
    }

    @Override
    public boolean isActive() {
        return menuFragment.isOptionVisible() || menuFragment.isEditVisible();
    }

    @Override
    public boolean isBusy() {
        return menuFragment.isOptionVisible();
    }

    /**
     * Same panel restore as hidePhoneEditMenu, then the edit bar is hidden, the selection is
     * refreshed and the list is redrawn.
     */
    @Override
    public void onReset() {
        statusBar.setVisibility(View.GONE);
        if (navigator.getSelectedItem() instanceof SmbNode) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isAtHomeDirectory()) {
            shareArea.setVisibility(View.VISIBLE);
        }
        menuFragment.hideEditBar();
        menuFragment.refreshSelection();
        contentFragment.refreshAndScroll();
    }

    /**
     * Same panel restore, hiding only the option bar and leaving the content list as it is.
     */
    @Override
    public void onClose() {
        statusBar.setVisibility(View.GONE);
        if (navigator.getSelectedItem() instanceof SmbNode) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isAtHomeDirectory()) {
            shareArea.setVisibility(View.VISIBLE);
        }
        menuFragment.hideOptionBar();
    }

    /**
     * Same panel restore, then both bars are reset and the list is refreshed.
     */
    @Override
    public void hideAllMenus() {
        statusBar.setVisibility(View.GONE);
        if (navigator.getSelectedItem() instanceof SmbNode) {
            netNeighborArea.setVisibility(View.VISIBLE);
        } else if (navigator.isAtHomeDirectory()) {
            shareArea.setVisibility(View.VISIBLE);
        }
        menuFragment.resetBars();
        contentFragment.refreshAndScroll();
    }

    /**
     * The reverse of the methods above: the status bar appears and the right-hand panel for the
     * selection is hidden, so the option bar gets the space.
     */
    @Override
    public void showOptionMenu() {
        statusBar.setVisibility(View.VISIBLE);
        if (navigator.getSelectedItem() instanceof SmbNode) {
            netNeighborArea.setVisibility(View.GONE);
        } else if (navigator.isAtHomeDirectory()) {
            shareArea.setVisibility(View.GONE);
        }
        menuFragment.showOptionBar();
    }

    /**
     * Records a usage event, then shows the edit bar the same way showOptionMenu shows the option
     * bar, and refreshes the list.
     */
    @Override
    public void onDestroy2() {
        UsageStats.tvClickEvent("TVRightMenu");
        statusBar.setVisibility(View.VISIBLE);
        if (navigator.getSelectedItem() instanceof SmbNode) {
            netNeighborArea.setVisibility(View.GONE);
        } else if (navigator.isAtHomeDirectory()) {
            shareArea.setVisibility(View.GONE);
        }
        menuFragment.showEditBar();
        contentFragment.refreshAndScroll();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ControllerProvider) {
            ControllerProvider controller = (ControllerProvider) context;
            tabState = controller.getFileList();
            navigator = controller.getSelector();
            backHandler = controller.getController();
        }
    }

    @Override
    public void removeAction(FileNode action) {

    }

    /**
     * Locks the activity to sensor landscape and subscribes to events before any view exists, so
     * events sent during setup still arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        subscribeEvents();
    }

    /**
     * unbindService throws when this connection was never bound, which happens when the home
     * directory was never reached; the catch covers that case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        try {
            requireActivity().unbindService(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only while a bar is active: the local home page hides the status bar and every other
     * page shows it. With no active bar the status bar is left as it is.
     */
    public final void updateStatusBar(Fragment fragment) {
        if (fragment instanceof HomeFragment) {
            if (isActive() && statusBar.getVisibility() == View.VISIBLE) {
                statusBar.setVisibility(View.GONE);
            }
        } else {
            if (isActive() && statusBar.getVisibility() == View.GONE) {
                statusBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Task events are delivered on the main thread to onCurNodeChanged until onDestroy
     * unsubscribes.
     */
    public final void subscribeEvents() {
        EventBus eventBus = EventBus.getInstance();
        subscription = eventBus.observePrimary(Task.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> this.onCurNodeChanged(event));
    }

    /**
     * The emitted string only starts the chain. The query runs on an IO thread and returns rows
     * with a non-empty path, newest first. A non-blank alias replaces the node's name, and rows
     * whose path gives no FileNode are dropped. A null or empty cursor yields an empty list, which
     * clears the adapter on the main thread.
     */
    public final void reloadAliases() {
        Observable.just("").observeOn(Schedulers.io()).map(new Func1<String, List<FileNode>>() {
            @Override
            public List<FileNode> call(String input) {
                List<FileNode> datas = new ArrayList<>();
                Cursor cursor = getContext().getContentResolver().query(
                        FavourSmbColumns.contentUri,
                        FavourSmbColumns.projection,
                        "path != ?",
                        new String[]{""},
                        "timestamp desc"
                );
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            String path = cursor.getString(cursor.getColumnIndex("path"));
                            String aliasName = cursor.getString(cursor.getColumnIndex("alias_name"));
                            FileNode baseInfo = FileNode.fromPath(path);
                            if (baseInfo != null && !TextUtils.isEmpty(aliasName)) {
                                baseInfo.name = aliasName;
                            }
                            if (baseInfo != null) {
                                datas.add(baseInfo);
                            }
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }

                return datas;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<FileNode>>() {
            @Override
            public void call(List<FileNode> fileNodes) {
                favourAdapterOf(FragmentPhoenixOne.this).setItems(fileNodes);

            }
        });
    }

    /**
     * The list itself does not take focus. The add button saves the current selection as a
     * favourite through the alias dialog.
     */
    public final void initFavourArea(View rootView) {
        favourList = rootView.findViewById(R.id.favour_area);
        favourList.setFocusable(false);
        addFavourButton = rootView.findViewById(R.id.add_current_dir_favour);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        favourAdapter = new SmbRightAreaAdapter(getContext());
        favourAdapter.setBindListener(favourItemListener);
        favourList.setLayoutManager(layoutManager);
        favourList.setAdapter(favourAdapter);

        addFavourButton.setOnClickListener(view -> {
            showAliasDialog(view);
        });
    }

    /**
     * The adapter uses the pages list built in initFragments, so that list must be filled first.
     */
    public final void initPagerAdapter() {
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(childFragmentManager);
        adapter.setFragments(pages);
        fragmentPager.setAdapter(adapter);
    }

    /**
     * The title fragment comes from the layout, while the others are created here and wired to
     * each other: the content fragment gets the selection, radio and menu callbacks, and this
     * fragment gets the node, choice-mode and listener callbacks. The status-bar fragment is added
     * into the status bar container.
     */
    public final void initFragments() {
        titleFragment = (TitleFragment) childFragmentManager.findFragmentById(R.id.phoenix_one_title);
        localFragment = new HomeFragment();
        menuFragment = new StatusBarFragment();
        contentFragment = FragmentPhoenixOneContent.newInstance();
        smbFragment = FragmentPhoenixSmb.newInstance();
        smbFragment.setMainCallback(this);
        contentFragment.setChoiceMode(this);
        menuFragment.setListener(this);
        localFragment.setSelectionHandler(contentFragment);
        titleFragment.setRadioListener(contentFragment);
        titleFragment.setNode(this);
        menuFragment.setCallback(contentFragment);
        contentFragment.setTitleFragment(titleFragment);

        childFragmentManager.beginTransaction().add(R.id.phoenix_one_status_bar, menuFragment).commit();
        // The status bar starts hidden. showOptionMenu and onDestroy2 reveal it, and
        // updateStatusBar adjusts it per page while a bar is active.
        statusBar.setVisibility(View.GONE);
        pages.add(localFragment);
        pages.add(contentFragment);
        pages.add(smbFragment);
    }

    /**
     * With a start path from MainActivity the pager jumps to the content page and opens that path
     * 214 milliseconds later. Otherwise the current directory is selected in a later main-thread
     * message, after initViews has returned.
     */
    public final void restoreSelection() {
        if (requireActivity() instanceof MainActivity && ((MainActivity) requireActivity()).getStartPath() != null) {
            fragmentPager.setCurrentItem(1, false);
            new Handler().postDelayed(() -> openCurrentNode(), 214L);
        } else {
            new Handler().post(() -> selectCurrentDir());
        }
    }

    /**
     * Binds by explicit component. BIND_AUTO_CREATE creates the service if it is not running, and
     * the result arrives in onServiceConnected.
     */
    public final void bindWebService() {
        ComponentName cn = new ComponentName(getContext(), WebService.class);
        Intent intent = new Intent();
        intent.setComponent(cn);
        requireActivity().bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns early when the share views are missing. The binder is stored before the listener is
     * set, so if the switch was off, setChecked(true) fires toggleHttpTransfer with a bound
     * service and starts the server at once.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        if (shareArea == null) {
            return;
        }
        TextView textView = shareArea.findViewById(R.id.current_url_path_display);
        Switch button = shareArea.findViewById(R.id.http_transfer_switch);
        if (textView == null || button == null) {
            return;
        }
        webServiceBinder = (WebService.ServiceBinder) service;
        if (webServiceBinder == null) {
            return;
        }
        textView.setText(webServiceBinder.getUrl());
        button.setOnCheckedChangeListener((v, c) -> toggleHttpTransfer(v, c));
        button.setChecked(true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        webServiceBinder = null;
    }

    /**
     * These static accessors let the nested listener classes reach the pager, pages, share panel
     * and favourites adapter of a given instance.
     */
    public static PViewPaper pagerOf(FragmentPhoenixOne fragmentPhoenixOne) {
        return fragmentPhoenixOne.fragmentPager;
    }

    public static List pagesOf(FragmentPhoenixOne fragmentPhoenixOne) {
        return fragmentPhoenixOne.pages;
    }

    public static void reloadAliasesOf(FragmentPhoenixOne fragmentPhoenixOne) {
        fragmentPhoenixOne.reloadAliases();
    }

    public static LinearLayout shareAreaOf(FragmentPhoenixOne fragmentPhoenixOne) {
        return fragmentPhoenixOne.shareArea;
    }

    public static SmbRightAreaAdapter favourAdapterOf(FragmentPhoenixOne fragmentPhoenixOne) {
        return fragmentPhoenixOne.favourAdapter;
    }
}
