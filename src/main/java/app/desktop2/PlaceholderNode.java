/*
 * Provides a FileNode that does nothing: each abstract operation has an empty body or returns a
 * fixed value, so the node has no children, streams, view or name changes.
 */
package app.desktop2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * With no constructor, exists keeps its default false, so opening it without a parent throws the
 * gone error from checkAccessible.
 */
public class PlaceholderNode extends FileNode {

    @Override
    public void rename(String name) throws Exception {

    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public void prepare() throws Exception {

    }

    @Override
    public void unmount() throws Exception {

    }

    @Override
    public InputStream openInputStream() throws Exception {
        // Returns null in place of a stream, as does openOutputStream2 below.
        return null;
    }

    @Override
    public OutputStream openOutputStream2() throws Exception {
        return null;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {

    }

    @Override
    public int getViewType() {
        // -1 is the same view type that SystemRootNode returns.
        return -1;
    }

    @Override
    public void moveTo(FileNode fileNode,
                       ConflictDialog.ConflictListener conflictListener,
                       TaskHandle taskHandle,
                       TaskListener taskListener,
                       PasteErrorDialog.PasteErrorCallback pasteErrorCallback) throws Exception {

    }

    /**
     * Deleting does nothing, so nothing is removed when this node is the source of a keepStructure
     * copy.
     */
    @Override
    public void delete(TaskHandle taskHandle, TaskListener taskListener) throws Exception {

    }

    @Override
    public void copyInto(FileNode fileNode, ConflictDialog.ConflictListener conflictListener,
                         TaskHandle taskHandle, TaskListener taskListener, boolean z,
                         PasteErrorDialog.PasteErrorCallback pasteErrorCallback) throws Exception {

    }

    @Override
    public int getSortMode() {
        return -1;
    }

    @Override
    public List<FileNode> listChildren(boolean hidden) throws Exception {
        // Returns null rather than an empty list; copyRecursive and AlbumNode.delete both check
        // for null before iterating children.
        return null;
    }

    @Override
    public void refresh() throws Exception {

    }

}
