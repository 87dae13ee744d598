/*
 * Builds the shared controllers, picks which modes the device gets and shows the chosen mode's
 * fragment, then wires the broadcast receivers and the task bus. Every later event, whether a key,
 * a back press, a listing, a search or a server list, goes first into the shared SelectionModel
 * and NodeManager and then to the current fragment. getCurrentFragment reads that fragment from
 * modeTabs and may return null. Two separate buses are used: the app.filelist bus delivers
 * finished tasks, and this window answers them with a refresh on the app.event bus. onDestroy
 * undoes what onCreate registered.
 */
package com.melsavio.filemanager.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.receivers.ReceiverCustom;
import com.melsavio.filemanager.receivers.ReceiverMediaStates;
import com.melsavio.phone.fragment.ActionFragment;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

import app.browse.GarraDexFinder;
import app.classic.ClassicalFragment;
import app.classic.StatusBarFragment;
import app.desktop2.FileNode;
import app.dialog.ConnectDialog;
import app.event.EventBus;
import app.event.RefreshEvent;
import app.filelist.ItemPopupMenu;
import app.filelist.MenuActionHandler;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.home.list.NetworkHomeItem;
import app.menu.item.MenuPopup;
import app.tabs.ModeTabs;
import app.task.dialog.TaskProgressDialog;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.PathDialogListener;
import app.ui.callbacks.SearchCallbacks;
import app.util.DeviceUtils;
import app.util.PreferenceStore;

/**
 * The file manager's window. It picks the UI modes for the device, shows the current mode's
 * fragment in R.id.root (with a tab bar when there is a choice of modes), hands the shared
 * controllers to the mode fragments, and passes keys, back, new intents and activity results to
 * the current one.
 */
