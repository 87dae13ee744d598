/*
 * Callbacks a dialog raises: per-item delete, toggle and rename; a choice with its options,
 * current value and index; permission grants; and show, cancel and dismiss events.
 */
package app.ui.callbacks;

import app.desktop2.FileNode;

/**
 * Dialog 各种动作回调
 */
public interface DialogActions {
    void onDeleteItem(FileNode item);
    void onToggleItem(FileNode item, boolean selected);
    void clearAll();
    boolean hasSelection();
    void onPermissionsGranted(String[] permissions);
    void onShowDialog();
    void onRename2(FileNode item, String newName);
    void onChoiceSelected(String[] options, String current, int which);
    void onCancelDialog();
    void onDialogShown();
    void onDismiss();
}
