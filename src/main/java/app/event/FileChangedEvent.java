/*
 * An event object holding the node that was just opened, passed by reference, so receivers see the
 * same instance.
 */
package app.event;

import app.desktop2.FileNode;

/**
 * Names the node (an SMB server) just opened, so the SMB page can focus its shortcut.
 */
public class FileChangedEvent {
    public FileNode node;

    public FileChangedEvent(FileNode node) {
        this.node = node;
    }
}
