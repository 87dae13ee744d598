/*
 * Wraps a java.io.File as a FileNode for the local file browser and home screens. The constructors
 * fill the inherited flags through updateFromFile or updateFromVolume, and both route labels and
 * folder icons through resolveDisplayName. Listing, copying, moving, renaming, deleting and
 * creating act on the held File; directory renames, moves and deletes also update ViewTypeDao
 * prefix rows, and rename also updates the desktop item store and notifies
 * BackgroundMediaDBService. Write access per mount is probed and cached in preferences by
 * checkWritable, so once cached every instance on that mount shares one answer. The view methods
 * build home-screen cards and list rows whose size text is drawn from digit bitmaps.
 */
package com.melsavio.filemanager.core;

import app.dialog.ConflictDialog;
import app.dialog.PasteErrorDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.melsavio.filemanager.FileManagerApplication;
import com.melsavio.filemanager.R;
import com.melsavio.filemanager.tasks.BackgroundMediaDBService;

import app.desktop.DesktopItemStore;
import app.db.ViewTypeDao;
import app.desktop2.DesktopShortcutFile;
import app.desktop2.DocumentShortcutFile;
import app.desktop2.DocumentTreeFile;
import app.desktop2.FileNode;
import app.media.AppException;
import app.storage.StorageConfig;
import app.tasks.IntentLauncher;
import app.task.TaskListener;
import app.ui.NumberBitmaps;
import app.ui.callbacks.SelectionState;
import app.ui.callbacks.TaskHandle;
import app.util.DeviceUtils;
import app.util.ErrorHandler;
import app.util.FileUtils;
import app.util.MimeTypeHelper;
import app.util.PreferenceStore;
import app.util.ResourceUtils;
import app.util.StorageVolumes;

import app.volume.SpaceInfo;
import app.model.StorageVolume;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The file field decides existence, because getExists asks the disk directly; the inherited flags
 * are snapshots taken by updateFromFile or updateFromVolume and go stale until one of them runs
 * again.
 */
public class ProxyLocalFile extends FileNode {

    public File file;
    /**
     * Assigned only when resolveDisplayName receives a non-null volume, as the two-argument
     * constructor does; createDirItemView reads it without a null check.
     */
    public StorageVolume storageInfo;
    /**
     * Result of checkWritable for this path's mount, kept apart from the inherited writable flag;
     * markWritable forces it true.
     */
    public boolean writable2;
    public String SD_WRITE_ALLOWED_VALUE = "can";
    /**
     * One preference key per mount prefix, formed as this prefix plus the mount path and holding
     * the allowed or denied value.
     */
    public static String SD_WRITE_KEY_PREFIX = "IS_CAN_WRITE_TO_SD_CARD";
    public static String SD_WRITE_DENIED_VALUE = "can't";
    public String extraInfo;
    /**
     * Set by resolveDisplayName for main-storage and removable-volume roots; bindViewHolder shows
     * the size image and usage bar only when it is true.
     */
    public boolean isStorageRoot = false;

    /**
     * For a missing file only identity, name, icon and summary are filled; File.isDirectory is
     * false for a nonexistent path, so directory ends true only when f is null. A null f also
     * leaves writable2 false and file null, so getExists reports false.
     */
    public ProxyLocalFile(File f) {
        if (f == null || !f.exists()) {
            this.exists = false;
            this.directory = true;
            if (f != null) {
                this.key = this.uri = f.getAbsolutePath();
                this.name = f.getName();
                this.path = f.getParent();
                this.directory = f.isDirectory();
                this.iconType = this.directory ? MimeTypeHelper.MimeCategory.FOLDER :
                        MimeTypeHelper.lookupCategory(this.name);
                this.summary = ResourceUtils.getStringByName(this.iconType.toString());
                updateIcon();
            }
        } else updateFromFile(f);
        writable2 = f != null && checkWritable(f.getAbsolutePath());
        this.starred = true;
        this.file = f;
    }

