/*
 * Receives the full item list each time it changes.
 */
package app.ui.callbacks;

import app.desktop2.FileNode;

import java.util.List;

/**
 * 文件列表变更回调
 */
public interface ItemsListener {
    void onItems(List<FileNode> items);
}
