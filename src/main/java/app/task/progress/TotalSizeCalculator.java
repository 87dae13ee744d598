/*
 * Adds up the sizes of the given items on its own thread and reports the total once through
 * addTotalBytes. It sends no progress and cannot be cancelled.
 */
package app.task.progress;

import app.desktop2.FileNode;
import app.task.TaskListener;
import app.util.ErrorHandler;

import java.util.List;

public class TotalSizeCalculator extends Thread {
    public List<FileNode> items;
    public TaskListener listener;

    public TotalSizeCalculator(List<FileNode> items, TaskListener listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * If listing a directory throws, the children summed before the error still count.
     */
    public final long sizeOf(FileNode node) {
        if (!node.getDirectory())
            return node.getSize();

        long sum = 0;
        try {
            List<FileNode> children = node.listChildren(true);
            for (FileNode child : children) {
                sum += sizeOf(child);
            }
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
        }
        return sum;
    }

    public final long totalSizeOf(List<FileNode> items) {
        long total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += sizeOf(items.get(i));
        }
        return total;
    }

    /**
     * A null listener skips the walk. If the walk throws, 0 is reported, so addTotalBytes is still
     * called.
     */
    @Override
    public void run() {
        if (listener != null) {
            try {
                listener.addTotalBytes(totalSizeOf(items));
            } catch (Exception e) {
                listener.addTotalBytes(0);
            }
        }
    }
}
