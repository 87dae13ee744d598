/*
 * Runs the television-mode browser screen. It is a pager of three child pages (content, home and
 * SMB) with a status-bar child fragment that carries the edit and option menus. onAttach takes the
 * selection model, node manager and menu handler from a ControllerProvider host. initViews then
 * builds the pages, and addAction switches the pager to the page that matches the selected
 * FileNode. removeAction records a pendingAction that is selected again when the fragment is
 * shown. The search callbacks add, show and hide a FragmentSearchInfo in the activity's fragment
 * manager. A bus subscription hides all menus on reset events.
 */
package com.melsavio.television.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.views.PViewPaper;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.fragment.ActionFragment;
import com.melsavio.phone.fragment.FragmentPhoneContent;
import com.melsavio.phone.fragment.FragmentPhoneSmb;
import com.melsavio.phone.fragment.FragmentPhoneStatusBar;
import com.melsavio.phone.fragment.FragmentSearchInfo;
import com.melsavio.phone.views.PhoneToolBar;

import app.shortcut.QuickAccessPaths;
import app.util.BrowseHistory;
import app.util.Logger2;
import app.util.UsageStats;

import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.SearchCallbacks;

import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.desktop2.FileShareFolder;
import app.desktop2.HomeFolder;

import app.home.list.NetworkHomeItem;

import home.item.HomeItemsProvider;
import home.item.UninstallItem;

import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;



import app.event.EventBus;

import app.event.BusEvent;

import app.ui.adapter.FragmentListPagerAdapter;

