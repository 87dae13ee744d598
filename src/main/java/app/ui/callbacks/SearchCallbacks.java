/*
 * Search lifecycle callbacks: start with its seeds and query, per-seed match counts, result
 * batches with a total, and close.
 */
package app.ui.callbacks;

import app.desktop2.FileNode;

import java.util.List;

/**
 * 搜索事件回调
 */
public interface SearchCallbacks {
    void onSearchStarted(List<FileNode> seeds, String query);
    void onSearchMatch(FileNode seed, String query, int count);
    void onSearchClosed();
    void onSearchResults(List<FileNode> results, String query, int total);
}
