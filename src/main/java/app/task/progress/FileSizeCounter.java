/*
 * Sums file sizes on its own thread, walking directories recursively. It reports the running total
 * through onProgress after each file and then through onFinished. Cancellation is checked before
 * each top-level item and before each child.
 */
package app.task.progress;

import app.desktop2.FileNode;
import app.desktop2.MyDevice;
import app.util.ErrorHandler;
import app.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * calculates dir's total size in background
 */
public class FileSizeCounter extends Thread {
    public List<FileNode> items;
    public long totalSize;
    public SizeListener callback;

    public interface SizeListener {
        /**
         * 完成回调
         */
        void onFinished(long bytes);

        /**
         * 进度变化回调
         */
        void onProgress(long bytes);

        /**
         * 是否取消
         */
        boolean isCancelled();
    }

    public FileSizeCounter(List<FileNode> items, SizeListener callback) {
        this.items = items;
        this.callback = callback;
    }

    public FileSizeCounter(FileNode dir, SizeListener callback) {
        this.items = new ArrayList<>();
        items.add(dir);
        this.callback = callback;
    }

    /**
     * A MyDevice item replaces the whole total with the used space of the system paths and ends
     * the loop. onFinished is called even after a cancel, and then it carries the partial sum.
     */
    @Override
    public void run() {
        for (FileNode node : items) {
            if (callback.isCancelled()) {
                break;
            }
            if (node instanceof MyDevice) {
                totalSize = FileUtils.getUsedSpace(FileUtils.systemPaths);
                break;
            }
            addNodeSize(node);
        }
        callback.onFinished(totalSize);
    }

    /**
     * If listing a directory throws, the error is swallowed, and only the files already added from
     * that directory count.
     */
    public final void addNodeSize(FileNode node) {
        if (!node.getDirectory()) {
            totalSize += node.getSize();
            callback.onProgress(totalSize);
            return;
        }

        try {
            List<FileNode> children = node.listChildren(true);
            for (FileNode child : children) {
                if (callback.isCancelled()) {
                    break;
                }
                addNodeSize(child);
            }
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
        }
    }
}