import java.util.ArrayList;
import java.util.List;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FragmentTelevision extends ActionFragment implements ActionHandler
        , SearchCallbacks, FragmentSearchInfo.SearchListener
{

    public Context context;
    /**
     * Set only in onAttach when the host is a ControllerProvider; with any other host it stays
     * null and each method that dereferences it throws a NullPointerException.
     */
    public NodeManager viewModeManager;
    public SelectionModel pageState;
    public MenuActionHandler backHandler;
    public Subscription eventSubscription;
    public FragmentSearchInfo searchInfoFragment;

    @BindView(R.id.television_toolbar_container)
    public PhoneToolBar mTelevisionToolbar;
    @BindView(R.id.television_status_bar)
    public LinearLayout mTelevisionStatusBar;
    public FragmentPhoneStatusBar statusBarFragment;
    public FragmentPhoneContent contentFragment;
    public FragmentTelevisionHome homeFragment;
    public FragmentPhoneSmb smbFragment;
    /**
     * Page order for the pager adapter, filled by setupChildFragments as content (0), home (1),
     * smb (2); addAction finds pages with indexOf on this list, so reordering the adds changes
     * which index each action selects.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public FragmentManager childFragmentManager;

    /**
     * Set by onSearchStarted and updateSmbFragment, and it is never reset to null in this class,
     * so it keeps pointing at the SMB page after the pager moves elsewhere.
     */
    public FragmentPhoneSmb currentSmbFragment;

    public PViewPaper viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.television_main;
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public int getMenuId() {
        return R.string.mode_television;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View rootView) {
        // Locks the host activity to sensor-driven landscape before the views are built.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        initViews(rootView);
    }

    @Override
    public void onClose() {
        mTelevisionStatusBar.setVisibility(View.GONE);
        statusBarFragment.hideOptionMenu();
    }

    @Override
    public void onReset() {
        mTelevisionStatusBar.setVisibility(View.GONE);
        statusBarFragment.hideEditMenu();
        contentFragment.onSelectionReset();
    }

    @Override
    public void onDestroy2() {
        // The usage event is recorded even when the early return below skips showing the edit menu
        // for an UninstallItem selection.
        UsageStats.tvClickEvent("TVRightMenu");
        if (viewModeManager.getSelectedItem() instanceof UninstallItem) {
            return;
        }
        mTelevisionStatusBar.setVisibility(View.VISIBLE);
        statusBarFragment.showEditMenu();
        contentFragment.onSelectionReset();
    }

    @Override
    public void showOptionMenu() {
        mTelevisionStatusBar.setVisibility(View.VISIBLE);
        statusBarFragment.showOptionMenu();
    }

    @Override
    public void hidePhoneEditMenu() {
        mTelevisionStatusBar.setVisibility(View.GONE);
        statusBarFragment.hidePhoneEditMenu();
        contentFragment.onSelectionReset();
    }

    @Override
    public void hideEditAndOptionMenus() {
        mTelevisionStatusBar.setVisibility(View.GONE);
        statusBarFragment.hideEditAndOptionMenus();
        contentFragment.onSelectionReset();
    }

    @Override
    public void hideAllMenus() {
        mTelevisionStatusBar.setVisibility(View.GONE);
        statusBarFragment.hideAllMenus();
        contentFragment.onSelectionReset();
    }

    /**
     * Order matters: bindViews sets childFragmentManager and viewPager, setupChildFragments fills
     * fragments and needs the bound toolbar, setupPager reads fragments, and restoreSelection
     * selects a node only after the pages exist.
     */
    public final void initViews(final View root) {
        bindViews(root);
        setupChildFragments();
        setupPager();
        restoreSelection();
    }

    // Goes back to the previous entry of the browse history, if there is one
    public boolean openSelectedFolder() {
        // back returns the previous history entry or null when there is none; in that case nothing
        // is selected and the back press is left unhandled.
        BrowseHistory.HistoryEntry node = actionManager.back();
        if (node == null) return false;
        if (getActivity() instanceof MainActivity) {
            // The entry's page is marked renamable before it is selected again on the MainActivity
            // selector; with any other host the entry is already popped but false is returned.
            node.page.renamable = true;

            ((MainActivity) getActivity()).getSelector().setSelected(node.page, false);
            return true;
        }
        return false;
    }

    /**
     * Requires bindViews and ButterKnife binding to have run first, because it uses
     * childFragmentManager and mTelevisionToolbar.
     */
    public final void setupChildFragments() {
        homeFragment = FragmentTelevisionHome.newInstance();
        contentFragment = FragmentPhoneContent.newInstance();

        statusBarFragment = new FragmentPhoneStatusBar();
        statusBarFragment.setNavigator(contentFragment);
        contentFragment.setToolBar(mTelevisionToolbar);
        contentFragment.setChoiceMode(this);

        smbFragment = FragmentPhoneSmb.newInstance();
        smbFragment.setListener(this);
        smbFragment.setToolBar(mTelevisionToolbar);

        mTelevisionToolbar.setFragmentBase(this);
        fragments.add(contentFragment);
        fragments.add(homeFragment);
        fragments.add(smbFragment);
        statusBarFragment.setListener(this);
        // Only the status-bar fragment is added here; the three pages are hosted by the pager
        // adapter. The container starts GONE, and the menu methods above toggle it.
        childFragmentManager.beginTransaction()
                .add(R.id.television_status_bar, statusBarFragment)
                .commit();
        mTelevisionStatusBar.setVisibility(View.GONE);
    }

    public final void bindViews(View root) {
        childFragmentManager = getChildFragmentManager();
        viewPager = (PViewPaper) root.findViewById(R.id.fragment_tv_container_pager);
    }

    public final void setupPager() {
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(childFragmentManager);
        adapter.setFragments(fragments);
        // A limit of 5 with only three pages keeps every page alive whichever one is shown, so
        // switching pages never destroys a page's view.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter);
    }

    public final void restoreSelection() {
        // Posted to the main-thread queue, so the selection runs in a later message rather than
        // during view creation.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // A pending node left by removeAction takes priority; otherwise the manager falls
                // back to its category view.
                if (pendingAction != null) {
                    viewModeManager.setSelected(pendingAction, true);
                } else {
                    viewModeManager.navigateToCategory(context, true);
                }
            }
        });
    }

    @Override
    public FileNode createDefaultAction() {
        return viewModeManager.getSelectedItem();
    }

    @Override
    public FileNode createCurrentAction() {
        return viewModeManager.getCategoryNode(getContext());
    }

    @Override
    public void addAction(FileNode action) {
        // Page choice, traced: a null action keeps the current page; a HomeItemsProvider goes to
        // index 1, a NetworkHomeItem to index 2, and any other node to the content page at index
        // 0. The switch uses no smooth scroll.
        int pageId = -1;
        if (action == null) {
            pageId = viewPager.getCurrentItem();
        } else {
            pageId = fragments.indexOf(contentFragment);
            if (action instanceof HomeItemsProvider) {
                pageId = fragments.indexOf(homeFragment);
            } else if (action instanceof NetworkHomeItem) {
                pageId = fragments.indexOf(smbFragment);
            }
            if (viewPager.getCurrentItem() != pageId) {
                viewPager.setCurrentItem(pageId, false);
            }
        }

        final Fragment cur = fragments.get(pageId);
        // Only pages implementing Callback are reset; the null check also guards a list entry that
        // is null.
        if (cur != null && cur instanceof Callback) {
            ((Callback) cur).onSelectionReset();
            // The first selected position is read once here as a gate and again inside the
            // runnable, so the posted call uses the value current when it runs, after the reset.
            if (pageState.getFirstSelectedPosition() >= 0)
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        ((Callback) cur).onSelectionChanged(pageState.getFirstSelectedPosition());
                    }
                });
        }
        // The toolbar titles are refreshed for every action, including null.
        mTelevisionToolbar.updateTitleBars();
    }

    @Override
    public void removeAction(FileNode action) {
        // Home and file-share folders leave nothing to restore. A CategoryIndexItem whose depth is
        // in MEDIA_CATEGORY_TYPES is replaced by a ProxyCategoryFolder built over
        // QuickAccessPaths.pathGroups. Every other node is kept as the pending action.
        if (action instanceof HomeFolder || action instanceof FileShareFolder) {
            pendingAction = null;
        } else if (action instanceof CategoryIndexItem) {
            if (CategoryIndexItem.MEDIA_CATEGORY_TYPES.contains(action.depth)) {
                pendingAction = new ProxyCategoryFolder(7, 0, QuickAccessPaths.pathGroups);
            } else {
                pendingAction = action;
            }
        } else {
            pendingAction = action;
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
        // With a host that is not a ControllerProvider, pageState, viewModeManager and backHandler
        // all stay null.
        if (context instanceof ControllerProvider) {
            ControllerProvider callback = (ControllerProvider) context;
            pageState = callback.getFileList();
            viewModeManager = callback.getSelector();
            backHandler = callback.getController();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing in onCreate pairs with the unsubscribe in onDestroy, so the subscription
        // lives for the whole fragment, not just its view.
        subscribeEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ActionFragment.onCreateView has already bound the views.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The state check avoids unsubscribing twice; the field is null only if onCreate never
        // ran.
        if (eventSubscription != null && !eventSubscription.isUnsubscribed()) {
            eventSubscription.unsubscribe();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger2.verbose("FragmentTelevision", "onHiddenChanged");
        // When shown, it reselects pendingAction or falls back to the category view, as
        // restoreSelection does. When hidden, it clears pendingAction, so only a removeAction that
        // arrives after the hide survives to the next show.
        if (!hidden) {
            if (pendingAction != null) {
                viewModeManager.setSelected(pendingAction, true);
            } else {
                viewModeManager.navigateToCategory(context, true);
            }
        } else {
            pendingAction = null;
        }
    }

    @Override
    public boolean onBackPressed2(){
        // Back presses are handled in this order: close an open search, then leave edit mode, then
        // step back in the browse history; the first that succeeds consumes the press.
        if (mTelevisionToolbar.cancelSearchIfShown()){
            return true;
        }

        if (backHandler.dismissEditMode()){
            return true;
        }
        if (openSelectedFolder()) {
            return true;
        }
        return false;
    }

    @Override
    public void onSearchMatch(FileNode node, String query, int total) {
        // Expects onSearchStarted to have created searchInfoFragment already.
        searchInfoFragment.showSearchFinished(query, total);
        if (currentSmbFragment != null) {
            currentSmbFragment.hideToolBar();
        }
    }

    @Override
    public void onSearchStart() {
        // The result of stepping back is ignored here.
        openSelectedFolder();
    }

    @Override
    public void onSearchStarted(List<FileNode> files, final String query) {
        // Created once and reused by later searches; onSearchClosed only hides it.
        if (searchInfoFragment == null) {
            searchInfoFragment = new FragmentSearchInfo();
            searchInfoFragment.setListener(this);
        }
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment is added on the first search only and shown again if onSearchClosed hid it.
        // Both steps share one transaction.
        if (!searchInfoFragment.isAdded()) {
            transaction.add(R.id.search_info_container, searchInfoFragment);
        }
        if (searchInfoFragment.isHidden()) {
            transaction.show(searchInfoFragment);
        }
        transaction.commit();
        // Posted so that showSearching runs in a main-thread message after the transaction
        // committed above has been queued.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                searchInfoFragment.showSearching(query);
            }
        });

        // Only when the current page is the SMB page does it become currentSmbFragment, get its
        // toolbar shown, and trigger the in-progress toast.
        Fragment current = fragments.get(viewPager.getCurrentItem());
        if (current instanceof FragmentPhoneSmb) {
            currentSmbFragment = ((FragmentPhoneSmb) current);
            currentSmbFragment.showToolBar();
            Toast.makeText(context, R.string.in_searching, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSearchResults(List<FileNode> files, String query, int total) {
        searchInfoFragment.updateSearchResult(query, total);
    }

    @Override
    public void onSearchClosed() {
        // Hides the panel and resets its search state only when it exists and is visible.
        if (searchInfoFragment != null && !searchInfoFragment.isHidden()) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .hide(searchInfoFragment)
                    .commit();
            searchInfoFragment.resetSearchState();
        }

        if (currentSmbFragment != null) {
            currentSmbFragment.hideToolBar();
        }
    }

    @Override
    public void onSearchCancel() {
        // Leaving search mode is delegated to the host, and only when that host is a MainActivity.
        if (context instanceof MainActivity) {
            ((MainActivity) context).exitSearchMode();
        }
    }

    /**
     * Key events are never consumed here, so they pass on to other handlers.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean isEnabled() {
        // isEnabled and isEmpty both report whether the status bar is in edit mode; isActive is
        // true when it is editing or showing options.
        return statusBarFragment.isEditing();
    }

    @Override
    public boolean isEmpty() {
        return statusBarFragment.isEditing();
    }

    @Override
    public boolean isBusy() {
        return statusBarFragment.isOptionShowing();
    }

    @Override
    public boolean isActive() {
        return statusBarFragment.isOptionShowing() || statusBarFragment.isEditing();
    }

    /**
     * On a non-SMB page this leaves currentSmbFragment unchanged rather than clearing it.
     */
    public void updateSmbFragment() {
        Fragment current = fragments.get(viewPager.getCurrentItem());
        if (current instanceof FragmentPhoneSmb) {
            currentSmbFragment = ((FragmentPhoneSmb) current);
        }
    }

    @Override
    public void onPageSelected(int messageResId) {
        updateSmbFragment();
        if (currentSmbFragment != null) {
            currentSmbFragment.showToolBar();
            // The argument is used as a string resource id; values of zero or below show the SMB
            // toolbar with no toast.
            if (messageResId > 0)
                Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void refreshContent() {
        if (currentSmbFragment != null) {
            currentSmbFragment.hideToolBar();
        }
    }

    public final void subscribeEvents() {
        // Events are delivered on the main thread because hideAllMenus changes view visibility;
        // only events with reset set have an effect.
        eventSubscription = EventBus.getInstance().observePrimary(BusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent event) {
                        if (event.reset) {
                            hideAllMenus();
                        }
                    }
                });
    }
}
