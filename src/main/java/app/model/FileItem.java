/*
 * Tracks one file's share progress. The name, path and size are taken from the File when the item
 * is built. addProgress then moves status from 0 to 2, and to 3 once the size is reached.
 */
package app.model;

import java.io.File;

/**
 * One file of a share session and its transfer state. The list is sent to the receiver as JSON
 * (name, path, size). status: 0 waiting, 2 transferring, 3 finished, 4 failed.
 */
public class FileItem {
    public String name;
    public String path;
    public long size;
    public long transferredSize;
    public int status;
    public String message;

    public FileItem(File file) {
        name = file.getName();
        path = file.getAbsolutePath();
        size = file.length();
        message = name;
    }

    public int getStatus() {
        return status;
    }

    /** Adds count transferred bytes; the item is finished once all its bytes are through. */
    public void addProgress(long count) {
        transferredSize += count;
        // A zero-byte file is finished on its first progress call, even with count 0.
        status = transferredSize >= size ? 3 : 2;
    }

    public void markFailed() {
        status = 4;
    }

    /** Ends the session for this item: one not finished yet has failed. */
    public void close() {
        if (!isFinished()) {
            markFailed();
        }
    }

    public boolean isFinished() {
        return status == 3 || status == 4;
    }

    public int getProgress() {
        // Example: 250 of 1000 bytes gives 25. A size of 0 skips the division and gives 100 only
        // when status is 3.
        return size <= 0 ? (status == 3 ? 100 : 0) : (int) (transferredSize * 100 / size);
    }
}