public class MainActivity extends ActivityWithTmp
        implements ControllerProvider, PathDialogListener, SearchCallbacks, GarraDexFinder.FinderListener {

    /**
     * A side panel that can be opened and closed; no mode installs one yet.
     */
    public interface NavigationPanel {
        void setOpened(boolean opened);
    }

    /**
     * Holds the registered modes and the current fragment; it is null until onCreate, which
     * getCurrentFragment allows for.
     */
    public ModeTabs modeTabs;
    public NodeManager nodeManager;
    public SelectionModel selectionModel;
    public MenuActionHandler menuActionHandler;
    public ItemPopupMenu itemPopupMenu;
    public Dialog currentDialog;
    public MenuPopup menuPopup;
    public NavigationPanel navigationPanel;
    /**
     * getTaskDialogs returns this list itself, so callers that change it change this one.
     */
    public List<TaskProgressDialog> taskDialogs = new ArrayList<>();
    public ReceiverCustom receiverCustom;
    public ReceiverMediaStates receiverMediaStates;

    /**
     * A finished task publishes its paths on the task bus; the list on screen reloads.
     */
    public Observer<app.filelist.EventBus.PathBuffer> taskFinishedObserver = new Observer<app.filelist.EventBus.PathBuffer>() {
        @Override
        public void onCompleted() {
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(app.filelist.EventBus.PathBuffer paths) {
            // The paths are ignored: any finished task refreshes whatever is on screen.
            EventBus.getInstance().postToPrimary(new RefreshEvent(true));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The controllers exist before switchMode shows the first fragment, so the provider
        // getters never hand that fragment null.
        selectionModel = new SelectionModel();
        nodeManager = new NodeManager(this, this, this);
        itemPopupMenu = new ItemPopupMenu(this, findViewById(R.id.root));
        menuActionHandler = new MenuActionHandler(this, this);

        modeTabs = new ModeTabs();
        setupMode();
        View tabs = modeTabs.createTabView(this);
        if (tabs != null) {
            ((LinearLayout) findViewById(R.id.root_layout)).addView(tabs, 0);
        }
        // Needs setupMode to have run first, since the modes it switches between are added there.
        modeTabs.switchMode(this, modeTabs.getLastMode());

        receiverCustom = new ReceiverCustom(this);
        receiverCustom.register();
        receiverMediaStates = new ReceiverMediaStates(this);
        receiverMediaStates.register();
        // Paired with removeSubscriber in onDestroy, which, like the receivers' unregister calls,
        // runs before super.onDestroy.
        app.filelist.EventBus.getInstance().addSubscriber(taskFinishedObserver);
    }

    /**
     * Phoenix OS with its switch on gets Phoenix One alone; a TV or a device without touch gets
     * TV mode, with classic mode to switch to; other devices get phone and classic mode with a tab
     * bar and start in the mode chosen last.
     */
    public void setupMode() {
        if (DeviceUtils.isPhoenixMode()) {
            modeTabs.addMode(2);
        } else if (DeviceUtils.isNonNavDevice(this)) {
            modeTabs.addMode(4);
            modeTabs.registerMode(1);
        } else {
            modeTabs.registerMode(3);
            modeTabs.registerMode(1);
            // The stored choice counts only if it is 1; any other stored value, like the default,
            // starts in 3, the mode isPhoneMode checks for.
            int mode = PreferenceStore.getInt2(this, "FRAGMENT_TYPE_KEY", 3);
            modeTabs.addMode(mode == 1 ? 1 : 3);
        }
    }

    @Override
    protected void onDestroy() {
        app.filelist.EventBus.getInstance().removeSubscriber(taskFinishedObserver);
        receiverCustom.unregister();
        receiverMediaStates.unregister();
        modeTabs.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Screen sizes change with rotation or a resize, so DeviceUtils drops its cached
        // measurements and measures again.
        DeviceUtils.resetScreenCache();
    }

    public ActionFragment getCurrentFragment() {
        return modeTabs == null ? null : modeTabs.currentFragment;
    }

    public boolean isPhoneMode() {
        // Unlike getCurrentFragment, this does not allow for a null modeTabs, so it needs onCreate
        // to have run.
        return modeTabs.getCurrentMode() == 3;
    }

    public StatusBarFragment getStatusBarFragment() {
        return fileFragment == null ? null : fileFragment.statusBar;
    }

    public List<TaskProgressDialog> getTaskDialogs() {
        return taskDialogs;
    }

    public void setActionHandler(ActionHandler handler) {
        menuActionHandler.setController(handler);
    }

    public void updatePage(int mode) {
        modeTabs.switchMode(this, mode);
    }

    /**
     * A node newly opened through the NodeManager goes into the current mode's history.
     */
    public void onNodeSelected(FileNode node) {
        ActionFragment fragment = getCurrentFragment();
        // The fragment acts on the node first and only then records it in its history.
        if (fragment != null) {
            fragment.dispatchAction(node);
            fragment.pushAction(node);
        }
    }

    /**
     * Stops a running search.
     */
    public void exitSearchMode() {
        nodeManager.clearBackStack();
    }

    /**
     * The folder or SMB address a VIEW intent opened this window with, else null.
     */
    public String getInitialUri() {
        Intent intent = getIntent();
        // Only ACTION_VIEW intents with data count; a launcher start or any other action gives
        // null.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return null;
        }
        return Uri.decode(intent.getData().toString());
    }

    public String getStartPath() {
        String uri = getInitialUri();
        if (uri != null && uri.startsWith("file://")) {
            return Uri.parse(uri).getPath();
        }
        return uri;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // This must come first: getStartPath reads getIntent(), which would otherwise still hold
        // the intent the window started with.
        setIntent(intent);
        String path = getStartPath();
        if (path == null || getCurrentFragment() == null) {
            return;
        }
        // Classic mode moves to the node itself, while the other modes select it through the
        // shared NodeManager.
        if (getCurrentFragment() instanceof ClassicalFragment) {
            ((ClassicalFragment) getCurrentFragment()).setCurrentItem(FileNode.fromPath(path));
        } else {
            nodeManager.setSelected(FileNode.fromPath(path), true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of the fragments' own requests (request index in the upper bits) were delivered
        // by super.
        if ((requestCode & 0xffff0000) == 0 && getCurrentFragment() != null) {
            getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ActionFragment fragment = getCurrentFragment();
        // The fragment sees the key first; true from it consumes the key, and anything else falls
        // through to the default handling.
        if (fragment != null && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        ActionFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        ActionFragment fragment = getCurrentFragment();
        // If the fragment returns false, or there is no fragment, super.onBackPressed runs.
        if (fragment != null && fragment.onBackPressed2()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Acts as if the key had been pressed and released.
     */
    public void handleKeyCode(int keyCode) {
        // Goes through dispatchKeyEvent, so the down and up events reach focused views and then
        // onKeyDown and onKeyUp above, in that order.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Override
    public MenuActionHandler getController() {
        return menuActionHandler;
    }

    @Override
    public NodeManager getSelector() {
        return nodeManager;
    }

    @Override
    public SelectionModel getFileList() {
        return selectionModel;
    }

    @Override
    public ItemPopupMenu getListState() {
        return itemPopupMenu;
    }

    /**
     * A listing the NodeManager started: the items go to the shared selection model (after a
     * back step the folder left is selected) and the current mode shows the page for the folder.
     * Listings of a folder no longer selected are dropped.
     */
    @Override
    public void onTargetChosen(FileNode folder, String path, List<FileNode> entries, FileNode parent) {
        // Drops stale results: if folder A is opened and then B before A's listing arrives, A no
        // longer equals the selected item and its entries are ignored.
        if (folder == null || !folder.equals(nodeManager.getSelectedItem())) {
            return;
        }
        // A null entry list becomes an empty one, so updateItems always gets a list.
        selectionModel.updateItems(entries == null ? new ArrayList<FileNode>() : entries, folder,
                nodeManager.getPreviousNode());
        ActionFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.addAction(folder);
        }
    }

    /**
     * An SMB folder refused the login: the connect dialog asks for it.
     */
    @Override
    public void onNameChanged(String uri) {
        new ConnectDialog(this, menuActionHandler, null, uri).show3();
    }

    @Override
    public void onConfirm(boolean replace) {
    }

    /**
     * A search's matches replace the folder's listing in the shared selection model, and the
     * current mode shows them as the search node's page.
     */
    @Override
    public void onSearchStarted(List<FileNode> seeds, String query) {
        // detachItems runs before addAll so the seeds start a fresh list rather than being added
        // to the folder's items.
        selectionModel.detachItems();
        selectionModel.addAll(seeds);
        showSearchPage();
        if (getCurrentFragment() instanceof SearchCallbacks) {
            ((SearchCallbacks) getCurrentFragment()).onSearchStarted(seeds, query);
        }
    }

    @Override
    public void onSearchMatch(FileNode seed, String query, int count) {
        // Done: an empty result now shows as empty rather than loading.
        selectionModel.snapshotTaken = false;
        showSearchPage();
        if (getCurrentFragment() instanceof SearchCallbacks) {
            ((SearchCallbacks) getCurrentFragment()).onSearchMatch(seed, query, count);
        }
    }

    @Override
    public void onSearchClosed() {
        if (getCurrentFragment() instanceof SearchCallbacks) {
            ((SearchCallbacks) getCurrentFragment()).onSearchClosed();
        }
    }

    @Override
    public void onSearchResults(List<FileNode> results, String query, int total) {
        // Results are appended to what earlier calls added, and the page is then redrawn for the
        // selected node.
        selectionModel.addAll(results);
        showSearchPage();
        if (getCurrentFragment() instanceof SearchCallbacks) {
            ((SearchCallbacks) getCurrentFragment()).onSearchResults(results, query, total);
        }
    }

    /**
     * While the network home is open, the servers the finder reports are its list: the shared
     * selection model, shown by the current mode's SMB page.
     */
    public void showServers(List<FileNode> servers, FileNode added, FileNode removed) {
        FileNode home = nodeManager.getSelectedItem();
        // Finder reports that arrive while another folder is open are ignored, so they never
        // overwrite that folder's listing.
        if (!(home instanceof NetworkHomeItem)) {
            return;
        }
        if (servers != null) {
            // The model gets its own list, separate from the one the finder passed.
            selectionModel.setItems(new ArrayList<>(servers));
        }
        // contains uses equals, so a server already listed is not added twice.
        if (added != null && !selectionModel.getItems().contains(added)) {
            selectionModel.addItem(added);
        }
        // Removal runs after any add, so a node passed as both added and removed ends up absent.
        if (removed != null) {
            selectionModel.removeItem(removed);
        }
        if (getCurrentFragment() != null) {
            getCurrentFragment().addAction(home);
        }
    }

    @Override
    public void onSearchBegun() {
    }

    @Override
    public void onSearchEnded() {
    }

    @Override
    public void onServersReset(List<FileNode> allServers) {
        showServers(allServers, null, null);
    }

    @Override
    public void onServersUpdated(List<FileNode> servers) {
        // An update is handled like a reset: the given list replaces the model's items.
        showServers(servers, null, null);
    }

    @Override
    public void onServerAdded(FileNode newServer) {
        showServers(null, newServer, null);
    }

    @Override
    public void onServersAdded(List<FileNode> newServers) {
        // Each server takes the single-add path, so duplicates are skipped and the page is redrawn
        // once per server.
        for (FileNode server : newServers) {
            showServers(null, server, null);
        }
    }

    @Override
    public void onServerRemoved(FileNode removed) {
        showServers(null, null, removed);
    }

    public void showSearchPage() {
        // Redraws the page of the node the NodeManager has selected; with no current fragment,
        // nothing happens.
        if (getCurrentFragment() != null) {
            getCurrentFragment().addAction(nodeManager.getSelectedItem());
        }
    }
}
