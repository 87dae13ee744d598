/*
 * Builds the popup menu for the file list from the current state. createMenu picks one menu
 * resource from the selection mode, the current folder and the selected items. It inflates that
 * resource and passes every item through updateItem, which sets visibility, enabled state and the
 * undo title. The rules for visibility and enabled state branch on the resource.
 * normal_select_nodes_menu uses per-selection rules that read the first selected item. Every other
 * resource uses rules about the current folder, the clipboard and the undo stack. The
 * SelectionModel and SelectionState given to the constructor are only read here.
 */
package app.filelist;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import app.clipboard.Clipboard;
import app.desktop2.AlbumNode;
import app.desktop2.SystemAppFolder;
import app.desktop2.FileNode;
import app.desktop2.VirtualChildFile;
import app.menu.item.MenuPopup;
import app.ui.callbacks.MenuProvider;
import app.ui.callbacks.SelectionState;
import app.undo.UndoManager;
import app.util.DeviceUtils;
import app.util.MimeTypeHelper;
import app.util.FileUtils;
import app.util.MediaScanner;
import app.util.PermissionChecker;

import java.util.List;

public class FileMenuBuilder implements MenuProvider {

    /**
     * Selected items and their count drive the selection menus and the delete, move and recover
     * states.
     */
    public SelectionModel selection;
    /**
     * Supplies the selection-mode flag and the current folder, which is the target for the create
     * and paste checks.
     */
    public SelectionState selectionState;
    public Context context;

    public FileMenuBuilder(Context context, SelectionState state, SelectionModel selection) {
        this.context = context;
        this.selectionState = state;
        this.selection = selection;
    }

    /**
     * The resource is chosen in three tiers. Selection mode always gives recyclebin_menu. With
     * nothing selected, a locked current folder supplies its own resource; otherwise
     * SystemAppFolder gets desktop_menu and any other folder gets normal_dir_menu. With a
     * selection, locked items pick a special resource, else normal_select_nodes_menu. Returns null
     * when the chosen id is not positive, for example a locked node whose getSelectionIndex
     * reports 0, because zero skips both the fallback and the inflate.
     */
    @Override
    public synchronized Menu createMenu() {
        Menu menu = null;
        int menuResId;
        if (selectionState.isSelectionMode()) {
            menuResId = R.menu.recyclebin_menu;
        } else if (selection.getSelectionSize() == 0) {
            FileNode folder = selectionState.getSelectedItem();
            menuResId = getMenuResForItem(folder);
            if (menuResId < 0) {
                if (folder instanceof SystemAppFolder) {
                    menuResId = R.menu.desktop_menu;
                } else {
                    menuResId = R.menu.normal_dir_menu;
                }
            }
        } else {
            menuResId = getMenuResForSelection(selection.getSelectedItems());
            if (menuResId < 0) {
                menuResId = R.menu.normal_select_nodes_menu;
            }
        }

        if (menuResId > 0) {
            menu = MenuPopup.Builder.inflateMenu(context, menuResId);

            int itemCount = menu.size();
            for (int i = 0; i < itemCount; i++) {
                android.view.MenuItem item = menu.getItem(i);

                updateItem(item, menuResId);

                // Only items in option_group get the REQUEST_HORIZONTAL_ACTION intent; other items
                // keep their existing intent.
                Intent intent = new Intent("REQUEST_HORIZONTAL_ACTION");
                if (item.getGroupId() == R.id.option_group) {
                    item.setIntent(intent);
                }
            }
        }
        return menu;
    }

    public void updateItem(android.view.MenuItem item, int menuResId) {
        int id = item.getItemId();
        item.setVisible(isItemVisible(id, menuResId));
        item.setEnabled(isItemEnabled(id, menuResId));
        // When the undo stack has entries, the title comes from UndoManager; otherwise the title
        // from the menu resource stays.
        if (item.getItemId() == R.id.undo && !UndoManager.isUndoStackEmpty()) {
            item.setTitle(UndoManager.getUndoTitleRes());
        }
    }

