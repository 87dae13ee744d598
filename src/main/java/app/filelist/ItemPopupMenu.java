/*
 * Builds the list of files handed to a preview popup from the current selection, and forwards
 * state queries and listener setup to that popup. With exactly one selected item, showMenu gathers
 * every item whose summary equals that item's summary and opens the popup positioned on the
 * selected one. With several selected items, it passes exactly those items with the cursor at
 * zero. With nothing selected it shows nothing.
 */
package app.filelist;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

import app.popup.DropDownMenu;
import app.popup.PreviewPopup;

import app.task.TaskListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.desktop2.FileNode;

/**
 * Wraps the preview popup shown for the selected files.
 */
public class ItemPopupMenu implements DropDownMenu.MenuHideListener {
    public Activity activity;

    public PreviewPopup popupMenu;

    public ItemPopupMenu(Activity a, View viewAnchor) {
        this.activity = a;

        popupMenu = new PreviewPopup(activity, viewAnchor);
    }

    public void showMenu(TaskListener listener, SelectionModel selectionModel) {
        List<FileNode> selectNodes = new ArrayList<FileNode>();
        Set<Integer> selected = selectionModel.getSelectedSet();
        List<FileNode> files = selectionModel.getItems();
        int cursor = 0;
        if (selectionModel.isSelectionEmpty())
            return;
        else if (selectionModel.getSelectionSize() == 1) {
            // The selected set holds indices into getItems(), so the single index is resolved to
            // its node before the comparison loop.
            FileNode selectedItem = files.get(selected.iterator().next());
            for (FileNode item : files) {
                if (item.equals(selectedItem)) {
                    selectNodes.add(item);
                    // The selected item is added through equals() and skips the summary test, so
                    // it is in the list even if getSummary() differs.
                    continue;
                }
                if (item.getSummary().equals(selectedItem.getSummary()))
                    selectNodes.add(item);
            }
            // The cursor is the selected item's position among the gathered nodes. For example, if
            // items 0, 2 and 5 share a summary and item 2 is selected, the list is [0, 2, 5] and
            // the cursor is 1.
            cursor = selectNodes.indexOf(selectedItem);
        } else {
            // Nodes are added in the selected set's iteration order, and the cursor stays 0.
            for (int i : selected)
                selectNodes.add(files.get(i));
        }

        popupMenu.show(selectNodes, new Point(0, 0), listener, cursor);
    }

    @Override
    public void onHide() {
        // The current entry is removed only while the popup is still showing.
        if (isMenuShowing())
            popupMenu.removeCurrent();
    }

    public FileNode getCurrentItem() {
        return popupMenu.getCurrentFile();
    }

    public boolean isMenuShowing() {
        return popupMenu.isShowing();
    }

    public void setListener(DropDownMenu.ItemSelectListener menuListener) {
        popupMenu.setMenuListener(menuListener);
    }

    public void resetMenu() { popupMenu.close();}

}
