/*
 * Holds the last copied or cut nodes and the pending operation in static state shared across the
 * process. setClip replaces both together under the class lock. getFiles hands out copies, and
 * clear empties the nodes but leaves the operation as it was.
 */
package app.clipboard;

import app.desktop2.FileNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The in-app clipboard: the nodes last copied or cut and what a paste does with them. It lives in
 * the process; the system clipboard is used for text only.
 */
public class Clipboard {

    /**
     * The ordinal travels in "KEY:PASTE:TYPE" and in RedoPasteAction; drag and drop passes 0 for
     * a move and 1 for a copy.
     */
    public enum ClipOp {
        OP_MOVE, OP_COPY, OP_UPLOAD, OP_DOWNLOAD
    }

    public static List<FileNode> files = new ArrayList<>();
    public static ClipOp operation = ClipOp.OP_COPY;

    public static synchronized void setClip(List<FileNode> nodes, ClipOp op) {
        // A fresh list means a caller's later edits to nodes, or to a list from getFiles, never
        // reach the clipboard. Null nodes leave the clipboard empty.
        files = new ArrayList<>();
        if (nodes != null) {
            files.addAll(nodes);
        }
        operation = op;
    }

    public static void setClip(FileNode node, ClipOp op) {
        setClip(Collections.singletonList(node), op);
    }

    /**
     * Never null.
     */
    public static synchronized List<FileNode> getFiles() {
        return new ArrayList<>(files);
    }

    public static ClipOp getOperation() {
        return operation;
    }

    public static synchronized boolean isEmpty() {
        return files.isEmpty();
    }

    public static synchronized void clear() {
        files = new ArrayList<>();
    }
}
