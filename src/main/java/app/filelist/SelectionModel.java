/*
 * Keeps the list's items together with two sets of positions into them, one for selected items and
 * one for focused ones. Positions are plain ints that are not shifted when items change. Readers
 * therefore range-check them, as getSelectedItems and isValidPosition do, or drop the -1 that
 * indexOf gives for a missing item. updateItems is the main entry: it sorts new data, snapshots
 * the old items and swaps in the new ones. It then restores selection by comparing the snapshot
 * size with the new size. detachItems snapshots and clears once, and its snapshotTaken flag makes
 * the next updateItems compare against that earlier list instead of the empty one.
 */
package app.filelist;

import android.text.TextUtils;

import app.desktop2.AlbumNode;
import app.desktop2.CategoryIndexItem;
import app.desktop2.EmptyItem;
import app.desktop2.FileNode;
import app.home.list.HomeListLoader;
import app.util.SortUtils;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.phone.views.PRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SelectionModel {
    /**
     * TreeSet keeps positions in ascending order, so the first element from the iterator is the
     * lowest position.
     */
    public Set<Integer> selectedPositions = new TreeSet<>();
    public Set<Integer> focusedPositions = new TreeSet<>();

    public List<FileNode> items = Collections.synchronizedList(new ArrayList<FileNode>());

    /**
     * Name to select once a matching item appears. restorePendingSelection clears it only on a
     * match, so it survives updates that lack the name.
     */
    public String pendingSelectName;

    /**
     * Set by detachItems and cleared by updateItems, so the snapshot taken at detach time is
     * reused by the next updateItems.
     */
    public boolean snapshotTaken = false;

    /**
     * Items as they were before the last replacement; selectNew and the size comparison in
     * updateItems read it.
     */
    public List<FileNode> snapshot = Collections.synchronizedList(new ArrayList<FileNode>());

    public PRecyclerView recyclerView;

    /**
     * An item not in the list gives -1, which the methods here that add positions never store.
     */
    public boolean isSelected(FileNode item) {
        return isPositionSelected(items.indexOf(item));
    }

    public void selectAll() {
        selectedPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            selectedPositions.add(i);
        }
    }

    public void setItems(List<FileNode> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
    }

    /**
     * Unlike select, an item not in the list leaves the current selection untouched, whereas
     * select clears it through setSelection(-1).
     */
    public final void selectItem(FileNode item) {
        int p = items.indexOf(item);
        if (p >= 0) {
            setSelection(p);
        }
    }

    /**
     * Names come from getItemNames, which skips EmptyItem entries, and the index found there is
     * used as the position.
     */
    public final void restorePendingSelection() {
        if (!TextUtils.isEmpty(pendingSelectName)) {
            List<String> names = getItemNames();
            if (names != null && !names.isEmpty()) {
                int pos = names.indexOf(pendingSelectName);
                if (pos >= 0) {
                    setSelection(pos);
                    pendingSelectName = null;
                }
            }

        }
    }

    /**
     * Membership uses contains on the snapshot. Example: snapshot [a, b] with items [a, c, b]
     * selects only position 1.
     */
    public final void selectNew() {
        selectedPositions.clear();
        for (int i = 0; i < items.size(); i++) {
            if (!snapshot.contains(items.get(i))) {
                selectedPositions.add(i);
            }
        }
    }

    /**
     * Does nothing on a second call before updateItems, so the snapshot keeps the list from the
     * first call.
     */
    public void detachItems() {
        if (!snapshotTaken) {
            takeSnapshot();
            items.clear();
            snapshotTaken = true;
        }
    }

    public void toggleSelection(int position) {
        if (!isValidPosition(position)) {
            return;
        }
        if (selectedPositions.contains(position)) {
            // Set has no remove by index, so the int is boxed and that value is removed.
            selectedPositions.remove(position);
        } else {
            selectedPositions.add(position);
        }
    }

    public void toggleItem(FileNode item) {
        toggleSelection(items.indexOf(item));
    }

    /**
     * Sorting only happens for deletable parents. AlbumNode, and CategoryIndexItem at a depth
     * other than 1, sort by category; the rest use the saved sort type and mode. The editable
     * branch is one-shot: it clears editable, and renamable too after selecting selectItem.
     * Otherwise sizes decide: fewer items clear the selection, more items select the new ones
     * (except under HomeListLoader), and equal counts retry the pending name. Example: 5 items
     * before and 6 after selects the one not in the snapshot.
     */
    public void updateItems(List<FileNode> data, FileNode parent, FileNode selectItem) {
        if (parent.deletable) {
            if ((parent instanceof AlbumNode)
                    || (parent instanceof CategoryIndexItem && parent.getDepth() != 1)) {
                SortUtils.sortFilesByCategory(data, FileManagerApplication.getInstance(),
                        parent.getDepth());
            } else {
                SortUtils.sortFiles(data, SortUtils.loadSortType(), SortUtils.loadSortMode());
            }
        }
        if (!snapshotTaken) {
            // After detachItems the items list is empty, so the snapshot taken by that call is
            // kept.
            takeSnapshot();
        }
        setItems(data);
        snapshotTaken = false;
        if (parent.editable) {
            if (parent.renamable) {
                selectItem(selectItem);
                parent.renamable = false;
            } else {
                // Focused and not in touch mode means keyboard navigation, so the first row is
                // selected instead of clearing.
                if (recyclerView != null && recyclerView.isFocused() && !recyclerView.isInTouchMode()) {
                    setSelection(0);
                } else {
                    clearSelection();
                }
            }

            parent.editable = false;
        } else {
            if (snapshot.size() > items.size()) {
                clearSelection();
            } else if (snapshot.size() < items.size() && !(parent instanceof HomeListLoader)) {
                selectNew();
            } else {
                restorePendingSelection();
            }
        }
    }

    /**
     * Moves the lowest focused position into the selection and drops focus; does nothing when
     * nothing is focused.
     */
    public void focusNext() {
        if (!focusedPositions.isEmpty()) {
            setSelection(focusedPositions.iterator().next());
            clearFocus();
        }
    }

    public void setFocus(int position) {
        focusedPositions.clear();
        if (isValidPosition(position)) {
            focusedPositions.add(position);
        }
    }

    public void setSelection(int position) {
        selectedPositions.clear();
        if (isValidPosition(position)) {
            selectedPositions.add(position);
        }
    }

    public void select(FileNode item) {
        setSelection(items.indexOf(item));
    }

    public void clearFocus() {
        focusedPositions.clear();
    }

    public void clearItems() {
        items.clear();
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    public final void takeSnapshot() {
        snapshot.clear();
        snapshot.addAll(items);
    }

    public int getFocusedPosition() {
        // Returns -1 when nothing is focused; isFocusEmpty also strips a stored -1 first.
        return isFocusEmpty() ? -1 : focusedPositions.iterator().next();
    }

    /**
     * Returns null rather than an empty list when the list is empty or holds only the placeholder.
     */
    public List<String> getItemNames() {
        if (isEmpty()) {
            return null;
        }

        List<String> result = new ArrayList<>();
        for (FileNode item : items) {
            if (!(item instanceof EmptyItem)) {
                result.add(item.getName2());
            }
        }
        return result;
    }

    public int getCount() {
        return isEmpty() ? 0 : items.size();
    }

    public List<FileNode> getItems() {
        return items;
    }

    public FileNode getFirstSelected() {
        List<FileNode> list = getSelectedItems();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public int getFirstSelectedPosition() {
        return isSelectionEmpty() ? -1 : selectedPositions.iterator().next();
    }

    /**
     * Builds a new list in ascending position order and skips out-of-range positions. An empty or
     * placeholder-only list gives an empty result.
     */
    public List<FileNode> getSelectedItems() {
        List<FileNode> selected = new ArrayList<>();
        if (selectedPositions.isEmpty() || isEmpty()) {
            return selected;
        }

        for (int position : selectedPositions) {
            if (position >= 0 && position < items.size()) {
                selected.add(items.get(position));
            }
        }
        return selected;
    }

    public int getSelectionSize() {
        return selectedPositions == null ? 0 : selectedPositions.size();
    }

    public Set<Integer> getSelectedSet(){
        return selectedPositions;
    }

    /**
     * Only the upper bound is checked, so negative positions return false.
     */
    public boolean isOutOfRange(int position) {
        return position >= items.size();
    }

    public boolean isFocusEmpty() {
        if (isEmpty()) {
            return true;
        }
        focusedPositions.remove(-1); // Remove possible -1 in set.
        return focusedPositions.size() < 1;
    }

    public boolean isEmpty() {
        if (isNoItems()) {
            return true;
        }
        // A single EmptyItem placeholder counts as no items.
        if (items.size() == 1 && items.get(0) instanceof EmptyItem) {
            return true;
        }
        return false;
    }

    public boolean isNoItems() {
        return items == null || items.size() == 0;
    }

    public boolean isSelectionEmpty() {
        if (isEmpty()) {
            return true;
        }
        selectedPositions.remove(-1); // Remove possible -1 in set.
        return selectedPositions.size() < 1;
    }

    public boolean isFocused(int position) {
        return focusedPositions != null && focusedPositions.contains(position);
    }

    public boolean isPositionSelected(int position) {
        return selectedPositions != null && selectedPositions.contains(position);
    }

    public boolean isValidPosition(int position) {
        return position >= 0 && position < items.size();
    }

    public void removeItem(FileNode item) {
        items.remove(item);
    }

    public void setPendingSelectName(String selectName) {
        pendingSelectName = selectName;
    }

    public void setRecyclerView(PRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Appending keeps existing positions pointing at the same items.
     */
    public void addAll(List<FileNode> items) {
        this.items.addAll(items);
    }

    public void addItem(FileNode item) {
        items.add(item);
    }

    /**
     * Prepending moves every existing item to a later index while stored positions stay put. After
     * inserting two items, a selection at 0 refers to the first inserted item.
     */
    public void insertAll(List<FileNode> items) {
        this.items.addAll(0, items);
    }
}
