/*
 * Declares the common contract for archive formats: packing a list of files into dest, unpacking
 * src into dest, and telling whether a file needs a password, with a TaskHandle for cancellation
 * and a TaskListener for progress.
 */
package app.extract;

import app.desktop2.FileNode;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;

import java.util.List;

public interface ArchiveExtractor {
    void compress(List<FileNode> srcList, FileNode dest, String password, int level, TaskHandle handle, TaskListener listener) throws Exception;
    void extract(FileNode src, FileNode dest, String password, TaskHandle handle, TaskListener listener) throws Exception;
    boolean needsPassword(FileNode node);
}
