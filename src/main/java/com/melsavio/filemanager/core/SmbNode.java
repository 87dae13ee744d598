/*
 * Wraps one SMB network location (the network root, a server, a share, a folder or a file) as a
 * browsable FileNode. Each constructor normalizes the URI and fills the node's display and
 * permission fields, calling loadFromFile whenever the remote object exists. loadFromFile queries
 * the server once per attribute, so building a node costs several round trips. Listing, copying,
 * moving, renaming and deleting all go through the held SmbFile. Directory moves, renames and
 * deletes also update the stored view-type rows keyed by URI prefix, so they stay matched to the
 * folder.
 */
package com.melsavio.filemanager.core;

import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;

import app.browse.SmbServers;
import app.db.ViewTypeDao;
import app.desktop2.FileNode;
import app.io.SmbRandomAccessFileInputStream;
import app.io.SmbRandomAccessFileOutputStream;
import app.media.AppException;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileFilter;
import jcifs.smb.SmbRandomAccessFile;

public class SmbNode extends FileNode {

    /**
     * Remote handle used by every file operation. listChildren swaps it for a credentialed copy,
     * and rename swaps it for the renamed file.
     */
    public SmbFile smbFile;
    /**
     * Set only by loadFromFile, so it stays null for a node built from a file that does not exist.
     */
    public String server;
    public boolean directFile = false;

