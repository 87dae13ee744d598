/*
 * Tracks the selected FileNode and the one before it, and opens the selected node through a loader
 * chosen by its type. setSelected updates those two fields and caches any selected recent list or
 * category node. It can notify the main activity, and on Google Play builds it may show an
 * interstitial ad before opening the node. Lazy getters create the local, recent and category
 * nodes once and reuse them, and the navigateTo methods pass them to setSelected.
 * setSelectionEnabled and updateRecentSettings change the current node's state and reopen it.
 */
package app.filelist;

import android.app.Activity;
import android.content.Context;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.helpers.ChannelHelper;

import app.browse.GarraDexFinder;
import app.desktop2.FileNode;
import app.desktop2.VirtualChildFile;
import app.home.list.HomeListLoader;
import app.home.list.NetworkHomeItem;
import app.navigation.HomeEntryProvider;
import app.storage.StorageConfig;
import app.ui.callbacks.PathDialogListener;
import app.ui.callbacks.SearchCallbacks;
import app.ui.callbacks.SelectionState;
import app.util.DeviceUtils;
import app.util.Logger2;
import app.util.PreferenceStore;
import app.util.UserPaidState;

import history.HistoryManager;

import home.item.HomeItemsProvider;

import app.listing.PageRouter;
import app.listing.ProgressHelper;

import java.io.File;
import java.util.Random;

public class NodeManager implements SelectionState {
    public Context context;
    /**
     * Set only when the selection moves to a node not equal to the current one.
     */
    public FileNode previousNode;
    public FileNode currentNode;
    public HomeListLoader recentNode;
    public HomeItemsProvider categoryNode;
    public HomeEntryProvider localNode;
    public GarraDexFinder.FinderListener activityCallback;
    public SearchCallbacks viewController;
    public PathDialogListener callbacks;
    /**
     * Loads ordinary nodes into the list; cleared when a virtual or network node is opened.
     */
    public PageRouter pageRouter = new PageRouter();
    /**
     * Loads VirtualChildFile nodes; cleared for every other node type.
     */
    public ProgressHelper historyManager = new ProgressHelper();

    public NodeManager(Context context, PathDialogListener callbacks, SearchCallbacks viewController) {
        this.context = context;
        this.callbacks = callbacks;
        this.viewController = viewController;
        // If the context does not implement FinderListener this stays null, and null is what
        // attach later receives.
        if (context instanceof GarraDexFinder.FinderListener) {
            this.activityCallback = (GarraDexFinder.FinderListener) context;
        }
    }

    @Override
    public boolean isRootSelected() {
        // Always false, whatever node is selected.
        return false;
    }

    @Override
    public boolean isSelectionMode() {
        if (currentNode == null) {
            return false;
        }
        // Appending the separator to both lets the bin directory itself match as well as paths
        // under it, but not a sibling such as ".recycleX".
        return (currentNode.getUri() + File.separator).startsWith(StorageConfig.recycleBinDir + File.separator);
    }

    /**
     * Only SMB nodes go into history; other node types are ignored.
     */
    public void recordRecentFolder() {
        if (currentNode instanceof SmbNode) {
            HistoryManager.getInstance(context).add((SmbNode) currentNode);
        }
    }

    @Override
    public void setSelected(FileNode fileNode, boolean isBack) {
        if (fileNode == null) {
            return;
        }
        if (fileNode instanceof HomeListLoader) {
            recentNode = (HomeListLoader) fileNode;
        }
        if (fileNode instanceof HomeItemsProvider) {
            categoryNode = (HomeItemsProvider) fileNode;
        }
        boolean flag = false;
        // Compared with equals, so selecting an equal non-SMB node again leaves previousNode
        // unchanged and flag false.
        if (currentNode == null || !currentNode.equals(fileNode)) {
            previousNode = currentNode;
            currentNode = fileNode;
            flag = true;
        }
        // SMB nodes count as changed even when the same node is selected again
        if (currentNode.equals(fileNode) && fileNode instanceof SmbNode) {
            currentNode = fileNode;
            flag = true;
        }
        // Records whether this selection counted as a change (always true for SMB nodes).
        fileNode.editable = flag;
        // The activity is told about the selection only when isBack is true.
        if (isBack && context instanceof MainActivity) {
            ((MainActivity) context).onNodeSelected(fileNode);
        }
        if(ChannelHelper.isGooglePlay() && !(fileNode instanceof HomeListLoader)) {
            Logger2.verbose("InterstitialAdHelper", "NodeManagerImpl : check show ad: " );
            boolean isPaid = UserPaidState.getInstance().isPaid();
            // Unpaid users see an interstitial on about half of the navigations; the node opens once it is dismissed
            if(!isPaid && new Random().nextInt(2) == 1) {
                // Casts the context to Activity, so on this path the context must be an Activity.
                FileManagerApplication.getInstance().showInterstitialAd((Activity)context, new FileManagerApplication.AdCallback() {
                    @Override
                    public void onNotReady() {
                    }

                    @Override
                    public void onDismissed() {
                        openCurrentNode();
                    }
                });
            } else {
                openCurrentNode();
            }

        } else {
            openCurrentNode();
        }
    }