    /**
     * Selection menus go through isSingleSelectionEnabled; for other menus, any id without a case
     * stays enabled.
     */
    public boolean isItemEnabled(int id, int menuResId) {
        if (menuResId == R.menu.normal_select_nodes_menu) {
            return isSingleSelectionEnabled(id);
        }

        switch (id) {
            case R.id.new_folder:
            case R.id.new_file:
                return canCreate();
            case R.id.paste:
                // Paste needs clipboard content and a target accepted by canPaste, which checks
                // the current folder rather than the selection.
                return !Clipboard.isEmpty() && canPaste();
            case R.id.clean_recycle:
                return FileUtils.hasRecycleBinFiles();
            case R.id.undo:
                return !UndoManager.isUndoStackEmpty();
            case R.id.add_collection:
                return canAddCollection();
            case R.id.select_all:
                // isEmpty counts a lone EmptyItem placeholder as no items, so select_all is
                // disabled when only the placeholder is shown.
                return !selection.isEmpty();
            case R.id.delete:
            case R.id.move:
            case R.id.recover:
                // Enabled as soon as one position is selected, whatever the items are.
                return selection.getSelectionSize() > 0;
            case R.id.property2:
                return canShowProperty();
            default:
                return true;
        }
    }

    /**
     * Reads the first selected item before the switch, so it needs at least one selection.
     * createMenu only reaches it through normal_select_nodes_menu, which it picks only when the
     * selection size is nonzero. isSingle separates single-item actions from those allowed on
     * several items.
     */
    public boolean isSingleSelectionEnabled(int id) {
        boolean isSingle = selection.getSelectionSize() == 1;
        FileNode item = selection.getSelectedItems().get(0);
        switch (id) {
            case R.id.open_mode:
                return isSingle && !item.getDirectory();
            case R.id.new_folder:
                // Checks the current folder from SelectionState, not the selected item.
                return selectionState.getSelectedItem().getWritable();
            case R.id.set_wallpaper:
                return canSetWallpaper() && isSingle;
            case R.id.compress:
                return canCompress();
            case R.id.uncompress:
                return canUncompress();
            case R.id.share:
                return canShare();
            case R.id.copy:
                return canCopy();
            case R.id.rename:
                // Requires exactly one item, delete permission, and getVisible returning false.
                return isSingle && canDelete() && !item.getVisible();
            case R.id.add_to_desktop_shorcut:
                // Depends only on the first selected item's prefetched flag, whatever the
                // selection size.
                return item.prefetched;
            case R.id.delete:
                return canDelete();
            case R.id.paste:
                return !Clipboard.isEmpty() && canPaste();
            case R.id.undo:
                return !UndoManager.isUndoStackEmpty();
            case R.id.move:
            case R.id.recycle:
                return canMove();
        }
        // Ids without a case stay enabled.
        return true;
    }

    /**
     * Outside the selection menu only new_file is conditional, shown only when hasPhoenixService
     * is true.
     */
    public boolean isItemVisible(int id, int menuResId) {
        if (menuResId == R.menu.normal_select_nodes_menu) {
            return isVisibleForSelection(id);
        }
        switch (id) {
            case R.id.new_file:
                return DeviceUtils.hasPhoenixService();
        }
        return true;
    }

    /**
     * isDirectory is true only for a single selected directory, so a multi-selection counts as
     * files. With two folders selected and the service present, open_mode is visible and
     * open_in_new_window is not. new_folder and delete appear exactly when recycle and open do
     * not.
     */
    public boolean isVisibleForSelection(int id) {
        boolean isSingle = selection.getSelectionSize() == 1;
        boolean isDirectory = false;
        FileNode item = selection.getSelectedItems().get(0);
        if (isSingle && item.getDirectory()) {
            isDirectory = true;
        }
        switch (id) {
            case R.id.open_mode:
                return DeviceUtils.hasPhoenixService() && !isDirectory;
            case R.id.open_in_new_window:
                return DeviceUtils.hasPhoenixService() && isDirectory && !DeviceUtils.isPhoenixOs();
            case R.id.add_to_desktop_shorcut:
                return DeviceUtils.hasPhoenixService() && isDirectory && !DeviceUtils.isPhoenixOs();
            case R.id.recycle:
                return DeviceUtils.hasPhoenixService();
            case R.id.new_folder:
                return !DeviceUtils.hasPhoenixService();
            case R.id.delete:
                return !DeviceUtils.hasPhoenixService();
            case R.id.open:
                return DeviceUtils.hasPhoenixService();
        }
        return true;
    }

