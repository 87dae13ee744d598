/*
 * Side navigation panel: a ListView driven by either a folder adapter or an icon adapter, plus
 * collection editing, recent SMB servers and a stretch bar that widens or narrows the panel.
 * onAttach takes the host activity's fileFragment as path controller, file opener and media
 * listener. onCreateView builds both adapters and binds the folder one, and switchMode swaps
 * adapters while carrying the selection over. Collection edits go through the FileRepository
 * singleton and then broadcast a navigation refresh with a change type, group and child, the same
 * triple that applyChange applies to the adapter. A Handler receives results as messages: what 1
 * opens an SMB node, and what 2 shows a connection error.
 */
package app.classic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.receivers.ReceiverMediaStates;
import com.melsavio.filemanager.views.PCustomListView;

import app.browse.SmbServers;
import app.browse.StorageListCache;
import app.desktop2.FileNode;
import app.desktop2.HomeFolder;
import app.desktop2.UserSpaceFile;
import app.desktop2.VirtualChildFile;
import app.dialog.ConnectDialog;
import app.media.AppException;
import app.ui.adapter.NavigationAdapter;
import app.ui.adapter.NavigationIconAdapter;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.DialogActions;
import app.ui.callbacks.NavigationListener;
import app.ui.callbacks.TaskListener;
import app.device.NetworkUtils;
import app.util.PreferenceStore;
import app.util.ErrorHandler;
import app.util.ResourceUtils;
import app.util.UsageStats;

import app.error.ErrorInfo;
import app.data.FileRepository;
import app.model.BrowseEntry;
import app.broadcast.LocalBroadcasts;

import java.util.Arrays;
import java.util.List;

public class NavigationFragment extends Fragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, NavigationListener, View.OnClickListener {

    /**
     * Left paddings read from dimension resources in onAttach.
     */
    public int groupPaddingLeft;
    public int childPaddingLeft;
    public LinearLayout stretchBar;

    public NavigationAdapter folderAdapter;
    public NavigationIconAdapter bookmarkAdapter;

    public boolean portrait;

    /**
     * Counts drag hints shown by this instance; a new instance starts again at zero while the
     * preference is still true.
     */
    public int tipCount = 0;
    /**
     * True means the next stretch-bar click widens the panel; false means it narrows it.
     */
    public boolean expanded = true;
    public int smallestWidth;

    public ReceiverMediaStates.MediaListener mediaStateListener;
    public NavigationAdapter currentAdapter;
    public int navMinWidth;
    /**
     * 1 selects the folder adapter and 2 the icon adapter; switchMode changes this value and
     * onGroupClick reads it.
     */
    public int currentMode = 1;

    /**
     * Shared repository instance, fetched once when the fragment is constructed.
     */
    public FileRepository collectionManager = FileRepository.getInstance();

    public ListView navList;
    public DialogActions navData;
    public TaskListener navListener;
    public Activity activity;
    public ClassicalFragment pathController;
    public BrowserView fileOperator;

