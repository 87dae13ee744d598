/*
 * Builds the status bar's "more" menu and sets each item's visibility and enabled state from the
 * current fragment's checked nodes. With no checked nodes, every item is both hidden and disabled.
 * Otherwise, enabled rules depend on the item: compress, uncompress, share, rename and
 * set-wallpaper each have their own checks, and all other items are enabled. For visibility, only
 * set-wallpaper has a rule, which hides it when either ChannelHelper channel check is true.
 */
package app.menu;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.helpers.ChannelHelper;

import app.classic.ClassicalFragment;
import app.desktop2.FileNode;
import app.menu.item.MenuPopup;
import app.ui.callbacks.MenuProvider;
import app.util.MimeTypeHelper;

import java.util.List;

public class StatusBarMenu implements MenuProvider {

    public ClassicalFragment fileHost;
    public Context context;

    public StatusBarMenu(Context c, ClassicalFragment fh) {
        this.context = c;
        this.fileHost = fh;
    }

    @Override
    public Menu createMenu() {
        Menu menu = MenuPopup.Builder.inflateMenu(context, R.menu.status_bar_more_menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(isItemVisible(item));
            item.setEnabled(isItemEnabled(item));
        }
        return menu;
    }

    public final boolean isItemEnabled(MenuItem item) {
        List<FileNode> selectedItems = fileHost.getCurrentFragment().getCheckedNodes();
        // A null or empty selection disables every item, whatever its id.
        if (selectedItems == null || fileHost.getCurrentFragment().getCheckedNodes().isEmpty())
            return false;

        List<FileNode> nodes = fileHost.getCurrentFragment().getCheckedNodes();
        switch (item.getItemId()) {
            case R.id.compress:
                // Only the first checked node is tested. For example, a selection of a
                // ProxyLocalFile followed by a remote node still enables compress.
                return nodes.iterator().next() instanceof ProxyLocalFile;
            case R.id.uncompress:
                return canUncompress(nodes);
            case R.id.share:
                return canShare(nodes);
            case R.id.rename:
                // Rename needs exactly one node, and that node must return false from getVisible.
                return isSingleSelection(nodes) && ! (nodes.iterator().next().getVisible() ) ;
            case R.id.set_wallpaper:
                return isSingleSelection(nodes) && nodes.get(0).getIconType().equals(MimeTypeHelper.MimeCategory.IMAGE);
        }
        // Items with no rule here are enabled whenever at least one node is checked.
        return true;
    }


    public final boolean isItemVisible(MenuItem item) {
        List<FileNode> selectedItems = fileHost.getCurrentFragment().getCheckedNodes();
        if (selectedItems == null || fileHost.getCurrentFragment().getCheckedNodes().isEmpty())
            return false;
        List<FileNode> nodes = fileHost.getCurrentFragment().getCheckedNodes();
        switch (item.getItemId()) {
            case R.id.set_wallpaper:
                // The item is hidden when either channel check returns true, and shown otherwise.
                return com.melsavio.filemanager.helpers.ChannelHelper.isLenovo() ||
                        com.melsavio.filemanager.helpers.ChannelHelper.isLenovoNoCTA() ? false : true;
        }
        return true;
    }

    public final boolean canUncompress(List<FileNode> nodes) {
        // Needs exactly one node that is a ProxyLocalFile with the COMPRESS category. Two
        // archives, or one remote archive, return false.
        return isSingleSelection(nodes) &&
                (nodes.iterator().next() instanceof ProxyLocalFile) &&
                (nodes.get(0).getIconType() == MimeTypeHelper.MimeCategory.COMPRESS);
    }

    public final boolean canShare(List<FileNode> nodes) {
        if (nodes == null || nodes.size() == 0) return false;
        for (FileNode node : nodes) {
            // A single directory or non-local node disables share for the whole selection. For
            // example, two local files plus one folder return false.
            if ((node.getDirectory() || !(node instanceof ProxyLocalFile))) {
                return false;
            }
        }
        return true;
    }

    public final boolean isSingleSelection(List<FileNode> nodes) {
        return nodes != null && nodes.size() == 1;
    }

}
