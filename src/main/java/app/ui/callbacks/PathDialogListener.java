/*
 * Callbacks for a name change, a chosen source and target pair, and a replace confirmation.
 */
package app.ui.callbacks;

import app.desktop2.FileNode;

import java.util.List;

/**
 * 路径选择/重命名对话框回调
 */
public interface PathDialogListener {
    void onNameChanged(String name);
    void onTargetChosen(FileNode src1, String dst1, List<FileNode> src2, FileNode dst2);
    void onConfirm(boolean replace);
}
