/*
 * Builds the file list's overflow menu and decides, item by item, whether each entry is enabled
 * and visible. The decision draws on the tab manager's selected node, the page's selection model,
 * the clipboard and the action handler. createMenu inflates the menu and runs every item through
 * isItemEnabled and isItemVisible, and canCreateFile and canPaste both come down to whether the
 * selected node is writable. setCallback must be called before createMenu, because the select-all
 * check reads callback.isBusy().
 */
package app.toolbar;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.phone.core.ProxyCategoryFolder;

import app.desktop2.CategoryIndexItem;
import app.desktop2.FileNode;
import app.filelist.NodeManager;
import app.filelist.SelectionModel;
import app.home.list.NetworkHomeItem;
import app.menu.item.MenuPopup;
import app.storage.StorageConfig;
import app.ui.callbacks.ActionHandler;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.MenuProvider;
import app.clipboard.Clipboard;

public class FileMenuProvider implements MenuProvider {
  public ActionHandler callback;

  public NodeManager tabManager;
  public SelectionModel pageState;

  public Context context;


  public FileMenuProvider(NodeManager tabManager, Context context) {
    this.tabManager = tabManager;
    this.context = context;
    // pageState is set only when the context also implements ControllerProvider; otherwise it
    // stays null, and select-all and property then report disabled.
    if(context instanceof ControllerProvider) {
      pageState = ((ControllerProvider) context).getFileList();
    }
  }

  @Override
  public Menu createMenu() {
    Menu menu = MenuPopup.Builder.inflateMenu(context, R.menu.phoenix_one_more_menu);
    for(int i = 0 ; i < menu.size() ; ++ i) {
      MenuItem item = menu.getItem(i);
      item.getActionView();
      item.getIcon();
      // Every item gets the same icon, replacing whatever the menu resource gave it.
      item.setIcon(R.drawable.listchossedtransparent);
      item.setEnabled(isItemEnabled(item));
      item.setVisible(isItemVisible(item));
    }
    return menu;
  }

  public final boolean isItemEnabled(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.paste:
        // Paste needs something on the clipboard and also a writable current folder.
        return !Clipboard.isEmpty() && canPaste();
      case R.id.new_file:
      case R.id.new_folder:
        return canCreateFile();
      case R.id.select_all:
        return !callback.isBusy() && pageState != null &&
                !pageState.isEmpty() && !(tabManager.getSelectedItem() instanceof NetworkHomeItem);
      case R.id.property:
        // Property is enabled when there is a focused item or a selection; with both empty it is
        // disabled.
        return pageState != null && !(pageState.isFocusEmpty() && pageState.isSelectionEmpty());
    }
    return true;
  }

  public final boolean isItemVisible(MenuItem item) {
    FileNode node = tabManager.getSelectedItem();
    switch (item.getItemId()) {
      case R.id.select_all:
        // Select-all is hidden for category proxy folders, for category indexes at depth 1 only
        // (deeper levels keep it), and for the network home.
        return !(node instanceof ProxyCategoryFolder)
                && !(node instanceof CategoryIndexItem && node.getDepth() == 1) && !(node instanceof NetworkHomeItem);
      case R.id.sort:
        return !(node instanceof ProxyCategoryFolder) && !(node instanceof CategoryIndexItem) &&
                (!(node instanceof SmbNode) || !((SmbNode) node).isRootPath()) && !(node instanceof NetworkHomeItem);
      case R.id.new_folder:
        // A null node passes both instanceof checks, so the first clause is true and getUri is
        // never reached. A category or network node still shows the item when its URI equals the
        // recycle-bin directory.
        return (!(node instanceof CategoryIndexItem) && !(node instanceof NetworkHomeItem)) || node.getUri().equals(StorageConfig.recycleBinDir);
      case R.id.new_file:
        // New file is hidden inside the recycle-bin directory; the null check keeps a missing
        // selection away from getUri.
        return !(node instanceof CategoryIndexItem) && !(node instanceof NetworkHomeItem) && (node == null || !node.getUri().equals(StorageConfig.recycleBinDir));
    }
    return true;
  }



  public boolean canCreateFile() {
    FileNode file = tabManager.getSelectedItem();
    if(file == null) return false;
    return file.getWritable();
  }

  public final boolean canPaste() {
    FileNode file = tabManager.getSelectedItem();
    return file != null && file.getWritable();
  }


  public void setCallback(ActionHandler callback) {
    this.callback = callback;
  }
}
