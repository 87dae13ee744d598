/*
 * An event that pairs a list type code with its loaded nodes; the list is passed by reference and
 * is not copied.
 */
package app.event;

import java.util.List;

import app.desktop2.FileNode;

/**
 * A loaded list of the phone home: type 1 dirs, 2 categories, 3 recent files, 4 file share.
 */
public class ListUpdateEvent {
    public int type;
    public List<FileNode> items;

    public ListUpdateEvent(int type, List<FileNode> items) {
        this.type = type;
        this.items = items;
    }
}