    /**
     * The no-argument Handler uses the looper of the thread that constructs the fragment, so
     * messages are handled on that thread.
     */
    @SuppressLint("HandlerLeak") public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // A message with a null obj is dropped silently.
                    if (msg.obj != null) {
                        openFileFromMessage(NavigationFragment.this, (SmbNode) msg.obj);
                    }
                    break;
                }

                case 2: {
                    // obj must be an Exception. The error is shown with the connect-fail title,
                    // and 3 is passed to ErrorInfo.create.
                    Exception e = (Exception) msg.obj;
                    String title = getActivityOf(NavigationFragment.this).getString(R.string.error_connect_fail);
                    ErrorInfo info = ErrorInfo.create(e, title, 3);
                    ErrorHandler.showError(getActivityOf(NavigationFragment.this), info);
                    break;
                }
            }
        }
    };

    /**
     * Search-result nodes and duplicates are rejected by throwing AppException. The catch turns
     * that into an error dialog, and nothing is added.
     */
    public void addToCollection(FileNode node) {
        try {
            if (node instanceof VirtualChildFile) {
                throw new AppException(ResourceUtils.getString3(R.string.error_can_not_add_search_res_to_nav));
            }
            BrowseEntry entry = new BrowseEntry(node.getKey(), node.getName2(), true, null);
            if (isInCollection(entry)) {
                throw new AppException(ResourceUtils.getString3(R.string.error_collection_item_exist_in_nav));
            }
            this.collectionManager.addEntry(entry);
            // The refresh reports the current collection's index in keys and the last position in
            // its list. For example, a collection holding 3 entries after the add gives child 2.
            // If currentKey is missing from keys, the group is -1, and applyChange skips negative
            // positions.
            int category = Arrays.asList(this.collectionManager.keys).indexOf(this.collectionManager.currentKey);
            int size = this.collectionManager.getCollections().get(this.collectionManager.currentKey).size() - 1;
            LocalBroadcasts.sendNavigationRefresh(1, category, size);
        } catch (Exception e) {
            String title = this.activity.getString(R.string.error_collection_add);
            ErrorInfo info = ErrorInfo.create(e, title, 3);
            ErrorHandler.showError(this.activity, info);
        }
    }

    public void startWifiTransfer() {
        // Without Wi-Fi, an error is shown and no dialog opens.
        if (!NetworkUtils.isWifiConnected(this.activity)) {
            String message = this.activity.getString(R.string.error_no_wifi_connected);
            String title = this.activity.getString(R.string.error_connect_fail);
            ErrorInfo info = new ErrorInfo(message, title, 3);
            ErrorHandler.showError(this.activity, info);
            return;
        }
        // This fragment is passed to the dialog as its NavigationListener, so the dialog's results
        // arrive in onOpen.
        new ConnectDialog(this.activity, this, getNavListener()).show3();
    }

    public final void selectNavItem(SmbNode node) {
        // addRecent returns the recent entry's position as group x and child y. A negative x
        // leaves the selection unchanged.
        Point pos = SmbServers.addRecent(this.activity, node);
        if (pos.x >= 0) {
            NavigationAdapter.NavItem parent = this.currentAdapter.findRootByIndex(pos.x);
            // The parent group is expanded first, so the child row exists when selectAt runs.
            if (parent != null && parent.expandable && !parent.expanded) {
                this.currentAdapter.expandItem(parent);
            }
            this.currentAdapter.selectAt(pos.x, pos.y);
        }
    }

    @Override
    public void onOpen(SmbNode smbNode, boolean folder, String path) {
        // Folders are selected in the panel through selectNavItem; files are opened directly.
        if (folder) {
            selectNavItem(smbNode);
        } else {
            openFileItem(smbNode);
        }
    }

    public void navigateToPoint(Point point) {
        // A negative x falls back to checking the local root instead of selecting a row.
        if (point.x < 0) {
            showAlternateItem(this.currentAdapter.getLocalRoot());
            return;
        }
        showNavItem(this.currentAdapter.findItemAt(point.x, point.y));
    }

    @Override
    public void onFile(String str) {

    }

    @Override
    public void onDirectory(String str) {

    }

    /**
     * Change type 1 adds, 2 removes and 3 marks a flag change at (x, y). Other types, negative
     * positions or a missing adapter do nothing.
     */
    public void applyChange(int changeType, int x, int y) {
        if (x >= 0 && y >= 0 && this.currentAdapter != null) {
            if (changeType == 1) {
                this.currentAdapter.addEntryAt(x, y);
            } else if (changeType == 2) {
                this.currentAdapter.removeEntryAt(x, y);
            } else if (changeType == 3) {
                this.currentAdapter.onItemFlagChanged(x, y);
            }
        }
    }

    /**
     * Both adapters share one ListView, so each bind reloads the root items and reattaches every
     * listener. The item passed in is then selected on the new adapter.
     */
    public void bindAdapter(NavigationAdapter.NavItem toSelect) {
        NavigationAdapter adapter = this.currentAdapter;
        adapter.loadRootItems();
        this.navList.setAdapter(adapter);
        this.navList.setOnItemClickListener(adapter);
        this.navList.setOnItemLongClickListener(adapter);
        this.navList.setOnItemSelectedListener(adapter);
        this.navList.setOnFocusChangeListener(adapter);
        ((PCustomListView) this.navList).setMaster(adapter);
        adapter.selectItem(toSelect);
        TaskListener listener = this.navListener;
        // The stretch state is "expand" for the icon adapter and "fold" otherwise, and it is sent
        // only when the listener is a StatusBarFragment.
        if (listener != null && listener instanceof StatusBarFragment) {
            String mode = this.currentAdapter instanceof NavigationIconAdapter ? "expand" : "fold";
            ((StatusBarFragment) listener).setStretchState(mode);
        }
    }

    public boolean isInCollection(BrowseEntry browseEntry) {
        if (browseEntry.path.equalsIgnoreCase("smb:////")) {
            return true;
        }
        for (List<BrowseEntry> collection : this.collectionManager.getCollections().values()) {
            // Membership relies on BrowseEntry.equals, checked across every collection rather than
            // only the current one.
            if (collection.contains(browseEntry)) {
                return true;
            }
        }
        return false;
    }

    public void openNavItem(NavigationAdapter.NavItem navItem) {
        // Nothing happens without an opener, an item or an item file. Any running search is
        // cancelled before navigating.
        if (this.fileOperator != null && navItem != null && navItem.file != null) {
            this.pathController.cancelSearchTask();
            UsageStats.favoriteClick(navItem);
            if (this.pathController.getRootItem() instanceof UserSpaceFile) {
                UsageStats.userSpaceClick();
            }
            if (this.pathController.getRootItem() instanceof HomeFolder) {
                UsageStats.homeNavigationClick();
            }
            // A depth-1 item writes its title into the file's name, so the node shown carries the
            // panel's label; this changes the file object itself.
            if (navItem.depth == 1) {
                navItem.file.name = navItem.title;
            }
            this.fileOperator.showItem(navItem.file, true);
            UsageStats.navigationClick(this.pathController.getRootItem(), navItem.file);
        }
    }

    public void refreshPath() {
        ClassicalFragment fragment = this.pathController;
        if (fragment != null) {
            fragment.updateCrumbs(fragment.getRootItem());
        }
    }

    /**
     * Errors from removeEntry are shown, not thrown, and in that case no refresh is broadcast.
     */
    public void removeCollectionAt(int groupPosition, int childPosition) {
        // getEntry sits outside the try, so only failures from removeEntry are turned into a
        // dialog.
        BrowseEntry browseEntry = this.collectionManager.getEntry(groupPosition, childPosition);
        try {
            this.collectionManager.removeEntry(browseEntry);
            LocalBroadcasts.sendNavigationRefresh(2, groupPosition, childPosition);
        } catch (Exception e) {
            String title = this.activity.getString(R.string.error_collection_add);
            ErrorInfo info = ErrorInfo.create(e, title, 3);
            ErrorHandler.showError(this.activity, info);
        }
    }

    /**
     * Removes an entry directly from the default-key list rather than through removeEntry, and
     * also drops the SMB server with that path. Out-of-range positions do nothing. The group
     * reported is getCurrentIndex, not necessarily the index of the default key.
     */
    public void removeCollectionAt(int childPosition) {
        String key = FileRepository.getInstance().defaultKey;
        List<BrowseEntry> smbEntries = this.collectionManager.getCollections().get(key);
        if (childPosition >= 0 && childPosition < smbEntries.size()) {
            BrowseEntry removed = smbEntries.remove(childPosition);
            SmbServers.removeServer(this.activity, removed.path);
            LocalBroadcasts.sendNavigationRefresh(2, this.collectionManager.getCurrentIndex(), childPosition);
        }
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // In mode 2 the click is consumed, so groups do not expand or collapse; in mode 1 the
        // list's default handling applies.
        return getMode() == 2;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        return false;
    }

    /**
     * Static helpers that let the Handler reach this fragment's members.
     */
    public static void openFileFromMessage(NavigationFragment navFragment, SmbNode smbNode) {
        navFragment.openFileItem(smbNode);
    }

    public static Activity getActivityOf(NavigationFragment navFragment) {
        return navFragment.activity;
    }

    public final void openFileItem(SmbNode smbNode) {
        this.fileOperator.showItem(smbNode, true);
    }

    public void jumpToCollectionFirst() {
        // Selects child 0 of the group given by the repository's first index.
        this.currentAdapter.selectAt(this.collectionManager.getFirstIndex(), 0);
    }

    public NavigationAdapter.NavItem getCurrentNavItem() {
        return this.currentAdapter.getSelectedItem();
    }

    public BrowseEntry getCurrentPath() {
        return this.currentAdapter.getSelectedEntry();
    }

    public int getMode() {
        return this.currentMode;
    }

    public TaskListener getNavListener() {
        return this.navListener;
    }

    public void showNavItem(NavigationAdapter.NavItem itemInfo) {
        this.currentAdapter.selectItem(itemInfo);
    }

    public void showAlternateItem(NavigationAdapter.NavItem itemInfo) {
        this.currentAdapter.checkItem(itemInfo);
    }

    public void setPortraitMode(boolean portrait) {
        this.portrait = portrait;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    /**
     * When expanded is true, a click widens the bar to its stretch width, or navigation_min_width
     * if that is below the smallest width, and clears the flag. The next click narrows it back.
     */
    @Override
    public void onClick(View v) {
        ImageView arrowIcon = (ImageView) this.stretchBar.findViewById(R.id.navigation_stretch_icon);
        TextView stretchText = (TextView) this.stretchBar.findViewById(R.id.navigation_stretch_text);
        // The smallest width is read again on every click.
        this.smallestWidth = getResources().getDimensionPixelSize(R.dimen.navigation_smallest_width);
        if (this.expanded) {
            arrowIcon.setImageResource(R.drawable.sidearrow_left);
            stretchText.setVisibility(View.VISIBLE);
            // The widened width comes from the path controller for its current orientation. For
            // example, if the stretch width is below the smallest width, navigation_min_width is
            // used instead.
            int showWidth = this.pathController.getStretchWidth(this.pathController.portrait);
            if (showWidth < this.smallestWidth) {
                showWidth = getResources().getDimensionPixelSize(R.dimen.navigation_min_width);
            }
            this.pathController.resizeNavigation(showWidth, true);
            this.expanded = false;
        } else {
            arrowIcon.setImageResource(R.drawable.sidearrow_right);
            stretchText.setVisibility(View.INVISIBLE);
            this.pathController.resizeNavigation(this.smallestWidth, true);
            this.expanded = true;
        }
        // The drag hint is shown on the first three clicks only.
        if (PreferenceStore.getBoolean2(this.activity, "NOTIFY_USER_TIMES", true)) {
            Toast.makeText(this.activity, R.string.drag_navigation_tips, Toast.LENGTH_SHORT).show();
            // tipCount goes 0, 1, 2, so the third hint writes false and later instances show none.
            if (this.tipCount == 2) {
                PreferenceStore.putBoolean(this.activity, "NOTIFY_USER_TIMES", false);
            }
            this.tipCount++;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // The host is cast to ActivityWithTmp, and the same fileFragment then serves as path
        // controller, file opener and media listener.
        this.pathController = ((ActivityWithTmp) activity).fileFragment;
        try {
            fileOperator = ((ActivityWithTmp) this.activity).fileFragment;
            mediaStateListener = ((ActivityWithTmp) this.activity).fileFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement PathChangeListener");
        }
        // Four times the child text size plus the minimum left padding; for example, 14 px text
        // and 8 px padding give 64 px.
        this.navMinWidth = this.activity.getResources().getDimensionPixelSize(R.dimen.navigation_child_text_size) * 4
                + this.activity.getResources().getDimensionPixelSize(R.dimen.navigation_min_padding_left);
        this.groupPaddingLeft = this.activity.getResources().getDimensionPixelSize(R.dimen.navigation_group_padding_left);
        this.childPaddingLeft = this.activity.getResources().getDimensionPixelSize(R.dimen.navigation_child_padding_left);
        // Starts from the current configuration; setPortraitMode can override it later.
        this.portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.navList = (ListView) inflater.inflate(R.layout.navigation_v2, container, false);
        boolean onlyFolder = true;
        Activity activity = this.activity;
        // onlyFolder becomes false only when the host is an ActivityWithTmp whose fileFragment has
        // a nonzero actionType, such as the 2 or 3 set by SelectFileFragment.
        if ((activity instanceof ActivityWithTmp) && ((ActivityWithTmp) activity).fileFragment.actionType != 0) {
            onlyFolder = false;
        }
        // navData is handed to both adapters here, so setListeners must be called before
        // onCreateView for it to be non-null.
        this.folderAdapter = new NavigationAdapter(this.activity, this.navList, this, this.navData, onlyFolder);
        this.bookmarkAdapter = new NavigationIconAdapter(this.activity, this.navList, this, this.navData, onlyFolder);
        // The folder adapter is the default, matching the initial currentMode of 1.
        this.currentAdapter = this.folderAdapter;
        bindAdapter(this.currentAdapter.getSelectedItem());
        return this.navList;
    }

    @Override
    public void onDestroy() {
        // Clears the static storage list cache when this fragment is destroyed.
        StorageListCache.clear();
        super.onDestroy();
    }

    public void switchMode(int newMode) {
        // A repeated mode is ignored. The selection is captured from the old adapter before the
        // swap. A mode other than 1 or 2 updates currentMode but keeps the current adapter.
        if (this.currentMode != newMode) {
            this.currentMode = newMode;
            NavigationAdapter.NavItem item = this.currentAdapter.getSelectedItem();
            if (newMode == 1) {
                this.currentAdapter = this.folderAdapter;
            } else if (newMode == 2) {
                this.currentAdapter = this.bookmarkAdapter;
            }
            bindAdapter(item);
        }
    }

    public void setListeners(DialogActions navData, TaskListener navListener) {
        this.navData = navData;
        this.navListener = navListener;
    }

    public void refreshAdapter() {
        if (this.currentAdapter != null) {
            // Only redraws rows; it does not reload root items the way bindAdapter does.
            this.currentAdapter.notifyDataSetChanged();
        }
    }
}