    /**
     * A single locked item supplies its own resource through getSelectionIndex. Two or more items
     * that include a locked one give multi_items_include_sepcial. Anything else, including an
     * empty list, returns -1, so createMenu falls back to normal_select_nodes_menu.
     */
    public int getMenuResForSelection(List<FileNode> selectedItems) {

        if ((selectedItems.size() == 1) && selectedItems.get(0).getLocked()) {
            return selectedItems.get(0).getSelectionIndex();
        }
        if (selectedItems.size() > 1) {
            for (FileNode item : selectedItems) {
                if (item.getLocked()) {
                    return R.menu.multi_items_include_sepcial;
                }
            }
        }
        return -1;
    }

    /**
     * A null or unlocked folder returns -1, so createMenu falls back to desktop_menu or
     * normal_dir_menu.
     */
    public int getMenuResForItem(FileNode folder) {

        if (folder != null && folder.getLocked()) {
            return folder.getSelectionIndex();
        }
        return -1;
    }

    /**
     * Not allowed at the root or when the current item is a VirtualChildFile.
     */
    public boolean canAddCollection() {
        FileNode item = selectionState.getSelectedItem();
        return !selectionState.isRootSelected() && !(item instanceof VirtualChildFile);
    }

    /**
     * Only the first selected item is type-checked; later items are not inspected.
     */
    public boolean canCompress() {
        return selection.getSelectionSize() > 0 && selection.getSelectedItems().get(0) instanceof ProxyLocalFile;
    }

    /**
     * Copy, move and delete each ask PermissionChecker over all selected items, each passing its
     * own constant.
     */
    public boolean canCopy() {
        return PermissionChecker.hasPermissions(selection.getSelectedItems(), 1);
    }

    /**
     * Needs exactly one item, a ProxyLocalFile whose icon category is COMPRESS.
     */
    public boolean canUncompress() {
        return selection.getSelectionSize() == 1
                && selection.getSelectedItems().get(0) instanceof ProxyLocalFile
                && selection.getSelectedItems().get(0).getIconType() == MimeTypeHelper.MimeCategory.COMPRESS;
    }

    /**
     * A null selected item gives false. An AlbumNode target accepts only clipboard items whose
     * category matches its depth.
     */
    public final boolean canPaste() {
        if (selectionState.getSelectedItem() == null || !selectionState.getSelectedItem().getWritable()) {
            return false;
        } else if (selectionState.getSelectedItem() instanceof AlbumNode) {
            // The album's depth is compared against the MediaScanner category id of each clipboard
            // item.
            return allItemsInTarget(selectionState.getSelectedItem().getDepth());
        }
        return true;
    }

    /**
     * False on a null or empty list, and as soon as any item is a directory or not a
     * ProxyLocalFile.
     */
    public boolean canShare() {
        List<FileNode> items = selection.getSelectedItems();
        if (items == null || items.size() == 0) {
            return false;
        }

        for (FileNode item : items) {
            if (item.getDirectory() || !(item instanceof ProxyLocalFile)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty clipboard yields true. With items from two categories and depth equal to the first
     * one's id, the loop returns false at the first item of the second category.
     */
    public final boolean allItemsInTarget(int depth) {
        List<FileNode> items = Clipboard.getFiles();
        for (FileNode item : items) {
            MimeTypeHelper.MimeCategory iconType = item.getIconType();
            int targetType = MediaScanner.getCategoryId(iconType);
            if (targetType != depth) {
                return false;
            }
        }
        return true;
    }

    /**
     * Exactly one selected item, and FileUtils must report it as an image.
     */
    public boolean canSetWallpaper() {
        return selection.getSelectionSize() == 1
                && FileUtils.isImageFile(selection.getSelectedItems().get(0));
    }

    /**
     * Needs a non-null current item whose getEnabled is true.
     */
    public boolean canShowProperty() {
        FileNode item = selectionState.getSelectedItem();
        return item != null && item.getEnabled();
    }

    /**
     * Needs a non-null, writable current folder.
     */
    public boolean canCreate() {
        FileNode item = selectionState.getSelectedItem();
        return item != null && item.getWritable();
    }

    public boolean canDelete() {
        return PermissionChecker.hasPermissions(selection.getSelectedItems(), 3);
    }

    public boolean canMove() {
        return PermissionChecker.hasPermissions(selection.getSelectedItems(), 2);
    }
}
