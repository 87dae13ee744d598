/*
 * Routes menu item ids from onItemSelected2 to actions on the browsed folder (browser), the list
 * selection (selection) and the preview popup (popupView). Most actions find their targets through
 * getSelectedNode and getSelectedNodes, which prefer the popup's current file over the list
 * selection while the popup is showing. An action runs its checks in order (selection present,
 * permission checks, write checks, requirePassword) before it opens a dialog, fills the clipboard
 * or launches an intent. The first failing check throws, which ends the action, and
 * onItemSelected2 reports the error through ErrorHandler. navigator is set only by setController,
 * so that call must come before any action that uses it.
 */
package app.filelist;

import app.dialog.CleanConfirmDialog;
import app.dialog.CompressDialog;
import app.dialog.ConnectDialog;
import app.dialog.DecompressDialog;
import app.dialog.DeleteConfirmDialog;
import app.dialog.FilePropertyDialog;
import app.desktop2.CategoryIndexItem;
import app.desktop2.DocumentTreeFile;
import app.desktop2.FileNode;
import app.event.EventBus;
import app.home.list.NetworkHomeItem;
import app.media.AppException;
import app.popup.DropDownMenu;
import app.storage.StorageConfig;
import app.tasks.IntentLauncher;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.NavigationListener;
import app.undo.UndoManager;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.device.NetworkUtils;
import app.util.PermissionChecker;
import app.util.ResourceUtils;
import app.util.StorageVolumes;
import app.util.UsageStats;
import app.browse.SmbServers;
import app.event.FileChangedEvent;
import app.util.DeviceUtils;
import app.error.ErrorInfo;
import app.error.FileOperationException;
import errors.UserVisibleException;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Handler;
import android.widget.Toast;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.MainActivity;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.phone.dialog.DialogNewFolderorRename;
import com.melsavio.phone.dialog.DialogPhoneContentSort;

import dialogs.NewFileDialog;

import app.model.ClickEvent;
import app.clipboard.Clipboard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles a menu item activation on a file or directory list and
 * dispatches it to the matching handler.
 */
