/*
 * Exposes the current item, root and selection-mode flags, and lets callers mark an item as
 * selected or not.
 */
package app.ui.callbacks;

import app.desktop2.FileNode;

/**
 * 选中状态查询接口
 */
public interface SelectionState {
    boolean isRootSelected();
    FileNode getSelectedItem();
    boolean isSelectionMode();
    void setSelected(FileNode item, boolean selected);
}