    /**
     * Builds a node from a URI without requiring the server to answer. Only the network root is
     * loaded eagerly, and a failure there falls through to the generic setup below.
     */
    public SmbNode(String uri) {
        searching = true;
        this.uri = uri.equals("smb:////") ? "smb://" : uri;
        if (isRootPath()) {
            try {
                loadFromFile(new SmbFile(this.uri));
                locked = true;
                previewable = false;
                // Only this root branch sets folderIconResId, which bindViewHolder shows.
                folderIconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("icon_mobile_net"));
                name = ResourceUtils.getString3(R.string.browse_net);
                return;
            } catch (SmbException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // A trailing separator marks a directory URI, so it opens as a folder and gets the folder
        // icon before anything is known about it.
        if (this.uri.endsWith(File.separator)) {
            directory = true;
            iconResId = R.drawable.folder_large;
        }
        exists = false;
        // The name comes from the argument as passed, not from the normalized URI.
        name = FileUtils.getFileName(uri);
        key = this.uri;
        locked = isRootPath();
        previewable = !isRootPath();
    }

    /**
     * Asks the server whether the file exists. Only an existing file gets the full attribute load.
     * Otherwise just the names and path are filled in, with no further server queries.
     */
    public SmbNode(SmbFile smbFile) throws SmbException {
        searching = true;
        if (smbFile.exists()) {
            loadFromFile(smbFile);
        } else {
            this.smbFile = smbFile;
            exists = false;
            name = smbFile.getName().replaceAll("/", "");
            path = smbFile.getParent();
            uri = smbFile.getPath().equals("smb:////") ? "smb://" : smbFile.getPath();
            key = uri;
        }
        locked = isRootPath();
        previewable = !isRootPath();
    }

    public SmbNode(SmbFile smbFile, boolean directFile) throws SmbException {
        this(smbFile);
        this.directFile = directFile;
    }

    /**
     * Copies every attribute of the SmbFile into the node and marks it prefetched. Each getter
     * here can trigger a server request and throw SmbException, which leaves the node partly
     * updated.
     */
    @SuppressLint("DefaultLocale")
    public final void loadFromFile(SmbFile smbFile) throws SmbException {
        this.smbFile = smbFile;
        server = smbFile.getServer();
        exists = true;
        name = smbFile.getName().replaceAll("/", "");
        path = smbFile.getParent();
        uri = smbFile.getPath().equals("smb:////") ? "smb://" : smbFile.getPath();
        key = uri;
        directory = smbFile.isDirectory();
        hidden = FileUtils.isHiddenSmbFile(smbFile);
        size = smbFile.length();
        lastModified = smbFile.lastModified();
        // Computed once and reused below, both to pick the summary text and to decide whether the
        // entry is a real folder.
        int typeLabelRes = getTypeLabelRes(smbFile);
        if (directory) {
            summary = ResourceUtils.getString3(typeLabelRes);
        } else {
            iconType = MimeTypeHelper.lookupCategory(name);
            summary = ResourceUtils.getStringByName(iconType.toString());
        }
        if (isServer()) {
            iconResId = ResourceUtils.getDrawableIdByName(MimeTypeHelper.withSizeSuffix("server"));
        } else {
            updateIcon();
        }
        // The root and any non-filesystem entry are shown as containers. For example, a share maps
        // to SHARE_FOLDER, so it becomes a writable directory. A server or printer becomes a
        // read-only directory. None of them can be tagged, mounted, watched or multi-selected.
        if (isRootPath() || typeLabelRes != R.string.FOLDER) {
            directory = true;
            writable = typeLabelRes == R.string.SHARE_FOLDER;
            taggable = false;
            mountable = false;
            watchable = false;
            multiSelectable = false;
            if (isRootPath()) {
                enabled = false;
            }
        } else {
            // Plain folders and files take their rights from the server's own permission checks.
            watchable = writable = smbFile.canWrite();
            taggable = readable = smbFile.canRead();
            mountable = readable;
        }
        prefetched = true;
    }

    /**
     * Maps the SMB entry type to a label string. If the type cannot be read, the entry is treated
     * as a filesystem entry and gets the FOLDER label.
     */
    public final int getTypeLabelRes(SmbFile f) {
        int type;
        try {
            type = f.getType();
        } catch (SmbException e) {
            type = SmbFile.TYPE_FILESYSTEM;
        }
        switch (type) {
            case SmbFile.TYPE_SHARE:
                return R.string.SHARE_FOLDER;
            case SmbFile.TYPE_FILESYSTEM:
                return R.string.FOLDER;
            case SmbFile.TYPE_SERVER:
                return R.string.SERVER;
            case SmbFile.TYPE_PRINTER:
                return R.string.PRINTER;
            default:
                return R.string.FOLDER;
        }
    }


    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.dirs_item_numbers);
    }

    @Override
    public int getSelectionIndex() {
        return R.menu.network_root_menu;
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        // The holder must be a ProxyLocalFile.ProxyViewHolder, or the cast throws
        // ClassCastException.
        ProxyLocalFile.ProxyViewHolder proxyHolder = (ProxyLocalFile.ProxyViewHolder) holder;
        proxyHolder.mHomeDirsItemProgress.setVisibility(View.GONE);
        proxyHolder.mHoneDirsItemSpace.setVisibility(View.GONE);
        proxyHolder.mHomeDirsItemIcon.setImageResource(folderIconResId);
        proxyHolder.mHomeDiesItemLabel.setText(name);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        final View rootView = LayoutInflater.from(context).inflate(R.layout.tv_home_other_item, parent, false);
        rootView.setOnClickListener(this);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.tv_home_other_icon);
        TextView textView = (TextView) rootView.findViewById(R.id.tv_home_other_label);
        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.tv_home_other_item_layout);
        linearLayout.setBackgroundResource(R.drawable.tv_home_other_1);
        imageView.setImageResource(R.drawable.tv_home_network);
        textView.setText(R.string.browse_net);
        // Stores this node's URI on the view under the last-focus tag id.
        rootView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
        return rootView;
    }

    @Override
    public List<FileNode> listChildren(final boolean showHidden) throws Exception {
        // A node built without server contact is resolved here with stored credentials before
        // listing.
        if (!exists) {
            SmbFile file = createSmbFile(uri);
            if (file == null) {
                throw new AppException(ResourceUtils.getString3(R.string.error_folder_gone));
            }
            loadFromFile(file);
        }
        // A guest connection is retried with the stored credentials, if any
        if (this.smbFile.getPrincipal().getName().equalsIgnoreCase("guest")) {
            NtlmPasswordAuthentication p;
            if ((p = SmbServers.getAuthentication(this.smbFile.getShare(), this.smbFile.getServer(), this.smbFile.getPath())) != null) {
                this.smbFile = new SmbFile(this.smbFile.getPath(), p);
            }
        }
        if (!this.smbFile.exists()) {
            throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
        }
        // With showHidden false, the same hidden-file test used in loadFromFile filters the list
        // on the server side.
        SmbFile[] files = showHidden ? this.smbFile.listFiles() : this.smbFile.listFiles(new SmbFileFilter() {
            @Override
            public boolean accept(SmbFile file) throws SmbException {
                return !FileUtils.isHiddenSmbFile(file);
            }
        });
        List<FileNode> childrenFiles = new ArrayList<>();
        for (SmbFile file : files) {
            // Each child goes through the SmbFile constructor, so every entry costs at least one
            // existence query.
            childrenFiles.add(new SmbNode(file));
        }
        return childrenFiles;
    }

    @Override
    public void copyInto(final FileNode target, ConflictDialog.ConflictListener conflictListener, TaskHandle taskHandle, TaskListener taskListener, boolean move, PasteErrorDialog.PasteErrorCallback errorCallback) throws Exception {
        if (!smbFile.exists())
            throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
        if (target.getUri().startsWith(getUri()))
            throw new AppException(ResourceUtils.getString3(R.string.error_cant_dest_child));
        copyRecursive(target, conflictListener, taskHandle, taskListener, move, errorCallback);
    }

    @Override
    public InputStream openInputStream() throws Exception {
        // Read-only random-access handle. The write stream below opens it in "rw" mode.
        return new SmbRandomAccessFileInputStream(new SmbRandomAccessFile(smbFile, "r"));
    }

    @Override
    public OutputStream openOutputStream2() throws Exception {
        return new SmbRandomAccessFileOutputStream(new SmbRandomAccessFile(smbFile, "rw"));
    }

    @Override
    public int getViewType() {
        return -1;
    }

    @Override
    public void refresh() throws Exception {
        // Creates the remote file, then reloads so exists, size and the other fields reflect the
        // new state.
        smbFile.createNewFile();
        loadFromFile(smbFile);
    }

    @Override
    public void prepare() throws Exception {
        // Creates a single directory level. unmount below uses mkdirs, which also creates missing
        // parents.
        smbFile.mkdir();
        loadFromFile(smbFile);
    }

    @Override
    public void unmount() throws Exception {
        smbFile.mkdirs();
        loadFromFile(smbFile);
    }

    @Override
    public void moveTo(FileNode target, ConflictDialog.ConflictListener conflictListener, TaskHandle taskHandle, TaskListener taskListener, PasteErrorDialog.PasteErrorCallback errorCallback) throws Exception {
        // Between two SMB nodes the move is a single server-side rename. Any other target falls
        // back to copying with move set to true.
        if (target instanceof SmbNode) {
            smbFile.renameTo(new SmbFile(target.getUri()));
            if (directory) {
                // Rewrites stored view types whose key starts with the old folder URI so they
                // follow the folder to its new URI.
                ViewTypeDao.getInstance(FileManagerApplication.getInstance()).renamePrefix(uri, target.getUri());
            }
        } else {
            copyRecursive(target, conflictListener, taskHandle, taskListener, true, errorCallback);
        }
    }

    @Override
    public void delete(TaskHandle h, TaskListener l) throws Exception {
        smbFile.delete();
        if (directory) {
            // Removes stored view types for the deleted folder and everything beneath it.
            ViewTypeDao.getInstance(FileManagerApplication.getInstance()).deleteByPrefix(uri);
        }
    }

    @Override
    public void rename(String newName) throws Exception {
        if (TextUtils.isEmpty(newName)) {
            throw new AppException(ResourceUtils.getString3(R.string.error_cannot_rename_empty_name));
        }
        if (smbFile.isDirectory()) {
            // SMB directory URLs end with a slash, so "docs" becomes "docs/" and the new URL is
            // still treated as a folder.
            newName += "/";
        }
        // The renamed file keeps the current principal, so later calls use the same credentials.
        SmbFile newFile = new SmbFile(smbFile.getParent(), newName, (NtlmPasswordAuthentication) smbFile.getPrincipal());
        smbFile.renameTo(newFile);
        if (directory) {
            // Must run before loadFromFile, which overwrites uri. renamePrefix needs the old URI
            // as the prefix to replace.
            ViewTypeDao.getInstance(FileManagerApplication.getInstance()).renamePrefix(uri, newFile.getPath());
        }
        smbFile = newFile;
        loadFromFile(smbFile);
    }

    @Override
    public String getRealPath() {
        if (isNetworkRoot()) {
            return ResourceUtils.getString3(R.string.browse_net);
        }
        return path;
    }

    /**
     * Tests the parent path, while isRootPath below tests the node's own URI.
     */
    public boolean isNetworkRoot() {
        return "smb:////".equals(path) || "smb://".equals(path);
    }

    @Override
    public void checkAccessible(FileNode destNode) throws Exception {

    }

    @Override
    public boolean equals(Object o) {
        // Equal only when the inherited check passes and both names match. Two null names also
        // count as matching.
        boolean result = super.equals(o);
        if (!(o instanceof FileNode)) {
            return false;
        }
        FileNode node = (FileNode) o;
        if (name == null) {
            if (node.name != null) {
                return false;
            }
        } else if (!name.equals(node.name)) {
            return false;
        }
        return result;
    }

    @Override
    public int getSortMode() {
        return 2;
    }

    public boolean isServer() {
        try {
            // Any lookup failure is reported as "not a server".
            return this.smbFile.getType() == SmbFile.TYPE_SERVER;
        } catch (SmbException e) {
            return false;
        }
    }

    public boolean isRootPath() {
        return "smb:////".equals(uri) || "smb://".equals(uri);
    }

    /**
     * Treats a failed logon as an auth error even when jcifs reports it as a generic exception
     * carrying only the message text.
     */
    public static boolean isAuthError(Exception e) {
        if (e instanceof SmbAuthException) return true;
        return e.getMessage() != null && e.getMessage().contains("Logon failure: the user has not been granted the requested logon type at this computer");
    }

    /**
     * Builds an SmbFile with whatever credentials SmbServers holds for the share and host parsed
     * from the path.
     */
    public static SmbFile createSmbFile(String path) throws
            Exception {
        String name = SmbServers.getShare(path);
        String server = SmbServers.getHost(path);
        NtlmPasswordAuthentication authentication = SmbServers.getAuthentication(name, server, path);

        return new SmbFile(path, authentication);
    }

    /**
     * Loaded from the server, so its address is known.
     */
    public boolean isConnected() {
        return prefetched;
    }

    public String getServerName() {
        return server;
    }

    public SmbFile getSmbFile() {
        return smbFile;
    }

    @Override
    public int getChildCount() {
        return 0;
    }
}