    /**
     * create view for the documents or download folder
     */
    public final View createOtherItemView(Context cxt, ViewGroup root) {

        // Documents and Download share this layout and differ only in icon, label and background;
        // both tag the root view with the uri under the last-focus tag id.
        View rootView = LayoutInflater.from(cxt).inflate(R.layout.tv_home_other_item, root, false);
        ImageView icon = rootView.findViewById(R.id.tv_home_other_icon);
        TextView label = rootView.findViewById(R.id.tv_home_other_label);
        LinearLayout linearLayout = rootView.findViewById(R.id.tv_home_other_item_layout);
        if (getUri().equals(StorageConfig.documentsDir)) {
            icon.setImageResource(R.drawable.tv_home_document);
            label.setText(R.string.documents);
            linearLayout.setBackgroundResource(R.drawable.tv_home_other_4);
            rootView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
        } else {
            icon.setImageResource(R.drawable.tv_home_download);
            label.setText(R.string.download);
            linearLayout.setBackgroundResource(R.drawable.tv_home_other_3);
            rootView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
        }

        return rootView;
    }

    /**
     * create view for a storage volume
     */
    public final View createDirItemView(Context cxt, ViewGroup root) {
        // Digit bitmaps keyed by character, composed later by renderText into the used/total text.
        Map<Character, Bitmap> numbers = NumberBitmaps.getInstance().splitBitmap(NumberBitmaps.dirChars.length, "tv_home_dir_");
        View rootView = LayoutInflater.from(cxt).inflate(R.layout.tv_home_dir_item, root, false);
        ImageView icon = rootView.findViewById(R.id.tv_home_dir_icon);
        TextView label = rootView.findViewById(R.id.tv_home_dir_label);
        ImageView space = rootView.findViewById(R.id.tv_home_dir_size);
        ProgressBar progress = rootView.findViewById(R.id.tv_home_dier_progress);
        // Needs storageInfo (see the two-argument constructor); removable volumes show their own
        // name, everything else the main-storage label.
        if (storageInfo.removable) {
            label.setText(getName2());
            icon.setImageResource(R.drawable.tv_home_dir_usb_icon);
            rootView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
        } else {
            label.setText(ResourceUtils.getString3(R.string.main_storage));
            icon.setImageResource(R.drawable.tv_home_dir_disk_icon);
            rootView.setTag(R.id.tv_home_child_view_last_focus_tag, getUri());
        }
        SpaceInfo info = FileUtils.getStorageStats(null, this);
        // Progress is the used percentage: total 64 and free 16 give rate 25 and progress 75. With
        // total 0 the float division yields NaN, and the int cast turns that into 0.
        float rate = info.free * 1.0f / info.total * 100.0f;
        progress.setProgress((int) (100.0f - rate));
        space.setImageBitmap(
                NumberBitmaps.renderText((FileUtils.formatSizeCompact(info.total - info.free) + "/" + FileUtils.formatSizeCompact(info.total)), numbers));
        return rootView;
    }

    /**
     * True only for the listed disk storage roots and only when the device service check passes;
     * listChildren then drops system files and separates boot files.
     */
    public final boolean isMediaDir() {
        return DeviceUtils.hasPhoenixService() && uri != null && FileUtils.diskStorageRoots.contains(uri);
    }

