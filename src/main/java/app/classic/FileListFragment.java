/*
 * Displays a folder's FileNode items through a FileListAdapter and turns menu, popup, toolbar and
 * callback actions into file operations on the current folder or the selection. The folder comes
 * from pathChanger.getRootItem(). The selection comes from the adapter, or from the
 * SelectionController's single rectangle item while its rectangle is active. createMenu picks a
 * menu resource and sets each item's visibility and enabled state through isMenuVisible and
 * isMenuItemEnabled, and chosen items, like most callbacks, reach onItemSelected2 as a ClickEvent
 * id. There, permission checks throw AppException, and the catch turns every exception except
 * NoSelectionException into an error dialog. onAttach has to run first because it sets activity,
 * both drop-down menus and pathChanger; onCreate subscribes to NodeChangedEvent and onDestroy
 * releases it.
 */
package app.classic;

import app.ui.adapter.SimpleFileAdapter;
import app.ui.adapter.ListFileAdapter;
import app.ui.adapter.FileListAdapter;
import app.ui.adapter.GridFileAdapter;
import app.broadcast.LocalBroadcasts;
import app.event.EventBus;
import app.ui.callbacks.ActionCallback;
import app.ui.callbacks.BrowserView;
import app.ui.callbacks.DialogActions;
import app.ui.callbacks.ListActions;
import app.ui.callbacks.MenuProvider;
import app.ui.callbacks.PathListener;
import app.model.ClickEvent;
import app.clipboard.Clipboard;
import app.storage.StorageConfig;
import app.launcher.DesktopFragment;
import app.dialog.CleanConfirmDialog;
import app.dialog.CompressDialog;
import app.dialog.ConfirmDialog;
import app.dialog.DecompressDialog;
import app.dialog.DeleteConfirmDialog;
import app.dialog.FilePropertyDialog;
import app.drag.DragListener;
import app.drag.DragShadow;
import app.error.ErrorInfo;
import app.error.FileOperationException;
import errors.NoSelectionException;
import app.event.NodeChangedEvent;
import app.media.AppException;
import history.HistoryManager;
import app.tasks.CachedFileOpener;
import app.tasks.IntentLauncher;
import app.menu.item.ItemClickListener;
import app.menu.item.MenuEntry;
import app.menu.item.MenuPopup;
import app.menu.item.BaseMenuItem;
import app.home.list.NetworkHomeItem;
import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.DesktopShortcutFile;
import app.desktop2.DocumentTreeFile;
import app.desktop2.DownloadShortcutFile;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.desktop2.PresentIndexItem;
import app.desktop2.RemotePresentIndexItem;
import app.desktop2.ShortcutFile;
import app.desktop2.SystemAppFolder;
import app.desktop2.VirtualChildFile;
import app.popup.DropDownMenu;
import app.task.SearchTask;
import app.task.TaskListener;
import app.undo.UndoManager;
import app.undo.UndoRenameAction;
import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MediaScanner;
import app.util.MimeTypeHelper;
import app.util.MimeTypeHelper.MimeCategory;
import app.device.NetworkUtils;
import app.util.PermissionChecker;
import app.util.PopupMenuHelper;
import app.util.ResourceUtils;
import app.util.SortUtils.SortOrder;
import app.util.SortUtils.SortType;
import app.util.UsageStats;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.dialogs.DialogClassicalContentSort;
import com.melsavio.filemanager.fragments.FragmentSmbRoot;
import com.melsavio.filemanager.helpers.ChannelHelper;
import com.melsavio.filemanager.keep_helper.OctopusPresentHelper;
import com.melsavio.filemanager.views.ToolBarView;
import com.melsavio.phone.core.ProxyCategoryFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FileListFragment extends Fragment implements ListActions, DropDownMenu.ItemSelectListener,
		MenuProvider, View.OnClickListener, FileListAdapter.SortListener, DialogActions,
		SwipeRefreshLayout.OnRefreshListener, ItemClickListener {

	/**
	 * Static, so every instance shares it; onDialogShown sets it, onCancelDialog clears it, and
	 * hasSelection returns it.
	 */
	public static boolean paused;
	/**
	 * Host activity, cast in onAttach; its fileFragment receives many delegated actions such as
	 * share, view type changes and status text.
	 */
	public ActivityWithTmp activity;
	/**
	 * Set in onAttach to the same fileFragment object as pathChanger and pathListener; onBack,
	 * onCancel and the add_collection action go through it.
	 */
	public ToolBarView.ToolBarListener sortHelper;
	/**
	 * Built in onAttach with this fragment as listener; it is dismissed before each action, when a
	 * dialog is shown and on configuration change.
	 */
	public DropDownMenu dropDownList;
	public DropDownMenu viewTypeDropDown;
	/**
	 * Source of the current folder through getRootItem; most methods use it without a null check,
	 * so they rely on onAttach having run.
	 */
	public BrowserView pathChanger;
	public TaskListener operationListener;
	/**
	 * Holds the list data and the selection; methods here treat getSelectionState() == 0 as
	 * nothing selected and == 1 as exactly one item selected.
	 */
	public FileListAdapter adapter;
	/**
	 * While its rectangle is active, getCheckedNodes and getCurrentNode return its single rect
	 * item and ignore the adapter selection.
	 */
	public SelectionController selector;
	public PathListener pathListener;
	public ViewGroup rootView;
	/**
	 * Status bar panel, either set by setExtraPanel or fetched lazily from MainActivity in
	 * updateSidePanel; its rename control is enabled only when exactly one node is checked.
	 */
	public StatusBarFragment extraPanel;
	/**
	 * Header label per sort type; onSortChanged gives the active one a direction arrow and clears
	 * the arrow on the rest.
	 */
	public Map<SortType, TextView> nameViews = new HashMap<>();
	public boolean isPortrait;
	/**
	 * Kept after the compress action so updateCompressProgress can push the file currently being
	 * packed; it stays null until that action runs once.
	 */
	public CompressDialog compressDialog;
	public DecompressDialog decompressDialog;
	public boolean dragEnabled = true;
	/**
	 * Looked up in onActivityCreated and left null when the layout has no refresh_container, so
	 * onRefresh and setSearchMode check for null.
	 */
	public SwipeRefreshLayout refreshLayout;
	public boolean isDirty = true;

	/**
	 * Start coordinates of the most recent drag begun in onItemClick3; both stay -1 until a drag
	 * starts.
	 */
	public int dragX = -1, dragY = -1;
	/**
	 * Cleared at the start of every onItemSelected2 call and exposed through getPendingOp.
	 */
	public ClickEvent pendingOp = null;

	/**
	 * Bound to the looper of the thread that constructs the fragment; it runs the delayed rename,
	 * the type-ahead reset and the refresh timers.
	 */
	public Handler handler = new Handler();
	public ProgressBar progressBar = null;
	/**
	 * Handle from subscribeEvents, released in onDestroy so events stop reaching a destroyed
	 * fragment.
	 */
	public Subscription subscription;
	/**
	 * Static, so every instance shares it. It is false only while a delayed rename is armed (see
	 * onPositionChanged, renameRunnable and onSort).
	 */
	public static boolean ready = true;

	// starts the inline rename unless the delayed rename was called off meanwhile
	public Runnable renameRunnable = new Runnable() {
		@Override
		public void run() {
			if (!FileListFragment.ready) {
				startRename();
			}
		}
	};

	/**
	 * Characters typed for the type-ahead search; clearSearchRunnable empties it one second after
	 * the last key press.
	 */
	public StringBuilder searchBuffer = new StringBuilder("");
	/**
	 * Time in milliseconds of the previous key press, 0 before the first one; onKeyDown compares
	 * it with now to decide how to rearm the reset timer.
	 */
	public long lastKeyTime;
	// resets the type-ahead search
	public Runnable clearSearchRunnable = new Runnable() {
		@Override
		public void run() {
			searchBuffer.delete(0, searchBuffer.length());
			if (searchTask != null) {
				if (!searchTask.isCancelled()) {
					searchTask.cancel(true);
				}
				searchTask = null;
			}
			// The runnable may still be queued from an earlier post, so any remaining copy is
			// dropped to keep a single reset per burst of keys.
			handler.removeCallbacks(clearSearchRunnable);
		}
	};

	/**
	 * Characters rejected by containsIllegalChar in new names; onRename2 tests for '/' separately.
	 */
	public String illegalChars = "*?\\<>|:\"";
	public SearchTask searchTask;

	/**
	 * A trailing File.separator is added before the prefix test, so a root uri a/b is compared as
	 * a/b/ with StorageConfig.recycleBinDir.
	 */
	public boolean isInRecycleBin() {
		String oldPath = pathChanger.getRootItem().getUri() + File.separator;

		return oldPath.startsWith(StorageConfig.recycleBinDir);
	}

	/**
	 * False at the browser root and inside VirtualChildFile folders, which disables the
	 * add_collection item.
	 */
	public boolean canAddCollection() {
		FileNode current = this.pathChanger.getRootItem();
		return !this.pathChanger.isRoot() && !(current instanceof VirtualChildFile);
	}

	/**
	 * Only the first checked node is tested, so a selection whose first node is a ProxyLocalFile
	 * is compressible whatever the rest are.
	 */
	public boolean canCompress() {
		int count = this.adapter.getSelectionState();
		return count != 0 && this.getCheckedNodes().get(0) instanceof ProxyLocalFile;
	}

	/**
	 * Needs exactly one selected node that is a ProxyLocalFile with the COMPRESS icon type.
	 */
	public boolean canUncompress() {
		int count = this.adapter.getSelectionState();
		return 1 == count && this.getCheckedNodes().get(0) instanceof ProxyLocalFile
				&& this.getCheckedNodes().get(0)
						.getIconType() == MimeTypeHelper.MimeCategory.COMPRESS;
	}

	/**
	 * Follows the current folder's enabled flag and returns false when there is no current folder;
	 * gates the folder-level property2 item.
	 */
	public boolean canShowProperties() {
		FileNode current = this.pathChanger.getRootItem();
		if (current == null)
			return false;
		return current.getEnabled();
	}

	/**
	 * Returns false when there is no current folder, otherwise the folder's writable flag.
	 */
	public boolean canCreateNew() {
		FileNode current = this.pathChanger.getRootItem();
		return current != null ? current.getWritable() : false;
	}

	/**
	 * Every checked node has to be a non-directory ProxyLocalFile; a selection of one file and one
	 * folder fails at the folder, and a null or empty list gives false.
	 */
	public boolean canShare() {
		List<FileNode> nodes = this.getCheckedNodes();
		if (nodes != null && nodes.size() != 0) {
			for (FileNode node : nodes) {
				if (!node.getDirectory() && node instanceof ProxyLocalFile) {
					continue;
				}
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only for exactly one selected node that FileUtils recognises as an image.
	 */
	public boolean canSetWallpaper() {
		int count = this.adapter.getSelectionState();
		return 1 == count && FileUtils.isImageFile(this.getCheckedNodes().get(0));
	}

	/**
	 * Swipe-to-refresh is turned off when DeviceUtils reports phoenix mode or a yeti device;
	 * onActivityCreated and setSearchMode both consult this.
	 */
	public boolean isRefreshAllowed() {
		return !DeviceUtils.isPhoenixMode() && !DeviceUtils.isYetiDevice();
	}

	/**
	 * Returns the static paused flag, so the result reflects whether onDialogShown ran without a
	 * later onCancelDialog, in any instance.
	 */
	@Override
	public boolean hasSelection() {
		return paused;
	}

	/**
	 * True when the adapter has a pending item, the state that startRename and onDeleteItem set
	 * through setPending.
	 */
	public boolean hasSelection2() {
		return adapter != null && adapter.hasPending();
	}

	/**
	 * Does nothing unless the node is prefetched, the same flag that enables
	 * add_to_desktop_shorcut in isSelectionItemEnabled.
	 */
	public final void addDesktopShortcut(FileNode theFile) {
		if (!theFile.prefetched) {
			return;
		}
		DesktopShortcutFile.createSymbolicLink(theFile.getUri());
	}

	/**
	 * A null or unreadable node throws AppException with a localized message, which
	 * onItemSelected2's catch shows to the user.
	 */
	public final void checkReadPermission(FileNode theFile) throws Exception {
		if (theFile != null && theFile.getReadable()) {
			return;
		}
		throw new AppException(ResourceUtils.getString3(R.string.error_no_read_permission));
	}

	/**
	 * A null or empty list passes; otherwise the first node that fails stops the loop with its
	 * exception.
	 */
	public final void checkAllRead(List<FileNode> nodes) throws Exception {
		if (nodes != null && nodes.size() > 0) {
			for (FileNode node : nodes) {
				this.checkReadPermission(node);
			}
		}
	}

	/**
	 * A message id of zero or less falls back to the generic write message; for example
	 * checkPasteTarget passes -1 for any node that is not a CategoryIndexItem.
	 */
	public final void checkWritePermission(FileNode theFile, int requestMsgId) throws Exception {
		if (theFile != null && theFile.getWritable()) {
			return;
		}
		if (requestMsgId <= 0) {
			requestMsgId = R.string.error_no_write_permission;
		}
		throw new AppException(ResourceUtils.getString3(requestMsgId));
	}

	/**
	 * Uses the node's favoritable flag as the modify test; null fails.
	 */
	public final void checkModifyPermission(FileNode theFile) throws Exception {
		if (theFile != null && theFile.getFavoritable()) {
			return;
		}
		throw new AppException(ResourceUtils.getString3(R.string.error_no_modify_permission));
	}

	/**
	 * Same write check as checkWritePermission, but category index nodes get their own message
	 * that category folders cannot take a paste.
	 */
	public final void checkPasteTarget(FileNode theFile) throws Exception {
		this.checkWritePermission(theFile, theFile instanceof CategoryIndexItem
				? R.string.error_category_can_not_paste : -1);
	}

	/**
	 * The error text is formatted with the category's title from MediaScanner.
	 */
	public final void checkCategoryConsistent(int category) throws Exception {
		if (!isCategoryConsistent(category)) {
			throw new AppException(activity.getString(R.string.error_category_inconsistency,
					MediaScanner.getCategoryTitle(category)));
		}
	}

	/**
	 * Every clipboard file's category id, derived from its icon type, has to equal the given id;
	 * an empty clipboard passes.
	 */
	public final boolean isCategoryConsistent(int category) {
		for (FileNode node : Clipboard.getFiles()) {
			if (MediaScanner.getCategoryId(node.getIconType()) != category) {
				return false;
			}
		}
		return true;
	}

	public boolean isCategoryFolder() {
		return pathChanger.getRootItem() instanceof AlbumNode;
	}

	/**
	 * Needs a writable current folder; for an AlbumNode its getDepth() is used as the category id,
	 * so depth 2 requires every clipboard file to map to category 2.
	 */
	public final boolean canPasteHere() {
		if (pathChanger.getRootItem() == null || !pathChanger.getRootItem().getWritable()) {
			return false;
		}
		if (pathChanger.getRootItem() instanceof AlbumNode) {
			return isCategoryConsistent(pathChanger.getRootItem().getDepth());
		}
		return true;
	}

	public final void checkAllModify(List<FileNode> nodes) throws Exception {
		if (nodes != null && nodes.size() > 0) {
			for (FileNode node : nodes) {
				this.checkModifyPermission(node);
			}
		}
	}

	/**
	 * Applies the paste-target write check to each node itself, so every node being renamed has to
	 * be writable.
	 */
	public final void checkAllRename(List<FileNode> nodes) throws Exception {
		if (nodes != null && nodes.size() > 0) {
			for (FileNode node : nodes) {
				this.checkPasteTarget(node);
			}
		}
	}

	/**
	 * Office files are never previewed, nothing is previewed while the selection rectangle is
	 * active, and otherwise only archive files qualify.
	 */
	public boolean canPreview(FileNode theFile) {
		if (theFile.getIconType() == MimeCategory.OFFICEFILE)
			return false;

		if (this.selector.isRectActive())
			return false;
		return FileUtils.isArchiveFile(theFile);
	}

	/**
	 * Only the node reaches PermissionChecker.checkSpecialAccess; anything it throws propagates to
	 * the catch in onItemSelected2 and aborts the action.
	 */
	public final void prepareOperation(FileNode node, ClickEvent item) throws Exception {
		PermissionChecker.checkSpecialAccess(node);
	}

	/**
	 * Called once from onCreate; events are delivered on the Android main thread, and only the
	 * grid, list and simple adapter types are redrawn.
	 */
	public final void subscribeEvents() {
		subscription = EventBus.getInstance().observePrimary(NodeChangedEvent.class).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<NodeChangedEvent>() {
					@Override
					public void call(NodeChangedEvent event) {
						FileListAdapter currentAdapter = FileListFragment.this.adapter;
						if (currentAdapter instanceof GridFileAdapter
								|| currentAdapter instanceof ListFileAdapter
								|| currentAdapter instanceof SimpleFileAdapter) {
							currentAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	@Override
	public synchronized Menu createMenu() {
		int family;
		if (this.isInRecycleBin()) {
			family = R.menu.recyclebin_menu;
		} else {
			if (this.adapter.getSelectionState() == 0) {
				FileNode current = this.pathChanger.getRootItem();
				family = this.getMenuResId(current);
				if (family < 0) {
					family = current instanceof SystemAppFolder ? R.menu.desktop_menu
							: R.menu.normal_dir_menu;
				}
			} else {
				List<FileNode> nodes = this.getCheckedNodes();
				family = this.getMenuForSelection(nodes);
				if (family < 0) {
					family = R.menu.normal_select_nodes_menu;
				}
			}
		}

		Menu menu = null;
		if (family > 0) {
			menu = MenuPopup.Builder.inflateMenu(this.activity, family);

			// Each item gets its visibility and enabled state; items in option_group also carry a
			// REQUEST_HORIZONTAL_ACTION intent.
			for (int i = 0; i < menu.size(); ++i) {
				MenuItem item = menu.getItem(i);
				this.updateMenuItem(item, family);
				Intent intent = new Intent("REQUEST_HORIZONTAL_ACTION");
				if (item.getGroupId() == R.id.option_group) {
					item.setIntent(intent);
				}
			}
		}

		return menu;
	}

	/**
	 * Reads the first selected item before the switch, so it needs at least one selected node;
	 * isMenuVisible calls it only for the generic selection menu. isDir is true only when exactly
	 * one directory is selected, and ids not listed stay visible.
	 */
	public boolean isItemVisible(int itemId) {
		int count = this.adapter.getSelectionState();
		boolean selected = false;
		if (count == 1) {
			selected = true;
		}

		FileNode node = this.adapter.getSelectedItems().get(0);
		boolean isDir = false;
		if (selected && node.getDirectory()) {
			isDir = true;
		}

		switch (itemId) {
		case R.id.add_to_desktop_shorcut:
			return DeviceUtils.hasPhoenixService() && isDir;
		case R.id.delete:
			return !DeviceUtils.hasPhoenixService();
		case R.id.new_folder:
			return !DeviceUtils.hasPhoenixService();
		case R.id.open:
			return DeviceUtils.hasPhoenixService();
		case R.id.open_in_new_window:
			return DeviceUtils.hasPhoenixService() && isDir;
		case R.id.open_mode:
			return DeviceUtils.hasPhoenixService() && !isDir
					&& !(pathChanger.getRootItem() instanceof SmbNode);
		case R.id.recycle:
			return DeviceUtils.hasPhoenixService();
		case R.id.set_wallpaper:
			// Hidden on the channels that ChannelHelper flags.
			return !ChannelHelper.isLenovo() && !ChannelHelper.isLenovoNoCTA();
		case R.id.undo:
			return !(this instanceof DesktopFragment);
		}

		return true;
	}

	/**
	 * Only the generic selection menu hides items; every other menu shows all of them.
	 */
	public boolean isMenuVisible(int itemId, int menuResId) {
		if (menuResId == R.menu.normal_select_nodes_menu) {
			return this.isItemVisible(itemId);
		}
		return true;
	}

	/**
	 * Selection menus delegate to isSelectionItemEnabled; for the others, manage_app is enabled
	 * unless the first checked node is a ShortcutFile with nonzero flags.
	 */
	public boolean isMenuItemEnabled(int itemId, int menuResId) {
		if (menuResId == R.menu.normal_select_nodes_menu) {
			return this.isSelectionItemEnabled(itemId);
		}
		switch (itemId) {
		case R.id.add_collection:
			return this.canAddCollection();
		case R.id.clean_recycle:
			return FileUtils.hasRecycleBinFiles();
		case R.id.delete:
		case R.id.move:
		case R.id.recover:
			return this.adapter.getSelectionState() != 0;
		case R.id.manage_app:
			return !(this.getCheckedNodes().get(0) instanceof ShortcutFile)
					|| ((ShortcutFile) getCheckedNodes().get(0)).getFlags() == 0;
		case R.id.new_file:
		case R.id.new_folder:
			return this.canCreateNew() && !this.isCategoryFolder();
		case R.id.paste:
			return !Clipboard.isEmpty() && canPasteHere();
		case R.id.property2:
			return this.canShowProperties();
		case R.id.select_all:
			return !this.isListEmpty();
		case R.id.sort:
			// Sorting is disabled for category folder proxies, the SMB root path, the network home
			// and a CategoryIndexItem at depth 1.
			return !(this.pathChanger.getRootItem() instanceof ProxyCategoryFolder)
					&& !(this.pathChanger.getRootItem() instanceof SmbNode
							&& ((SmbNode) pathChanger.getRootItem()).isRootPath())
					&& !(this.pathChanger.getRootItem() instanceof NetworkHomeItem)
					&& !(this.pathChanger.getRootItem() instanceof CategoryIndexItem
							&& this.pathChanger.getRootItem().getDepth() == 1);
		case R.id.undo:
			return !UndoManager.isUndoStackEmpty();
		default:
			return true;
		}
	}

	/**
	 * Like isItemVisible, it reads the first selected node up front. rename needs exactly one
	 * selected node, delete permission and a false getVisible, the same getVisible test that
	 * startRename applies.
	 */
	public boolean isSelectionItemEnabled(int itemId) {
		int count = this.adapter.getSelectionState();

		boolean selected = false;
		if (count == 1) {
			selected = true;
		}

		FileNode node = this.adapter.getSelectedItems().get(0);
		switch (itemId) {
		case R.id.add_to_desktop_shorcut:
			return node.prefetched;
		case R.id.compress:
			return this.canCompress();
		case R.id.copy:
			return this.canCopy();
		case R.id.delete:
			return this.canDelete();
		case R.id.move:
		case R.id.recycle:
			return this.canMove();
		case R.id.new_folder:
			return pathChanger.getRootItem().getWritable();
		case R.id.open_mode:
			return selected && !(node.getDirectory());
		case R.id.paste:
			return !Clipboard.isEmpty() && canPasteHere();
		case R.id.rename:
			return (selected && this.canDelete() && !node.getVisible());
		case R.id.set_wallpaper:
			return this.canSetWallpaper() && selected;
		case R.id.share:
			return this.canShare();
		case R.id.uncompress:
			return this.canUncompress();
		case R.id.undo:
			return !UndoManager.isUndoStackEmpty();
		}

		return true;
	}

	/**
	 * A locked folder supplies its own menu resource through getSelectionIndex; -1 tells
	 * createMenu to use the defaults.
	 */
	public int getMenuResId(FileNode parent) {
		if (parent != null && parent.getLocked()) {
			return parent.getSelectionIndex();
		}
		return -1;
	}

	/**
	 * One locked node uses its own menu; several nodes with at least one locked one, for example
	 * two nodes where only the second is locked, get the combined special menu; otherwise -1.
	 */
	public int getMenuForSelection(List<FileNode> nodes) {
		if (nodes.size() == 1 && nodes.get(0).getLocked()) {
			return nodes.get(0).getSelectionIndex();
		}
		if (nodes.size() > 1) {
			for (FileNode node : nodes) {
				if (node.getLocked()) {
					return R.menu.multi_items_include_sepcial;
				}
			}
		}
		return -1;
	}

	/**
	 * When the undo stack is not empty, the undo item's title is replaced with the title
	 * UndoManager gives for the next undo.
	 */
	public void updateMenuItem(MenuItem item, int parentResId) {
		int id = item.getItemId();
		item.setVisible(isMenuVisible(id, parentResId));
		item.setEnabled(isMenuItemEnabled(id, parentResId));
		if (item.getItemId() == R.id.undo && !UndoManager.isUndoStackEmpty()) {
			item.setTitle(UndoManager.getUndoTitleRes());
		}
	}

	@Override
	public void onKeyDown(KeyEvent event) {
		if (this instanceof DualPaneFragment) {
			return;
		}
		if (!(searchBuffer.length() == 1
				&& searchBuffer.toString().equals(String.valueOf(((char) event.getUnicodeChar()))))) {
			searchBuffer = searchBuffer.append((char) (event.getUnicodeChar()));
		}
		// The cast requires getSelection to return a TreeSet; pollFirst removes the lowest
		// position from that set, so the size test that follows counts only the remaining
		// positions.
		TreeSet<Integer> sets = (TreeSet<Integer>) this.getSelectedPositions();
		int firstPosition = -1;
		if (sets.size() != 0) {
			firstPosition = sets.pollFirst();
		}
		if (searchTask != null) {
			if (!searchTask.isCancelled()) {
				searchTask.cancel(true);
			}
			searchTask = null;
		}

		// The search starts from the top (-1) when more than one item was selected or the selected
		// item is the last one; with 10 items, selection {9} starts at -1 and selection {3} starts
		// at 3.
		if (sets.size() >= 1 || firstPosition == this.getItemCount() - 1) {
			searchTask = new SearchTask(getRootView(), this, searchBuffer.toString(),
					getAllNodes(), -1, true);

		} else {
			searchTask = new SearchTask(getRootView(), this, searchBuffer.toString(),
					getAllNodes(), firstPosition, true);

		}

		if (!searchTask.isCancelled()) {
			searchTask.execute();
		}
		// A first key, or one more than a second after the last, posts the reset one second ahead;
		// a faster key removes the pending reset and posts it again, so the buffer survives while
		// typing continues.
		if (lastKeyTime == 0 || System.currentTimeMillis() - lastKeyTime > 1000) {
			lastKeyTime = System.currentTimeMillis();
			handler.postDelayed(clearSearchRunnable, 1000);
		} else if ((System.currentTimeMillis() - lastKeyTime) < 1000) {
			lastKeyTime = System.currentTimeMillis();
			handler.removeCallbacks(clearSearchRunnable);
			handler.postDelayed(clearSearchRunnable, 1000);
		}

	}

	/**
	 * Forwards the key to the list view and reports false before a root view exists.
	 */
	public boolean dispatchKeyDown(int keyCode, KeyEvent event) {
		if (rootView != null) {
			return rootView.onKeyDown(keyCode, event);
		}
		return false;
	}

	public boolean dispatchKeyUp(int keyCode, KeyEvent event) {
		if (rootView != null) {
			return rootView.onKeyUp(keyCode, event);
		}
		return false;
	}

	/**
	 * Tests each character against illegalChars, so "a:b" returns true and "a-b" returns false.
	 */
	public final boolean containsIllegalChar(String fileName) {
		char[] illegalCharArray = fileName.toCharArray();
		for (char ch : illegalCharArray) {
			if (illegalChars.contains(String.valueOf(ch))) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onItemSelected2(ClickEvent item) {
		List<FileNode> nodes = null;
		try {
			if (!item.enabled) {
				return;
			}
			if (dropDownList != null) {
				dropDownList.dismiss();
			}
			viewTypeDropDown.dismiss();
			selector.startRect();
			pendingOp = null;
			if (DeviceUtils.hasPhoenixService()) {
				if (getCheckedNodes().size() == 0) {
					UsageStats.launcherMenuClick(getActivity(), item.getId());
				}
			}
			switch (item.getId()) {
			// With the phoenix service, each checked node except a DownloadShortcutFile must pass
			// the modify and write checks. SMB folders, download shortcuts and the home root then
			// ask through DeleteConfirmDialog; other nodes go straight to
			// IntentLauncher.launchDeleteList.
			case R.id.recycle:
				if (DeviceUtils.hasPhoenixService()) {
					nodes = getCheckedNodes();
					PermissionChecker.checkPermissions(nodes, 3);
					if (nodes != null && nodes.size() > 0) {
						for (FileNode node : nodes) {
							if (!(node instanceof DownloadShortcutFile)) {
								this.checkModifyPermission(node);
								this.checkPasteTarget(node);
							}
						}
						FileNode fileNode = getCurrentNode();
						if (fileNode instanceof SmbNode || fileNode instanceof DownloadShortcutFile
								|| FileUtils.isHomeRoot(fileNode)) {
							new DeleteConfirmDialog(activity, nodes, selector).show();
						} else {
							IntentLauncher.launchDeleteList(activity, nodes);
							selector.onHide();
						}

						pathChanger.onAttach();
					} else {
						Toast.makeText(activity, R.string.error_please_select_something,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// without the phoenix service recycling works like delete
			case R.id.delete:
				// Permission code 3 is the same one canDelete passes to hasPermissions; an empty
				// selection only shows a toast.
				nodes = getCheckedNodes();
				PermissionChecker.checkPermissions(nodes, 3);
				if (nodes != null && nodes.size() > 0) {
					prepareOperation(this.pathChanger.getRootItem(), item);
					new DeleteConfirmDialog(activity, nodes, selector).show();
					pathChanger.onAttach();
					requestListFocus();
				} else {
					Toast.makeText(activity, R.string.error_please_select_something,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.add:
				this.createNew();
				break;
			case R.id.choose1:
			case R.id.choose2:
			case R.id.select_all:
				// onClearSelection selects every item; the view is then resumed when something
				// ended up checked and pathChanger is not scrolling.
				this.onClearSelection();
				if (getCheckedNodes().size() > 0) {
					if (!pathChanger.isScrolling()) {
						pathChanger.onResumeView();
					}

				}

				break;
			case R.id.add_collection:
				sortHelper.reloadView();
				break;
			case R.id.exit1:
			case R.id.exit2:
			case R.id.exit3:
			case R.id.exit:
				pathChanger.onAttach();
				requestListFocus();
				break;
			case R.id.forward:
				selector.stopRect();
				break;
			case R.id.needdownload:
				this.openSymbolicLink();
				break;
			case R.id.next:
				selector.cancelRect();
				break;
			case R.id.compress:
				nodes = getCheckedNodes();
				this.checkAllRead(nodes);
				if (nodes != null && nodes.size() > 0) {
					compressDialog = new CompressDialog(this.getActivity(),
							activity.getString(R.string.create_compress), nodes);
					compressDialog.show();
				}

				break;
			case R.id.copy:
				// Checked nodes go to the clipboard as a copy; when pathChanger is scrolling, its
				// pending state is cancelled and the list is redrawn and refocused.
				if (this.adapter.getSelectionState() == 0) {
					Toast.makeText(this.getActivity(), R.string.error_please_select_something,
							Toast.LENGTH_SHORT).show();
				} else {
					PermissionChecker.checkPermissions(getCheckedNodes(), 1);
					Clipboard.setClip(getCheckedNodes(), Clipboard.ClipOp.OP_COPY);
					Toast.makeText(this.getActivity(), R.string.copy_suc, Toast.LENGTH_SHORT).show();
					if (pathChanger.isScrolling()) {
						pathChanger.cancelPending();
						adapter.notifyDataSetChanged();
						requestListFocus();
					}

				}
				break;
			case R.id.move:
				if (this.adapter.getSelectionState() == 0) {
					Toast.makeText(this.activity, R.string.error_please_select_something,
							Toast.LENGTH_SHORT).show();
				} else {
					PermissionChecker.checkPermissions(getCheckedNodes(), 2);
					prepareOperation(this.pathChanger.getRootItem(), item);
					// When the current folder's uri has persisted document-tree access, the
					// clipboard receives new nodes rebuilt from each uri with FileNode.fromPath
					// instead of the checked node objects.
					if (DocumentTreeFile.hasPersistedAccess(this.pathChanger.getRootItem().getUri())) {
						List<FileNode> newSources = new ArrayList<FileNode>();
						for (FileNode node : getCheckedNodes()) {
							newSources.add(FileNode.fromPath(node.getUri()));
						}
						Clipboard.setClip(newSources, Clipboard.ClipOp.OP_MOVE);
					} else {
						Clipboard.setClip(getCheckedNodes(), Clipboard.ClipOp.OP_MOVE);
					}

					Toast.makeText(this.activity, R.string.cut_suc, Toast.LENGTH_SHORT).show();
					if (pathChanger.isScrolling()) {
						pathChanger.cancelPending();
						pathChanger.setProgress(2);
						adapter.notifyDataSetChanged();
						requestListFocus();
					}
				}
				break;
			case R.id.new_file:
				// The new file's name is the ClickEvent's string form plus ".txt", created in the
				// current folder after the write check.
				this.checkWritePermission(this.pathChanger.getRootItem(), -1);
				this.prepareOperation(this.pathChanger.getRootItem(), item);
				CachedFileOpener.createFile(activity, this, item.toString() + ".txt",
						this.pathChanger.getRootItem());
				break;
			case R.id.new_folder:
				this.checkWritePermission(this.pathChanger.getRootItem(), -1);
				this.prepareOperation(this.pathChanger.getRootItem(), item);
				CachedFileOpener.createFolder(activity, this, activity.getString(R.string.new_folder_name),
						this.pathChanger.getRootItem());
				break;
			case R.id.paste:
				// Any current folder with getDepth() above 0 gets the category consistency check
				// with that depth as the category id; the selection is reset before the paste
				// intent starts, and onAttach runs even when the clipboard was empty.
				this.prepareOperation(this.pathChanger.getRootItem(), item);
				if (Clipboard.isEmpty()) {
					Toast.makeText(this.getActivity(), R.string.error_empty_clipboard, Toast.LENGTH_SHORT)
							.show();
				} else {
					this.checkPasteTarget(this.pathChanger.getRootItem());
					if (this.pathChanger.getRootItem().getDepth() > 0) {
						checkCategoryConsistent(this.pathChanger.getRootItem().getDepth());
					}
					if (adapter != null) {
						adapter.resetSelection();
					}
					IntentLauncher.pasteFileIntoDir(getActivity(), this.pathChanger.getRootItem());
				}
				pathChanger.onAttach();
				break;
			case R.id.preview:
				this.checkReadPermission(this.pathChanger.getRootItem());
				this.onExpand();
				break;
			case R.id.change_wallpaper:
				IntentLauncher.setWallpaper(this.getActivity());
				break;
			case R.id.property2:
				// Shows properties of the current folder itself, and only when that folder is
				// enabled.
				if (pathChanger != null && pathChanger.getRootItem() != null
						&& pathChanger.getRootItem().enabled) {
					List<FileNode> newNodes = new ArrayList<FileNode>();
					newNodes.add(pathChanger.getRootItem());
					FilePropertyDialog propertyDialog = new FilePropertyDialog(this.getActivity(), newNodes,
							pathChanger);
					propertyDialog.show();
				}
				break;
			case R.id.property:
				// Shows properties of the checked nodes, and only when the first one is non-null
				// and enabled.
				nodes = getCheckedNodes();
				if (nodes != null && nodes.size() > 0 && nodes.get(0) != null
						&& nodes.get(0).enabled) {
					FilePropertyDialog propertyDialog = new FilePropertyDialog(this.getActivity(), nodes,
							pathChanger);
					propertyDialog.show();
				}
				break;
			case R.id.rename:
				// The modify check, then the write check on every checked node, must pass before
				// startRename marks the item for inline rename.
				this.checkAllModify(getCheckedNodes());
				this.checkAllRename(getCheckedNodes());
				this.prepareOperation(this.pathChanger.getRootItem(), item);
				this.startRename();
				break;
			case R.id.recover:
				nodes = getCheckedNodes();
				this.prepareOperation(this.pathChanger.getRootItem(), item);
				if (nodes != null && nodes.size() > 0) {
					IntentLauncher.launchTaskWithSourceList(activity, nodes);
					pathChanger.onAttach();
				} else {
					Toast.makeText(activity, R.string.error_please_select_something,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.share:
				activity.fileFragment.share();
				break;
			case R.id.sort:
				this.showSortDialog();
				break;
			case R.id.uncompress:
				this.checkAllRead(getCheckedNodes());
				// The dialog receives getCurrentNode, which is the rectangle item or the first
				// selected node.
				decompressDialog = new DecompressDialog(this.getActivity(),
						activity.getString(R.string.create_decompress), this.getCurrentNode());
				decompressDialog.show();
				break;
			case R.id.undo:
				// onSelectAll pops the newest UndoManager action and runs it.
				this.onSelectAll();
				break;
			case R.id.view_grid:
				// The three view-type items call different fileFragment methods, each with (true,
				// true).
				activity.fileFragment.setNavigationEnabled(true, true);
				break;
			case R.id.view_simple_list:
				activity.fileFragment.setSearchEnabled(true, true);
				break;
			case R.id.view_list:
				activity.fileFragment.setCategoryEnabled(true, true);
				break;
			case R.id.open:
				this.openNode();
				break;
			case R.id.open_mode:
				IntentLauncher.openWithChooser(getActivity(), getCurrentNode());
				break;
			case R.id.open_in_new_window: {
				FileNode fileNode = getCurrentNode();
				IntentLauncher.openUriInMainActivity(getActivity(), Uri.parse(fileNode.getUri()));
				break;
			}
			case R.id.display_set:
				IntentLauncher.openDisplaySettings(getActivity());
				break;
			case R.id.device_info:
				IntentLauncher.openDeviceInfoSettings(getActivity());
				break;
			case R.id.clean_recycle:
				new CleanConfirmDialog(activity).show();
				pathChanger.onAttach();
				break;
			case R.id.set_wallpaper:
				setWallpaper();
				break;
			case R.id.stretch_button:
				activity.fileFragment.onNavigationToggled(item.title);
				break;
			case R.id.add_to_desktop_shorcut:
				this.addDesktopShortcut(this.getCurrentNode());
				break;
			case R.id.refresh:
				this.onCollapse();break;
			case R.id.manage_app: {
				// The node is cast to ShortcutFile to get the name passed to the app settings
				// screen.
				FileNode node = getCurrentNode();
				IntentLauncher.openAppSettings(activity, ((ShortcutFile) node).getShortcutName());
				break;
			}

			}
		} catch (Exception e) {
			// NoSelectionException, thrown by getCurrentNode when nothing is selected, is dropped
			// silently; FileOperationException is shown as it is; anything else is wrapped with
			// the generic option-failure message.
			if (!(e instanceof NoSelectionException)) {
				if (e instanceof FileOperationException) {
					ErrorHandler.showError(getActivity(), e);
				} else {
					ErrorInfo info = ErrorInfo.create(e,
							this.activity.getString(R.string.error_option_fail), 3);
					ErrorHandler.showError(getActivity(), info);
				}

			}
		}
	}

	/**
	 * getCurrentNode and getCheckedNodes().get(0) give the same node, the rectangle item or the
	 * first selected one. SMB nodes are refused, and the stream is closed in finally on every path
	 * that opened it.
	 */
	private void setWallpaper() {
		InputStream inputStream = null;
		try {
			FileNode fileNode = getCurrentNode();

			if (fileNode instanceof SmbNode) {
				Toast.makeText(activity, R.string.smb_set_wallpaper_failed,Toast.LENGTH_SHORT).show();
				return;
			}
			if (FileUtils.isImageFile(fileNode)) {
				inputStream = this.getCheckedNodes().get(0).openInputStream();
				WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
				wallpaperManager.setStream(inputStream);
				Toast.makeText(getActivity(), R.string.set_wallpaper_suc, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.error_set_wallpaper_fail, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorInfo info = ErrorInfo.create(e,
					this.activity.getString(R.string.error_set_wallpaper_fail), 3);
			ErrorHandler.showError(getActivity(), info);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void setEditable(boolean isRealDelete) {
		recordRecentFolder();
		if (this.adapter.getSelectionState() != 0) {
			if (isRealDelete) {
				onItemSelected2(new ClickEvent(R.id.delete, 0));
			} else {
				onItemSelected2(new ClickEvent(R.id.recycle, 0));
			}
		}
	}

	@Override
	public void onOpenDrawer() {
		if (!StorageConfig.permissionGranted) {
			DragShadow.showCount(getActivity(), 0);
		}
		StorageConfig.storageReady = false;
	}

	@Override
	public void onShowDialog() {
		if (!StorageConfig.storageReady) {
			DragShadow.showCount(getActivity(), 0);
		}
		StorageConfig.permissionGranted = false;
	}

	@Override
	public void onPermissionsGranted(String[] sourceFiles) {
		IntentLauncher.launchDeleteArray(getActivity(), sourceFiles);
	}

	@Override
	public void onCancelDialog() {
		paused = false;
	}

	@Override
	public void onDialogShown() {
		paused = true;
		if (dropDownList != null) {
			dropDownList.dismiss();
		}
		if (activity instanceof MainActivity && ((MainActivity) activity).navigationPanel != null) {
			((MainActivity) activity).navigationPanel.setOpened(false);
		}
		pathChanger.onAttach();
	}

	@Override
	public void onCloseAll() {
		this.recordRecentFolder();
		if (this.adapter.getSelectionState() != 0) {
			this.onItemSelected2(new ClickEvent(R.id.move, 0));
		}
	}

	@Override
	public void onCopySelected() {
		this.recordRecentFolder();
		if (this.adapter.getSelectionState() != 0) {
			this.onItemSelected2(new ClickEvent(R.id.copy, 0));
		}
	}

	@Override
	public void requestRename() {
		this.recordRecentFolder();
		this.onItemSelected2(new ClickEvent(R.id.rename, 0));
	}

	@Override
	public void onDismiss() {
		Bitmap iconlogo = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.pointer_arrowadd);
		DragShadow.showImage(getActivity(), iconlogo);
		StorageConfig.permissionGranted = true;
	}

	@Override
	public void onShowAddPointer() {
		Bitmap iconlogo = BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.pointer_arrowadd);
		DragShadow.showImage(getActivity(), iconlogo);
		StorageConfig.storageReady = true;
	}

	@Override
	public void onRename() {
		if (this.adapter.getSelectionState() != 0) {
			this.onItemSelected2(new ClickEvent(R.id.recycle, 0));
		}
	}

	@Override
	public void onClearSelection() {
		this.recordRecentFolder();
		this.adapter.selectAll();
		this.adapter.notifyDataSetChanged();
	}

	@Override
	public void onCancel() {
		this.sortHelper.goForward();
	}

	@Override
	public void onBack() {
		this.sortHelper.goBack();
	}

	@Override
	public void onSelectAll() {
		UndoManager.UndoAction undoAction = UndoManager.popUndo();
		if (undoAction != null) {
			try {
				undoAction.undo(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onExpand() {
		if (!DeviceUtils.isPhoenixMode()) {
			if (this.selector.isRectActive()) {
				this.selector.resetRect();
			} else {
				rootView.requestFocus();
				if (this.adapter.getSelectionState() == 0) {
					Toast.makeText(this.getActivity(), R.string.error_please_select_something,
							Toast.LENGTH_SHORT).show();
				} else {
					this.selector.performOnSelected(this.operationListener);
				}
			}
		} else if (selector.prepareClipboard()) {
			IntentLauncher.openPreviewActivity(this.getActivity());
		}
	}

	@Override
	public void onMove() {
		if (!this.pathChanger.isScrolling() && !this.pathChanger.isEmptyView()) {
			this.onItemSelected2(new ClickEvent(R.id.open, 0));
		} else {
			this.adapter.invertSelection();
		}
	}

	@Override
	public void onCopy() {
		this.recordRecentFolder();
		if (!Clipboard.isEmpty()) {
			this.onItemSelected2(new ClickEvent(R.id.paste, 0));
		}
	}

	@Override
	public void onShare() {
		if (this.adapter.getSelectionState() == 0) {
			this.onItemSelected2(new ClickEvent(R.id.property2, 0));
		} else {
			this.onItemSelected2(new ClickEvent(R.id.property, 0));
		}
	}

	@Override
	public void onCollapse() {
		if (pathChanger != null && pathChanger.getRootItem() != null) {
			setRefreshing2(true);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					setRefreshing2(false);
				}
			}, 100);
			FileNode rootItem = pathChanger.getRootItem();
			if (rootItem instanceof NetworkHomeItem) {
				pathChanger.onLoadStart();
			} else if (rootItem.getVirtual()) {
				MediaScanner.getInstance().startScan();
				return;
			}
			pathChanger.setCurrentItem(this.pathChanger.getRootItem());
		}
	}

	@Override
	public void onSortChanged(SortType type, SortOrder order) {
		int directionIconId = order == SortOrder.ASCENDING ? R.drawable.up : R.drawable.down;
		Drawable drawable = this.activity.getResources().getDrawable(directionIconId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		for (SortType key : this.nameViews.keySet()) {
			if (type == key) {
				this.nameViews.get(key).setCompoundDrawables(null, null, drawable,
						null);
			} else {
				this.nameViews.get(key).setCompoundDrawables(null, null, null, null);
			}
		}
	}

	@Override
	public void setSearchMode(boolean enabled) {
		if (this.refreshLayout != null && this.isRefreshAllowed()) {
			this.refreshLayout.setEnabled(enabled);
		}
	}

	/**
	 * Empty here; onCollapse calls it around each reload, so a subclass can override it to show
	 * progress.
	 */
	public void setRefreshing2(boolean refreshing) {}

	@Override
	public void onRefresh() {
		this.onCollapse();
		if (this.refreshLayout == null) {
			return;
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshLayout.setRefreshing(false);
			}
		}, 300);
	}

	@Override
	public void resetSelectionRect() {
		if (this.selector != null) {
			this.selector.getRectView().setRect(-1, -1, -1, -1);
		}

	}

	@Override
	public void backupSelection() {
		if (this.selector != null) {
			this.selector.lastSelectedPositions.clear();
			this.selector.lastSelectedPositions.addAll(this.selector.selectedPositions);
		}
	}

	/**
	 * Codes 1, 2 and 3 match those the copy, move and delete branches of onItemSelected2 pass to
	 * checkPermissions.
	 */
	public boolean canCopy() {
		return PermissionChecker.hasPermissions(getCheckedNodes(), 1);
	}

	public boolean canDelete() {
		return PermissionChecker.hasPermissions(getCheckedNodes(), 3);
	}

	public boolean canMove() {
		return PermissionChecker.hasPermissions(getCheckedNodes(), 2);
	}

	/**
	 * Appends to the adapter's items; replaceNodes swaps the whole list, passing clearSelection
	 * through with no names to keep.
	 */
	public void setNodes(List<FileNode> nodes) {
		if (this.adapter != null) {
			adapter.appendItems(nodes);
		}
	}

	public void replaceNodes(List<FileNode> nodes, boolean clearSelection) {
		if (this.adapter != null) {
			adapter.updateData(nodes, clearSelection, null);
		}
	}

	/**
	 * Resets the selection when asked, then always clears the pending item before loading the new
	 * data with the given selection names.
	 */
	public void updateNodes(List<FileNode> nodes, boolean resetSelection, boolean retainSelections,
			ArrayList<String> selectedNodes) {
		if (this.adapter != null) {
			if (resetSelection) {
				this.adapter.resetSelection();
			}
			adapter.clearPending();
			adapter.updateData(nodes, retainSelections, selectedNodes);
		}

	}

	/**
	 * Also passes the controller to an existing adapter as its data holder.
	 */
	public void setSelectionController(SelectionController selector) {
		this.selector = selector;
		if (this.adapter != null) {
			this.adapter.setDataHolder(selector);
		}
	}

	@Override
	public boolean canOpen(int position) {
		if (this.adapter == null) {
			return false;
		} else {
			Set<Integer> selected = this.adapter.getSelection();
			return selected != null && selected.contains(position);
		}
	}

	@Override
	public boolean canSelect(int position) {
		return adapter.isPositionSelected(position);
	}

	@Override
	public void onItemSelect(int position) {
		this.adapter.moveFocus(position);
		this.updateToolbarState();
	}

	@Override
	public void onPositionChanged(int position) {
		// A click on the item that is already the only selection arms an inline rename after 500
		// ms. Clearing ready here is what lets renameRunnable act. If onSort sets ready
		// back to true within those 500 ms, the rename is called off.
		if (1 == this.adapter.getSelectionState() && position == this.adapter.getFirstSelected()) {
			ready = false;
			handler.postDelayed(renameRunnable, 500);
		} else {
			// A click on any other item focuses the list, selects and opens that position, and
			// updates the rename control and the toolbar.
			if (rootView != null && !rootView.isFocused()) {
				rootView.requestFocus();
			}
			this.adapter.selectAndOpen(position);
			if (extraPanel != null) {
				extraPanel.setRenameEnabled(getCheckedNodes().size() == 1);
			}
			this.adapter.notifyDataSetChanged();
			this.updateToolbarState();
		}
	}

	@Override
	public void onSetFilter(int position) {
		this.adapter.toggleSelection(position);
		this.adapter.notifyDataSetChanged();
		this.updateToolbarState();
		List<FileNode> nodes = getCheckedNodes();
		if (extraPanel != null) {
			extraPanel.setRenameEnabled(nodes.size() == 1);
		}
	}

	@Override
	public void onItemLongClick(int x, int y, int position, View anchor) {
		if (pathChanger != null && pathChanger.getRootItem() != null
				&& pathChanger.getRootItem().getUri() != null && adapter != null) {
			recordRecentFolder();
			if (!canOpen(position) && anchor == null) {
				adapter.resetSelection();
				adapter.notifyDataSetChanged();
			}
			int[] location = new int[2];
			if (anchor != null) {
				y = y + anchor.getMeasuredHeight()
						+ activity.getResources().getDimensionPixelSize(R.dimen.tool_bar_padding_tb);
				anchor.getLocationOnScreen(location);
			} else {
				rootView.getLocationOnScreen(location);
			}
			int screenX = x + location[0];
			int screenY = y + location[1];
			PopupMenuHelper.showPopupMenu(activity, rootView, screenX, screenY, this, this);
			updateToolbarState();
		}
	}

	@Override
	public void onItemClick3(int position, boolean drawFromView, int xStart, int yStart,
			View view) {
		FileNode file = (FileNode) this.adapter.getItem(position);
		if (file != null && file.thumbnailable) {
			ClipData.Item item = new ClipData.Item(file.getUri());
			ClipData clipData = new ClipData("FILEMANAGER_DRAG_NODE_ITEM",
					new String[] { "text/plain" }, item);
			Set<Integer> selectedPositions = this.adapter.getSelection();
			if (selectedPositions.contains(position)) {
				for (Integer selectedPosition : selectedPositions) {
					int pos = selectedPosition;
					if (pos != position && this.adapter.getItem(pos) != null) {
						clipData.addItem(new ClipData.Item(
								((FileNode) this.adapter.getItem(pos)).getUri()));
					}
				}
			}

			this.dragX = xStart;
			this.dragY = yStart;
			DragShadow myShadow = new DragShadow(this.getActivity(), file, clipData.getItemCount(),
					this.rootView, xStart, yStart, view, this instanceof DesktopFragment);
			// Records the drag state in StorageConfig for the drag listeners: storageReady follows
			// drawFromView, permissionGranted is cleared, and currentPath holds the dragged uri.
			if (drawFromView) {
				StorageConfig.storageReady = true;
			} else {
				StorageConfig.storageReady = false;
			}
			StorageConfig.permissionGranted = false;
			StorageConfig.currentPath = file.getUri();

			int flag = 1;
			System.out.println("View.DRAG_FLAG_GLOBAL = 256");

			// Above API 23 the flag becomes 256, the value of View.DRAG_FLAG_GLOBAL named in the
			// printed line; otherwise it stays 1.
			if (android.os.Build.VERSION.SDK_INT > 23) {
				flag = 256;
			}
			this.rootView.startDrag(clipData, myShadow, new Object(), flag);
		}
	}

	public void clearSelectionState() {
		if (adapter != null) {
			adapter.clearPending();
		}

	}

	public void clearAll() {
		if (adapter != null) {
			adapter.clearAll();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyListChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public int getPosition() {
		if (pathChanger != null && pathChanger.isReady()) {
			if (this.selector.lastSelectedPositions != null
					&& this.selector.lastSelectedPositions.size() > 0) {
				return this.selector.lastSelectedPositions.iterator().next();
			}
		} else {
			if (this.selector.selectedPositions != null && this.selector.selectedPositions.size() > 0) {
				return this.selector.selectedPositions.iterator().next();
			}
		}

		return -1;
	}

	/**
	 * A NoSelectionException or any other failure from getCurrentNode ends the method quietly. The
	 * adapter's first selected position is marked pending; visible-flagged nodes and download
	 * shortcuts get an error instead.
	 */
	public void startRename() {
		FileNode rootItem = null;
		try {
			rootItem = getCurrentNode();
		} catch (Exception e) {
			ErrorHandler.ignoreException(e);
			return;
		}
		if (rootItem != null && !rootItem.getVisible() && !(rootItem instanceof DownloadShortcutFile)) {
			this.adapter.setPending(this.adapter.getFirstSelected());
			this.adapter.notifyDataSetChanged();
		} else {
			ErrorInfo errorInfo = new ErrorInfo("",
					activity.getString(R.string.error_node_cant_rename), 3);
			ErrorHandler.showError(getActivity(), errorInfo);
		}

	}

	/**
	 * Refocuses the list 300 ms later, and only in non-touch mode.
	 */
	public void requestListFocus() {
		if (rootView != null) {
			if (!rootView.isInTouchMode()) {
				rootView.postDelayed(new Runnable() {
					@Override
					public void run() {
						rootView.requestFocus();
					}
				}, 300);
			}
		}
	}

	@Override
	public void onRename2(FileNode file, String newName) {
		this.adapter.clearPending();
		this.adapter.clearActiveSelection();
		this.requestListFocus();
		if (file.getName2().equals(newName)) {
			LocalBroadcasts.sendRefreshWithPath(pathChanger.getRootItem().getKey(), false,
					file.getKey());
		} else if (newName.contains("/")
				|| containsIllegalChar(newName)) {
			LocalBroadcasts.sendRefreshWithPath(pathChanger.getRootItem().getKey(), false,
					file.getKey());
			ErrorInfo errorInfo = new ErrorInfo(
					activity.getString(R.string.error_newname_contain_illegal_char),
					activity.getString(R.string.error_rename_fail), 3);
			ErrorHandler.showError(getActivity(), errorInfo);
		} else if (TextUtils.isEmpty(newName.replaceAll("\\s", ""))) {
			LocalBroadcasts.sendRefreshWithPath(pathChanger.getRootItem().getKey(), false,
					file.getKey());
			ErrorInfo errorInfo = new ErrorInfo(
					activity.getString(R.string.error_cannot_rename_empty_name),
					activity.getString(R.string.error_rename_fail), 3);
			ErrorHandler.showError(getActivity(), errorInfo);
		} else {
			if (!file.getDirectory()) {

				if (!TextUtils.isEmpty(newName)) {
					String oldExt = FileUtils.getFileExtension(file.getName2());
					String newExt = FileUtils.getFileExtension(newName);
					// ask before the extension is changed, added or removed
					if ((TextUtils.isEmpty(oldExt) || TextUtils.isEmpty(newExt)
							|| !oldExt.equalsIgnoreCase(newExt))
							&& (!TextUtils.isEmpty(oldExt) || !TextUtils.isEmpty(newExt))) {
						new ConfirmDialog((MainActivity) getActivity(),
								activity.getString(R.string.rename_for_ext_change_confirm),
								new ActionCallback() {
									@Override
									public void onConfirm() {
										UndoRenameAction action = new UndoRenameAction(file,
												newName, pathChanger, false);
										action.undo(getActivity());
									}
								}, null).show();
						return;
					}
				}
			}

			// The rename is carried out by calling undo on a new UndoRenameAction for the file and
			// name.
			UndoRenameAction action = new UndoRenameAction(file, newName, pathChanger, false);
			action.undo(getActivity());
		}
	}

	/**
	 * Both progress updates do nothing until the matching dialog has been created once.
	 */
	public void updateCompressProgress(String currentFile) {
		if (compressDialog != null) {
			compressDialog.updatePath(currentFile);
		}
	}

	public void updateDecompressProgress(String currentFile) {
		if (decompressDialog != null) {
			decompressDialog.setPath(currentFile);
		}
	}

	@Override
	public void onChoiceSelected(String[] fileUris, String targetDirPath,
			int result) {
		IntentLauncher.launchPasteTask((MainActivity) this.getActivity(), fileUris, targetDirPath, result, false);
	}

	@Override
	public boolean canDelete(int position) {

		if (this.adapter == null) {
			return false;
		} else {
			FileNode node = (FileNode) this.adapter.getItem(position);
			if (node == null) {
				return false;
			} else {
				return node.getDirectory();
			}

		}
	}

	/**
	 * With the phoenix service, local plain-text files open in the text editor. A node that needs
	 * refresh is replaced by its parent, marked refreshing, and a missing node throws
	 * AppException. A non-directory while pathChanger.getCount() is 2 triggers clickPositive,
	 * previewable nodes go to onExpand, directories open in the browser, and other files end in
	 * IntentLauncher.openFile.
	 */
	public void openNode() throws Exception {
		FileNode parent = this.getCurrentNode();

		if (DeviceUtils.hasPhoenixService() && parent instanceof ProxyLocalFile
				&& parent.getIconType() == MimeCategory.COMMONTEXT && !parent.getDirectory()) {
			IntentLauncher.openInTextEditor(activity, parent);
			return;
		}
		if (parent.getNeedsRefresh()) {
			parent = parent.getParent();
			parent.setRefreshing(true);
		}
		if (!parent.getExists()) {
			throw new AppException(this.getResources().getString(R.string.error_node_gone));
		} else {
			if (!parent.getDirectory() && 2 == pathChanger.getCount()) {
				activity.fileFragment.clickPositive();
			} else if (this.canPreview(parent)) {
				if (this.pathChanger.getRootItem() instanceof SmbNode) {
					recordRecentFolder();
				}
				this.onExpand();
				UsageStats.navigationClick(activity.fileFragment.getRootItem(), parent);
			} else {
				this.checkReadPermission(parent);
				UsageStats.navigationClick(activity.fileFragment.getRootItem(), parent);
				if (parent.getDirectory()) {
					this.pathChanger.showItem(parent, true);
					if (this.selector.isRectActive()) {
						this.selector.resetRect();
					}
				} else {
					if (this.pathChanger.getRootItem() instanceof SmbNode) {
						recordRecentFolder();
					} else if (parent instanceof RemotePresentIndexItem) {
						OctopusPresentHelper.getInstance().showOctopusPresentDialog(getActivity(),
								((RemotePresentIndexItem) parent).imageName);
						return;
					} else if (parent instanceof PresentIndexItem) {
						final PresentIndexItem item = (PresentIndexItem) parent;
						if (((PresentIndexItem) parent).selected) {
							item.launchGameAssistant();
							UsageStats.octopusEvent("Octupus_Installed_launch", null);
						} else {
							// Opens the store listing through a market: uri, and falls back to the
							// web listing when no activity can handle it.
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
										"market://details?id=com.example.gameassistant&referrer=utm_source%3DFileManager")));
								UsageStats.octopusEvent("GameHelper_market",
										((PresentIndexItem) parent).iconUrl);
							} catch (ActivityNotFoundException e) {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
										"https://play.google.com/store/apps/details?id=com.example.gameassistant&referrer=utm_source%3DFileManager")));
								UsageStats.octopusEvent("GameHelper_market_browser",
										item.iconUrl);
							}
						}
						return;
					}
					IntentLauncher.openFile(this.activity, parent, this.pathListener,
							this.operationListener);
				}

			}
		}
	}

	/**
	 * Acts only on SYMBOLIC download shortcuts with the phoenix service, and needs Wi-Fi, an
	 * existing node and read access. For a downloadable one, its package name is added to pathSet
	 * once and the list is redrawn before the app launch.
	 */
	public void openSymbolicLink() throws Exception {
		FileNode node = getCurrentNode();
		if (DeviceUtils.hasPhoenixService() && node instanceof DownloadShortcutFile
				&& node.getIconType() == MimeCategory.SYMBOLIC) {
			if (!NetworkUtils.isWifiConnected(getContext())) {
				throw new AppException(getContext().getString(R.string.error_no_wifi_connected));
			}
			if (!node.getExists()) {
				throw new AppException(getResources().getString(R.string.error_node_gone));
			}
			checkReadPermission(node);
			if (node instanceof DownloadShortcutFile) {
				DownloadShortcutFile shortcut = (DownloadShortcutFile) node;
				if (shortcut.isDownloadable()) {
					if (!activity.fileFragment.pathSet.contains(shortcut.getPackageName())) {
						activity.fileFragment.pathSet.add(shortcut.getPackageName());
					}
					adapter.notifyDataSetChanged();
					IntentLauncher.launchRecommendedApp(getActivity(), node);
				}
			}
		}
	}

	/**
	 * At an SMB root path, the server address is shown when the selection state is 0 or 2.
	 */
	public final void updateToolbarState() {
		if ((this.activity.fileFragment.getRootItem() instanceof SmbNode)
				&& ((SmbNode) activity.fileFragment
						.getRootItem()).isRootPath()
				&& (this.adapter.getSelectionState() == 0
						|| this.adapter.getSelectionState() == 2)) {
			this.activity.fileFragment.showServerAddress();
		}
	}

	@Override
	public void onScroll(int position) {
		if (position >= 0) {
			this.adapter.selectAndOpen(position);
			adapter.notifyDataSetChanged();
			this.onItemSelected2(new ClickEvent(R.id.open, 0));
		} else {
			// a tap outside the items while a rename is pending only drops the focus
			if (adapter.hasPending()) {
				this.activity.getCurrentFocus().clearFocus();
				return;
			}
			this.adapter.selectAndOpen(position);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Delegates to fileFragment.refreshNavigation.
	 */
	public void createNew() {
		this.activity.fileFragment.refreshNavigation();
	}

	public void clearAndRefresh() {
		if (this.adapter != null) {
			this.adapter.resetSelection();
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Once the user confirms the dialog, the adapter is refreshed.
	 */
	public final void showSortDialog() {
		new DialogClassicalContentSort(this.activity, this.pathChanger.getRootItem(),
				new ActionCallback() {
					@Override
					public void onConfirm() {
						adapter.refresh();
					}
				}).show();
	}

	/**
	 * Skipped while fileFragment shows a StorageCategoryFragment. The panel is fetched from
	 * MainActivity if missing, then given storage statistics for all items of the current folder.
	 */
	public void updateSidePanel() {
		if (activity.fileFragment.currentFragment != null
				&& activity.fileFragment.currentFragment instanceof StorageCategoryFragment) {
			return;
		}
		if (extraPanel == null && activity instanceof MainActivity) {
			extraPanel = ((MainActivity) activity).getStatusBarFragment();
		}
		if (extraPanel != null) {
			extraPanel.updateStatus(FileUtils.getStorageStats(getAllNodes(), pathChanger.getRootItem()));
		}

	}

	/**
	 * Only SMB folders are recorded in HistoryManager, so the many callers that run it first
	 * change nothing elsewhere.
	 */
	public void recordRecentFolder() {
		if (this.pathChanger.getRootItem() instanceof SmbNode) {
			HistoryManager.getInstance(getContext())
					.add((SmbNode) this.pathChanger.getRootItem());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if ((refreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_container)) != null) {
			if (isRefreshAllowed()) {
				refreshLayout.setOnRefreshListener(this);
				refreshLayout.setColorSchemeResources(android.R.color.holo_blue_dark);
			} else {
				refreshLayout.setEnabled(false);
			}
		}
		if (rootView != null) {
			if (this instanceof DesktopFragment) {
				rootView.setOnDragListener((DesktopFragment) this);
			} else {
				DragListener dragListener = new DragListener(this, 0);
				dragListener.setBrowserView(pathChanger);
				rootView.setOnDragListener(dragListener);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ActivityWithTmp host = (ActivityWithTmp) activity;
		this.activity = host;
		dropDownList = new DropDownMenu(host, this,
				host.getResources().getDimensionPixelSize(R.dimen.drop_down_list_width));
		viewTypeDropDown = new DropDownMenu(this.activity, this,
				this.activity.getResources().getDimensionPixelSize(R.dimen.view_type_drop_down_list_width));
		try {
			ClassicalFragment fileFragment = this.activity.fileFragment;
			pathChanger = fileFragment;
			pathListener = fileFragment;
			sortHelper = fileFragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement PathChangeListener");
		}
	}

	@Override
	public void onClick(View view) {
		adapter.resetSelection();
		switch (view.getId()) {
		case R.id.date:
			adapter.sortBy(SortType.DATE);
			break;
		case R.id.name:
			adapter.sortBy(SortType.NAME);
			break;
		case R.id.size:
			adapter.sortBy(SortType.SIZE);
			break;
		case R.id.type:
			adapter.sortBy(SortType.TYPE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
		if (this instanceof ColumnListFragment) {
			((ColumnListFragment) this).applyColumnLayout();
		}
		if (!(this instanceof FragmentSmbRoot)) {
			if (selector != null && selector.isRectActive()) {
				selector.refreshSelection();
			}
		}
		dismissDropDown();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		subscribeEvents();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (subscription != null && !subscription.isUnsubscribed()) {
			subscription.unsubscribe();
		}
	}

	public void dismissDropDown() {
		if (dropDownList != null) {
			dropDownList.dismiss();
		}
	}

	@Override
	public void reloadStorage() {
		StorageConfig.reload(getContext());
		pathChanger.showItem(pathChanger.getRootItem(), false);
	}

	/**
	 * Returns null without an adapter, and that null is what SearchTask and updateSidePanel
	 * receive.
	 */
	public List<FileNode> getAllNodes() {
		if (adapter != null) {
			return adapter.getItems();
		}
		return null;
	}

	/**
	 * A list holding only the EmptyItem placeholder counts as 0 items, so one placeholder gives 0
	 * while one real node gives 1.
	 */
	public int getItemCount() {
		if (adapter != null) {
			if (adapter.getCount() == 1 && adapter.getItem(0) instanceof EmptyItem) {
				return 0;
			}
			return adapter.getCount();
		}
		return 0;
	}

	@Override
	public void onItemClick2(View view, MenuEntry entry) {
		if (entry.isEnabled()) {
			String title = entry instanceof BaseMenuItem ? ((BaseMenuItem) entry).getTitle() : "";
			onItemSelected2(new ClickEvent(entry.getId(), title));
		}
	}

	/**
	 * Returns the rectangle item while it is active, otherwise the first selected node; no
	 * selection throws NoSelectionException, which onItemSelected2 swallows.
	 */
	public FileNode getCurrentNode() throws Exception {
		if (selector.isRectActive()) {
			return selector.getRectItem();
		}
		List<FileNode> nodes = adapter.getSelectedItems();
		if (nodes == null || nodes.size() < 1) {
			throw new NoSelectionException(activity.getString(R.string.error_no_node_selected));
		}
		return nodes.get(0);
	}

	@Override
	public boolean isListEmpty() {
		if (adapter != null) {
			return adapter.isEmpty();
		}
		return true;
	}

	@Override
	public void onSelectionRange(int left, int top, int right, int bottom,
			List<Integer> positions) {
		if (selector != null) {
			if (this instanceof ColumnListFragment) {
				ColumnListFragment fragment = (ColumnListFragment) this;
				if (fragment.titleContainer.getVisibility() == View.VISIBLE) {
					int height = fragment.titleContainer.getHeight();
					top += height;
					bottom += height;
				}
			}
			selector.getRectView().setRect(left, top, right, bottom);
		}
		adapter.setSelectedPositions(positions);
		updateToolbarState();
	}

	@Override
	public void onToggleItem(FileNode node, boolean loaded) {
		if (node instanceof SmbNode && ((SmbNode) node).isConnected()) {
			activity.fileFragment.showStatusText(node.getName2() + " IP:" + ((SmbNode) node).getServerName());
		}
	}

	@Override
	public void onDeleteItem(FileNode node) {
		adapter.addItem(node, true);
		if (this instanceof ColumnListFragment && !(this instanceof DesktopFragment)) {
			((android.widget.ListView) rootView).setSelection(0);
		}
		adapter.selectAndOpen(0);
		adapter.setPending(0);
		adapter.scrollToPosition(0);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The rectangle item alone while it is active, an empty list without an adapter, otherwise the
	 * adapter's selected items.
	 */
	public List<FileNode> getCheckedNodes() {
		List<FileNode> nodes = new ArrayList<>();
		if (selector.isRectActive()) {
			nodes.add(selector.getRectItem());
			return nodes;
		}
		if (adapter == null) {
			return nodes;
		}
		return adapter.getSelectedItems();
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setDragEnabled(boolean dragEnabled) {
		this.dragEnabled = dragEnabled;
	}

	public void setExtraPanel(StatusBarFragment panel) {
		extraPanel = panel;
	}

	public void setOperationListener(TaskListener listener) {
		operationListener = listener;
	}

	@Override
	public void onSort() {
		ready = true;
	}

	public ViewGroup getRootView() {
		return rootView;
	}

	public ClickEvent getPendingOp() {
		return pendingOp;
	}

	public boolean isListDirty() {
		return isDirty;
	}

	/**
	 * onKeyDown casts this result to TreeSet and removes its first element.
	 */
	public Set<Integer> getSelectedPositions() {
		return adapter.getSelection();
	}

}
