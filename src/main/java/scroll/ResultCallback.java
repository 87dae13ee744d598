/*
 * Single callback that hands one FileNode result to its receiver.
 */
package scroll;

import app.desktop2.FileNode;

public interface ResultCallback {
    public void onResult(FileNode fileNode);
}