public class MenuActionHandler
        implements DropDownMenu.ItemSelectListener, NavigationListener {

    public Activity activity;
    public ActionHandler navigator;
    public NodeManager browser;
    public SelectionModel selection;
    public ItemPopupMenu popupView;

    /**
     * Set by requirePassword just before it throws for a non-writable path under a known mount.
     */
    public ClickEvent pendingOption;
    /**
     * The compress dialog is kept so setSearchText can push path text into it. It stays null until
     * compress() shows a dialog, and setSearchText does nothing until then.
     */
    public CompressDialog compressTask;
    /**
     * The decompress dialog is kept so setFilterText can push path text into it. It stays null
     * until decompress() runs.
     */
    public DecompressDialog decompressTask;

    /**
     * Takes selection, browser and popup from the provider. navigator stays null until
     * setController is called.
     */
    public MenuActionHandler(Activity activity, ControllerProvider provider) {
        this.selection = provider.getFileList();
        this.browser = provider.getSelector();
        this.popupView = provider.getListState();
        this.activity = activity;
    }

    /**
     * Rejects a node whose getVisible() is true. The folder is recorded in the history before any
     * check, so a rejected rename still records it. The write check in requirePassword targets
     * browser.getSelectedItem(), not the node being renamed.
     */
    public void renameNode(ClickEvent option) throws Exception {
        FileNode e = this.getSelectedNode();
        browser.recordRecentFolder();
        if (e.getVisible()) {
            throw new AppException(this.activity.getString(R.string.error_node_cant_rename));
        }
        PermissionChecker.checkPermission(e, 5);
        requirePassword(this.browser.getSelectedItem(), option);
        // newFolder opens the same dialog class with false; here true is passed.
        new DialogNewFolderorRename(activity, browser, selection, true).showDialog();
    }

    /**
     * Fails when more than one node is selected. Otherwise renameNode renames the node from
     * getSelectedNode, so an empty selection fails there with the no-node error.
     */
    public final void renameSelected(ClickEvent option) throws Exception {
        browser.recordRecentFolder();
        List<FileNode> selectionList = getSelectedNodes();
        if (selectionList.size() > 1) {
            throw new AppException(activity.getString(R.string.tv_content_rename_fail));
        } else {
            renameNode(option);
        }
    }

    /**
     * The edit bar is shown only if something ended up selected, so an empty list sends no
     * notification.
     */
    public void selectAll() {
        selectAllItems();
        if (!selection.isSelectionEmpty())
        {
            navigator.onDestroy2();
        }
    }

    public void setSearchText(String contents) {
        if (compressTask != null) {
            compressTask.updatePath(contents);
        }

    }

    public void setFilterText(String contents) {
        if (decompressTask != null) {
            decompressTask.setPath(contents);
        }
    }

    /**
     * SMB nodes are refused with a toast before any stream is opened, and files that are not
     * images get a failure toast. An empty selection makes getSelectedNode throw, which lands in
     * the catch like a failed open or setStream.
     */
    public void setWallpaper() {
        InputStream is = null;
        try {
            FileNode selectedNode = getSelectedNode();
            if (selectedNode instanceof SmbNode) {
                Toast.makeText(activity, R.string.smb_set_wallpaper_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            if (FileUtils.isImageFile(selectedNode)) {
                is = selectedNode.openInputStream();
                WallpaperManager.getInstance(activity).setStream(is);
                Toast.makeText(activity, R.string.set_wallpaper_suc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, R.string.error_set_wallpaper_fail, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorInfo error = ErrorInfo.create(e, activity.getString(R.string.error_set_wallpaper_fail), 3);
            ErrorHandler.showError(activity, error);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onOpen(SmbNode item, boolean isNormalBack, String currentSmbUri) {
        // A FileChangedEvent for the opened node is posted only when the activity is a
        // MainActivity, its current mode is 5 and the browsed item is a NetworkHomeItem.
        if (activity instanceof MainActivity) {
            if (((MainActivity) activity).modeTabs.getCurrentMode() == 5) {
                if (browser.getSelectedItem() instanceof NetworkHomeItem) {
                    EventBus.getInstance().postToPrimary(new FileChangedEvent(item));
                }
            }
        }
        // On a normal back, the node is inserted into the list and selection mode is turned off
        // only when addRecent reports x above zero. Otherwise the node is just marked selected in
        // the browser.
        if (isNormalBack) {
            if (SmbServers.addRecent(activity, item).x > 0) {
                List<FileNode> list = new ArrayList<>();
                list.add(item);
                selection.insertAll(list);
                browser.setSelectionEnabled(false);
            }
        } else
            selectItem(item);
    }

    public void showProperties() {
        List<FileNode> list = getSelectedNodes();
        // The selected nodes are used when the first one is non-null and enabled. Failing that,
        // the browsed folder itself is shown if it is enabled. If neither applies, no dialog
        // appears.
        if (list != null && list.size() > 0 && list.get(0) != null && list.get(0).enabled) {
            FilePropertyDialog d = new FilePropertyDialog(activity, list, null);
            d.setCallback(browser);
            d.show();
        } else if (browser != null && browser.getSelectedItem() != null && browser.getSelectedItem().enabled) {
            List<FileNode> selectedNode = new ArrayList<FileNode>();
            selectedNode.add(browser.getSelectedItem());
            FilePropertyDialog d = new FilePropertyDialog(activity, selectedNode, null);
            d.setCallback(browser);
            d.show();
        }
    }

    public final void showSortDialog() {
        DialogPhoneContentSort dialogPhoneContentSort = new DialogPhoneContentSort(activity, selection, browser);
        dialogPhoneContentSort.show();
    }

    public void decompress() throws Exception {
        browser.recordRecentFolder();
        // Permissions are checked on the list selection, while the dialog's target comes from
        // getSelectedNode, which prefers the popup's current file.
        List<FileNode> list = selection.getSelectedItems();
        PermissionChecker.checkPermissions(list, 4);

        decompressTask = new DecompressDialog(activity, activity.getString(R.string.create_decompress), getSelectedNode());
        decompressTask.show();
    }

    @Override
    public void onFile(String uri) {
        if (!(browser.getSelectedItem() instanceof NetworkHomeItem))
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof MainActivity)
                        ((MainActivity) activity).updatePage(4);
                }
            }, 0);
    }

    public void connectNetwork() {
        // The connect dialog opens only when Wi-Fi is connected. Otherwise an error with a
        // no-Wi-Fi message is shown.
        if (!NetworkUtils.isWifiConnected(activity)) {
            ErrorInfo error = new ErrorInfo(activity.getString(R.string.error_no_wifi_connected), activity.getString(R.string.error_connect_fail), 3);
            ErrorHandler.showError(activity, error);
        } else
            new ConnectDialog(activity, this, null).show3();
    }

    public void checkSelection() throws UserVisibleException {
        // A showing popup with a current file counts as a selection even when the list selection
        // is empty.
        if (popupView != null && popupView.isMenuShowing() && popupView.getCurrentItem() != null) {
            return;
        }
        if (selection == null || selection.isSelectionEmpty()) {
            throw new UserVisibleException(activity.getString(R.string.error_please_select_something));
        }
    }

    public final void checkPasteable(FileNode Cur) throws Exception {
        // -1 makes checkWritable use its default message. A CategoryIndexItem target swaps in the
        // category-specific message instead.
        int id = -1;
        if (Cur instanceof CategoryIndexItem) {
            id = R.string.error_category_can_not_paste;
        }
        checkWritable(Cur, id);
    }

    public final void checkWritable(FileNode Cur, int msg) throws Exception {
        // A null node counts as not writable. Any msg of zero or less selects the generic
        // no-write-permission text, e.g. -1 from newFolder.
        if (Cur == null || !Cur.getWritable()) {
            throw new AppException(ResourceUtils.getString3(msg <= 0 ? R.string.error_no_write_permission : msg));
        }
    }

    public final void requirePassword(FileNode Cur, ClickEvent option) throws Exception {
        // Only a ProxyLocalFile under a known mount that is not writable is rejected; every other
        // node passes. The FileOperationException carries an empty message, and onItemSelected2
        // hands it to ErrorHandler without wrapping it.
        if (Cur instanceof ProxyLocalFile) {
            if (StorageVolumes.startsWithKnownMount(Cur.getUri())) {
                if (!((ProxyLocalFile) Cur).isWritable()) {
                    pendingOption = option;
                    throw new FileOperationException("");
                }
            }
        }
    }

    public void cleanRecycle() {
        new CleanConfirmDialog(activity).show();
        // Menus are hidden right after the dialog is shown, without waiting for the user's answer.
        navigator.hideAllMenus();
    }

    public void compress() throws Exception {
        browser.recordRecentFolder();
        List<FileNode> list = selection.getSelectedItems();
        // The permission check also receives an empty selection, but the dialog is created only
        // for a non-empty list.
        PermissionChecker.checkPermissions(list, 4);
        if (list != null && list.size() > 0) {
            compressTask = new CompressDialog(activity, activity.getString(R.string.create_compress), list);
            compressTask.show();
        }
    }

    public void undo() {
        UndoManager.UndoAction action = UndoManager.popUndo();
        if (action != null) {
            try {
                action.undo(activity);
            } catch (Exception e) {
                // A failing undo is only printed to the log; no error is shown to the user.
                e.printStackTrace();
            }
        }
    }

    public void preview() {
        // Acts as a toggle: a showing popup is closed. Otherwise the popup opens for the list
        // selection with no task listener, or a toast appears if nothing is selected.
        if (popupView.isMenuShowing()) {
            popupView.resetMenu();
        } else if (selection.isSelectionEmpty()) {
            Toast.makeText(activity, R.string.error_please_select_something, Toast.LENGTH_SHORT).show();
        } else
            popupView.showMenu(null, selection);
    }

    public void open() throws Exception {
        boolean isPopupMenu = false;
        FileNode current = null;
        // A showing popup supplies the target, and isPopupMenu then stops open from reopening the
        // preview.
        if (popupView != null && popupView.isMenuShowing()) {
            current = popupView.getCurrentItem();
            isPopupMenu = true;
        } else
            current = selection.getFirstSelected();

        if (current instanceof SmbNode && !current.getDirectory()) {
            browser.recordRecentFolder();
        }

        if (current == null) {
            throw new AppException(activity.getString(R.string.error_no_node_selected));
        }
        UsageStats.navigationClick(browser.getSelectedItem(), current);
        // Given canPreview, only archive files opened from the list are redirected to the preview
        // popup. For example, a selected archive file with the popup closed calls preview(), while
        // any other file calls its own open().
        if (!isPopupMenu && canPreview(current)) {
            preview();
            return;
        }
        current.open(activity, browser);
    }

    public void openItem(FileNode file) {
        if (file == null) {
            return;
        }
        // Files under the recycle bin directory are not opened; a toast asks for a restore
        // instead.
        if (file.getUri().startsWith(StorageConfig.recycleBinDir)) {
            Toast.makeText(activity, R.string.recycle_bin_need_restore, Toast.LENGTH_SHORT).show();
        } else {
            if (file instanceof SmbNode && !file.getDirectory()) {
                browser.recordRecentFolder();
            }
            try {
                if (canPreview(file)) {
                    preview();
                } else {
                    file.open(activity, browser);
                }
            } catch (Exception e1) {

            }
        }
    }

    public void copy() throws Exception {
        checkSelection();
        browser.recordRecentFolder();
        PermissionChecker.checkPermissions(getSelectedNodes(), 1);
        Clipboard.setClip(getSelectedNodes(), Clipboard.ClipOp.OP_COPY);
        Toast.makeText(activity, R.string.copy_suc, Toast.LENGTH_SHORT).show();
        // When the navigator reports empty, it is reset and the option menu is shown so the user
        // can paste next.
        if (navigator.isEmpty()) {
            navigator.onReset();
            navigator.showOptionMenu();
        }
    }

    public void paste(ClickEvent option) throws Exception {
        browser.recordRecentFolder();
        if (Clipboard.isEmpty()) {
            Toast.makeText(activity, R.string.error_empty_clipboard, Toast.LENGTH_SHORT).show();
            return;
        } else {
            // checkPasteable runs first, and a null browsed folder fails there with the write
            // error before the later calls dereference it.
            checkPasteable(browser.getSelectedItem());
            requirePassword(browser.getSelectedItem(), option);
            PermissionChecker.checkPermission(browser.getSelectedItem(), 5);
            // The category consistency check runs only for folders with a depth above zero.
            if (browser.getSelectedItem().getDepth() > 0) {
                PermissionChecker.checkCategoryConsistency(
                        activity, browser.getSelectedItem().getDepth());
            }
            // The selection is cleared before the paste intent is launched.
            if (selection != null) {
                selection.clearSelection();
            }
            IntentLauncher.pasteFileIntoDir(activity, browser.getSelectedItem());
            navigator.onClose();
        }
    }

    public void recover() throws Exception {
        if (selection.isSelectionEmpty()) {
            Toast.makeText(activity, R.string.error_please_select_something, Toast.LENGTH_SHORT).show();
            return;
        }
        List<FileNode> toDelete = selection.getSelectedItems();
        IntentLauncher.launchTaskWithSourceList(activity, toDelete);
        navigator.hideAllMenus();
    }

    public boolean handleTvAction() throws Exception {
        // Applies only when the Phoenix service exists and the device is not running Phoenix OS;
        // otherwise it returns false so the caller falls back to a normal delete.
        if (DeviceUtils.hasPhoenixService() && !DeviceUtils.isPhoenixOs()) {
            checkSelection();
            List<FileNode> l = getSelectedNodes();
            PermissionChecker.checkPermissions(l, 3);

            FileNode node = getSelectedNode();
            // SMB nodes and the home root go through a confirmation dialog. Other nodes are handed
            // straight to the delete launcher, and the popup's current entry is dropped.
            if (node instanceof SmbNode || FileUtils.isHomeRoot(node)) {
                new DeleteConfirmDialog(activity, l, popupView).show();
            } else {
                IntentLauncher.launchDeleteList(activity, l);
                popupView.onHide();
            }
            navigator.hideAllMenus();
            return true;
        }
        return false;
    }

    public void refresh() {
        browser.setSelectionEnabled(true);
    }

    @Override
    public void onDirectory(String uri) {

    }

    public void setController(ActionHandler ctr) {
        this.navigator = ctr;
    }

    @Override
    public void onItemSelected2(ClickEvent option) {
        try {
            // A null or disabled menu item is ignored.
            if (option == null || !option.enabled)
                return;

            int itemId = option.getId();
            switch (itemId) {

                case R.id.share:
                case R.id.phone_home_recent_share: {
                    share();
                    break;
                }

                case R.id.open:
                    open();
                    break;

                case R.id.preview: {
                    preview();
                    break;
                }

                case R.id.copy:
                case R.id.phone_home_recent_copy:
                case R.id.phoenix_one_menu_copy:
                    copy();
                    break;

                case R.id.compress:
                    compress();
                    break;

                case R.id.delete:
                case R.id.phoenix_one_delete:
                    delete(option);
                    break;

                case R.id.move:
                case R.id.phoenix_one_move:
                    move(option);
                    break;

                case R.id.rename: {
                    renameNode(option);
                    break;
                }

                case R.id.device_info:
                    IntentLauncher.openDeviceInfoSettings(activity);
                    break;

                case R.id.property:
                    showProperties();
                    break;

                case R.id.refresh:
                    refresh();
                    break;

                case R.id.open_mode:
                    IntentLauncher.openWithChooser(activity, getSelectedNode());
                    break;

                case R.id.recycle:
                case R.id.phoenix_one_menu_recycle:
                case R.id.phone_home_recent_recycle:
                case R.id.television_menu_recycle:
                    // Falls back to the regular delete when the TV delete flow does not apply
                    if (handleTvAction()) {
                        navigator.hideAllMenus();
                        break;
                    }
                    delete(option);
                    break;

                case R.id.clean_recycle:
                case R.id.phoenix_one_clean_recycle:
                    cleanRecycle();
                    break;

                case R.id.phoenix_one_recover:
                case R.id.recover:
                    recover();
                    break;

                case R.id.paste:
                case R.id.phoenix_one_menu_paste:
                case R.id.phone_home_recent_paste: {
                    paste(option);
                    break;
                }

                case R.id.phoenix_one_menu_new_folder:
                case R.id.new_folder:
                case R.id.phone_home_recent_new_folder: {
                    newFolder(option);
                    break;
                }

                case R.id.select_all:
                    selectAll();
                    break;

                case R.id.new_file: {
                    createFile(option);
                    break;
                }

                case R.id.television_option_menu_cancel:
                case R.id.phoenix_one_menu_cancel:
                case R.id.phoenix_one_option_menu_cancel:
                case R.id.phone_home_recent_option_exit:
                case R.id.phone_home_recent_edit_exit:
                case R.id.television_menu_cancel:
                case R.id.exit:
                case R.id.exit1:
                case R.id.exit2:
                case R.id.exit3:
                    navigator.hideAllMenus();
                    break;

                case R.id.phoenix_one_menu_move:
                case R.id.phone_home_recent_move:
                case R.id.television_menu_move: {
                    move(option);
                    break;
                }

                case R.id.uncompress: {
                    decompress();
                    break;
                }
                case R.id.set_wallpaper: {
                    setWallpaper();
                    break;
                }

                case R.id.change_wallpaper: {
                    IntentLauncher.setWallpaper(activity);
                    break;
                }

                case R.id.television_menu_new_folder: {
                    newFolder(option);
                    break;
                }

                case R.id.display_set:
                    IntentLauncher.openDisplaySettings(activity);
                    break;

                case R.id.television_menu_rename:
                case R.id.phoenix_one_menu_rename:
                    renameSelected(option);
                    break;

                case R.id.television_menu_paste: {
                    paste(option);
                    break;
                }

                case R.id.television_menu_copy: {
                    copy();
                    break;
                }

                case R.id.television_menu_compress: {
                    compressSelected();
                    break;
                }

                case R.id.undo:
                    undo();
                    break;

                case R.id.sort:
                    showSortDialog();
                    break;

                case R.id.phoenix_one_menu_compress:
                    compressSelected();
                    break;

                case R.id.add:
                    connectNetwork();
                    break;

                case R.id.phoenix_one_menu_decompress:
                    decompress();
                    break;
            }
        } catch (Exception e) {

            // FileOperationException and UserVisibleException are shown as they are, while any
            // other exception is wrapped with the generic option-failed message.
            if (!(e instanceof FileOperationException) && !(e instanceof UserVisibleException)) {
                e = ErrorInfo.create(e, activity.getString(R.string.error_option_fail), 3);
            }
            ErrorHandler.showError(activity, e);
        }
    }

    /**
     * Never returns null. It throws AppException when neither the popup nor the list selection
     * yields a node.
     */
    public FileNode getSelectedNode() throws Exception {
        FileNode e = null;
        if (popupView != null && popupView.isMenuShowing())
            e = popupView.getCurrentItem();
        else
            e = selection.getFirstSelected();
        if (e == null)
            throw new AppException(activity.getString(R.string.error_no_node_selected));
        return e;
    }

    /**
     * While the popup is showing, the result is a one-element list holding the popup's current
     * file, which may be null. Otherwise it is the list selection, or an empty list when selection
     * is null.
     */
    public List<FileNode> getSelectedNodes() {
        List<FileNode> list = new ArrayList<FileNode>();
        if (popupView != null && popupView.isMenuShowing()) {
            list.add(popupView.getCurrentItem());
            return list;
        }
        return selection != null ? selection.getSelectedItems() : list;
    }

    /**
     * 是否可以使用预览功能
     */
    public boolean canPreview(FileNode node) {
        // Worked through the checks, only a non-office archive file with the popup closed returns
        // true. An office file, any file while the popup is showing, or a non-archive file returns
        // false.
        if (node.getIconType() == MimeTypeHelper.MimeCategory.OFFICEFILE)
            return false;

        if (popupView.isMenuShowing())
            return false;

        if (!FileUtils.isArchiveFile(node))
            return false;

        return true;
    }

    public void share() {
        IntentLauncher.shareFiles(activity, getSelectedNodes());
    }

    /**
     * Runs the same flow as compress(); the TV and Phoenix menu ids reach it through here.
     */
    public final void compressSelected() throws Exception {
        compress();
    }

    public final void selectItem(SmbNode picked) {
        // Marks the SMB node as selected in the browser; onOpen uses this on a non-normal back.
        browser.setSelected(picked, true);
    }

    /**
     * The folder is recorded in the history only after checkSelection passes. The permission and
     * write checks must both pass before the confirmation dialog appears.
     */
    public void delete(ClickEvent option) throws Exception {
        checkSelection();
        browser.recordRecentFolder();
        List<FileNode> l = getSelectedNodes();
        PermissionChecker.checkPermissions(l, 3);
        requirePassword(browser.getSelectedItem(), option);
        new DeleteConfirmDialog(activity, l, popupView).show();
        navigator.hideAllMenus();
    }

    public void move(ClickEvent option) throws Exception {
        checkSelection();
        browser.recordRecentFolder();
        PermissionChecker.checkPermissions(getSelectedNodes(), 2);
        requirePassword(browser.getSelectedItem(), option);
        // When the browsed folder's URI has persisted document-tree access, each selected node is
        // rebuilt from its URI through FileNode.fromPath before it goes to the clipboard.
        // Otherwise the selected nodes are clipped as they are.
        if (DocumentTreeFile.hasPersistedAccess(browser.getSelectedItem().getUri())) {
            List<FileNode> nodes = new ArrayList<FileNode>();
            for (FileNode n : getSelectedNodes()) {
                nodes.add(FileNode.fromPath(n.getUri()));
            }
            Clipboard.setClip(nodes, Clipboard.ClipOp.OP_MOVE);
        } else {
            Clipboard.setClip(getSelectedNodes(), Clipboard.ClipOp.OP_MOVE);
        }

        Toast.makeText(activity, R.string.cut_suc, Toast.LENGTH_SHORT).show();
        // As in copy, an empty navigator is reset and shows the option menu so a paste can follow.
        if (navigator.isEmpty()) {
            navigator.onReset();
            navigator.showOptionMenu();
        }
    }

    public void createFile(ClickEvent option) throws Exception {
        // Unlike newFolder, this does not record the folder in the history, and it uses the
        // permission check where newFolder uses checkWritable.
        PermissionChecker.checkPermission(browser.getSelectedItem(), 5);
        requirePassword(browser.getSelectedItem(), option);
        new NewFileDialog(activity, browser, selection).show();
    }

    public void newFolder(ClickEvent option) throws Exception {
        browser.recordRecentFolder();
        // -1 selects the default no-write-permission message.
        checkWritable(browser.getSelectedItem(), -1);
        requirePassword(browser.getSelectedItem(), option);
        new DialogNewFolderorRename(activity, browser, selection, false).showDialog();
    }

    /**
     * Returns whether a reset happened, which is true only when the navigator reported itself
     * empty.
     */
    public boolean dismissEditMode() {
        if (navigator.isEmpty()) {
            navigator.onReset();
            return true;
        }
        return false;
    }

    public void selectAllItems() {
        selection.selectAll();
    }
}
