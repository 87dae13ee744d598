package app.desktop2;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.browse.StorageListCache;
import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.model.StorageVolume;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SystemRootNode extends FileNode {

    public SystemRootNode() {
        this.exists = true;
        this.directory = true;
        this.readable = true;
        this.writable = false;
        this.trashable = false;
        this.taggable = false;
        this.mountable = false;
        this.name = ResourceUtils.getString3(R.string.android_system);
        this.uri = "system://";
        this.key = "system://";
        this.path = "#";
        this.iconType = MimeTypeHelper.MimeCategory.FOLDER;
        this.summary = ResourceUtils.getStringByName(MimeTypeHelper.MimeCategory.FOLDER.toString());
        this.iconResId = ResourceUtils.getDrawableIdByName(
                MimeTypeHelper.withSizeSuffix("harddisk"));
        this.starred = true;
        // Passing null leaves a trail holding only this node, which each child then builds on.
        this.updateCrumbs(null);
    }


    @Override
    public void rename(String name) throws Exception {

    }

    /**
     * Reports 0 whatever listChildren would return.
     */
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
        return -1;
    }

    @Override
    public int getSortMode() {
        return 0;
    }

    @Override
    public List<FileNode> listChildren(boolean hidden) throws Exception {
        List<FileNode> children = new ArrayList<>();

        // The root / is added first and without an existence check.
        ProxyLocalFile system = new ProxyLocalFile(new File("/"));
        system.updateCrumbs(this.crumbs);
        children.add(system);

        List<StorageVolume> volumeList = StorageListCache.listVolumes(FileManagerApplication.getInstance());
        // A null volume list still yields a listing with the root entry alone.
        if (volumeList != null) {
            for (StorageVolume volume : volumeList) {
                if (!volume.excluded) {
                    ProxyLocalFile f = new ProxyLocalFile(new File(volume.path), volume);
                    // Volumes whose path does not currently exist are left out.
                    if (f.getExists()) {
                        f.updateCrumbs(this.crumbs);
                        children.add(f);
                    }
                }
            }
        }


        return children;
    }

    @Override
    public void refresh() throws Exception {

    }

    /**
     * Move, delete and copy all have empty bodies, so this root is never moved, removed or copied
     * through them.
     */
    @Override
    public void moveTo(FileNode target, ConflictDialog.ConflictListener conflict, TaskHandle taskHandle, TaskListener listener, PasteErrorDialog.PasteErrorCallback callback) throws Exception {

    }

    @Override
    public void delete(TaskHandle taskHandle, TaskListener listener) throws Exception {

    }

    @Override
    public void copyInto(FileNode target, ConflictDialog.ConflictListener conflict, TaskHandle taskHandle, TaskListener listener, boolean keepStructure, PasteErrorDialog.PasteErrorCallback callback) throws Exception {

    }
}