    /**
     * Probes the mount with a temporary file and caches the result per mount prefix.
     */
    public final boolean checkWritable(String path) {
        // With no sort preferences, or a path under no known mount prefix, the path counts as
        // writable without probing or caching anything.
        if (StorageConfig.sortPreferences == null || StorageConfig.sortPreferences.size() == 0)
            return true;
        String prefix = StorageVolumes.findMatchingMountPrefix(path);
        if (TextUtils.isEmpty(prefix)) return true;
        String isWritable = PreferenceStore.getStringWithMigration(FileManagerApplication.getInstance(),
                SD_WRITE_KEY_PREFIX + prefix, "");
        // No cached answer yet, so probe, but only for paths that start with a known mount. A
        // createNewFile that returns false caches nothing and the next call probes again; an
        // IOException caches the denied value.
        if (TextUtils.isEmpty(isWritable)) {
            if (StorageVolumes.startsWithKnownMount(path)) {
                // Timestamp-named dotfile in the mount root; it is deleted immediately after a
                // successful create.
                File testFile = new File(prefix + "/." + (new Date()).getTime());
                try {
                    boolean created = testFile.createNewFile();
                    if (created) {
                        testFile.delete();
                        PreferenceStore.putString(FileManagerApplication.getInstance(),
                                SD_WRITE_KEY_PREFIX + prefix, SD_WRITE_ALLOWED_VALUE);
                        return created;
                    }
                } catch (IOException e) {
                    PreferenceStore.putString(FileManagerApplication.getInstance(),
                            SD_WRITE_KEY_PREFIX + prefix, SD_WRITE_DENIED_VALUE);
                    e.printStackTrace();
                }
            }
        } else if (isWritable.equals(SD_WRITE_ALLOWED_VALUE)) {
            return true;
        }
        // Reached for a cached denied value, a probe that failed or threw, or an uncached path
        // outside the known mounts.
        return false;
    }

    /**
     * Asks BackgroundMediaDBService to update its records after a rename; isDir comes from this
     * node's current directory flag, so call it while the node still describes the renamed item.
     */
    public void sendRenameIntent(String oldPath, String newPath) {
        Context app = FileManagerApplication.getInstance();
        Intent intent = new Intent(app, BackgroundMediaDBService.class);
        intent.putExtra("oldPath", oldPath);
        intent.putExtra("newPath", newPath);
        if (this.getDirectory()) intent.putExtra("isDir", true);
        else intent.putExtra("isDir", false);
        intent.setAction("action.rename.files");
        app.startService(intent);
    }

    /**
     * Caches the allowed value for this uri's mount prefix, so later checkWritable calls for any
     * path under that prefix return true without probing.
     */
    public void markWritable() {
        writable2 = true;
        String prefix = StorageVolumes.findMatchingMountPrefix(this.uri);
        PreferenceStore.putString(FileManagerApplication.getInstance(), SD_WRITE_KEY_PREFIX + prefix, SD_WRITE_ALLOWED_VALUE);
    }

    public boolean isWritable() {
        return writable2;
    }

