/*
 * Hosts the phone-mode browser: a pager of three child pages (home, content and network share)
 * plus a status-bar fragment, all driven by controllers taken from the hosting activity. onAttach
 * takes the list, selection and menu controllers from a ControllerProvider context; setupViews
 * then binds the pager, creates the pages once, installs the adapter and opens a starting
 * location. Selection changes arrive through addAction, which moves the pager to the page for the
 * node's type and replays the current selection to that page. removeAction records a location in
 * pendingAction, which is restored when the fragment is shown again. Search callbacks add, update
 * and hide a FragmentSearchInfo in the activity, and a bus subscription that lives from onCreate
 * to onDestroy resets the menus on reset events.
 */
package com.melsavio.phone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.adapter.FragmentListPagerAdapter;
import app.event.EventBus;
import butterknife.BindView;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.SearchCallbacks;
import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.event.BusEvent;
import app.home.list.HomeListLoader;
import app.home.list.NetworkHomeItem;
import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.desktop2.FileShareFolder;
import app.desktop2.HomeFolder;
import app.shortcut.QuickAccessPaths;
import app.util.BrowseHistory;
import app.util.Logger2;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.views.PViewPaper;
import com.melsavio.phone.core.ProxyCategoryFolder;
import com.melsavio.phone.views.PhoneToolBar;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FragmentPhone extends ActionFragment implements
        ActionHandler, SearchCallbacks, FragmentSearchInfo.SearchListener {
    @BindView(R.id.phone_toolbar_container)
    public PhoneToolBar mPhoneToolBar;

    @BindView(R.id.phone_status_bar)
    public LinearLayout mStatusBarContainer;

    public Context context;
    /**
     * Created once in initFragments and added under the phone_status_bar container; the menu and
     * state methods here call it directly, so they depend on setupViews having run.
     */
    public FragmentPhoneStatusBar statusBar;
    public FragmentPhoneContent content;
    public FragmentPhoneHome home;
    public FragmentPhoneSmb smb;
    public PViewPaper pager;
    public FragmentManager childFragmentManager;
    /**
     * Pages in fixed order home, content, smb (indices 0, 1, 2); addAction and updateSmbFragment
     * look pages up by these indices, and an empty list tells initFragments that the pages are not
     * yet made.
     */
    public List<Fragment> fragments = new ArrayList<>();
    public Subscription busSubscription;
    /**
     * Assigned in onAttach only for a ControllerProvider context: selector from getFileList,
     * presenter from getSelector, navigator from getController.
     */
    public NodeManager presenter;
    public SelectionModel selector;
    public MenuActionHandler navigator;
    /**
     * Set only while the share page is the current page, and never cleared when the pager moves
     * elsewhere.
     */
    public FragmentPhoneSmb currentSmb;
    public FragmentSearchInfo searchInfo;


    @Override
    public void hidePhoneEditMenu() {
        statusBar.hideEditMenu();
        statusBar.hidePhoneEditMenu();
        content.onSelectionReset();
    }

    @Override
    public void onSearchStart() {
        openSelectedFile();
    }

    // Returns to the previous history entry, if there is one.
    public boolean openSelectedFile() {
        BrowseHistory.HistoryEntry history = actionManager.back();
        // Only a MainActivity host is handled; with any other host the result is false even when
        // back() returned an entry.
        if(history != null) {
            if(getActivity() instanceof MainActivity) {
                history.page.renamable = true;
                ((MainActivity) getActivity()).getSelector().setSelected(history.page, false);
                return true;
            }
        }
        return false;
    }
    @Override
    public void onSearchCancel() {
        if (context instanceof MainActivity) ((MainActivity) context).exitSearchMode();
    }
    @Override
    public void onSearchMatch(FileNode dir, String filter,int count) {
        searchInfo.showSearchFinished(filter, count);
        if(currentSmb != null) currentSmb.hideToolBar();
    }

    @Override
    public void onSearchResults(List<FileNode> more, String filter,int total) {
        searchInfo.updateSearchResult(filter, total);
    }

    @Override
    public void onPageSelected(int position) {
        // currentSmb changes only when the new page is the share page, so the toolbar shown may
        // belong to a share page selected earlier; positions above 0 toast the number itself, e.g.
        // "2" for the share page.
        updateSmbFragment();
        if(currentSmb != null) {
                currentSmb.showToolBar();
            if (position > 0) {
                Toast.makeText(context,String.valueOf(position),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void refreshContent() {
        if(currentSmb != null) currentSmb.hideToolBar();
    }

    @Override
    public void onSearchClosed() {
        // Hidden through the activity's fragment manager because onSearchStarted adds searchInfo
        // there rather than in the child manager.
        if (searchInfo != null && (! searchInfo.isHidden())) {
            	getActivity().getSupportFragmentManager().beginTransaction().hide(searchInfo).commit();
            searchInfo.resetSearchState();
        }
        if(currentSmb != null) currentSmb.hideToolBar();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger2.verbose("FragmentPhone","onHiddenChanged");
        if (! hidden) {
            // Restore the remembered location when the fragment is shown again.
            if (pendingAction != null) {
                presenter.setSelected(pendingAction, true);
            } else {
                presenter.navigateToRecent(context, true);
            }
            showInfoDialog();
        } else {
            // Hiding drops the remembered location, so the next show falls back to
            // navigateToRecent unless removeAction records a location first.
            pendingAction = null;
        }
    }

    @Override
    public void onReset() {
        statusBar.hideEditMenu();
        statusBar.dismissPhoneMenus();
        content.onSelectionReset();
    }

    @Override
    public void onClose() {
        statusBar.hideOptionMenu();
    }


    @Override
    public int getMenuId() {
        return R.string.mode_phone;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Any other context leaves selector, presenter and navigator unset.
        if (context instanceof ControllerProvider) {
            ControllerProvider controller = (ControllerProvider) context;
            selector = controller.getFileList();
            presenter = controller.getSelector();
            navigator = controller.getController();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subscription is tied to the fragment's lifetime rather than its view, and ends in
        // onDestroy.
        subscribeEvents();
    }

    @Override
    public void hideAllMenus() {
        statusBar.hideAllMenus();
                // The home page is reset only while the selected item is a HomeListLoader; the
                // content page is always reset.
                if (presenter.getSelectedItem() instanceof HomeListLoader) {
                    home.onSelectionReset();
                }
        content.onSelectionReset();
    }

    @Override
    public void showOptionMenu() {
        statusBar.showOptionMenu();
    }

    @Override
    public void hideEditAndOptionMenus() {
        statusBar.hideEditAndOptionMenus();
        if (presenter.getSelectedItem() instanceof HomeListLoader) {
            home.onSelectionReset();
        }
        content.onSelectionReset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded so that a missing or already ended subscription is not unsubscribed again.
        if (busSubscription != null && !busSubscription.isUnsubscribed()) {
            busSubscription.unsubscribe();
        }
    }

    @Override
    public void onDestroy2() {
        statusBar.showEditMenu();
                if (presenter.getSelectedItem() instanceof HomeListLoader) {
                    home.onSelectionReset();
                }
        content.onSelectionReset();
    }

    @Override
    public void addAction(FileNode item) {
        int action_index;
        // A null item keeps the current page; otherwise a HomeListLoader maps to home (0), a
        // NetworkHomeItem to smb (2) and any other node to content (1), and the pager jumps there
        // without animation.
        if (item == null) {
            action_index = pager.getCurrentItem();
        } else {
            action_index = fragments.indexOf(content);
            if(item instanceof HomeListLoader) {
                action_index = fragments.indexOf(home);
            } else if(item instanceof NetworkHomeItem) {
                action_index = fragments.indexOf(smb);
            }
            if(pager.getCurrentItem() != action_index) {
                pager.setCurrentItem(action_index,false);
            }
        }
        final Fragment f = fragments.get(action_index);
        if (f != null && f instanceof Callback) {
            Callback tab = (Callback) f;
            tab.onSelectionReset();
            // The page is cleared first, then the first selected position is posted to the current
            // thread's looper so it arrives on a later pass; a negative position means nothing is
            // selected and nothing is posted.
            if (selector.getFirstSelectedPosition() >= 0) {
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ((Callback) f).onSelectionChanged(selector.getFirstSelectedPosition());
                    }
                });
            }
        }

        // addAction can run while the bound toolbar field is still null, and the title refresh is
        // skipped in that case.
        if (null != mPhoneToolBar) {
            mPhoneToolBar.updateTitleBars();
        }
    }

    @Override

    public void removeAction(FileNode actionFolder) {
        // Home and share folders clear the remembered location, so showing the fragment again
        // navigates to the recent node instead.
        if (actionFolder instanceof HomeFolder) {
            pendingAction = null;
        } else if (actionFolder instanceof FileShareFolder) {
            pendingAction = null;
        } else if (actionFolder instanceof CategoryIndexItem) {
            // Media categories are remembered through a proxy category folder.
            if (CategoryIndexItem.MEDIA_CATEGORY_TYPES.contains(actionFolder.depth)) {
                pendingAction = new ProxyCategoryFolder(
                        7, 0, QuickAccessPaths.pathGroups);
            }else{
                pendingAction = actionFolder;
            }
        } else {
            pendingAction = actionFolder;
        }
    }


    @Override
    public boolean onBackPressed2() {
        // Back handling stops at the first step that consumes it: an open search, then edit mode,
        // then one history step; false leaves the back press to the caller.
        if(mPhoneToolBar.cancelSearchIfShown()) return true;
        if( navigator.dismissEditMode() ) return true;
        if( openSelectedFile() ) return true;
        return false;
    }

    @Override
    public int getTitleResId() {
        return R.color.phone_tool_bar_bg_color;
    }

    @Override
    public int getLayoutId() {
        return R.layout.phone_main;
    }

    @Override
    public void initViews(Bundle savedInstanceState, View view) {
        setupViews(view);
    }

    @Override
    public FileNode createCurrentAction() {
        return presenter.getRecentNode(getContext());
    }

    @Override
    public FileNode createDefaultAction() {
        return presenter.getSelectedItem();
    }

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
        return statusBar.isEditing();
    }

    @Override
    public boolean isEmpty() {
        return statusBar.isEditing();
    }

    @Override
    public boolean isBusy() {
        return statusBar.isOptionShowing();
    }

    @Override
    public boolean isActive() {
        // True when either the option menu is showing or editing is on.
        return statusBar.isOptionShowing() || statusBar.isEditing();
    }

    public void resetMenus() {
        statusBar.hideAllMenus();
    }

    public final void initPagerAdapter() {
        FragmentListPagerAdapter pagerAdapter = new FragmentListPagerAdapter(childFragmentManager);
        pagerAdapter.setFragments(fragments);
        // The limit of 5 is above the three pages held in fragments.
        pager.setOffscreenPageLimit(5);
        pager.setAdapter(pagerAdapter);
    }

    public final void setupViews(View initView) {
        // Order matters: initFragments and the adapter use the child manager and pager set by
        // bindPager, and the adapter must receive the list after initFragments has filled it.
        bindPager(initView);
        initFragments();
        initPagerAdapter();
        openDefaultPath();
        showInfoDialog();
    }

    public final void initFragments() {
        // The pages and the status bar are made once; a recreated view only gets the new toolbar.
        if (fragments.isEmpty()) {
            home = FragmentPhoneHome.newInstance();
            home.setActionCallback(this);
            content = FragmentPhoneContent.newInstance();
            statusBar = new FragmentPhoneStatusBar();
            smb = FragmentPhoneSmb.newInstance();
            // The status bar navigates through the content page, and the content page reports its
            // choice mode back to this fragment.
            statusBar.setNavigator(content);
            content.setChoiceMode(this);

            smb.setListener(this);
            fragments.add(home);
            fragments.add(content);
            fragments.add(smb);
            statusBar.setListener(this);
            childFragmentManager.beginTransaction()
                    .add(R.id.phone_status_bar, statusBar)
                    .commit();
        }
        // These three calls run on every call, so each new view's toolbar reaches both pages and
        // this fragment.
        content.setToolBar(mPhoneToolBar);
        smb.setToolBar(mPhoneToolBar);
        mPhoneToolBar.setFragmentBase(this);
    }

    public final void bindPager(View initView) {

        childFragmentManager = getChildFragmentManager();
        pager = initView.findViewById(R.id.fragment_container_pager);
    }

    public final void openDefaultPath() {
        // A start path from MainActivity is applied after 500 ms and read again at that time.
        // Otherwise selection is posted through the pager, so it runs after the pager's first
        // layout has made the pages, and the home page hears the lists the loader posts.
        if (getActivity() instanceof MainActivity
                && ((MainActivity) getActivity()).getStartPath() != null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    presenter.setSelected(
                            FileNode.fromPath(((MainActivity) getActivity()).getStartPath()),
                            true);
                }
            }, 500);
        } else {
            pager.post(new Runnable() {
                @Override
                public void run() {
                    FileNode action;
                    if( null != pendingAction ) {
                        action = pendingAction;
                        presenter.setSelected(action, true);
                    }else{
                        presenter.navigateToRecent(context,true);
                    }
                }
            });
        }
    }


    public void updateSmbFragment() {
        Fragment f = fragments.get(pager.getCurrentItem());
        // Leaves currentSmb unchanged on other pages.
        if (!(f instanceof FragmentPhoneSmb)) return;
        currentSmb = (FragmentPhoneSmb) f;
    }

    public final void subscribeEvents() {
        busSubscription = EventBus.getInstance()
                .observePrimary(BusEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BusEvent>() {
                    @Override
                    public void call(BusEvent busEvent) {
                        // Only events with reset set are acted on; delivery is moved to the main
                        // thread because onReset works on fragments and views.
                        if (busEvent.reset) {
                            onReset();
                        }
                    }
                });
    }


    @Override
    public void onSearchStarted(List<FileNode> files, final String keyword) {
        // searchInfo is created once and reused; the add and show steps are each skipped when
        // already done, so repeated searches never add it twice.
        if(searchInfo == null) {
            searchInfo = new FragmentSearchInfo();
            searchInfo.setListener(this);
        }

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        if( !searchInfo.isAdded() ) transaction.add(R.id.search_info_container,searchInfo);
        if(searchInfo.isHidden()) transaction.show(searchInfo);
        transaction.commit();

        Handler handler = new Handler();
        // Posted so that it runs after the commit above, which FragmentTransaction carries out
        // asynchronously.
        handler.post(new Runnable() {
            @Override
            public void run() {
                searchInfo.showSearching(keyword);
            }
        });

        // Only when the share page is current does it become currentSmb, show its toolbar and
        // toast the searching message.
        Fragment f = fragments.get(pager.getCurrentItem());
        if(f instanceof FragmentPhoneSmb) {
            currentSmb = (FragmentPhoneSmb)f;
            currentSmb.showToolBar();
            Toast.makeText(context,R.string.in_searching,Toast.LENGTH_SHORT).show();
        }
    }


}
