/*
 * Callbacks from the list UI. They group into clicks and selection by position, argument-free
 * commands such as sort, rename, copy, share and move, and position queries that gate selecting,
 * deleting and opening. The rest are mode switches for search and editing, and rectangle
 * selection.
 */
package app.ui.callbacks;

import android.view.KeyEvent;
import android.view.View;

import java.util.List;

/**
 * 列表UI操作回调
 */
public interface ListActions {
    void onPositionChanged(int position);
    void onScroll(int delta);
    /**
     * A click carries its position, a new-tab flag, the touch point and the clicked view.
     */
    void onItemClick3(int position, boolean newTab, int x, int y, View view);
    void onItemLongClick(int x, int y, int action, View view);
    void onItemSelect(int position);

    void onOpenDrawer();
    void onRefresh();
    void onClearSelection();
    void onSelectAll();
    void onKeyDown(KeyEvent event);

    void onSort();
    void onSetFilter(int filter);
    void onRename();
    void onCopy();
    void onCancel();
    void onShare();
    void onMove();
    void onCollapse();
    void onExpand();

    int getPosition();
    boolean hasSelection();
    boolean canSelect(int position);
    boolean canDelete(int position);
    boolean canOpen(int position);

    void clearAll();
    void onCloseAll();

    void setSearchMode(boolean enabled);
    void setEditable(boolean editable);

    /**
     * Receives both corners of the selection rectangle together with a list of positions.
     */
    void onSelectionRange(int startX, int startY, int endX, int endY, java.util.List<Integer> positions);

    void onCopySelected();
    void requestRename();
    void onShowAddPointer();
    void resetSelectionRect();
    void backupSelection();
    void notifyListChanged();
    void reloadStorage();
    void onBack();
    boolean isListEmpty();
    boolean isDragEnabled();
    boolean hasSelection2();
}
