/*
 * Models a media album as a read-only virtual directory on top of a local folder, with a key of
 * the form album#<category>://<uri> that parseAlbumUri turns back into a node. Its children come
 * from one of two media queries. When a selector is set, they are the image paths of that bucket.
 * Otherwise they are all paths of the category whose parent folder equals extraInfo. Listing also
 * drops stale bucket entries or refreshes itemCount and coverPath. Deleting the album deletes each
 * listed child in turn, not the folder itself.
 */
package app.desktop2;

import android.text.TextUtils;

import app.media.AppException;
import app.task.TaskListener;
import app.ui.callbacks.TaskHandle;
import app.util.FileUtils;
import app.util.RequestHandler;
import app.util.ResourceUtils;

import com.melsavio.filemanager.R;
import com.melsavio.filemanager.core.ProxyLocalFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumNode extends ProxyLocalFile {

    /**
     * Number of media items, given by the caller; listChildren recomputes it only on the category
     * path, never on the selector path.
     */
    public int itemCount;

    /**
     * Uri of the item shown as cover; listChildren sets it to the first child matched on the
     * category path.
     */
    public String coverPath;

    /**
     * Bucket selector passed to the image query; when null, children are matched by category and
     * parent folder instead.
     */
    public String selector;

    public AlbumNode(File file, int count, String coverPath, int category, String selector) {
        super(file);
        this.directory = true;
        this.itemCount = count;
        this.coverPath = coverPath;
        this.key = "album#" + category + "://" + this.uri;
        // depth is reused to hold the category; getBackNode and listChildren read it back from
        // here.
        this.depth = category;
        this.selector = selector;
        this.virtual = true;
        this.readable = true;
        this.writable = false;
    }

    /**
     * Same as the main constructor, except that a non-empty name replaces the name already set; a
     * null or empty name leaves it as it was.
     */
    public AlbumNode(File file, int count, String coverPath, int category, String selector, String name) {
        this(file, count, coverPath, category, selector);
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
        }
    }

    @Override
    public FileNode getBackNode() {
        // Going back from an album leads to the index of its category, built from the category
        // stored in depth.
        return new CategoryIndexItem(this.depth, 0);
    }

    public static AlbumNode parseAlbumUri(String encodedPath) {
        if (!encodedPath.startsWith("album#")) {
            return null;
        }
        try {
            String content = encodedPath.substring("album#".length());
            int headEnd = content.indexOf("://");
            // headEnd below 1 means either no separator or an empty category; both are rejected.
            if (headEnd < 1) {
                return null;
            }
            int mediaType = Integer.valueOf(content.substring(0, headEnd));
            // Everything after the first :// is taken as the file path; an empty remainder is
            // rejected below.
            String key = content.substring((mediaType + "://").length());
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            return new AlbumNode(new File(key), 0, null, mediaType, null);
        } catch (Exception ex) {
            return null;
        }
    }


    @Override
    public List<FileNode> listChildren(boolean hidden) throws Exception {
        List<FileNode> children = new ArrayList<>();
        // Selector path: bucket query, existence check, and batch cleanup of entries whose files
        // are gone.
        if (this.selector != null) {
            List<String> paths = new ArrayList<>(RequestHandler.getImagePathsInBucket(this.selector, hidden));
            List<String> invalids = new ArrayList<>();
            for (int i = 0; i < paths.size(); i++) {
                String path = paths.get(i);
                File f = new File(path);
                if (f.exists()) {
                    // Files with a persisted document-tree grant get a DocumentTreeFile wrapper;
                    // all others become a plain ProxyLocalFile.
                    children.add(DocumentTreeFile.hasPersistedAccess(f.getPath()) ? new DocumentTreeFile(f) : new ProxyLocalFile(f));

                } else {
                    // Paths missing on disk are collected and handed to
                    // RequestHandler.deleteFilesByPath in a single call after the loop.
                    invalids.add(path);
                }
            }
            if (invalids.size() > 0) {
                RequestHandler.deleteFilesByPath(invalids.toArray(new String[invalids.size()]));
            }
            // This path returns without touching itemCount or coverPath.
            return children;
        }
        for (String uri : RequestHandler.getPathsByType(this.depth, hidden)) {
            // Category path: an item belongs to this album when its parent folder, with trailing
            // slashes stripped, equals extraInfo, the absolute path set by updateFromFile.
            if (this.extraInfo.equals(FileUtils.stripTrailingSlashes(FileUtils.getParentPath(uri)))) {
                File f2 = new File(uri);
                // Hidden files pass only when hidden is true.
                if (f2.exists() && (hidden || !f2.isHidden())) {
                    children.add(DocumentTreeFile.hasPersistedAccess(f2.getPath()) ? new DocumentTreeFile(f2) : new ProxyLocalFile(f2));
                }
            }
        }
        this.itemCount = children.size();
        if (this.itemCount > 0) {
            // The first matched child becomes the cover; an empty album keeps whatever cover it
            // had before.
            this.coverPath = children.get(0).getUri();
        }
        return children;
    }

    @Override
    public void delete(TaskHandle taskHandle, TaskListener listener) throws Exception {
        if (taskHandle != null && taskHandle.isCancelled()) {
            return;
        }
        // The album's own folder must still exist before any child is deleted.
        if (!this.file.exists()) {
            throw new AppException(ResourceUtils.getString3(R.string.error_node_not_exist));
        }
        // Hidden items are included so they are deleted too; cancellation is checked only once,
        // before the loop, so a cancel midway is left to each child's delete.
        List<FileNode> children = listChildren(true);
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                children.get(i).delete(taskHandle, listener);
            }
        }
    }

    @Override
    public String getExtraInfo() {
        return this.extraInfo;
    }

    @Override
    public void updateFromFile(File f2) {
        super.updateFromFile(f2);
        // Stores the absolute folder path that listChildren compares against each item's parent
        // path.
        this.extraInfo = f2.getAbsolutePath();
    }

}