    public void openCurrentNode() {
        if (currentNode == null) {
            return;
        }
        // In the first branch, virtual children clear the page router, detach the finder and load
        // through ProgressHelper. Network home items clear both loaders, close search and attach
        // the finder. Every other node clears ProgressHelper, closes search, detaches the finder
        // and loads through the page router.
        if (currentNode instanceof VirtualChildFile) {
            pageRouter.clear();
            GarraDexFinder.getInstance().detach();
            historyManager.load(context, (VirtualChildFile) currentNode, viewController);
        } else if (currentNode instanceof NetworkHomeItem) {
            pageRouter.clear();
            historyManager.clear();
            viewController.onSearchClosed();
            GarraDexFinder.getInstance().attach(context, (NetworkHomeItem) currentNode, activityCallback);
        } else {
            historyManager.clear();
            viewController.onSearchClosed();
            GarraDexFinder.getInstance().detach();
            pageRouter.load(context, currentNode, null, callbacks, null);
        }
    }

    /**
     * Created on first use and reused after that.
     */
    public HomeEntryProvider getLocalNode() {
        if (localNode == null) {
            localNode = new HomeEntryProvider();
        }
        return localNode;
    }

    /**
     * Built once. Later calls return the cached node and ignore the context they are given.
     */
    public HomeListLoader getRecentNode(Context context) {
        if (recentNode == null) {
            // Uses the stored recent-file time, or the resource default when nothing is stored.
            long timestamp = PreferenceStore.getLong2(context, "phone_home_recent_file_time", context.getResources().getInteger(R.integer.default_recent_file_list_time));
            recentNode = new HomeListLoader(PreferenceStore.getBooleanDefault(context,"phone_home_recent_file_switch"),
                    context.getResources().getInteger(R.integer.start_index),
                    context.getResources().getInteger(R.integer.recent_number_count),
                    context, timestamp);
        }
        return recentNode;
    }

    public HomeItemsProvider getCategoryNode(Context context) {
        if (categoryNode == null) {
            categoryNode = new HomeItemsProvider(context);
        }
        return categoryNode;
    }

    public boolean isAtHomeDirectory() {
        // Uses exact string equality with the absolute path of the platform-specific directory, so
        // a URI in any other form does not count as home.
        return currentNode != null && currentNode.getUri() != null &&
                (DeviceUtils.isPhoenixOs() ?
                currentNode.getUri().equals(new File(StorageConfig.wifiShareDir).getAbsolutePath()) :
                currentNode.getUri().equals(new File(StorageConfig.browserTransferDir).getAbsolutePath()));
    }

    /**
     * Only movable and needRescan (the network home scans again) follow the argument; the other
     * flags are always cleared. The node is then reopened so the list picks up the flags.
     */
    public void setSelectionEnabled(boolean enabled) {
        if (currentNode == null) {
            return;
        }
        currentNode.movable = enabled;
        currentNode.needRescan = enabled;
        currentNode.editable = false;
        currentNode.renamable = false;
        currentNode.checkable = false;
        openCurrentNode();
    }

    public void updateRecentSettings(long timestamp, boolean enabled, int sortBy) {
        // setSelected stores every selected HomeListLoader in recentNode, so here it normally
        // refers to the current node. The node is reopened even when the settings were not
        // applied.
        if (currentNode instanceof HomeListLoader) {
            recentNode.setSortMode(sortBy);
            recentNode.setTimestamp(timestamp);
            recentNode.setRecentEnabled(enabled);
        }
        openCurrentNode();
    }

    public void clearBackStack() {
        // Clears only the ProgressHelper stack; the page router is untouched.
        historyManager.clear();
    }

    public FileNode getPreviousNode() {
        return previousNode;
    }

    public void navigateToLocal(boolean isBack) {
        // Goes through setSelected, so the same change tracking, activity notice and possible ad
        // apply.
        setSelected(getLocalNode(), isBack);
    }

    @Override
    public FileNode getSelectedItem() {
        return currentNode;
    }

    public void navigateToRecent(Context context, boolean isBack) {
        // The recent node is built on first use with this context.
        setSelected(getRecentNode(context), isBack);
    }

    public void navigateToCategory(Context context, boolean isBack) {
        // The category node is built on first use with this context.
        setSelected(getCategoryNode(context), isBack);
    }
}
