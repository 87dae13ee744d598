/*
 * Abstract base for the entries the browser lists, whether local, network, virtual or placeholder.
 * It holds their flags, names, key and crumbs as public fields read through plain getters. Static
 * factories map an encoded path string to a concrete node by prefix or exact match, falling back
 * to a local file. Opening a node checks that it exists and is readable, then selects a directory
 * or hands a file to the launcher. copyRecursive walks a source tree, resolving each target child
 * by name and consulting listeners on conflicts and SMB errors. It leaves byte streaming to
 * copyContent and removes the source afterwards when keepStructure is set.
 */
package app.desktop2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.browse.StorageListCache;
import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;
import app.filelist.NodeManager;
import app.home.list.NetworkHomeItem;
import app.media.AppException;
import app.navigation.HomeEntryProvider;
import app.navigation.ShareDirItem;
import app.storage.StorageConfig;
import app.task.CacheTask;
import app.task.TaskListener;
import app.tasks.IntentLauncher;
import app.ui.adapter.NavigationAdapter;
import app.ui.callbacks.ControllerProvider;
import app.ui.callbacks.PathListener;
import app.ui.callbacks.SelectionState;
import app.ui.callbacks.TaskHandle;
import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.ResourceUtils;
import app.util.UsageStats;
import app.model.StorageVolume;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;
import com.melsavio.filemanager.core.SmbNode;
import com.melsavio.filemanager.views.Crumb;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public abstract class FileNode implements View.OnClickListener {
    /**
     * When set, open acts on this parent instead of on the node itself.
     */
    public FileNode parent;
    public boolean exists;
    public boolean directory;
    public boolean enabled = true;
    public boolean readable = true;
    public boolean writable = true;
    public boolean virtual;
    public boolean trashable = true;
    public boolean hidden;
    public boolean favoritable = true;
    public boolean expandable = true;
    public boolean checkable = true;
    public boolean taggable = true;
    public boolean mountable = true;
    public boolean watchable = true;
    public boolean loading = false;
    public boolean searching = false;
    public boolean dirty = false;
    public boolean visible;
    public boolean needsRefresh;
    public boolean refreshing;
    public boolean locked;
    public boolean removable = true;
    public boolean shareable = true;
    public boolean thumbnailable = true;
    public boolean previewable = true;
    public boolean prefetched = false;

    public String name = "";
    public String path = "";
    public String uri = "";
    /**
     * Identity used by equals, where both keys first pass through FileUtils.toDirectoryPrefix;
     * AlbumNode prefixes it with album#<category>://.
     */
    public String key = "";
    public String summary = "";

    public long lastModified;
    public long size = 0;

    public MimeTypeHelper.MimeCategory iconType = MimeTypeHelper.MimeCategory.NONE;
    public int sortIndex = -1;
    public int groupIndex = -1;
    public int iconResId = R.drawable.file_large;
    public int folderIconResId = R.drawable.file_large;
    /**
     * AlbumNode stores its category here instead of a tree depth.
     */
    public int depth = 0;
    public int position;

    /**
     * Breadcrumb trail; after updateCrumbs its last entry is this node.
     */
    public List<Crumb.CrumbItem> crumbs = new ArrayList<>();


    public boolean multiSelectable = true;
    public boolean starred;
    public boolean editable = false;
    public boolean deletable = true;
    public boolean renamable = false;
    public boolean movable = false;
    public boolean copyable = false;
    public boolean needRescan = false;
    public boolean viewModeEnabled = true;


    /**
     * Directories get the sized folder drawable; files get the drawable whose name MimeTypeHelper
     * derives from the file name.
     */
    public void updateIcon() {
        if (directory) {
            iconResId = ResourceUtils.getDrawableIdByName(
                    MimeTypeHelper
                            .withSizeSuffix("folder"));
        } else {
            iconResId = ResourceUtils.getDrawableIdByName(
                    MimeTypeHelper.getIconName(name));
        }
    }


    /**
     * Calls createFromPath with no context and strict false, so the personal-space legacy folder
     * yields UserSpaceFile(true).
     */
    public static FileNode fromPath(String encodedPath) {
        return createFromPath(encodedPath, null, false);
    }

    /**
     * Builds the node for child name under parent, which copyRecursive uses to find each target.
     * Album children resolve under the album's folder, and SMB children reuse the parent's
     * credentials. Anything else is joined to the parent's key: key /a/b/ and name c give /a/b/c.
     */
    public static FileNode resolveChild(FileNode parent, String name) throws Exception {
        if (parent instanceof AlbumNode) {
            AlbumNode album = (AlbumNode) parent;
            return FileNode.fromPath(album.getExtraInfo() + File.separator + name);
        }
        if (parent instanceof SmbNode) {
            // The name is appended straight to the parent uri with no separator added here.
            String smbUri = parent.getUri() + name;
            SmbFile smbf = new SmbFile(FileUtils.toDirectoryPrefix(smbUri),
                    (NtlmPasswordAuthentication) ((SmbNode) parent).getSmbFile().getPrincipal());
            return new SmbNode(smbf);
        } else {
            return FileNode.fromPath(FileUtils.stripTrailingSlashes(parent.getKey()) + File.separator + name);
        }
    }

    /**
     * Tests prefixes and exact strings in order, and the first match decides the node type. Empty
     * input returns null, and so does any exception or error thrown while building the node, after
     * it is passed to ErrorHandler. strict matters only for the personal-space folder, where
     * UserSpaceFile receives its negation.
     */
    public static FileNode createFromPath(final String encodedPath, Context context, boolean strict) {
        FileNode node;
        try {
            if (TextUtils.isEmpty(encodedPath)) {
                return null;
            }
            if (encodedPath.startsWith("#category:")) {
                // #category:5 becomes the category index for 5; a non-numeric suffix throws and
                // the method returns null.
                node = new CategoryIndexItem(Integer.valueOf(encodedPath.substring("#category:".length())).intValue(), 0);
            } else if (encodedPath.startsWith("shortcut://")) {
                node = ShortcutFile.parseShortcut(encodedPath);
            } else if (encodedPath.startsWith("album#")) {
                node = AlbumNode.parseAlbumUri(encodedPath);
            } else if (encodedPath.startsWith("smb://")) {

                try {
                    // The network root becomes the network home item. Off the main thread, the
                    // node is built from an SmbFile made by SmbNode.createSmbFile. On the main
                    // thread, or when that call fails, it is built from the path string alone.
                    if (NetworkHomeItem.isSmbRoot(encodedPath)) {
                        node = new NetworkHomeItem();
                    } else if (DeviceUtils.isMainThread()) {
                        node = new SmbNode(encodedPath);
                    } else {
                        node = new SmbNode(SmbNode.createSmbFile(encodedPath));
                    }
                } catch (Exception e) {
                    node = new SmbNode(encodedPath);
                }


            } else if ("ProxyHome".equals(encodedPath)) {
                node = new HomeFolder();
            } else if ("fileshare://".equals(encodedPath)) {
                node = new FileShareFolder();
            } else if ("system://".equals(encodedPath)) {
                node = new SystemRootNode();
            } else if (DocumentTreeFile.hasPersistedAccess(encodedPath)) {
                node = new DocumentTreeFile(new File(encodedPath));
            } else if (encodedPath.equals(StorageConfig.personalSpaceLegacyDir)) {
                node = new UserSpaceFile(!strict);
            } else if (encodedPath.equals(StorageConfig.browserTransferDir)) {
                node = new ShareDirItem(new File(StorageConfig.browserTransferDir));
            } else if (encodedPath.equals(StorageConfig.wifiShareDir)) {
                node = new ShareDirItem(new File(StorageConfig.wifiShareDir));
            } else if (encodedPath.equals(
                    FileUtils.stripTrailingSlashes(StorageConfig.externalRoot))) {
                node = new DeviceFile(new File(StorageConfig.externalRoot));
            } else if (encodedPath.startsWith(UrlFile.HTTP_SCHEME)) {
                node = new UrlFile(encodedPath);
            } else if (encodedPath.equals("#3")) {
                node = new EmptyItem();
            } else if (encodedPath.equals("one_home")) {
                node = new HomeEntryProvider();
            } else {
                // Any path not matched above is treated as a local file path.
                node = new ProxyLocalFile(new File(encodedPath));
            }
            return node;
        } catch (Exception ex) {
            ErrorHandler.ignoreException(ex);
        } catch (Throwable t) {
            ErrorHandler.ignoreThrowable(t);
        }
        return null;
    }

    public void onViewCreated(View v, Context context) {
    }

    /**
     * Acts only when the view's context is a ControllerProvider; that context is then cast to
     * Activity, and a failure from open is only printed.
     */
    @Override
    public void onClick(View v) {
        UsageStats.tvHomeFileClick(this);
        if (v.getContext() instanceof ControllerProvider) {
            NodeManager selector = ((ControllerProvider) v.getContext()).getSelector();
            try {
                open((Activity) v.getContext(), selector);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Acts on parent when set, otherwise on this node. Directories are marked refreshing if this
     * node needs a refresh, then selected. Files go to IntentLauncher, with the activity passed as
     * path or task listener only when it implements that interface.
     */
    public void open(Activity activity, SelectionState selector) throws Exception {

        FileNode node = parent;
        if (node == null) {
            node = this;
        }

        // Throws AppException before anything is selected or launched.
        checkAccessible(node);
        if (node.getDirectory()) {
            if (this.needsRefresh) {
                node.setRefreshing(true);
            }
            selector.setSelected(node, true);
        } else {
            IntentLauncher.openFile(activity, node, activity instanceof PathListener ? (PathListener) activity : null,
                    activity instanceof TaskListener ? (TaskListener) activity : null);
        }
    }

    public void checkAccessible(FileNode target) throws Exception {

        // Existence is tested first, so a node that is both missing and unreadable reports the
        // gone error.
        if (!target.getExists()) {
            throw new AppException(ResourceUtils.getString3(R.string.error_node_gone));
        }
        if (!target.readable) {
            throw new AppException(ResourceUtils.getString3(R.string.error_no_read_permission));
        }
    }

    /**
     * Equal when the runtime class names match and the keys match after
     * FileUtils.toDirectoryPrefix. A null key on this node equals only a null key on the other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (!getClass().getName().equals(o.getClass().getName())) {
            return false;
        }
        FileNode other = (FileNode) o;
        String key = this.key;
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!FileUtils.toDirectoryPrefix(key).equals(FileUtils.toDirectoryPrefix(other.key))) {
            return false;
        }
        return true;
    }


    /**
     * Copies this node onto node, the target at the same place in the destination tree. Files go
     * through copyContent, while directories create or replace their target and recurse into each
     * child via resolveChild. With keepStructure the source is removed afterwards. An SmbException
     * during a live task goes to the paste-error dialog; every other error propagates.
     */
    public void copyRecursive(final FileNode node, ConflictDialog.ConflictListener conflictListener, TaskHandle taskHandle, TaskListener listener, boolean keepStructure, PasteErrorDialog.PasteErrorCallback dialog) throws Exception {
        FileNode targetNode;
        FileNode target = node;
        if (taskHandle != null && taskHandle.isCancelled()) {
            return;
        }
        // Conflict handling runs only when the target already exists and a conflict listener was
        // supplied.
        if (node.getExists() && conflictListener != null) {
            // 0 goes on with the copy, 2 asks again after showing the conflict, anything else stops
            while (true) {
                int action = conflictListener.resolve(getDirectory(), taskHandle);
                if (action == 0) {
                    break;
                }
                if (action != 2) {
                    return;
                }
                // Shows the conflict, then waits half a second before asking the listener again.
                conflictListener.onConflict(this, node);
                Thread.sleep(500);
            }
        }
        try {
            if (!getDirectory()) {
                // A directory where a file should go is deleted, and the target is rebuilt from
                // its uri so the copy writes to a fresh node.
                if (node.getExists() && node.getDirectory()) {
                    node.delete(taskHandle, listener);
                    target = FileNode.fromPath(node.getUri());

                } else {
                    // Otherwise, unmount is called on a node rebuilt from the target's absolute
                    // path when that node does not exist.
                    String nodePath = node.getAbsolutePath2();
                    if (!TextUtils.isEmpty(nodePath)) {
                        FileNode fileNode = FileNode.fromPath(nodePath);
                        if (fileNode != null && !fileNode.getExists()) {
                            fileNode.unmount();
                        }
                    }

                }

                copyContent(target, taskHandle, listener, keepStructure);

            } else {
                // A missing target directory is created through prepare; a file in its place is
                // deleted and a fresh directory node is prepared.
                if (!node.getExists()) {
                    node.prepare();
                } else if (!node.getDirectory()) {
                    node.delete(taskHandle, listener);
                    target = FileNode.fromPath(node.getUri());
                    target.prepare();
                }

                // Hidden children are included so the copied tree is complete.
                List<FileNode> children = listChildren(true);
                if (children != null) {
                    for (int i = 0; i < children.size(); i++) {
                        targetNode = resolveChild(target, children.get(i).getName2());
                        children.get(i).copyRecursive(targetNode, conflictListener, taskHandle, listener, keepStructure, dialog);
                    }
                }
            }

            // Source removal is skipped once the task is cancelled, so a cancelled move keeps its
            // source.
            if (keepStructure && (taskHandle == null || !taskHandle.isCancelled())) {
                if (getDirectory()) {
                    List<FileNode> fileNodes = listChildren(true);
                    // A directory is removed only when it lists empty and is not an album, so a
                    // folder that still holds items stays.
                    if (!(this instanceof AlbumNode) && (fileNodes == null || fileNodes.size() == 0)) {
                        delete(null, null);
                    }
                } else {
                    delete(null, null);
                }
            }
        } catch (Exception ex) {
            // Only an SmbException in a live, uncancelled task reaches the dialog; anything else
            // is rethrown.
            if (!(ex instanceof SmbException) || taskHandle == null || taskHandle.isCancelled()) {
                throw ex;
            }
            // 0 skips all further errors, 2 asks again, 1 skips and 3 cancels
            while (true) {
                int action = dialog.resolveConflict(getDirectory(), taskHandle);
                if (action == 0) {
                    break;
                }
                if (action == 2) {
                    dialog.showConflict(this, target);
                    Thread.sleep(500);
                    continue;
                }
                if (action == 1) {
                    Log.d("FileSystemObject", "copyRecursive: SKIP");
                }
                if (action == 1 || action == 3) {
                    Log.d("FileSystemObject", "copyRecursive: CANCEL");
                }
                return;
            }
            // Reached only through action 0: the error is logged and the method returns normally.
            Log.d("FileSystemObject", "copyRecursive: Skip  ALL");
        }
    }

    /**
     * Streams this node's bytes into targetFile in chunks sized by getBufferSize, reporting each
     * chunk to listener. On cancellation or any exception the partly written target is deleted;
     * after an exception the original is rethrown. Both streams are closed in every case.
     */
    public void copyContent(final FileNode targetFile, TaskHandle taskHandle, TaskListener listener, boolean keepStructure) throws Exception {
        InputStream is = null;
        OutputStream os = null;
        boolean needThrolle = false;
        // Throttling applies only when the target URI lies on a USB volume and the device itself
        // is throttled. Each chunk then waits 100 ms. A 10
        // MiB file read in full 1 MiB chunks spends at least 1 s sleeping.
        List<StorageVolume> volumeList = StorageListCache.listVolumes(FileManagerApplication.getInstance());
        for (StorageVolume volume : volumeList) {
            if (targetFile.getUri().startsWith(volume.path) && volume.isUsb) {
                needThrolle = true;
            }
        }

        try {
            boolean direct = false;
            // direct is true only for local-to-local copies, which selects the larger buffer.
            if ((targetFile instanceof ProxyLocalFile) && (this instanceof ProxyLocalFile)) {
                direct = true;
            }
            int defaultSize = getBufferSize(direct);
            is = openInputStream();
            os = targetFile.openOutputStream2();
            byte[] readed = new byte[defaultSize];
            // read may return fewer bytes than asked, so only count bytes are written per chunk;
            // -1 ends the loop.
            int count = is.read(readed, 0, defaultSize);
            while (count != -1) {
                if (DeviceUtils.isThrottledDevice() && needThrolle) {
                    Thread.sleep(100);
                }

                if (taskHandle != null && taskHandle.isCancelled()) {
                    // The target is rebuilt from its uri and deleted, so a cancelled copy leaves
                    // no partial file.
                    FileNode targetFileNode = fromPath(targetFile.getUri());
                    targetFileNode.delete(null, null);
                    break;
                }
                os.write(readed, 0, count);
                if (listener != null) {
                    listener.reportBytes(count);
                    // Progress goes to the cache task under this node's key with the full source
                    // size, not the running byte count.
                    CacheTask.updateCacheProgress(key, size);
                }
                count = is.read(readed, 0, defaultSize);
            }

        } catch (Exception ex) {
            // Cleanup failures are swallowed so that the original exception is the one thrown.
            try {
                FileNode fileNode = fromPath(targetFile.getUri());
                fileNode.delete(null, null);
            } catch (Exception exx) {
            }
            throw ex;
        } finally {
            DeviceUtils.closeQuietly(is);
            DeviceUtils.closeQuietly(os);
        }
    }

    /**
     * Hides by renaming to a dot-prefixed name and unhides by dropping the first character, so
     * notes.txt becomes .notes.txt and back. Nothing happens when the flag already matches or the
     * name does not fit.
     */
    public void setHidden(boolean hide) throws Exception {
        if (hide && !this.hidden && !name.startsWith(".")) {
            rename("." + name);
        } else if (!hide && this.hidden && FileUtils.isHiddenName(name)) {
            rename(name.substring(1));
        }
    }

    public abstract void rename(String name) throws Exception;

    public abstract int getItemCount();

    public abstract int getChildCount();

    public abstract int getSortMode();

    public abstract void prepare() throws Exception;

    public abstract void unmount() throws Exception;

    public abstract InputStream openInputStream() throws Exception;

    public abstract OutputStream openOutputStream2() throws Exception;

    public abstract View createView(Context context, ViewGroup parent);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder);

    public abstract int getViewType();

    /**
     * Null means no cached listing is held.
     */
    public List<FileNode> getCachedChildren() {
        return null;
    }

    public abstract List<FileNode> listChildren(boolean hidden) throws Exception;

    public abstract void refresh() throws Exception;

    /**
     * Splits this node's uri, taken relative to the navigation item's path, into one crumb per
     * segment, each pointing at the path up to that segment. Directories get
     * FileUtils.toDirectoryPrefix applied before the comparison. With prefix /sdcard/ and
     * directory uri /sdcard/a/b/, the remainder trims to a/b. That gives crumb a for /sdcard/a and
     * crumb b for /sdcard/a/b.
     */
    public List<Crumb.CrumbItem> buildCrumbs(NavigationAdapter.NavItem navItem) {
        List<Crumb.CrumbItem> crumbs = new ArrayList<>();
        String prefix = FileUtils.toDirectoryPrefix(navItem.path);
        String pathLess = (this.directory ? FileUtils.toDirectoryPrefix(this.uri) : this.uri).startsWith(prefix) ?
                FileUtils.trimSlashes(
                        (this.directory ? FileUtils.toDirectoryPrefix(this.uri) : this.uri).substring(prefix.length())) :
                (this.directory ? FileUtils.toDirectoryPrefix(this.uri) : this.uri);

        String crumbPath = FileUtils.stripTrailingSlashes(prefix);
        if (!TextUtils.isEmpty(pathLess)) {
            String[] segs = pathLess.split(File.separator);
            for (int i = 0; i < segs.length; ++i) {
                crumbPath += File.separator + segs[i];
                crumbs.add(new Crumb.CrumbItem(segs[i], crumbPath));
            }
        }
        return crumbs;
    }

    /**
     * Replaces the trail with navCrumbs and then appends this node, so the last crumb is always
     * the node itself.
     */
    public void updateCrumbs(List<Crumb.CrumbItem> navCrumbs) {
        this.crumbs.clear();
        if (navCrumbs != null && navCrumbs.size() > 0) {
            this.crumbs.addAll(navCrumbs);
        }
        this.crumbs.add(new Crumb.CrumbItem(this.name, this.uri));
    }

    public abstract void moveTo(FileNode fileNode, ConflictDialog.ConflictListener conflictListener, TaskHandle taskHandle, TaskListener taskListener, PasteErrorDialog.PasteErrorCallback pasteErrorCallback) throws Exception;

    public abstract void delete(TaskHandle taskHandle, TaskListener taskListener) throws Exception;

    public abstract void copyInto(FileNode fileNode, ConflictDialog.ConflictListener conflictListener, TaskHandle taskHandle, TaskListener taskListener, boolean z, PasteErrorDialog.PasteErrorCallback pasteErrorCallback) throws Exception;

    public View createViewWithInflater(Context context, LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    public void onRelease() {
    }

    /**
     * Children shown in the sidebar tree instead of the listing; null when the node has none.
     */
    public List<FileNode> getExtraChildren() {
        return null;
    }

    /**
     * Drops are accepted only on writable directories.
     */
    public boolean isDropTarget() {
        return directory && writable;
    }

    /**
     * Virtual nodes are listed from the media database, so a media-database change reloads them.
     */
    public boolean isRefreshable() {
        return virtual;
    }

    public boolean isLocal() {
        return false;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Returns the stored trail whatever key is passed.
     */
    public List<Crumb.CrumbItem> getCrumbs(String key) {
        return this.crumbs;
    }

    public int getSelectionIndex() {
        return -1;
    }

    public int getIconResId() {
        return this.iconResId;
    }

    public FileNode getBackNode() {
        return null;
    }

    /**
     * 2 MiB for direct local-to-local copies, 1 MiB otherwise.
     */
    public int getBufferSize(boolean bIoBuffer) {
        return bIoBuffer ? 2048 * 1024 : 1024 * 1024;
    }

    public String getName2() {
        return this.name;
    }

    public String getPath2() {
        return this.path;
    }

    public String getRealPath() {
        return this.path;
    }

    /**
     * copyRecursive rebuilds a target node from this value before copying a file.
     */
    public String getAbsolutePath2() {
        return this.path;
    }

    public String getKey() {
        return this.key;
    }

    public int getDepth() {
        return this.depth;
    }

    public String getUri() {
        return this.uri;
    }

    public String getLocation() {
        return this.uri;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public boolean getExists() {
        return this.exists;
    }

    public boolean getDirectory() {
        return this.directory;
    }

    public boolean getReadable() {
        return this.readable;
    }

    public boolean getWritable() {
        return this.writable;
    }

    /**
     * True only when both previewable and writable are set, so a read-only node such as
     * SystemRootNode reports false.
     */
    public boolean getPreviewable() {
        return (!this.previewable || !this.writable) ? false : true;
    }

    public boolean getMultiSelectable() {
        return this.multiSelectable;
    }

    public boolean getStarred() {
        return this.starred;
    }

    public boolean getTaggable() {
        return this.taggable;
    }

    public boolean getWatchable() {
        return this.watchable;
    }

    public boolean getMountable() {
        return this.mountable;
    }

    public long getSize() {
        return this.size;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public MimeTypeHelper.MimeCategory getIconType() {
        return this.iconType;
    }

    public boolean getVisible() {
        return this.visible;
    }

    public boolean getNeedsRefresh() {
        return this.needsRefresh;
    }

    public boolean getRefreshing() {
        return this.refreshing;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean getLocked() {
        return this.locked;
    }

    public boolean getHidden() {
        return this.hidden;
    }

    public boolean getVirtual() {
        return this.virtual;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public boolean getFavoritable() {
        return favoritable;
    }

    public FileNode getParent() {
        return parent;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Unlike updateCrumbs, this does not append the node itself to the trail.
     */
    public void setCrumbs(List<Crumb.CrumbItem> crumbItems) {
        crumbs.clear();
        if (crumbItems != null && crumbItems.size() > 0) {
            crumbs.addAll(crumbItems);
        }
    }
}
