/*
 * Holds the list of file nodes shown in a pane and the set of selected positions, and turns a
 * selection into a group of files. For a single selection, the group also includes every node with
 * the same summary. performOnSelected hands the group to a preview popup, and prepareClipboard
 * copies it into static fields that all instances share. The remaining methods pass straight
 * through to that popup, which is built over a rectangle view found in the given view or in the
 * activity.
 */
package app.classic;

import android.app.Activity;
import android.view.View;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.activities.ActivityWithTmp;
import com.melsavio.filemanager.views.DrawRectangleView;

import app.desktop2.FileNode;
import app.popup.DropDownMenu;
import app.popup.PreviewPopup;
import app.task.TaskListener;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SelectionController implements DropDownMenu.MenuHideListener {

    public static boolean sortingEnabled = false;

    public ClassicalFragment activityWithTmp;
    public Activity activity;
    /**
     * Synchronized list, so single add and get calls can run from several threads. Iterating over
     * it in the loops below is not covered by that lock.
     */
    public List<FileNode> nodes = Collections.synchronizedList(new ArrayList<FileNode>());
    /**
     * TreeSet keeps positions in ascending order, so a multi-selection is collected in list order.
     * Each position must be a valid index into nodes.
     */
    public Set<Integer> selectedPositions = new TreeSet<>();
    public Set<Integer> lastSelectedPositions = new TreeSet<Integer>();
    public boolean dragging = false;
    public PreviewPopup rectController;
    public DrawRectangleView rectView;
    /**
     * Static, so the clipboard set by one controller is visible to every other instance.
     * clipboardIndex is the position of the originally selected node within it.
     */
    public static List<FileNode> clipboardItems = Collections.synchronizedList(new ArrayList<FileNode>());
    public static int clipboardIndex = 0;
    public static String clipboardParentPath = null;

    /**
     * The activity must be an ActivityWithTmp, because its fileFragment is read through a cast.
     * The rectangle view is looked up in v when it is given, and in the activity otherwise.
     */
    public SelectionController(Activity tmp, View v) {
        this.activity = tmp;
        activityWithTmp = ((ActivityWithTmp) activity).fileFragment;
        if (v == null) {
            rectView = activity.findViewById(R.id.rect_view);
        } else {
            rectView = v.findViewById(R.id.rect_view);
        }
        if (DeviceUtils.isPhoenixMode())
            rectController = new PreviewPopup(this.activity, rectView);
        else
            rectController = new PreviewPopup(this.activity, rectView);
    }

    /**
     * True only when the host's current fragment is a DualPaneFragment, and false when no activity
     * is set.
     */
    public boolean isInTargetMode() {
        if (activity == null) {
            return false;
        }

        return activityWithTmp.getCurrentFragment() instanceof  DualPaneFragment;
    }

    /**
     * When the dropdown menu hides and the popup is still showing, the current item is removed
     * from the popup.
     */
    @Override
    public void onHide() {
        if (isRectActive()) {
            rectController.removeCurrent();
        }
    }

    /**
     * With no selection it returns without showing anything. pos is the index in newList where the
     * popup starts, and stays 0 for a multi-selection.
     */
    public void performOnSelected(TaskListener cl) {
        List<FileNode> newList = new ArrayList<FileNode>();
        FileNode baseNode = null;
        int pos = 0;
        if (selectedPositions.size() <= 0) {
            return;
        }
        if (selectedPositions.size() == 1) {
            // Single selection: collect all nodes sharing the selected node's summary
            int position = selectedPositions.iterator().next();
            baseNode = nodes.get(position);
            for (FileNode node : nodes) {
                if (node.equals(baseNode))
                    newList.add(node);
                else if (node.getSummary().equals(
                        baseNode.getSummary()))
                    newList.add(node);
            }
            // Example: nodes [a(X), b(Y), c(X)] with only position 2 selected gives newList [a,
            // c], and pos becomes 1.
            pos = newList.indexOf(baseNode);
        } else {
            // Several selected positions are taken as they are, with no summary matching.
            for (int position : selectedPositions) {
                FileNode current = nodes.get(position);
                newList.add(current);
            }
        }

        // The popup is sized from the host's screen size, and the listener is handed on to it.
        rectController.show(newList, activityWithTmp.getScreenSize(), cl, pos);
    }

    /**
     * Repositions the popup for the current screen size, for example after the layout changes.
     */
    public void refreshSelection() {
        if (rectController == null) {
            return;
        }

        rectController.updatePosition(activityWithTmp.getScreenSize());
    }

    /**
     * Returns false and leaves the previous clipboard untouched when nothing is selected.
     */
    public boolean prepareClipboard() {
        if (selectedPositions.size() <= 0) {
            return false;
        }

        // Only after the empty check is the previous clipboard cleared and its index reset.
        clipboardItems.clear();
        clipboardIndex = 0;
        // The clipboard remembers the key of the folder the items came from, or null when there is
        // no root item.
        clipboardParentPath = activityWithTmp.getRootItem() == null ? null
                : activityWithTmp.getRootItem().getKey();

        // Uses the same grouping as performOnSelected: one selection pulls in all nodes with the
        // same summary.
        if (selectedPositions.size() == 1) {
            int position = selectedPositions.iterator().next();
            FileNode baseNode = nodes.get(position);
            for (FileNode node : nodes) {
                if (node.equals(baseNode))
                    clipboardItems.add(node);
                else if (node.getSummary().equals(
                        baseNode.getSummary()))
                    clipboardItems.add(node);
            }
            // Index of the originally selected node within the group, so a later paste can tell
            // which one was picked.
            clipboardIndex = clipboardItems.indexOf(baseNode);
        } else {
            for (int position : selectedPositions) {
                FileNode current = nodes.get(position);
                clipboardItems.add(current);
            }
        }

        // true means the clipboard now holds at least the selected node.
        return true;
    }

    /**
     * Closes the preview popup.
     */
    public void startRect() {
        rectController.dismissPopup();
    }

    public FileNode getRectItem() {
        return rectController.getCurrentFile();
    }

    public DrawRectangleView getRectView() {
        return rectView;
    }

    /**
     * Reports whether the preview popup is currently on screen. onHide relies on this before
     * removing an item.
     */
    public boolean isRectActive() {
        return rectController.isShowing();
    }

    /**
     * Steps the popup back to its previous item.
     */
    public void stopRect() {
        rectController.showPreviousItem();

    }

    /**
     * Steps the popup forward to its next item.
     */
    public void cancelRect() {
        rectController.showNextItem();
    }

    public void setRectListener(DropDownMenu.ItemSelectListener viewPositionChanger) {
        rectController.setMenuListener(viewPositionChanger);
    }

    /**
     * Closes the popup through its close method.
     */
    public void resetRect() {
        rectController.close();
    }

}