    /**
     * Also overwrites lastModified, so the date shown afterwards is the caller's, not the file's.
     */
    public void setExtraInfo(String info, long date) {
        this.extraInfo = info;
        this.lastModified = date;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    /**
     * Branches are tested in order: a fixed directory such as Pictures keeps its own label even on
     * a removable volume, and a removable volume wins over the recycle-bin match. Only some
     * branches set folderIconResId; the rest keep its earlier value.
     */
    public final void resolveDisplayName(File f, StorageVolume storage) {
        if (uri == null) {
            return;
        }
        if (storage != null) this.storageInfo = storage;
        if (uri.equals(File.separator)) {
            name = ResourceUtils.getString3(R.string.root_dir);
        } else if (uri.equals(StorageConfig.personalSpaceLegacyDir)) {
            name = ResourceUtils.getString3(R.string.user_space);
        } else if (this.uri.equals(StorageConfig.picturesDir)) {
            name = ResourceUtils.getString3(R.string.picture);
        } else if (this.uri.equals(StorageConfig.documentsDir)) {
            name = ResourceUtils.getString3(R.string.documents);
            folderIconResId = ResourceUtils.getDrawableIdByName(
                    MimeTypeHelper.withSizeSuffix("icon_mobile_document"));
        } else if (this.uri.equals(StorageConfig.downloadDir)) {
            name = ResourceUtils.getString3(R.string.download);
            folderIconResId = ResourceUtils.getDrawableIdByName(
                    MimeTypeHelper.withSizeSuffix("icon_mobile_download"));
        } else if (storage != null && storage.removable) {
            name = storage.label;
            folderIconResId = ResourceUtils.getDrawableIdByName(
                    MimeTypeHelper.withSizeSuffix("icon_mobile_sdcard"));
            isStorageRoot = true;
        } else if (this.uri.equals(StorageConfig.recycleBinDir)) {
            name = ResourceUtils.getString3(R.string.recyclebin);
        } else {
            // From updateFromFile the storage argument is null, so only an exact match with the
            // stripped external root marks main storage; any other path falls back to the file's
            // own name and the generic file icon.
            if (
                    (storage != null && !storage.removable) ||
                            ((uri.equals(FileUtils.stripTrailingSlashes(StorageConfig.externalRoot))))
            ) {
                name = ResourceUtils.getString3(R.string.main_storage);
                folderIconResId = ResourceUtils.getDrawableIdByName(
                        MimeTypeHelper.withSizeSuffix("icon_mobile_disk"));
                isStorageRoot = true;
            } else {
                name = f.getName();
                folderIconResId = R.drawable.file_large;
            }
        }
    }

    public final void setItemVisibility(ProxyViewHolder holder, int visibility) {
        holder.mHomeDirsItemProgress.setVisibility(visibility);
        holder.mHoneDirsItemSpace.setVisibility(visibility);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder) {

        // List rows draw digits from the phone_storage_ bitmaps, not the tv_home_dir_ set used by
        // createDirItemView.
        Map<Character, Bitmap> numbers = NumberBitmaps.getInstance().splitBitmap(NumberBitmaps.numberChars.length, "phone_storage_");

        ProxyViewHolder proxyHolder = (ProxyViewHolder) holder;
        proxyHolder.mHomeDirsItemIcon.setImageResource(this.folderIconResId);
        proxyHolder.mHomeDiesItemLabel.setText(name);
        // Visibility is set in both branches because RecyclerView reuses holders; without the GONE
        // branch a plain folder could keep the bar of a previous storage row.
        if (isStorageRoot) {

            SpaceInfo info = FileUtils.getStorageStats(null, this);
            String storageSize = FileUtils.formatSizeCompact(info.total);
            // The space image is sized to the text: each character takes one space_width and each
            // gap one space_dp, so a 4-character string gets 4 widths plus 3 gaps.
            int width = ResourceUtils.getDimensionPixels(R.dimen.phone_home_dirs_space_width) * storageSize.length()
                    + ResourceUtils.getDimensionPixels(R.dimen.phone_home_dirs_space_dp) * (storageSize.length() - 1);
            proxyHolder.mHoneDirsItemSpace.getLayoutParams().width = width;
            proxyHolder.mHoneDirsItemSpace.getLayoutParams().height = ResourceUtils.getDimensionPixels(R.dimen.phone_home_dirs_space_height);
            proxyHolder.mHoneDirsItemSpace.setImageBitmap(
                    NumberBitmaps.renderText(storageSize, numbers));
            // Same used-percentage formula as createDirItemView.
            float rate = info.free * 1.0f / info.total * 100.0f;
            proxyHolder.mHomeDirsItemProgress.setProgress((int) (100.0f - rate));
            setItemVisibility(proxyHolder, View.VISIBLE);
        } else setItemVisibility(proxyHolder, View.GONE);
    }

    @Override
    public void copyInto(FileNode dest, ConflictDialog.ConflictListener conflictResolver,
                         TaskHandle taskHandle, TaskListener taskListener, boolean keepExisting,
                         PasteErrorDialog.PasteErrorCallback pasteErrorCallback) throws Exception {
        // taggable serves as the read check here; updateFromFile sets it only for a readable node
        // that is not the root directory, so the root cannot be copied.
        if (!taggable) {
            throw new AppException(ResourceUtils.getString3(R.string.error_no_read_permission));
        }
        if (!file.exists()) {
            throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
        }

        // Both uris are normalized by toDirectoryPrefix before the prefix test, rejecting a
        // directory copied into itself or into one of its descendants.
        if (directory && FileUtils.toDirectoryPrefix(dest.getUri()).startsWith(FileUtils.toDirectoryPrefix(getUri()))) {
            throw new AppException(ResourceUtils.getString3(R.string.error_cant_dest_child));
        }
        copyRecursive(dest, conflictResolver, taskHandle, taskListener, keepExisting, pasteErrorCallback);
    }

    @Override
    public List<FileNode> listChildren(boolean isNeedFilterHiddenFiles) throws Exception {
        if (!file.exists()) {
            throw new AppException(ResourceUtils.getString3(R.string.error_folder_gone));
        }
        List<FileNode> mChildren = new ArrayList<>();
        List<FileNode> mDesktopShortcuts = new ArrayList<>();
        File[] files;
        // In media dirs system files are always dropped and hidden files only when the flag is
        // false; elsewhere the flag alone decides whether hidden files are dropped.
        if (isMediaDir()) {
            if (isNeedFilterHiddenFiles) {
                files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !FileUtils.isSystemFile(pathname);
                    }
                });
            } else {
                files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !FileUtils.isSystemFile(pathname) && !FileUtils.isHiddenFile(pathname);
                    }
                });
            }
        } else {
            if (isNeedFilterHiddenFiles) {
                files = file.listFiles();
            } else {
                files = file.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return !FileUtils.isHiddenFile(pathname);
                    }
                });
            }

        }
        // listFiles returns null when the directory cannot be read, and that surfaces here as a
        // plain Exception.
        if (files == null) {
            throw new Exception("Permission Deny");
        }
        List<FileNode> bootFiles = new ArrayList<>();
        for (File f : files) {
            // needdownload_symbolic entries are listed only inside the recycle bin.
            if (f.getName().startsWith("needdownload_symbolic") &&
                    !f.getAbsolutePath().startsWith(StorageConfig.recycleBinDir))
                continue;
            if (f.getName().startsWith("single_symbolic") ||
                    f.getName().startsWith("symbolic") ||
                    f.getName().startsWith("needdownload_symbolic")) {
                // Shortcut files hold the target path on their first line; an unreadable line or a
                // target over 255 characters makes the entry vanish from the listing.
                String trueFilePath = FileUtils.readFirstLine(f.getAbsolutePath());
                if (trueFilePath != null && trueFilePath.length() <= 255) {
                    FileNode desktopFile;
                    if (f.getName().startsWith("symbolic")) {
                        desktopFile = new DocumentShortcutFile(trueFilePath, f.getAbsolutePath());
                        // Once the list is non-empty a symbolic entry goes to index 1, so the
                        // first shortcut found stays at index 0: symbolic entries A, B, C end up
                        // as A, C, B.
                        if (mDesktopShortcuts.size() > 0) {
                            mDesktopShortcuts.add(1, desktopFile);
                        } else {
                            mDesktopShortcuts.add(desktopFile);
                        }
                    } else {
                        desktopFile = new DesktopShortcutFile(trueFilePath, f.getAbsolutePath());
                        mDesktopShortcuts.add(desktopFile);
                    }
                    desktopFile.updateCrumbs(crumbs);

                }
            } else {
                FileNode node;
                // Paths with persisted document-tree access become DocumentTreeFile nodes, the
                // rest plain ProxyLocalFile children; both share this node's crumbs.
                if (DocumentTreeFile.hasPersistedAccess(f.getPath())) {
                    node = new DocumentTreeFile(f);
                } else {
                    node = new ProxyLocalFile(f);
                }
                node.updateCrumbs(this.crumbs);
                if (isMediaDir() && FileUtils.isBootFile(f))
                    bootFiles.add(node);
                else mChildren.add(node);
            }

        }

        // Shortcuts come before every regular child.
        if (mDesktopShortcuts.size() > 0) {
            mChildren.addAll(0, mDesktopShortcuts);
        }
        // Boot files are appended at the end only when some, but fewer than all, names in
        // bootFileNames were found; otherwise they are left out entirely.
        if (bootFiles.size() != 0 &&
                bootFiles.size() < FileUtils.bootFileNames.size())
            mChildren.addAll(bootFiles);

        // Listing the Pictures directory also appends the camera directory when it exists; the
        // cast expects fromPath to return a ProxyLocalFile for that path.
        if (file.getAbsolutePath().equals(
                StorageConfig.picturesDir)) {
            ProxyLocalFile virtualPicture = (ProxyLocalFile) FileNode.fromPath(StorageConfig.cameraDir);
            if (virtualPicture.getExists())
                mChildren.add(virtualPicture);
        }
        return mChildren;
    }

    @Override
    public void refresh() throws Exception {
        // createNewFile returns false when the file already exists, so this fails on an existing
        // path instead of reusing it; metadata reloads only after a successful create.
        boolean needCreate = file.createNewFile();
        if (!needCreate) {
            throw new AppException(ResourceUtils.getString3(R.string.error_create_new_file_fail));
        }
        updateFromFile(file);
    }

    @Override
    public void prepare() throws Exception {
        try {
            // mkdir creates a single level and returns false if the directory exists or its parent
            // is missing; the catch only records the exception before rethrowing it.
            boolean needCreate = file.mkdir();
            if (!needCreate) {
                throw new AppException(ResourceUtils.getString3(R.string.error_mkdir_fail));
            }
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
            throw e;
        }
        updateFromFile(file);
    }

    @Override
    public void unmount() throws Exception {
        // An existing path only reloads metadata; otherwise mkdirs creates every missing parent as
        // well.
        if (file.exists()) {
            updateFromFile(file);
            return;
        }
        try {
            boolean needCreate = file.mkdirs();
            if (!needCreate) {
                throw new AppException(ResourceUtils.getString3(R.string.error_create_fail));
            }
        } catch (Exception e) {
            ErrorHandler.ignoreException(e);
            throw e;
        }
        updateFromFile(file);
    }


    @Override
    public void moveTo(FileNode dest, ConflictDialog.ConflictListener conflictResolver,
                       TaskHandle taskHandle, TaskListener taskListener,
                       PasteErrorDialog.PasteErrorCallback pasteErrorCallback) throws Exception {
        if (!getExists()) {
            throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
        }
        // Moving onto itself is a no-op, decided by FileNode equality.
        if (this.equals(dest)) {
            return;
        }
        // A directory uri gets a trailing separator so that, for /a/b, the target /a/b/c is
        // rejected while the sibling /a/bc is allowed.
        String prefix = this.directory ? (getUri() + File.separator) : getUri();
        if (dest.getUri().startsWith(prefix)) {
            throw new AppException(ResourceUtils.getString3(R.string.error_cant_dest_child));
        }

        boolean result = false;
        // Fast path for a local destination that does not exist yet: if renameTo succeeds, a
        // directory's view-type rows follow the new prefix and the method returns without copying.
        if (dest instanceof ProxyLocalFile) {
            File destFile = ((ProxyLocalFile) dest).getFile();
            if (!destFile.exists()) {
                result = file.renameTo(destFile);
                if (result) {
                    String oldPath = this.uri;
                    String newPath = dest.getUri();
                    if (this.getDirectory()) ViewTypeDao.getInstance(FileManagerApplication.getInstance()).renamePrefix(oldPath, newPath);
                    return;
                }
            }
        }
        // Every other case, including a failed rename or an existing destination, falls back to
        // copyInto with keepExisting true.
        copyInto(dest, conflictResolver, taskHandle, taskListener, true, pasteErrorCallback);
    }


    @Override
    public void delete(TaskHandle taskHandle, TaskListener taskListener) throws Exception {
        // A cancelled task returns silently, even before the existence check.
        if (taskHandle != null && taskHandle.isCancelled()) {
            return;
        }
        if (!file.exists()) {
            throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
        }
        if (this.getDirectory()) {
            if (!FileUtils.deleteRecursively(file, taskHandle, taskListener)) {
                throw new AppException(ResourceUtils.getString3(R.string.error_delete_fail));
            }
            // View-type rows under the directory are removed only after the recursive delete
            // reports success.
            ViewTypeDao.getInstance(FileManagerApplication.getInstance()).deleteByPrefix(this.uri);
        } else {
            if (!file.delete()) {
                throw new AppException(ResourceUtils.getString3(R.string.error_delete_fail));
            }
        }
    }

    @Override
    public View createView(Context cxt, ViewGroup root) {
        View v;
        // Sort mode 0 (every path except Documents and Download) builds the storage card, which
        // needs storageInfo; mode 2 builds the Documents/Download card.
        if (getSortMode() == 0) {
            v = createDirItemView(cxt, root);
        } else {
            v = createOtherItemView(cxt, root);
        }

        // The node itself handles clicks on its card.
        v.setOnClickListener(this);
        return v;
    }

    @Override
    public OutputStream openOutputStream2() throws Exception {
        // Both streams use a 1 MiB buffer; callers must close them so buffered output is flushed
        // and the file released.
        return new BufferedOutputStream(new FileOutputStream(this.file), 1024 * 1024);
    }

    @Override
    public InputStream openInputStream() throws Exception {
        return new BufferedInputStream(new FileInputStream(this.file), 1024 * 1024);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public int getSortMode() {
        return (uri.equals(StorageConfig.documentsDir) ||
                uri.equals(StorageConfig.downloadDir)) ?
                2 : 0;
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.getInteger2(R.integer.dirs_item_numbers);
    }

    @Override
    public void open(Activity caller, SelectionState selectionState) throws Exception {
        // Plain-text files open in the text editor when the device check also used by isMediaDir
        // passes; everything else uses FileNode's default opening.
        if (DeviceUtils.hasPhoenixService() && iconType == MimeTypeHelper.MimeCategory.COMMONTEXT) {
            IntentLauncher.openInTextEditor(FileManagerApplication.getInstance(), this);
        } else {
            super.open(caller, selectionState);
        }
    }

    @Override
    public void rename(String newName) throws Exception {
        // visible blocks renaming of this node. getNameError returns -1 for an acceptable name and
        // otherwise a string resource id used as the message.
        if (this.visible)
            throw new AppException(ResourceUtils.getString3(R.string.error_node_cant_rename));
        int errorStringId = DeviceUtils.getNameError(newName);
        if (errorStringId != -1) {
            throw new AppException(ResourceUtils.getString3(errorStringId));
        }
        if (!getExists()) {
            throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
        }
        // The new name stays in the same parent directory; an existing target is refused rather
        // than overwritten.
        File destFile = new File(file.getParentFile(), newName);
        if (destFile.exists())
            throw new AppException(ResourceUtils.getString3(R.string.error_file_already_exist));

        if (!file.renameTo(destFile)) {
            throw new AppException(ResourceUtils.getString3(R.string.error_rename_fail));
        }
        // oldPath is read from uri before updateFromFile replaces it; the desktop store, view-type
        // table and media service all need the old path, so these steps must stay before the
        // reassignment.
        String oldPath = getPath2();
        String newPath = destFile.getAbsolutePath();
        if (FileUtils.isInMonitoredDir(getPath2())) {
            DesktopItemStore.getInstance(FileManagerApplication.getInstance()).updatePath(oldPath, newPath);
        }
        if (this.directory) ViewTypeDao.getInstance(FileManagerApplication.getInstance()).renamePrefix(oldPath, newPath);
        sendRenameIntent(oldPath, newPath);
        this.file = destFile;
        updateFromFile(destFile);
    }

    /**
     * Reloads every flag from disk. resolveDisplayName runs with no volume, so removable labels
     * never come from here, and iconType is derived from name after that call may have replaced it
     * with a label.
     */
    public void updateFromFile(File file) {
        this.exists = true;
        this.path = file.getParent();
        this.key = this.uri = file.getAbsolutePath();
        resolveDisplayName(file, null);
        this.readable = file.canRead();
        // Any path under a known mount counts as writable even when canWrite says otherwise.
        this.writable = ((this.uri != null && StorageVolumes.startsWithKnownMount(this.uri))
                || file.canWrite());
        this.trashable = file.canExecute();
        this.watchable = this.writable;
        // taggable and mountable are derived from readable and writable, so they must be assigned
        // after those two.
        this.taggable = this.readable && !isRoot();
        this.mountable = this.readable && this.writable;
        this.directory = file.isDirectory();
        this.hidden = FileUtils.isHiddenFile(file);
        this.size = file.length();
        this.lastModified = file.lastModified();
        this.iconType = this.directory ? MimeTypeHelper.MimeCategory.FOLDER :
                MimeTypeHelper.lookupCategory(this.name);
        this.summary = ResourceUtils.getStringByName(this.iconType.toString());
        updateIcon();
        // multiSelectable is only cleared here, for the desktop, recycle bin and root; other nodes
        // keep whatever value they already had.
        if (this.uri.equals(StorageConfig.desktopDir) ||
                this.uri.equals(StorageConfig.recycleBinDir) || isRoot())
            this.multiSelectable = false;
        // Prefetching applies to directories whose parent is non-empty and is not the desktop
        // directory.
        this.prefetched = this.directory &&
                !TextUtils.isEmpty(this.path) &&
                !this.path.equals(StorageConfig.desktopDir);
    }

    /**
     * Fills metadata from a mounted volume: the name falls back to the last segment of the volume
     * path when the label is empty, and resolveDisplayName may then replace it. The icon is always
     * the harddisk drawable and favoritable is cleared.
     */
    public final void updateFromVolume(File file, StorageVolume volume) {
        this.name = TextUtils.isEmpty(volume.label) ?
                FileUtils.getFileName(volume.path) : volume.label;
        this.path = file.getParent();
        this.key = uri = file.getAbsolutePath();
        resolveDisplayName(file, volume);
        this.directory = file.isDirectory();
        this.hidden = FileUtils.isHiddenFile(file);
        this.size = file.length();
        this.lastModified = file.lastModified();
        this.iconResId = ResourceUtils.getDrawableIdByName(
                MimeTypeHelper.withSizeSuffix("harddisk"));
        this.summary = volume.removable ?
                ResourceUtils.getString3(R.string.removable_disk) :
                ResourceUtils.getString3(R.string.volume);
        this.readable = file.canRead();
        this.writable = (this.uri != null && StorageVolumes.startsWithKnownMount(this.uri))
                || file.canWrite();
        this.favoritable = false;
        this.trashable = file.canExecute();
        this.taggable = this.readable && !isRoot();
        this.watchable = this.writable;
        this.prefetched = this.directory &&
                !TextUtils.isEmpty(this.path) &&
                !this.path.equals(StorageConfig.desktopDir);
    }

    /**
     * Unlike the single-argument constructor, a missing file gets no icon or summary, and an
     * existing one is described through updateFromVolume, which sets storageInfo.
     */
    public ProxyLocalFile(File f, StorageVolume volume) {
        if (f == null || !f.exists()) {
            this.exists = false;
            if (f != null) {
                this.key = this.uri = f.getAbsolutePath();
                this.name = f.getName();
                this.path = f.getParent();
            }
            this.directory = true;
        } else {
            this.exists = true;
            updateFromVolume(f, volume);
        }
        writable2 = f != null && checkWritable(f.getAbsolutePath());
        this.starred = true;
        this.file = f;
    }

    public boolean isRoot() {
        // Requires a non-null uri; a node built from a null File has none.
        return uri.equals(File.separator);
    }

    @Override
    public boolean getExists() {
        // Asks the disk on every call instead of the stored exists flag, so it is false for a null
        // file and turns false once the file disappears.
        return file != null && file.exists();
    }

    public File getFile() {
        return file;
    }

    public String getPath2() {
        return this.uri;
    }

    /**
     * Row holder for bindViewHolder; ButterKnife fills its four fields through the generated
     * binder during construction.
     */
    public static class ProxyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.home_dirs_item_icon)
        public ImageView mHomeDirsItemIcon;
        @BindView(R.id.hone_dirs_item_space)
        public ImageView mHoneDirsItemSpace;
        @BindView(R.id.home_dies_item_label)
        public TextView mHomeDiesItemLabel;
        @BindView(R.id.home_dirs_item_progress)
        public ProgressBar mHomeDirsItemProgress;

        public ProxyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
