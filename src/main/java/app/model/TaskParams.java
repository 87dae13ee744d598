/*
 * Plain bundle with no constructor; every field starts null or 0 and is filled field by field
 * before it is handed over.
 */
package app.model;

import app.clipboard.Clipboard;
import app.desktop2.FileNode;

import java.util.List;

/**
 * What IntentLauncher.startPasteOperation hands to TaskProgressDialog: the task type (2 paste),
 * the sources, the target folder, the clipboard operation and the id of the starting window.
 */
public class TaskParams {
    public List<FileNode> files;
    public FileNode target;
    public int type;
    public Clipboard.ClipOp operation;
    public String sourceId;
}
